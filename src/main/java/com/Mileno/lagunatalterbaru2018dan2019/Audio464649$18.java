/*
 * Runnable that shows track info for one AudioItem without a lookup result: title and description
 * come from the item, the other trackInfo fields are blanked, and dialog 2 opens.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

final class Audio464649$18 implements Runnable {
    final  Audio464649 this$0;
    final  AudioItem val$a;

    Audio464649$18(final  Audio464649 this$0, final  AudioItem val$a) {
        this.this$0 = this$0;
        this.val$a = val$a;
    }

    @Override
    public final  void run() {
        this.this$0.removeDialog(3);
        Audio464649.access$5300(this.this$0);
        // Unlike Audio464649$17, this calls access$5500 before the fields are set and before
        // showingTrackInfo becomes true.
        Audio464649.access$5500(this.this$0);
        this.this$0.trackInfoTitle = this.val$a.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$a.description;
        Audio464649.access$5100(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
