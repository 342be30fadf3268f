package com.Mileno.lagunatalterbaru2018dan2019;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
final class Audio464647$19 implements Runnable {
	final Audio464647 owner;

		Audio464647$19(Audio464647 owner) {
			this.owner = owner;
		}

			@Override
      public final void run() {
				owner.removeDialog(3);
        // The owner serves as the Context for the toast.
        Toast toast = Toast.makeText(owner, R.string.unable_to_get_track_info,
  		    Toast.LENGTH_LONG);
  	    toast.show();
			}
		}
