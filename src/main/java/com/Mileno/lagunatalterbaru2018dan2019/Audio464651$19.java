/*
 * Removes dialog 3 on the Audio464651 instance and shows a toast with the unable_to_get_track_info
 * message.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

import android.widget.Toast;

final class Audio464651$19 implements Runnable {
    final Audio464651 this$0;
    
    Audio464651$19(Audio464651 _t) {
        this$0 = _t;
    }
    
    @Override
    public final void run() {
        this$0.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
