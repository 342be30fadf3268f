/*
 * Shows the track info dialog with only the item's title and description. It closes the progress
 * dialog, resets the owner's state, blanks the artist, album, year and shoutcast fields, refreshes
 * the views and then opens the dialog, as Audio464644$17 does when it receives null info.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

final class Audio464644$18 implements Runnable {
	Audio464644$18(Audio464644 audio464644, AudioItem audioItem) {
		this.owner = audio464644;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		// Dialog 3 is the progress dialog shown while fetching track info
		this.owner.removeDialog(Audio464644.DLG_GETTING_TRACK_INFO);
		Audio464644.resetTrackInfoState(this.owner);

    	this.owner.trackInfoTitle = this.item.title;
    	this.owner.trackInfoArtist = "";
    	this.owner.trackInfoAlbum = "";
    	this.owner.trackInfoYear = "";
		this.owner.trackInfoShoutcast = "";
    	this.owner.trackInfoDescription = this.item.description;

    	Audio464644.updateTrackInfoViews(this.owner);
    	this.owner.showingTrackInfo = true;
		// Dialog 2 shows the track info
    	this.owner.showDialog(Audio464644.DLG_TRACK_INFO);
	}
	
	final Audio464644 owner;
	final AudioItem item;
}
