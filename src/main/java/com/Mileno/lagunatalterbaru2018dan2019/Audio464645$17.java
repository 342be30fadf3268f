/*
 * Fills the outer Audio464645's track-info fields for one item from a looked-up TrackInfo, then
 * shows dialog 2 in place of dialog 3.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

  final class Audio464645$17 implements TrackInfoCallback {
    final Audio464645 outer;
    final AudioItem item;

    Audio464645$17(Audio464645 outer, AudioItem item) {
      this.outer = outer;
      this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
      this.outer.removeDialog(3);
      Audio464645.access$5300(this.outer);
      this.outer.trackInfoTitle = this.item.title;
      // A null result leaves artist, album and year blank instead of failing, so the dialog still
      // shows the item's own title and description.
      if (trackInfo != null) {
        this.outer.trackInfoArtist = trackInfo.artist;
        this.outer.trackInfoAlbum = trackInfo.album;
        this.outer.trackInfoYear = trackInfo.year;
      }
      else {
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";
      }
      // Cleared in both branches.
      this.outer.trackInfoShoutcast = "";
      this.outer.trackInfoDescription = this.item.description;
      Audio464645.access$5100(this.outer);
      this.outer.showingTrackInfo = true;
      Audio464645.access$5500(this.outer);
      this.outer.showDialog(2);
    }
  }
