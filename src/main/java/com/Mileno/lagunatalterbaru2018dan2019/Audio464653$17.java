/*
 * Once track info arrives for an AudioItem, removes dialog 3, fills the owner's track-info fields
 * from the item and the result, and shows dialog 2. A null result leaves artist, album and year
 * empty instead of failing, and the shoutcast field is always cleared.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

final class Audio464653$17 implements TrackInfoCallback
{
	final Audio464653 owner;
	final AudioItem item;

	Audio464653$17(Audio464653 audio464653, AudioItem audioitem)
	{
		owner = audio464653;
		item = audioitem;
	}

	@Override
	public final void onTrackInfoReceived(TrackInfo trackinfo)
	{
		owner.removeDialog(3);
		Audio464653.access$5300(owner);
		owner.trackInfoTitle = item.title;

		if (trackinfo != null)
		{
			owner.trackInfoArtist = trackinfo.artist;
			owner.trackInfoAlbum = trackinfo.album;
			owner.trackInfoYear = trackinfo.year;
		}
		else
		{
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}

		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		Audio464653.access$5100(owner);
		owner.showingTrackInfo = true;
		Audio464653.access$5500(owner);
		owner.showDialog(2);
	}
}
