/*
 * Turns a track-info reply for one AudioItem into the activity's trackInfo fields: it removes
 * dialog 3, fills the fields, sets showingTrackInfo and then shows dialog 2.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

final class Audio464643$17
    implements TrackInfoCallback
{

    Audio464643$17(Audio464643 audio464643, AudioItem audioitem)
    {
        this$0 = audio464643;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfoReceived(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Audio464643.access$5300(this$0);
        this$0.trackInfoTitle = val$item.title;
        // A null TrackInfo blanks artist, album and year, so values from an earlier item never
        // reach dialog 2; title and description always come from the item itself.
        if (trackinfo != null)
        {
            this$0.trackInfoArtist = trackinfo.artist;
            this$0.trackInfoAlbum = trackinfo.album;
            this$0.trackInfoYear = trackinfo.year;
        } else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        // trackInfoShoutcast is cleared in every case.
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Audio464643.access$5100(this$0);
        this$0.showingTrackInfo = true;
        Audio464643.access$5500(this$0);
        this$0.showDialog(2);
    }

    final Audio464643 this$0;
    final AudioItem val$item;
}
