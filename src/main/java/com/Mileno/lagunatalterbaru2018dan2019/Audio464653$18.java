/*
 * Shows the track-info dialog for an AudioItem using only its title and description, with artist,
 * album, year and shoutcast left empty; the steps match Audio464653$17's null-result path, except
 * access$5500 runs before the fields are set.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

final class Audio464653$18 implements Runnable {
	final Audio464653 owner;

	final AudioItem item;

	Audio464653$18(Audio464653 audio464653, AudioItem audioitem) {
		owner = audio464653;
		item = audioitem;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audio464653.access$5300(owner);
		Audio464653.access$5500(owner);
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		Audio464653.access$5100(owner);
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
