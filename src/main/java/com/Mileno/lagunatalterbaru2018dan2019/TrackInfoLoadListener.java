/*
 * Turns a TrackInfo lookup for one AudioItem into the owner's track-info fields, then removes
 * dialog 3 and shows dialog 2. Title and description always come from the item.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

final class TrackInfoLoadListener implements TrackInfoCallback {
    final Audio464654 owner;
    final AudioItem item;

    TrackInfoLoadListener(Audio464654 audio464654, AudioItem item) {
        owner = audio464654;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        owner.resetTrackInfo();
        owner.trackInfoTitle = item.title;

        // A null result leaves artist, album and year as empty strings, so populateTrackInfo still
        // gets non-null values from this path.
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }

        // Shoutcast is cleared on both paths, since neither the item nor TrackInfo supplies it
        // here.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.populateTrackInfo();
        owner.showingTrackInfo = true;
        owner.prepareTrackInfoView();
        owner.showDialog(2);
    }
}
