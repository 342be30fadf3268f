/*
 * Runnable that opens the track-info dialog for one AudioItem without fetched details. It removes
 * dialog 3, takes title and description from the item and blanks artist, album, year and
 * shoutcast. It then sets showingTrackInfo and shows dialog 2.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

final class Audio464640$18 implements Runnable {
    final Audio464640 this$0;
    final AudioItem val$item;
    
    Audio464640$18(final Audio464640 activity, final AudioItem val$item) {
        this.this$0 = activity;
        this.val$item = val$item;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audio464640.access$5300(this.this$0);
        Audio464640.access$5500(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Audio464640.access$5100(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
