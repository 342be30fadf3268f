/*
 * Fills the owning Audio464646's track-info fields when track info for one AudioItem arrives, then
 * shows it. Title and description come from the item, artist, album and year from the TrackInfo,
 * and the shoutcast field is cleared. Dialog 3 is removed before the fields change and dialog 2 is
 * shown only after the views are refreshed and the showing flag is set.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

final class Audio464646$17 implements TrackInfoCallback {
    final Audio464646 this0;
    final AudioItem item;

    Audio464646$17(Audio464646 audio464646, AudioItem audioItem) {
        this0 = audio464646;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this0.removeDialog(3);
        Audio464646.resetTrackInfoViews(this0);
        this0.trackTitle = item.title;
        // A null TrackInfo still shows the dialog, with artist, album and year left empty.
        if (trackInfo != null) {
            this0.trackArtist = trackInfo.artist;
            this0.trackAlbum = trackInfo.album;
            this0.trackYear = trackInfo.year;
        } else {
            this0.trackArtist = "";
            this0.trackAlbum = "";
            this0.trackYear = "";
        }
        this0.trackShoutcast = "";
        this0.trackDescription = item.description;
        Audio464646.updateTrackInfoView(this0);
        this0.showingTrackInfo = true;
        Audio464646.dismissTrackInfoLoading(this0);
        this0.showDialog(2);
    }
}
