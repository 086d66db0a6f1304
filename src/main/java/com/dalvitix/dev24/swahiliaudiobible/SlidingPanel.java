/*
 * A LinearLayout that, when built from XML, reads an animation duration from its styled attributes
 * and loads a fade animation. The panel starts closed, and it owns an animation listener that is
 * given this panel.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout 
{
	private int animationDuration = 300;
	private boolean isOpen = false;
	private Animation fadeAnimation = null;
	Animation.AnimationListener animationListener = new PanelAnimationListener(this);

	//-----------------------------------------------------------------------------------------
	public SlidingPanel(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttributes.SlidingPanel, 0, 0);
		animationDuration = a.getInt(
				0, 300); // get duration from the XML, with 300 as the default		
		// TypedArray objects are pooled, so it is recycled once the value has been read.
		a.recycle();

		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);

		String message = "SlidingPanel construct isOpen: " + isOpen;
	}	
}
