/*
 * Callback that opens the track-info dialog for one AudioItem once TrackInfo arrives. It removes
 * dialog 3 first, then fills the activity's fields with the item's title and description. Artist,
 * album and year come from trackInfo, or are empty strings when it is null, and the shoutcast
 * field is always cleared. showingTrackInfo is set before dialog 2 is shown.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

final class Audio464640$17 implements TrackInfoCallback {
    final Audio464640 this$0;
    final AudioItem val$item;

    Audio464640$17(final Audio464640 activity, final AudioItem val$item) {
        this.this$0 = activity;
        this.val$item = val$item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Audio464640.access$5300(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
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
        this.this$0.trackInfoDescription = this.val$item.description;
        Audio464640.access$5100(this.this$0);
        this.this$0.showingTrackInfo = true;
        Audio464640.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
