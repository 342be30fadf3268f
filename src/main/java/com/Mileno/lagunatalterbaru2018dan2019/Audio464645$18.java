/*
 * Shows dialog 2 for one item using only its title and description, with the other track-info
 * fields blank.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

  final class Audio464645$18 implements Runnable {
    final Audio464645 outer;
    final AudioItem item;

    Audio464645$18(Audio464645 outer, AudioItem item) {
      this.outer = outer;
      this.item = item;
    }

    @Override
    public final void run() {
      // Same steps as Audio464645$17 with a null result, except that access$5500 runs here before
      // the fields are set.
      this.outer.removeDialog(3);
      Audio464645.access$5300(this.outer);
      Audio464645.access$5500(this.outer);
      this.outer.trackInfoTitle = this.item.title;
      this.outer.trackInfoArtist = "";
      this.outer.trackInfoAlbum = "";
      this.outer.trackInfoYear = "";
      this.outer.trackInfoShoutcast = "";
      this.outer.trackInfoDescription = this.item.description;
      Audio464645.access$5100(this.outer);
      this.outer.showingTrackInfo = true;
      this.outer.showDialog(2);
    }
  }
