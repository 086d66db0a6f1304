/*
 * Decides whether home-as-up applies. Any mode other than "none" yields true. "none" yields true
 * only if ActionBarHelper finds an action bar. Calls after the first ignore their arguments.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.app.Activity;

public final class HomeAsUpChecker {
   private boolean homeAsUpResult;
   private boolean homeAsUpChecked;

   // The result is worked out once and cached
   public final boolean shouldUseHomeAsUp(Activity activity, String mode) {
      if(!this.homeAsUpChecked) {
         String message = "shouldUseHomeAsUp called from " + activity;
         // A null mode counts as not "none", so it yields true.
         this.homeAsUpResult = !"none".equals(mode) || ActionBarHelper.getActionBar(activity) != null;
         this.homeAsUpChecked = true;
      }

      return this.homeAsUpResult;
   }
}
