/*
 * Dismisses dialog 3 and shows a long toast saying that track info could not be obtained.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

import android.widget.Toast;

  final class Audio464645$19 implements Runnable {
    final Audio464645 outer;

    Audio464645$19(Audio464645 outer) {
      this.outer = outer;
    }

    @Override
    public final void run() {
      this.outer.removeDialog(3);
      Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
  }
