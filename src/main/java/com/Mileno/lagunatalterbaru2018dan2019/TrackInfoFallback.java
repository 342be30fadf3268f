/*
 * Shows track info built from the AudioItem alone. Title and description come from the item, while
 * artist, album, year and shoutcast are blanked; then dialog 3 is removed and dialog 2 shown.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

final class TrackInfoFallback implements Runnable {
    final Audio464654 owner;
    final AudioItem item;

    TrackInfoFallback(Audio464654 audio464654, AudioItem item) {
        super();
        owner = audio464654;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.resetTrackInfo();
        // The view is prepared before the fields are filled here, while TrackInfoLoadListener
        // prepares it after populateTrackInfo.
        owner.prepareTrackInfoView();
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.populateTrackInfo();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
