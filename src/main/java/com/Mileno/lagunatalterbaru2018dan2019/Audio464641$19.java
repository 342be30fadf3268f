package com.Mileno.lagunatalterbaru2018dan2019;

import android.widget.Toast;

final class Audio464641$19 implements Runnable {
    private final Audio464641 this$0;
    
    Audio464641$19(final Audio464641 this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // The duration argument 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
