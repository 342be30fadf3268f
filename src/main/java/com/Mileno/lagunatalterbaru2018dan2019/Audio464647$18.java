package com.Mileno.lagunatalterbaru2018dan2019;

/**
 * Shows the track info dialog for one AudioItem with only its title and description, leaving
 * artist, album, year and the shoutcast field empty.
 */
final class Audio464647$18 implements Runnable {
	final Audio464647 owner;
	final AudioItem item;
	
	Audio464647$18(Audio464647 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

			@Override
			public final void run() {
				owner.removeDialog(3);
				owner.stopSearching();
				// The player panel is refreshed here, before showingTrackInfo is set to true.
				owner.refreshPlayerPanel();
				owner.trackInfoTitle = item.title;
  	    owner.trackInfoArtist = "";
  	    owner.trackInfoAlbum = "";
  	    owner.trackInfoYear = "";
				owner.trackInfoShoutcast = "";
  			owner.trackInfoDescription = item.description;
				owner.updateTrackInfoViews();
				owner.showingTrackInfo = true;
	      owner.showDialog(2);          
			}
		}
