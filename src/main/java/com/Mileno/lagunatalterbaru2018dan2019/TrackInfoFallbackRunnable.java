/*
 * Shows the track info dialog using only the item's own title and description, with artist, album,
 * year and Shoutcast cleared. First it removes dialog 3, unbinds the service and drops the
 * metadata fetch task, then calls displayBitRate and shows dialog 2.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

/**
 * Runnable that shows the track info dialog with only the item's own title and description.
 *
 */
final class TrackInfoFallbackRunnable implements Runnable {
    final AudioItem item;
    final Audio464650 owner;

    TrackInfoFallbackRunnable(Audio464650 owner,
                              AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.doUnBindService();
        owner.removeMetadataFetchTask();

        // Fields with no data are set to empty strings rather than left holding values from a
        // previous item.
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.displayBitRate();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

}
