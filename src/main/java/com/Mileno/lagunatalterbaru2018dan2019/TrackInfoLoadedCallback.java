/*
 * Fills the owner's track info fields once the lookup finishes, taking the title and description
 * from the item and the artist, album and year from the result. It then removes dialog 3, unbinds,
 * calls displayBitRate, drops the metadata fetch task and shows dialog 2.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

/**
 * Callback that shows the track info dialog once the track info lookup has finished.
 *
 */
final class TrackInfoLoadedCallback implements TrackInfoCallback {
    final AudioItem item;
    final Audio464650 owner;

    TrackInfoLoadedCallback(Audio464650 owner,
                            AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        owner.removeDialog(3);
        owner.doUnBindService();

        owner.trackInfoTitle = item.title;
        // A null result still opens the dialog, with artist, album and year empty, so the user
        // sees the item's own title and description.
        if (trackInfo == null) {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        } else {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.displayBitRate();
        owner.showingTrackInfo = true;
        owner.removeMetadataFetchTask();
        owner.showDialog(2);
    }

}
