/*
 * Callback for a track-info lookup on one AudioItem: it removes dialog 3, fills the owner's
 * trackInfo fields from the result and the item, marks track info as showing and opens dialog 2.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

final class Audio464649$17 implements TrackInfoCallback {
    final  Audio464649 this$0;
    final  AudioItem val$a;

    Audio464649$17(final  Audio464649 this$0, final  AudioItem val$a) {
        this.this$0 = this$0;
        this.val$a = val$a;
    }

    @Override
    public final  void onTrackInfo(final  TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Audio464649.access$5300(this.this$0);
        this.this$0.trackInfoTitle = this.val$a.title;
        // A null result blanks artist, album and year, so values from an earlier lookup are not
        // shown for this item.
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        }
        else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$a.description;
        Audio464649.access$5100(this.this$0);
        this.this$0.showingTrackInfo = true;
        Audio464649.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
