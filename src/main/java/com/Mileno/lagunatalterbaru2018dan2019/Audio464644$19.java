package com.Mileno.lagunatalterbaru2018dan2019;

import android.widget.Toast;

/**
 * Runs when track info cannot be fetched. It closes the progress dialog and shows a long toast
 * instead of the info dialog.
 */
final class Audio464644$19 implements Runnable {
	Audio464644$19(Audio464644 audio464644) {
		this.owner = audio464644;
	}

	@Override
	public final void run() {
		// Dialog 3 is the progress dialog shown while fetching track info
		this.owner.removeDialog(Audio464644.DLG_GETTING_TRACK_INFO);
		Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	final Audio464644 owner;
}
