package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * The about screen: the app's about text and buttons that open the app's links.
 */
public class About35555 extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about35555);
		findViewById(R.id.about_website_link).setOnClickListener(
				new AboutLinkClickListener(this, getString(R.string.about35555_website_url)));
		findViewById(R.id.about_store_link).setOnClickListener(
				new AboutLinkClickListener(this, getString(R.string.about35555_store_url)));
	}

	/**
	 * Opens the URL in the app that views it; does nothing when no such app exists.
	 */
	void openUrl(String url) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
		}
	}
}
