/*
 * Moves the given ScrollView to x 0 and the screen's trackInfoScrollY. The offset is read at run
 * time, so later changes before posting still apply.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt2 implements Runnable {
   final Audio41436 audio;
   final ScrollView scrollView;

   ScrollToPositionRunnableAlt2(Audio41436 audio, ScrollView scrollView) {
      this.audio = audio;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
   }
}
