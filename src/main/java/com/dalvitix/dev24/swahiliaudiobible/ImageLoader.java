package com.dalvitix.dev24.swahiliaudiobible;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Puts a screen's background image into its ImageView.
 */
public final class ImageLoader {

	private ImageLoader() {
	}

	/**
	 * Sets the drawable with the given id as the view's image.
	 */
	public static void loadImage(ImageView imageView, Resources resources, int drawableId) {
		imageView.setImageDrawable(resources.getDrawable(drawableId));
	}
}
