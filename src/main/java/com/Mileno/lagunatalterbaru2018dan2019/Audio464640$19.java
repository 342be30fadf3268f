/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info message as a long toast.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

import android.widget.Toast;

final class Audio464640$19 implements Runnable {
    final Audio464640 this$0;

    Audio464640$19(final Audio464640 activity) {
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
