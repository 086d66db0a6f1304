/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained. No track info
 * field or flag is changed.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.Toast;

final class UnableToGetTrackInfoToast implements Runnable {
   final Audio41435 audio;

   UnableToGetTrackInfoToast(Audio41435 audio) {
      this.audio = audio;
   }

   @Override
   public final void run() {
      this.audio.removeDialog(3);
      Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
   }
}
