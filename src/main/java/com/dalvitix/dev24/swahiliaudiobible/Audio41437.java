/*
 * Runs a list screen for one fixed audio playlist whose controls drive a bound AudioService
 * through start-service intents. onCreate either builds the playlist straight from resource arrays
 * or, when the tracks need expanding, asks Audio41437_PlaylistManager to load a saved JSON copy.
 * PlaylistManagerReceiver then installs the result or falls back to expandPlaylist. onStart binds
 * to the service and registers three receivers and onStop undoes both, so broadcasts only reach
 * the screen in between. Shuffle and repeat choices live in shared preferences and are pushed to
 * the local playlist and the service's copy alike.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio41437 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	/**
	 * Context-menu group ids; onContextItemSelected dispatches on the group, while each item's own
	 * id is the long-pressed list position.
	 */
	private static final int CONTEXT_MENU_GROUP_RINGTONE = 1;
	private static final int CONTEXT_MENU_GROUP_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_GROUP_ALARM = 3;
	private static final int CONTEXT_MENU_GROUP_SHARE = 4;
	private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_MENU_GROUP_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_GROUP_PLAY = 14;
	private static final int CONTEXT_MENU_GROUP_PLAY_NO_REMOVE = 15;
	private static final int CONTEXT_MENU_GROUP_PAUSE = 16;
	private static final int CONTEXT_MENU_GROUP_STOP = 17;
	private static final int CONTEXT_MENU_GROUP_RESET = 18;
	private static final int CONTEXT_MENU_GROUP_DELETE = 19;

	/**
	 * Keys for the mode enum names in the shared AudioActivity preferences file; getPlaylistMode
	 * and getRepeatMode read them back with valueOf.
	 */
	final private String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	final private String PREF_REPEAT_MODE = "REPEAT_MODE";

	private static boolean enabled = true;
	
	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
	
	private Audio41437$PlaylistManagerReceiver playlistReceiver;
	
	/**
	 * Set by startPlaylistRefreshTask; stopPlaylistRefreshTask and onStop cancel it and clear the
	 * field.
	 */
	private PlaylistRefreshTask41437 refreshTask;
	
	private View trackInfoView;
	
	/**
	 * Track-info dialog state; onSaveInstanceState writes these values and onCreate reads them
	 * back, so a dialog open during recreation can be refilled.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose details are being fetched: the track-info menu action sets it before showing the
	 * progress dialog, and onPrepareDialog reads it to choose the fetch task.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running fetch task, cancelled in onDestroy.
	 */
	TrackInfoTask2 trackInfoTask;
	
	/**
	 * True when the track resources need expanding by the playlist manager; it makes onCreate use
	 * loadPlaylist instead of building the playlist inline, and turns on the save in onStop and
	 * the reload in onRestart.
	 */
	private boolean playlistExpandable;
	
	boolean pendingSync; // True to start playing when the playlist is ready.
	
	private boolean retainingInstance;

	private Parcelable listState; // Saved with onSaveInstanceState(), restored at onResume() time
	
	/**
	 * Refresh action item; it is null before the menu is built and when needRefreshAction removes
	 * it, so showProgressAction can't show a spinner then.
	 */
	private MenuItem refreshItem;
	
	/**
	 * startProgressWhenReady keeps a spinner request made while refreshItem was null, and
	 * onCreateOptionsMenu applies it later; needRefreshAction keeps the refresh item in the menu
	 * and is set only for expandable playlists.
	 */
	private boolean startProgressWhenReady;
	private boolean needRefreshAction;
	
	boolean showingTrackInfo; // True if the track info dialog is showing
	
	/**
	 * Added to list positions to get playlist indexes; it is private and never assigned, so it
	 * stays 0 and a list position equals the playlist index.
	 */
	private int listOffset;
	
	// The current playlist, which the user sees in the list view.
	Playlist playlist;
	
	AsyncLoadTask asyncLoadTask;
	
	/**
	 * onStop clears seekBar and updateControls looks it up again, so the receivers check it for
	 * null before use.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView aTimeTotal;
	private TextView trackTitle;
	private ImageView backgroundView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	String statusText; // Status text (current track title, or other message)
	
	/**
	 * Null until the player connection supplies the service, and again after onDestroy; calls
	 * through it here are guarded by a null test or by isPlayingPlaylist.
	 */
	AudioService audioService;
	
	private Audio41437$AudioServiceReceiver messageReceiver;
	
	boolean cacheServiceBound;
	/**
	 * Null while the cache service isn't connected; download and delete then send intents that
	 * start the service instead, while cancel-download acts only when it is connected.
	 */
	AudioCacheService cacheService;
	
	private Audio41437$SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * Stays -1 until onCreate fills it from ActionBarHelper; it is used for the action bar and the
	 * share fallback text.
	 */
	int themeId = -1;
	
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * One Toast reused by showToast, so quick mode toggles change the text of the same toast
	 * instead of stacking new ones.
	 */
	private Toast toast = null;
	
	/**
	 * bindRequested keeps onStart from binding again while a bind is pending; onStop unbinds when
	 * either flag is set and clears both.
	 */
	boolean bound = false; // True if we're bound to AudioService.
	private boolean bindRequested = false; // True if intent to bind has been sent.

	/**
	 * Switches for the context-menu sound and share entries; only the two share flags start true
	 * and nothing here reassigns them, so the ringtone, notification and alarm entries never
	 * appear.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	
	boolean busy = false;

	/**
	 * Main-thread handler that onPrepareDialog uses to post track-info error notices, so they run
	 * after dialog preparation returns.
	 */
	private final Handler handler = new Handler();

	private int rotation = -1;
	
	/**
	 * Connection objects handed to bindService; onStop must pass the same playerConnection
	 * instance to unbindService.
	 */
	private ServiceConnection playerConnection = new AudioServiceConnection41437(this);
	
	private ServiceConnection cacheConnection = new CacheServiceConnection41437(this);
	
	// Makes the current time blink while playback is paused.
	boolean blinkVisible; // Whether the next blink step shows the current time.
	/**
	 * startBlinking runs this timer when playback pauses; stopBlinking stops it and sets the time
	 * view VISIBLE, so a blink halted mid-cycle can't leave the time hidden.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable41437(this));
	
	// The scrubber bar moves forward with the audio.
	Runnable progressRunnable = new ProgressUpdateRunnable41437(this);
	
	
	/**
	 * Static, so the service receiver formats positions with the same TimeFormatter that
	 * updateControls uses.
	 */
	static String formatTime(int time)
	{
		return TimeFormatter.format(time);
	}
	
	
	// Builds the "listening to" text for the given track, such as
	//  "Listening to Title (artist, album, year)".
	private String getTrackDescription(AudioItem item)
	{
		// Stays empty for a null item, or for one with neither title nor location; the string
		// resource is filled in either way.
		String line2 = "";

		if (item != null)
		{
			String title = item.getTitle();
			if (title != null && title.length() > 0)
			{
				line2 = title;
				
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				// Joins whichever of artist, album and year are present, separated by commas
				// inside parentheses; for example, artist "A", no album and year "1999" turn title
				// "T" into "T (A, 1999)".
				if (hasArtist || hasAlbum || hasYear)
				{
					line2 += " (";

					if (hasArtist) {
						line2 += artist;
						if (hasAlbum) line2 += ", " + album;
						if (hasYear) line2 += ", " + year;
					}
					else if (hasAlbum) {
						line2 += album;
						if (hasYear) line2 += ", " + year;
					}
					else if (hasYear) {
						line2 += year;
					}

					line2 += ")";
				}
				
				// Downloadable titled items also get their URI after a space, for example "T (A,
				// 1999) " followed by the URI.
				if (item.isDownloadable()) {
					if (line2.length() > 0) line2 += " ";
					line2 += item.getUri();
				}
			}
			else
			{
				// Untitled items fall back to their location alone, with nothing else added.
				String location = item.getUri();
				if (location != null && location.length() > 0) line2 = item.getUri();
			}
		}

		return getString(R.string.listening_to, line2);
	}

	
	// With a value of RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION, or TYPE_ALARM, sets
	//  the given item as the sound of that type.
	private void setAsSound(int which, int whichType)
	{
		// Checks run in order: external storage mounted, playlist present, valid index, not a live
		// stream, and a phone for ringtones. Each failure shows its own toast, and only an item
		// that passes them all reaches SetRingtoneService.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem item;
				if (playlist.isValidIndex(which)) item = playlist.getItem(which);
				else item = null;
				
				if (item != null)
				{
					if (item.getType().isLiveStream())
					{
						String error = getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(whichType));
						Toast.makeText(Audio41437.this, error, Toast.LENGTH_LONG).show();
					}
					else if (!hasPhone() && whichType == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(Audio41437.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						// The service gets the item, the playlist folder and the sound type; its
						// RINGTONE_SET and ERROR broadcasts are the ones SetRingtoneReceiver
						// listens for.
						Intent intent = new Intent(Audio41437.this, SetRingtoneService.class);
						intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_TYPE", whichType);
						startService(intent);
					}
				}
				else
				{
					Toast.makeText(Audio41437.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(Audio41437.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			String error = getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(whichType));
			Toast.makeText(Audio41437.this, error, Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Asks the playlist manager service to load the saved Audio41437_playlist.json with the given
	 * maximum age; onCreate passes one day (86400000 ms), or 0 while a track-info dialog is being
	 * restored, and PlaylistManagerReceiver handles the LOADED or NOT_LOADED reply.
	 */
	private void loadPlaylist(long maxAgeMillisecs)
	{
		Intent loadPlaylistIntent = new Intent(
				"com.dalvitix.dev24.swahiliaudiobible.Audio41437.PlaylistManager.action.LOAD",
				null, // Data
				Audio41437.this,
				Audio41437_PlaylistManager.class);
		loadPlaylistIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", "Audio41437_playlist.json");
		loadPlaylistIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(loadPlaylistIntent);
	}
	
	
	/**
	 * Creates the adapter on the first call and afterwards swaps the playlist into the existing
	 * adapter, then restores the saved scroll position and consumes pendingSync; the receivers
	 * reach it through refreshListView after each reload.
	 */
	private void updateListView(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio41437));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) adapter.setPlaylist(playlist);
			}
			
			// Restore the saved scroll position.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				// Defaults of 0 put a list with no saved position at the top; for example, a
				// stored index 12 and top -30 show row 12 scrolled 30 pixels above the list edge.
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			if (pendingSync && playlist != null && audioService != null) {
				boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||. Playback starts when the service is idle, or when it
				// is stopped and holds some other playlist.
				if (audioService.isIdle() || audioService.isStopped() && !playingPlaylist) {
					playTrack(0);
				}
				// Cleared once a playlist and service were both present, whether or not playback
				// started, so a later reload doesn't start a track again.
				pendingSync = false;
			}
		}
	}
	
	
	/**
	 * Static wrappers such as this let the receiver classes reach private methods of the activity.
	 */
	static void refreshListView(Audio41437 activity, ListView listView)
	{
		activity.updateListView(listView);
	}
	
	
	// Sets the shuffle icon to match the given mode.
	private void setShuffleIcon(PlaylistMode shuffleMode)
	{
		ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);

		if (shuffleIcon != null)
		{
			switch (shuffleMode)
			{
			case SEQUENTIAL:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	
	/**
	 * Applies the mode to the local playlist and to the service's playlist, updates the icon and
	 * stores the mode name, which getPlaylistMode reads back first. The toast shows only when a
	 * message is given; menu callers pass null for no toast.
	 */
	private void setShuffleMode(PlaylistMode mode, String toastMessage)
	{
		// First set shuffle for the local playlist
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) playlist.shuffle();
		}
		
		// Now set shuffle for the playlist the service is using (if a playlist is in use)
		Playlist p;
		if (audioService != null) {
			p = audioService.getPlaylist();
		}
		else {
			p = null;
		}
		if (p != null) {
			p.setPlaylistMode(mode);
			// The service's copy is reshuffled only when hasSameOrder reports an order different
			// from the local list, or when there is no local list to compare with.
			if (mode == PlaylistMode.SHUFFLE && (playlist != null ? !p.hasSameOrder(playlist) : true)) {
				p.shuffle();
			}
		}
		
		setShuffleIcon(mode);
		
		// This shared file holds the modes for getPlaylistMode and getRepeatMode; it is separate
		// from the per-activity getPreferences file that keeps the scroll position.
		SharedPreferences preferences = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", 0);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString(PREF_PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}
		
		if (toastMessage != null && toastMessage.length() > 0) this.showToast(toastMessage);		
	}
	
	
	// Sets the repeat icon to match the given mode.
	private void setRepeatIcon(RepeatMode mode)
	{
		ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);

		if (repeatIcon != null)
		{
			switch (mode)
			{
			case OFF:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	
	/**
	 * Sets the mode on the service directly and then on the local playlist; the icon, the stored
	 * name and the optional toast follow as in setShuffleMode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage)
	{
		if (audioService != null) audioService.setRepeatMode(repeatMode);
		if (playlist != null) playlist.setRepeatMode(repeatMode);
		setRepeatIcon(repeatMode);
		SharedPreferences preferences = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", 0);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString(PREF_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) this.showToast(toastMessage);		
	}
	
	
	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			if (toast == null) toast = Toast.makeText(Audio41437.this, "", Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	
	// Shows only one of the play and pause buttons, depending on playing state.
	private void updatePlayPauseButtons(boolean playing)
	{
		// Pause shows only when the caller says playing and the service holds this playlist;
		// otherwise play shows, so a track from another playlist playing elsewhere still leaves
		// the play button here.
		boolean playbackPlaying = playing && isPlayingPlaylist();

		// Buttons are looked up lazily and cached in their fields.
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (playbackPlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}

		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (playbackPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}
	
	
	static boolean shouldUpdateControls()
	{
		return true;
	}
	
	
	/**
	 * True only with a connected cache service, a non-empty uri and an existing file at the
	 * service's cache path for that uri.
	 */
	static boolean isCached(Audio41437 activity, String uri)
	{
		return activity.cacheService != null && uri != null && uri.length() > 0
				&& new File(activity.cacheService.getPath(uri)).exists();
	}
	
	
	/**
	 * Moves the local current index. When the adapter has an item at that index and the service is
	 * connected, it then hands the playlist to the service and sends its play action with the
	 * index. Without a service only the local index changes.
	 */
	private void playTrack(int trackIndex)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(trackIndex);
		}

		if ((AudioItem) getListAdapter().getItem(trackIndex) != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.setPlayerType(0);
			// Auto-play is turned off before the explicit play request is sent.
			audioService.setAutoPlay(false);
			
			Intent startPlayingIntent = new Intent(
					audioService.getPlayAction(),
					null, // Data
					Audio41437.this, 
					audioService.getClass());
			startPlayingIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX", trackIndex);
			startService(startPlayingIntent);

			// Dropping the cached view makes updateControls set the title from the service's
			// now-playing text, since it sets the title only while this field is null.
			trackTitle = null;
			
			// Binds with the play intent when not yet bound; when already bound, the controls
			// refresh at once.
			if (!bound)
			{
				bindRequested = true;
				bindService(startPlayingIntent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updateControls();
			}
		}
	}
	
	
	// Hands the given playlist to the service, carrying over the current
	//  track and player state from the service's playlist when they match.
	static void applyPlaylist(Audio41437 activity, Playlist newPlaylist)
	{
		if (activity.audioService != null && newPlaylist != null) {
			Playlist remotePlaylist = activity.audioService.getPlaylist();
			
			// With no remote playlist, the new playlist is handed over without any state to carry.
			if (remotePlaylist != null) {
				Playlist.checkState();
				// When the service holds the activity's own playlist object, the index search is
				// skipped and only the playback state is copied.
				if (remotePlaylist != activity.playlist) {
					// A different playlist in the service is left alone: the method returns before
					// setPlaylist.
					if (!remotePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					
					int n = remotePlaylist.getCurrentIndex();
					// The service's index is kept if it still points at the playing item.
					// Otherwise the item is searched for in the new playlist, first by equality
					// and then by URI. The result is -1 when it is absent or nothing plays, and
					// isValidIndex then rejects it. For example, if remote index 4 no longer holds
					// the playing track and the new list has it at 6, n becomes 6.
					if (n == -1 || !AudioItem.isSame(remotePlaylist.getItem(n), activity.audioService.getCurrentItem())) {
						// Find the track that's playing in the new playlist, by value or else by location.
						AudioItem currentTrack = activity.audioService.getCurrentItem();
						if (currentTrack != null) {
							n = newPlaylist.indexOf(currentTrack);
							if (n == -1) {
								n = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						}
						else {
							n = -1;
						}
					}
					if (newPlaylist.isValidIndex(n)) newPlaylist.setCurrentIndex(n);
				}
				// The service's playback state is copied onto the new playlist before it is handed
				// over.
				newPlaylist.setPlaybackState(activity.audioService.getState());
			}

			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.setPlayerType(0);
		}
	}
	
	
	static void showPlayPause(Audio41437 activity, boolean playing)
	{
		activity.updatePlayPauseButtons(playing);
	}
	
	
	private void setTotalTime(String totalTime)
	{
		if (aTimeTotal == null) aTimeTotal = (TextView) findViewById(R.id.time_total);
		
		if (aTimeTotal != null) {
			aTimeTotal.setText(totalTime);
		}
	}
	
	
	static boolean shouldLogPosition()
	{
		return false;
	}
	
	
	/**
	 * Only the three RingtoneManager types map to a name, and other values throw
	 * IllegalArgumentException; setAsSound never passes one, since its only caller gives it those
	 * three constants.
	 */
	private String getRingtoneTypeName(int type)
	{
		String name;
		
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return name;
	}
	
		
	// @param time The current time, such as "3:04".
	void setCurrentTime(String time)
	{
		if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}
	
	
	static boolean shouldShowNowPlayingText()
	{
		return true;
	}
	
	
	static AudioItem clearTrackInfoItem(Audio41437 activity)
	{
		activity.trackInfoItem = null;
		return null;
	}

	
	/**
	 * statusText is set before the view lookup, so the title survives onSaveInstanceState even
	 * when no view is found; the receivers compare it with the no_track text to decide whether to
	 * blank the title.
	 */
	final void setTrackTitle(String text)
	{
		statusText = text;
		
		if (trackTitle == null) trackTitle = (TextView) findViewById(R.id.track_title);
		if (trackTitle != null) {
			trackTitle.setText(text);
		}
	}
	
	
	static boolean shouldLogCacheEvents()
	{
		return false;
	}
	
	
	static int resetTrackInfoScrollY(Audio41437 activity)
	{
		activity.trackInfoScrollY = 0;
		return 0;
	}
	
	
	/**
	 * Publishes a playlist with the current modes through setCurrentPlaylist and asks the manager
	 * service to expand the track resource arrays into it and save afterwards. It then shows the
	 * refresh spinner; PlaylistManagerReceiver installs the result and hides the spinner.
	 */
	final void expandPlaylist()
	{
		Intent expandPlaylistIntent = new Intent(
				"com.dalvitix.dev24.swahiliaudiobible.Audio41437.PlaylistManager.action.EXPAND",
				null, // Data
				getApplicationContext(),
				Audio41437_PlaylistManager.class);

		// This local variable shadows the field, so this.playlist keeps the old list until the
		// receiver replaces it.
		Playlist playlist = new PlaylistBuilder(this)
			.setId("Audio41437/playlist_352942_214224_41437")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();

		if (playlist != null)
		{
			Audio41437_PlaylistManager.setCurrentPlaylist(playlist);
			
			expandPlaylistIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Audio41437_track_files);
			expandPlaylistIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio41437_track_titles);
			expandPlaylistIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio41437_track_descriptions);
			expandPlaylistIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio41437_track_types);
			expandPlaylistIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", "Audio41437_playlist.json");
			expandPlaylistIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(expandPlaylistIntent);
			
			showProgressAction();
		}
	    else {
	    	// If no playlist could be built, a toast shows and the list redraws with the current
	    	// playlist.
	    	Toast.makeText(Audio41437.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
	    	updateListView(getListView());
	    }
	}
	
	
	static TrackInfoTask2 clearTrackInfoTask(Audio41437 activity)
	{
		activity.trackInfoTask = null;
		return null;
	}
	
	
	/**
	 * The stored name wins: whenever preferences are available, the saved name (or OFF when none
	 * is saved) is returned, so the playlist and service fallbacks apply only when preferences are
	 * unavailable. A stored string that isn't a RepeatMode name makes valueOf throw
	 * IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode mode = null;
		
		SharedPreferences preferences = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", 0);		
		if (preferences != null) mode = RepeatMode.valueOf(preferences.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name()));
		
		if (mode == null) {
			if (playlist != null) mode = playlist.getRepeatMode();
			else if (audioService != null) mode = audioService.getRepeatMode();
			else mode = RepeatMode.OFF;
		}
		
		return mode;
	}
	
	
	/**
	 * Same rule as getRepeatMode, with SEQUENTIAL as the default when nothing is saved.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode = null;
		
		SharedPreferences preferences = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", 0);		
		if (preferences != null) mode = PlaylistMode.valueOf(preferences.getString(PREF_PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
		
		if (mode == null) {
			if (playlist != null) mode = playlist.getPlaylistMode();
			else if (audioService != null) mode = audioService.getPlaylistMode();
			else mode = PlaylistMode.SEQUENTIAL;
		}
		
		return mode;
	}
	
	
	/**
	 * Records the first visible row and its pixel offset (0 with no child views) for
	 * setSelectionFromTop in updateListView. It also stores the playlist's playback state name and
	 * current index in this activity's private preferences. For example, row 12 scrolled 30 pixels
	 * up stores listIndex 12 and listTop -30.
	 */
	private void savePosition()
	{
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	
	static void showCurrentTime(Audio41437 activity, String time)
	{
		activity.setCurrentTime(time);
	}
	
	
	// Returns true if we have a playlist, are bound to the service,
	//  and the service uses the same playlist the user is browsing.
	final boolean isPlayingPlaylist()
	{
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	
	
	static void stopBlinking(Audio41437 activity)
	{
		if (activity.progressTimer != null && activity.currentTimeView != null) {
			activity.progressTimer.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * A missing TelephonyManager counts as having a phone, and a PHONE_TYPE_NONE device counts as
	 * phoneless; being phoneless hides the ringtone entry and blocks setting a ringtone.
	 */
	private boolean hasPhone()
	{
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null) return true;
		else {
			int type = telephonyManager.getPhoneType();
			return type != TelephonyManager.PHONE_TYPE_NONE;
		}
	}

	
	/**
	 * Uses the service's now-playing text unless it equals no_track, plus the URI of a
	 * downloadable current item. Without a service track it describes the local current item. An
	 * empty result falls back to "listening to" with the app name.
	 */
	private Intent createShareIntent()
	{
		String message = "";
		
		if (audioService != null && audioService.hasTrack()) {
			String text = audioService.getNowPlayingText();
			if (text != null && text.length() > 0 && !text.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, text);
			}
			
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isDownloadable()) {
				if (message.length() > 0) message += " ";
				message += item.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				message = getTrackDescription(playlist.getCurrentItem());
			}
		}
		
		// Fall back to a general "listening to" message.
		if (message.length() == 0) {
			message = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, message);
		
		return sendIntent;
	}
	
	
    /**
     * Without the menu item yet, the request is parked in startProgressWhenReady;
     * onCreateOptionsMenu applies it, and onSaveInstanceState carries it across recreation.
     */
    private void showProgressAction()
    {
    	if (refreshItem != null) {
    		refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		startProgressWhenReady = false;
    	}
    	else {
    		startProgressWhenReady = true;
    	}
    }
    
    
    /**
     * Looks the seek bar up again if onStop cleared it, then zeroes it and the time text.
     */
    static void resetProgress(Audio41437 activity)
    {
    	if (activity.seekBar == null) activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
    	if (activity.seekBar != null) activity.seekBar.setProgress(0);
    	activity.setCurrentTime("0:00");
    }
    

    /**
     * Also clears the parked request, so a rebuilt menu won't start a spinner.
     */
    final void hideProgressAction()
    {
    	if (refreshItem != null) {
    		refreshItem.setActionView(null);
    	}
    	startProgressWhenReady = false;
    }
    
    
    /**
     * Re-finds the seek bar on each call and enables it only while the service holds this
     * playlist; otherwise it is disabled and nothing else changes. With a track, the maximum,
     * progress, both time texts and the title come from the service. The seek listener is then
     * attached again and the play and pause buttons follow isPlaying.
     */
    final void updateControls()
    {
		int time;

		seekBar = (SeekBar) findViewById( R.id.seekbar );
		if (seekBar != null) {
			
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitle == null) setTrackTitle(audioService.getNowPlayingText());
					time = audioService.getPosition();
					// A value of -1 marks an unknown position or duration and shows 0:00.
					if (time != -1) {
						seekBar.setProgress(time);
						setCurrentTime(TimeFormatter.format(time));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					time = audioService.getDuration();
					if (time != -1) setTotalTime(TimeFormatter.format(time));
					else setTotalTime("0:00");
					
					if (audioService.isPlaying()) {
						// Schedules the first progress tick one second later, and only while the
						// service is playing.
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener41437(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
    }

    
    /**
     * The intent carries only the file name; the playlist itself is handed over by
     * setCurrentPlaylist just before the service starts.
     */
    final void savePlaylistFile()
    {
    	Intent savePlaylistIntent = new Intent(
    			"com.dalvitix.dev24.swahiliaudiobible.Audio41437.PlaylistManager.action.SAVE",
    			null, // Data
    			Audio41437.this,
    			Audio41437_PlaylistManager.class);
    	savePlaylistIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", "Audio41437_playlist.json");
    	Audio41437_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(savePlaylistIntent);
    }
    
    
    static void startBlinking(Audio41437 activity)
    {
    	if (activity.progressTimer != null) activity.progressTimer.start();
    }
    
    
    /**
     * Icons reflect the stored modes, not necessarily the playlist's own fields.
     */
    static void updateModeIcons(Audio41437 activity)
    {
    	activity.setShuffleIcon(activity.getPlaylistMode());
    	activity.setRepeatIcon(activity.getRepeatMode());
    }
    
    
    static void playFirstTrack(Audio41437 activity)
    {
    	activity.playTrack(0);
    }
    
    
    static boolean clearPendingSync(Audio41437 activity)
    {
    	activity.pendingSync = false;
    	return false;
    }
    
    
    static AsyncLoadTask clearAsyncLoadTask(Audio41437 activity)
    {
    	activity.asyncLoadTask = null;
    	return null;
    }
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
	}


	@Override
	public void onBackPressed()
	{
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	
	/**
	 * Play hands the whole local playlist to the service and starts at its current index, or at 0
	 * with no playlist; pause and stop need only a connected service.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();
			
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(0);
					Intent startPlayingIntent = new Intent(
							audioService.getPlayAction(),
							null, // Data
							Audio41437.this, 
							audioService.getClass());
					startPlayingIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					startPlayingIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
					startService(startPlayingIntent);
					Analytics.trackEvent("Audio", "Play", "Audio41437");
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				// Prev and next drive the service only when it holds this playlist. Otherwise they
				// move the local current index and redraw the list, or show a toast when there is
				// no playlist.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				// If the list isn't the one playing, still allow moving around in it.
				else if (playlist != null)
				{
					playlist.previous();
					
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				// If the list isn't the one playing, still allow moving around in it.
				else if (playlist != null)
				{
					playlist.moveToNext(AdvanceReason.MANUAL);
					
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE based on the stored mode.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
				// for each step.
				RepeatMode mode = getRepeatMode();
				
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}
	
	
	/**
	 * Item ids are the list positions set in onCreateContextMenu, and groups pick the action.
	 * Unknown groups and an id of -1 go to the base class. Every known group reports handled, even
	 * when its guard skips the work.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled;
		
		AudioItem audioItem;
		int id = item.getItemId();
		
		if (id != -1) {
			
			// Menu item ids are list positions; add the offset to get the playlist position.
			int position = listOffset + id;
			
			switch (item.getGroupId()) {
			case CONTEXT_MENU_GROUP_RINGTONE:
				if (ringtoneEnabled) setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				break;
			case CONTEXT_MENU_GROUP_NOTIFICATION:
				if (notificationEnabled) setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case CONTEXT_MENU_GROUP_ALARM:
				if (alarmEnabled) setAsSound(position, RingtoneManager.TYPE_ALARM);
				break;
			case CONTEXT_MENU_GROUP_SHARE:
				// Sharing a row builds a plain-text send intent from its description; a null item
				// or missing playlist shows a toast and starts nothing.
				if (shareEnabled) {
					Intent intent;
					if (playlist != null) {
						audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String message = getTrackDescription(audioItem);
							if (message.length() == 0) {
								message = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, message);
						}
						else {
							Toast.makeText(Audio41437.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							intent = null;
						}
					}
					else {
						Toast.makeText(Audio41437.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						intent = null;
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Only records the item and shows the progress dialog; onPrepareDialog starts the
			// fetch.
			case CONTEXT_MENU_GROUP_TRACK_INFO:
				if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						trackInfoItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
				
			// Uses the connected cache service when possible, otherwise starts it with a DOWNLOAD
			// intent. Auto-play is true here and false for the plain download group. Live streams
			// and items that aren't downloadable are skipped.
			case CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, true);
						}
						else
						{
							Intent startCacheServiceIntent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							startCacheServiceIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", audioItem.getUri());
							startCacheServiceIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", true);
							startService(startCacheServiceIntent);
						}
						Analytics.trackEvent("Audio", "Play", "Audio41437");
					}
				}
				break;
				
			case CONTEXT_MENU_GROUP_DOWNLOAD:
				if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, false);
							// The break skips the fallback intent once the connected service has
							// the request.
							break;
						}
						Intent startCacheServiceIntent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						startCacheServiceIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", audioItem.getUri());
						startCacheServiceIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", false);
						startService(startCacheServiceIntent);
					}
				}
				break;
				
			case CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD:
				// Cancelling needs a connected cache service; without one nothing happens.
				if (playlist != null && cacheService != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
				
			// Both play groups do the same thing here: play the row and record the analytics
			// event.
			case CONTEXT_MENU_GROUP_PLAY:
				playTrack(position);
				Analytics.trackEvent("Audio", "Play", "Audio41437");
				break;
				
			case CONTEXT_MENU_GROUP_PLAY_NO_REMOVE:
				playTrack(position);
				Analytics.trackEvent("Audio", "Play", "Audio41437");
				break;
				
			// Pause and stop act only on the row the service is currently on, and only when the
			// service holds this playlist.
			case CONTEXT_MENU_GROUP_PAUSE:
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.setPlayerType(0);
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
				
			case CONTEXT_MENU_GROUP_STOP:
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.setPlayerType(0);
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
				
			// Resetting zeroes the row's saved cache progress. For the service's current track it
			// also sets the start position to 0, even without a cache service. The list redraws
			// only when something changed.
			case CONTEXT_MENU_GROUP_RESET:
				if (audioService != null && playlist != null) {
					boolean updated;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.setPlayerType(0);
						audioService.setAutoPlay(false);
						audioService.setStartPosition(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(position), 0);
						}
						updated = true;
					}
					else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(position), 0);
						updated = true;
					}
					else {
						updated = false;
					}
					
					if (updated) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					}
				}
				break;
				
			case CONTEXT_MENU_GROUP_DELETE:
				if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
				    	// As with downloads, a connected service deletes directly and the break
				    	// skips the DELETE intent.
				    	if (cacheService != null) {
				    		cacheService.deleteCachedFile(audioItem.getUri());
				    		break;
				    	}
						Intent deleteCacheFileIntent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						deleteCacheFileIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", audioItem.getUri());
						startService(deleteCacheFileIntent);
					}
				}
				break;
				
			default:
				return super.onContextItemSelected(item);
			}
			
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}
	
	
	/**
	 * Builds the controls and listeners and restores saved dialog and status state. It then either
	 * waits for a running manager job, loads a saved playlist, or builds one from the resource
	 * arrays.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
	
		// The controls layout is inflated into its stub before the button lookups below.
		ViewStub butt = (ViewStub) findViewById( R.id.music_controls );
		if (butt != null) {
			butt.setLayoutResource(R.layout.music_controls);
			butt.setInflatedId(-1);
			View stubView = butt.inflate();
			if (stubView == null) {
			    butt.setVisibility(View.GONE);
			}
			else {
				TextView textView = (TextView) stubView.findViewById(R.id.track_title);
				if (textView != null) {
					try {
    					// A parse failure is ignored and the title keeps its default colour.
    					textView.setTextColor(ColorParser.parse("#bebebe"));
    				} catch (IllegalArgumentException e) {}
				}
			}
		}
		    
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		
		ImageButton prevButton = (ImageButton) findViewById( R.id.prev );
		if (prevButton != null)
		{
			prevButton.setOnClickListener( this );
		}
			
		ImageButton nextButton = (ImageButton) findViewById( R.id.next );
		if (nextButton != null)
		{
			nextButton.setOnClickListener( this );
		}
		
		View shuffleBox = findViewById( R.id.indicator_shuffle_box );
		if (shuffleBox != null)
		{
			shuffleBox.setOnClickListener( this );
		}
		
		View repeatBox = findViewById( R.id.indicator_repeat_box );
		if (repeatBox != null)
		{
			repeatBox.setOnClickListener( this );
		}
		
		Analytics.init(this);
		
		if (themeId == -1) themeId = ActionBarHelper.getThemeId(Audio41437.this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, homeAsUpChecker.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundView = (ImageView) findViewById( R.id.background_image );
		if (backgroundView != null) {
		    ImageLoader.loadImage(backgroundView, getResources(), R.drawable.audio41437_background_image);
		}
		
		// True if the track info dialog was showing or being prepared.
		boolean trackInfoPending;

		// These keys mirror the ones written in onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Pending when an item was being fetched, and otherwise when the dialog was showing.
			trackInfoPending = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
		
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) setTrackTitle(statusText);
			
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			trackInfoPending = false;
		}
		
		pendingSync = false;
		// Starts a request only when the manager isn't already loading; otherwise the running job
		// is left alone, and only the spinner is restored while it expands.
		if (!Audio41437_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio41437_track_types,
					R.array.Audio41437_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Accept a saved playlist up to a day old, unless the track info dialog is being restored.
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
			}
			else {
				// Tracks that need no expanding are built directly from the four resource arrays
				// and shown at once.
				playlist = new PlaylistBuilder(this).setId("Audio41437/playlist_352942_214224_41437")
					.setTracks(this, R.array.Audio41437_track_files, R.array.Audio41437_track_titles,
							R.array.Audio41437_track_descriptions, R.array.Audio41437_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				updateListView(listView);
			}
		}
		else {
			// With saved state the two flags were already restored above, so they are recomputed
			// only on a fresh start.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio41437_track_types,
						R.array.Audio41437_track_files);
			}
			if (Audio41437_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}
		
		// Volume keys then change the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.onCreate(this);

		ServiceHelper.init(this);
		
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) rotation = display.getRotation();
	}
	
	
	/**
	 * Menu items get the list position as their id, and onContextItemSelected adds listOffset
	 * back. An invalid index adds nothing. A missing item keeps the generic title and gets no
	 * track-info entry. The ringtone entry also needs a phone.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		// The track position relative to the start of the playlist, not the list view.
		int position = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem item = playlist.getItem(position);
			
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasPhone()) {
				menu.add(CONTEXT_MENU_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(CONTEXT_MENU_GROUP_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(CONTEXT_MENU_GROUP_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareEnabled) {
				menu.add(CONTEXT_MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}	
	
	
	/**
	 * showDialog creates each dialog once and onPrepareDialog refills it on every show;
	 * trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its children.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		
		switch (id) {
			
		case DIALOG_ABOUT:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
			
		case DIALOG_TRACK_INFO:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogClickListener41437(this))
				.setOnCancelListener(new DialogCancelListener41437(this))
				.create();
			break;
		
		case DIALOG_GETTING_TRACK_INFO:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
			((ProgressDialog) dialog).setIndeterminate(true);
			
			dialog.setOnCancelListener(new DialogCancelTaskListener41437(this));
			break;
			
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
        	MenuItem item = menu.findItem(R.id.share); 
        	if (item != null) {
        		// The share intent is built here from what is playing at menu creation.
        		ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
        		actionProvider.setShareHistoryFileName("share_history.xml");
        		actionProvider.setShareIntent(createShareIntent());
        	}
        }
        else {
        	menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu);
        
        // The refresh item stays only for expandable playlists, and a spinner request parked
        // before the menu existed starts now.
        if (needRefreshAction) {
        	refreshItem = menu.findItem(R.id.refresh);
        	if (startProgressWhenReady) {
        		showProgressAction();
        	}
        }
        else {
        	refreshItem = null;
        	menu.removeItem(R.id.refresh);
        }
		
        return super.onCreateOptionsMenu(menu);
    }
	
	
	/**
	 * Stops the blink timer, cancels any fetch task and drops the service reference and the
	 * background image; unbinding and receivers are left to onStop.
	 */
	@Override
	protected void onDestroy()
	{
		progressTimer.stop();
		ActivityTracker.onDestroy(this);

		super.onDestroy();
		
		AudioService audioService = this.audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		trackInfoItem = null;
		
		this.audioService = null;
		
		// Detaching the drawables lets the background image be released with the activity.
		if (backgroundView != null) {
			backgroundView.setImageDrawable( null );
			backgroundView.setBackgroundDrawable( null );
			backgroundView = null;
		}		
	}
	

	/**
	 * Tapping a row plays it at once; trackPosition equals position since listOffset stays 0.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int trackPosition = listOffset + position;
		
		if (trackPosition >= 0) {
			playTrack(trackPosition);
			Analytics.trackEvent("Audio", "Play", "Audio41437");
		}
		
		super.onListItemClick(l, v, position, id);
	}
	
	
	/**
	 * Shuffle items leave handled false, so they also reach ActionBarHelper and the base class;
	 * repeat items count as handled only when there is a playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		
		switch (item.getItemId())
		{
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		
		// Saves the scroll position before rebuilding, so updateListView reopens the expanded list
		// where it was.
		case R.id.refresh:
			savePosition();
			expandPlaylist();
			Analytics.trackEvent("Audio", "Refresh", "Audio41437");
			Analytics.logEvent("Audio", "Refresh", null);
			handled = true;
			break;
			
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
			
		case R.id.shuffle_mode_on:
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;
			
		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;
			
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
			
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
			
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
			
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audioService = this.audioService;
			}
				
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
			
		default:
			break;
		}
		
		// Items not handled above go to ActionBarHelper and then to the base class.
		if (!handled) handled = ActionBarHelper.handleOptionsItem(this, item);		
		
		if (!handled) handled = super.onOptionsItemSelected(item);        
		
		return handled;
	}
	
	
	/**
	 * Saves the scroll position and playback state every time the screen leaves the foreground.
	 */
	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);

		super.onPause();
		
		savePosition();
		retainingInstance = false;
	}

	
	/**
	 * For track info, each field fills its row, and an empty field hides its heading, rule and
	 * text together; the title always shows, falling back to track_has_no_title. For the progress
	 * dialog it starts the fetch task that fits the item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO)
		{
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView;
				
				// Title (always shown)
				textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					}
					else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				// Artist
				View textHeading = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (textHeading != null) textHeading.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (textHeading != null) textHeading.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				// Album
				textHeading = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (textHeading != null) textHeading.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (textHeading != null) textHeading.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				// Year
				textHeading = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (textHeading != null) textHeading.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (textHeading != null) textHeading.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				// Shoutcast title
				textHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (textHeading != null) textHeading.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (textHeading != null) textHeading.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				// Description
				textHeading = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (textHeading != null) textHeading.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						
						// Restore the saved scroll position once the layout is done.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToPositionRunnable4(this, scrollView));
						}
					}
				}
				else {
					if (textHeading != null) textHeading.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				// Live streams get URL info; other items get media metadata, read from the assets
				// or from a file.
				if (item.getType().isLiveStream()) {
					trackInfoItem = item;
					TrackInfoCallback41437 callback = new TrackInfoCallback41437(this, item);
					UrlInfoTask urlInfoTask = new UrlInfoTask(callback);
					trackInfoTask = urlInfoTask;
					urlInfoTask.execute(new String[] { item.getUri() });
				}
				else {
					trackInfoItem = item;
					MediaMetadataCallback41437 metadataCallback = new MediaMetadataCallback41437(this, item);
					
					if (item.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(metadataCallback);
						trackInfoTask = assetInfoTask;
						
						try {
							String filename = item.getUri();
							// Asset paths get the playlist folder in front when one is set; for
							// example, folder "audio" and uri "a.mp3" open "audio/a.mp3".
							String assetsFolder = playlist != null ? playlist.getFolder() : null;
							if (assetsFolder != null && !"".equals(assetsFolder)) {
								filename = assetsFolder + "/" + filename;
							}
							assetInfoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(filename) });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorRunnable41437(this, item));
							}
						}
					} else {
						FileInfoTask fileInfoTask = new FileInfoTask(metadataCallback);
						trackInfoTask = fileInfoTask;
						fileInfoTask.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// With no item to look up, a failure notice is posted and the error is logged.
				if (handler != null) {
					handler.post(new UnableToGetTrackInfoRunnable(this));
				}
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (id == DIALOG_ABOUT) {
			AboutDialogs.updateAnalyticsNotice(dialog);
		}
	}
	

	/**
	 * Checks the submenu items that match the stored shuffle and repeat modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				item = submenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) item.setChecked(true);
			}
		}
		
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				RepeatMode mode = getRepeatMode();
				int id;
				switch (mode) {
				case OFF:
					id = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				default:
					id = R.id.repeat_mode_off;
					break;
				}
				item = submenu.findItem(id);
				if (item != null) item.setChecked(true);
			}
		}
				
		return super.onPrepareOptionsMenu(menu);
	}

	
	/**
	 * For expandable playlists, picks up the manager's last result: it expands again after
	 * EXPANDED, loads a saved copy up to a day old after SAVED, and does nothing for other
	 * statuses.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			
			PlaylistStatus status = Audio41437_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) expandPlaylist();
			else if (status == PlaylistStatus.SAVED) loadPlaylist(86400000L); // One day, in milliseconds
		}
	}
	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume applies it to the list once.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}


	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingInstance = true;
		
		return super.onRetainNonConfigurationInstance();
	}
	
	
	/**
	 * Writes the keys onCreate reads back. The dialog scroll offset is taken from the live view
	 * only while the dialog shows; otherwise onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		
		outState.putParcelable("listState", listState);
		
		if (trackInfoItem != null) outState.putParcelable("GettingTrackInfo", trackInfoItem);
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);		
	}
	
	
	@Override
	protected void onStart()
	{
		super.onStart();
				
		ActivityTracker.onStart(this);
		
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);
		
		// Binds with a START intent unless already bound or a bind is pending; the connection
		// fills audioService later.
		if (!bound && !bindRequested)
		{
			bindRequested = true;

			Intent startServiceIntent = new Intent(
					"com.dalvitix.dev24.swahiliaudiobible.audio.action.START",
					null, // Data
					Audio41437.this, 
					AudioService.class);
			startServiceIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
			bindService(startServiceIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
				
		// Each receiver is registered only if it isn't registered yet, and stays registered until
		// onStop.
		if (messageReceiver == null)
		{
    		IntentFilter filter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED");
    		filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED");
    		filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED");
    		filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			messageReceiver = new Audio41437$AudioServiceReceiver(this);

			if (messageReceiver != null) registerReceiver(messageReceiver, filter);
		}
		
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new Audio41437$SetRingtoneReceiver(this);
			
			if (ringtoneReceiver != null) registerReceiver(ringtoneReceiver, filter);
		}
		
		if (playlistReceiver == null) {
			
			IntentFilter filter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.Audio41437.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41437.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41437.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41437.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41437.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistReceiver = new Audio41437$PlaylistManagerReceiver(this);
			
			if (playlistReceiver != null) registerReceiver(playlistReceiver, filter);
		}
		
		// Brings the controls in line with whatever service and playlist are known now.
		updateControls();
	
		Analytics.activityStart(this, "Audio");
	}

	
	@Override
	protected void onStop()
	{
		super.onStop();

		// Expandable playlists are saved on every stop unless the manager is busy.
		if (playlistExpandable && !Audio41437_PlaylistManager.isBusy(this))
		{
			savePlaylistFile();
		}
		
		if (refreshTask != null)
		{
			refreshTask.cancel(true);
			refreshTask = null;
		}
		
		// Unbinds whenever a bind was at least requested, using the same connection object.
		if (bound || bindRequested)
		{
			unbindService(playerConnection);
			bound = false;
			bindRequested = false;
		}
		
		if (messageReceiver != null)
		{
			unregisterReceiver(messageReceiver);
			messageReceiver = null;
		}
		
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Dropping the cached views makes them be looked up again, and a null trackTitle lets the
		// next updateControls refresh the title from the service.
		trackTitle = null;
		seekBar = null;
		
		// Clears any spinner and parked request, so a stopped screen keeps no pending spinner.
		hideProgressAction();

		ActivityTracker.onStop(this);
		
		Analytics.activityStop(this);
	}
	
	
	@Override
	protected void onUserLeaveHint()
	{
		AudioService audioService = this.audioService;
	}

	
	/**
	 * Position (ms) where the service starts the track it is handed on connecting. No position is
	 * kept for this screen, so tracks start at the beginning.
	 */
	final int getTrackNumber()
	{
		return 0;
	}
	
	
	/**
	 * Starts a pass of the refresh task over the cache states of the playlist, once the service
	 * is connected. onStop() cancels it.
	 */
	final void startPlaylistRefreshTask()
	{
		// Any earlier task is cancelled first, so only one pass runs at a time.
		stopPlaylistRefreshTask();
		refreshTask = new PlaylistRefreshTask41437();
		refreshTask.activity = this;
		refreshTask.execute();
	}
	
	
	/**
	 * Cancels the refresh task, which reads cacheService, when the cache service goes away.
	 */
	final void stopPlaylistRefreshTask()
	{
		if (refreshTask != null)
		{
			refreshTask.cancel(true);
			refreshTask = null;
		}
	}
}
