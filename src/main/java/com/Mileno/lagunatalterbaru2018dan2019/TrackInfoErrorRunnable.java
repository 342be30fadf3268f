package com.Mileno.lagunatalterbaru2018dan2019;

import android.widget.Toast;

/**
 * Runnable that reports that the track info could not be fetched.
 *
 */
final class TrackInfoErrorRunnable implements Runnable {
    final Audio464650 owner;

    TrackInfoErrorRunnable(Audio464650 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Only dialog 3 is removed. The track info fields and the service binding are left as they
        // are.
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).
                show();
    }

}
