/*
 * Shows track info for one AudioItem using only its title and description, with artist, album,
 * year and shoutcast left empty. It removes dialog 3 and calls dismissTrackInfoLoading before
 * filling the fields, then refreshes the views, sets showingTrackInfo and opens dialog 2.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

final class Audio464646$18 implements Runnable {
    final Audio464646 owner;
    final AudioItem item;

    Audio464646$18(Audio464646 audio464646, AudioItem audioItem) {
        owner = audio464646;
        item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audio464646.resetTrackInfoViews(owner);
        Audio464646.dismissTrackInfoLoading(owner);
        owner.trackTitle = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackYear = "";
        owner.trackShoutcast = "";
        owner.trackDescription = item.description;
        Audio464646.updateTrackInfoView(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
