/*
 * A TextView that always claims focus and ignores every loss of focus, whether of the view or of
 * its window. This keeps focus-driven behaviour running even while another view actually holds
 * focus.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

 public class ScrollingTextView extends TextView 
	{
	    public ScrollingTextView(Context context) 
	    {
	        super(context);
	    }
	    public ScrollingTextView(Context context, AttributeSet attrs) 
	    {
	        super(context, attrs);
	    }

	    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) 
	    {
	        super(context, attrs, defStyle);
	    }
	    public boolean isFocused() 
	    {
	    	// always report focus so the marquee keeps scrolling
	        return true;
	    }
	    /**
	     * Only gains are passed on, so the view never handles losing focus.
	     */
	    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) 
	    {
	        if (focused) 
	        {
	            super.onFocusChanged(focused, direction, previouslyFocusedRect);
	        }
	    }
	    /**
	     * Window focus losses are dropped in the same way.
	     */
	    public void onWindowFocusChanged(boolean focused) 
	    {
	        if (focused) 
	        {
	            super.onWindowFocusChanged(focused);
	        }
	    }
	}
