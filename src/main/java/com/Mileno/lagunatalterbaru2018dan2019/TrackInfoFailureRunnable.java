/*
 * When run, removes dialog 3 from its owner and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

import android.widget.Toast;

final class TrackInfoFailureRunnable implements Runnable {
    final Audio464654 owner;

    TrackInfoFailureRunnable(Audio464654 audio464654) {
        owner = audio464654;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
