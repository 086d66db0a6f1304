package com.dalvitix.dev24.swahiliaudiobible;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The app's start: lists its screens by name and starts the one tapped; the last entry opens the
 * store listing.
 */
public class Launcher extends SherlockListActivity {
	/** The screens in the build, in list order. */
	static final Class<?>[] SCREENS = {};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] names = new String[SCREENS.length + 1];
		for (int i = 0; i < SCREENS.length; i++) {
			names[i] = SCREENS[i].getSimpleName();
		}
		names[SCREENS.length] = getString(R.string.launcher_store);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (position < SCREENS.length) {
			startActivity(new Intent(this, SCREENS[position]));
		} else {
			new Market24615().runIntent(this);
		}
	}
}
