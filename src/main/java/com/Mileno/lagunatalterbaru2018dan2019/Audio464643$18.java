/*
 * Shows dialog 2 for one AudioItem using only its title and description, with artist, album, year
 * and shoutcast left blank, after removing dialog 3.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

final class Audio464643$18
    implements Runnable
{

    Audio464643$18(Audio464643 audio464643, AudioItem audioitem)
    {
        this$0 = audio464643;
        val$item = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audio464643.access$5300(this$0);
        // Here access$5500 runs before the fields are set, whereas the track-info callback runs it
        // afterwards.
        Audio464643.access$5500(this$0);
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Audio464643.access$5100(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }

    final Audio464643 this$0;
    final AudioItem val$item;
}
