/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a toast on the Audio464643
 * activity.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

import android.widget.Toast;

final class Audio464643$19
    implements Runnable
{

    Audio464643$19(Audio464643 audio464643)
    {
        this$0 = audio464643;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio464643 this$0;
}
