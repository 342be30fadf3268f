/*
 * Handles the result of a track info lookup for one AudioItem. It closes the progress dialog,
 * resets the owner's track info state, fills its fields and views, and opens the track info
 * dialog. Title and description always come from the item; a null TrackInfo leaves artist, album
 * and year empty.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

final class Audio464644$17 implements TrackInfoCallback {
	Audio464644$17(Audio464644 audio464644, AudioItem audioItem) {
		this.owner = audio464644;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Dialog 3 is the progress dialog shown while fetching track info
		this.owner.removeDialog(Audio464644.DLG_GETTING_TRACK_INFO);
		Audio464644.resetTrackInfoState(this.owner);

		this.owner.trackInfoTitle = this.item.title;
    	if (info != null) {
			this.owner.trackInfoArtist = info.artist;
			this.owner.trackInfoAlbum = info.album;
			this.owner.trackInfoYear = info.year;
    	}
    	else {
			this.owner.trackInfoArtist = "";
			this.owner.trackInfoAlbum = "";
			this.owner.trackInfoYear = "";
    	}
		this.owner.trackInfoShoutcast = "";
    	this.owner.trackInfoDescription = this.item.description;

    	// Called only after every field has been set, so the views show this item's values.
    	Audio464644.updateTrackInfoViews(this.owner);
    	this.owner.showingTrackInfo = true;

		// Dialog 2 shows the track info
    	this.owner.showDialog(Audio464644.DLG_TRACK_INFO);
	}
	
	final Audio464644 owner;
	final AudioItem item;
}
