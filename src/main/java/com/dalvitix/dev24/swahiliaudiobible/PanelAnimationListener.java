package com.dalvitix.dev24.swahiliaudiobible;

import android.view.animation.Animation;

/**
 * Listens to the fade animation of a SlidingPanel. The panel never starts the animation, so no
 * step has anything to do.
 */
final class PanelAnimationListener implements Animation.AnimationListener {
	final SlidingPanel panel;

	PanelAnimationListener(SlidingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}
}
