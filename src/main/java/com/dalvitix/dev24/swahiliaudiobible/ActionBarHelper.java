package com.dalvitix.dev24.swahiliaudiobible;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar work shared by every screen: the screen's int (a theme index that starts at -1 for
 * "not resolved yet" and is only handed back here), the home/up set-up, the menu items every screen
 * has (About) and their handling, and the app's name for share texts.
 */
public final class ActionBarHelper {

	/** The id under which every screen builds its About dialog. */
	private static final int DIALOG_ABOUT = 0;

	private ActionBarHelper() {
	}

	/**
	 * Resolves the screen's theme color. Nothing gives one, so it is 0.
	 */
	public static int getThemeId(Context context) {
		return 0;
	}

	/**
	 * Shows the home icon as Up when homeAsUp is true. The second argument is always false at
	 * every caller and changes nothing.
	 */
	public static void setupActionBar(ActionBar actionBar, boolean forcePlaylist, boolean homeAsUp) {
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	/**
	 * Applies the theme color to the screen's action bar; with no color given there is nothing to
	 * change.
	 */
	public static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
	}

	/**
	 * Refreshes the action bar for the theme color when the screen starts; with no color given
	 * there is nothing to change.
	 */
	public static void updateActionBar(ActionBar actionBar, int themeId) {
	}

	/**
	 * Adds the items every screen has (About) after the screen's own menu.
	 */
	public static void addMenuItems(MenuInflater inflater, Menu menu) {
		inflater.inflate(R.menu.common_options_menu, menu);
	}

	/**
	 * Handles the items every screen has: About shows the screen's dialog 0, Up (home) closes the
	 * screen. Returns false for any other item, so the screen's super handles it.
	 */
	public static boolean handleOptionsItem(Activity activity, MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.about_item:
				activity.showDialog(DIALOG_ABOUT);
				break;
			case android.R.id.home:
				activity.finish();
				break;
			default:
				handled = false;
		}
		return handled;
	}

	/**
	 * The app's name, used as the share title when no track text exists.
	 */
	public static String getAppName(Context context, int themeId) {
		return context.getString(R.string.app_name);
	}

	/**
	 * The activity's action bar, or null when it has none.
	 */
	public static android.app.ActionBar getActionBar(Activity activity) {
		return activity.getActionBar();
	}
}
