/*
 * Shows the track dialog for one item using only its title and description, with artist, album,
 * year and shoutcast text blanked.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

final class Audio464642$18 implements Runnable {
    private final Audio464642 this$0;
    private final AudioItem val$item;
    
    Audio464642$18(final Audio464642 this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.stopBlinking();
        // Unlike the TrackInfoCallback in Audio464642$17, the cache is cleared here before the
        // fields are filled rather than after.
        this.this$0.clearTrackInfoCache();
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.resetTrackInfoDisplay();
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
