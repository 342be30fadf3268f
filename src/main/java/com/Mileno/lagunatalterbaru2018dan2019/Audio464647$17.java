/*
 * Handles the track info lookup for one AudioItem. It closes dialog 3 and stops the search, then
 * fills the owner's track info fields, refreshes the views and opens dialog 2.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

final class Audio464647$17 implements TrackInfoCallback {
	final Audio464647 owner;
	final AudioItem item;
	
	Audio464647$17(Audio464647 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

			@Override
			public final void onTrackInfo(final TrackInfo trackInfo){
  			owner.removeDialog(3);
				owner.stopSearching();
				// The title and description always come from the item; only artist, album and year
				// come from the lookup.
				owner.trackInfoTitle = item.title;
				if (trackInfo != null) {
  	      owner.trackInfoArtist = trackInfo.artist;
  	    	owner.trackInfoAlbum = trackInfo.album;
  	    	owner.trackInfoYear = trackInfo.year;
  			} else {
					// A null result still opens the dialog, with empty artist, album and year.
					owner.trackInfoArtist = "";
					owner.trackInfoAlbum = "";
					owner.trackInfoYear = "";
				}
				owner.trackInfoShoutcast = "";
  			owner.trackInfoDescription = item.description;
				// The fields are assigned before updateTrackInfoViews so the views show the new
				// values.
				owner.updateTrackInfoViews();
				owner.showingTrackInfo = true;
	      owner.refreshPlayerPanel();
	      owner.showDialog(2);          
			}
		}
