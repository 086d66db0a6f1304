/*
 * Renders the launcher outside a device by laying out its decor view at 480×800, printing the text
 * of each visible TextView it reaches depth-first, then drawing the view into a bitmap saved as
 * PNG.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's host here: starts the launcher activity, prints the texts on its screen and writes
 * target/launcher.png. Not run by default; the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherShot {
	@Test
	public void start() throws Exception {
		Activity launcher = LauncherTest.startLauncher();
		View root = launcher.getWindow().getDecorView();
		// EXACTLY specs force the root to the bitmap's size, so layout and drawing agree.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, so a target folder must exist
		// there.
		try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void printTexts(View view) {
		// An invisible TextView prints nothing, and recursion stops at it; a ViewGroup is walked
		// whatever its visibility, so its visible child texts are printed.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
