package com.Mileno.lagunatalterbaru2018dan2019;

final class Audio464641$17 implements TrackInfoCallback {
    private final Audio464641 this$0;
    private final AudioItem val$item;
    
    Audio464641$17(final Audio464641 this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        this.this$0.stopBlinking();
        this.this$0.trackInfoTitle = this.val$item.title;
        // A null result still opens the dialog, with artist, album and year set to empty strings
        // so none keeps a value from an earlier item.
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
        this.this$0.resetTrackInfoDisplay();
        this.this$0.showingTrackInfo = true;
        // The cache is cleared only after the fields are set and the display is reset, just before
        // the dialog appears.
        this.this$0.clearTrackInfoCache();
        this.this$0.showDialog(2);
    }
}
