/*
 * Removes dialog 3 and shows a toast that track info could not be retrieved.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

import android.widget.Toast;

final class Audio464653$19 implements Runnable {
	final Audio464653 owner;

	Audio464653$19(Audio464653 audio464653) {
		owner = audio464653;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		// A duration of 1 is Toast.LENGTH_LONG.
		Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
	}
}
