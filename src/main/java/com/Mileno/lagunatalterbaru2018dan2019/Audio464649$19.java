/*
 * Runnable that closes dialog 3 and tells the user track info could not be obtained.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

import android.widget.Toast;

final class Audio464649$19 implements Runnable {
    final  Audio464649 this$0;

    Audio464649$19(final  Audio464649 this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final  void run() {
        this.this$0.removeDialog(3);
        // Duration 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
