/*
 * Sets the activity's blink view to match blinkVisible and then inverts the flag, so each run
 * shows the opposite state of the previous one. It does not reschedule itself, so any repeated
 * blinking depends on whoever posts it.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.view.View;

final class ToggleVisibilityRunnable2 implements Runnable {
   final Audio41440 activity;

   ToggleVisibilityRunnable2(Audio41440 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      // With no view nothing happens, and the flag is not inverted.
      if(activity.blinkView != null) {
         if(activity.blinkVisible) {
            activity.blinkView.setVisibility(View.VISIBLE);
         } else {
            activity.blinkView.setVisibility(View.INVISIBLE);
         }

         Audio41440 target = activity;
         boolean visible;
         if(!activity.blinkVisible) {
            visible = true;
         } else {
            visible = false;
         }

         target.blinkVisible = visible;
      }

   }
}
