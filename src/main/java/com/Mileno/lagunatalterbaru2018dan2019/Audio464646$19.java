/*
 * Removes dialog 3 on the owning Audio464646 and shows the unable_to_get_track_info string as a
 * long toast.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

import android.widget.Toast;

final class Audio464646$19 implements Runnable {
    final Audio464646 this0;

    Audio464646$19(Audio464646 audio464646) {
        this0 = audio464646;
    }

    @Override
    public final void run() {
        this0.removeDialog(3);
        Toast.makeText(this0, R.string.unable_to_get_track_info, 1).show();
    }
}
