/*
 * Scrolls the given ScrollView back to the activity's saved vertical offset, at x 0. The offset is
 * read when the runnable runs, not when it is built.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.ScrollView;

final class ScrollToPositionRunnable5 implements Runnable {
   final Audio41439 activity;
   final ScrollView scrollView;

   ScrollToPositionRunnable5(Audio41439 activity, ScrollView scrollView) {
      this.activity = activity;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      this.scrollView.scrollTo(0, activity.trackInfoScrollY);
   }
}
