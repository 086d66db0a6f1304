/*
 * Shows one fixed set of audio tracks as a list with play, pause, previous, next, shuffle and
 * repeat controls, and drives a bound AudioService through start-service intents. onStart binds
 * the service and registers three receivers for service, playlist-manager and ringtone broadcasts,
 * and onStop unbinds and unregisters them, so UI updates arrive only between those calls. When the
 * tracks are expandable the playlist comes from Audio41444_PlaylistManager through LOAD, EXPAND
 * and SAVE intents answered by broadcasts; otherwise onCreate builds it straight from resource
 * arrays. Shuffle and repeat modes live in shared preferences and are pushed to both the
 * activity's playlist and the service's copy. The list scroll position is kept in the activity's
 * own preferences.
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

public class Audio41444 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean sFirstLaunch = true;
	/**
	 * Shared by all instances; onCreate asks it whether the action bar shows home-as-up for the
	 * "list" screen.
	 */
	private static HomeAsUpChecker actionBarHelper = new HomeAsUpChecker();
	/**
	 * Display rotation read at the end of onCreate, and -1 until then.
	 */
	private int rotation;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;
	private Audio41444$AudioServiceReceiver audioServiceReceiver;
	private Audio41444$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Read by playTrack, which refreshes the seek bar instead of binding, and by onStart, which
	 * skips a new bind; onStop clears it when unbinding.
	 */
	boolean serviceBound;
	/**
	 * Set as soon as a bind is issued, so onStart does not issue a second bindService while the
	 * first is still pending. onStop clears it, together with serviceBound, when the service was
	 * bound or a bind was still pending.
	 */
	private boolean bindRequested;
	/**
	 * The connected playback service, or null; onDestroy clears it, and most methods check it for
	 * null before use.
	 */
	AudioService audioService;
	/**
	 * Bound cache service or null; when null, download and delete requests go out as startService
	 * intents instead of direct calls.
	 */
	AudioCacheService cacheService;
	boolean cacheServiceBound;
	/**
	 * Posts track info error and toast runnables to the UI thread.
	 */
	private final Handler handler = new Handler();
	private StatusRefreshTaskAlt loadTask;
	/**
	 * When true, the next refreshList may start track 0 (see the comment there); onCreate and
	 * removeLocalFlagCache clear it.
	 */
	boolean pendingSync;
	AsyncLoadTask pendingLoader;
	/**
	 * Defaults to STREAM and is read again from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType;
	/**
	 * -1 means not yet read; onCreate fills it from ActionBarHelper, and it selects the action bar
	 * theme and the app name used in share text.
	 */
	int languageId;
	/**
	 * These three flags gate both the context-menu entries and their handling in
	 * onContextItemSelected; the constructor sets all three false.
	 */
	private boolean ringtoneEnabled;
	private boolean notificationSoundEnabled;
	private boolean alarmSoundEnabled;
	/**
	 * shareEnabled gates the per-track share entry in the context menu, and shareMenuEnabled the
	 * action-bar share item.
	 */
	private boolean shareEnabled;
	private boolean shareMenuEnabled;
	boolean dialogEnabled;
	/**
	 * Cached title view; playTrack and onStop null it, and updateSeekBar treats null as the signal
	 * to reload the title from the service.
	 */
	private TextView trackTitleView;
	private TextView totalTimeView;
	TextView currentTimeView;
	/**
	 * Cached seek bar; onStop clears it and updateSeekBar looks it up again on every call.
	 */
	SeekBar seekBar;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private Toast toast;
	/**
	 * Scroll offset of the track info dialog, saved in onSaveInstanceState, restored in onCreate
	 * and reset to 0 by setPlayButtonState.
	 */
	int trackInfoScrollY;
	/**
	 * Last text given to setTrackTitle, saved across recreation; the receivers compare it with the
	 * no-track placeholder.
	 */
	String statusText;
	/**
	 * Track info values shown by dialog 2 in onPrepareDialog and saved in onSaveInstanceState;
	 * empty or null values hide their section.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info dialog 3 fetches; saved as a Parcelable so a recreated activity can resume
	 * the request.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running fetch started for dialog 3, one of UrlInfoTask, AssetInfoTask or FileInfoTask;
	 * onDestroy cancels it.
	 */
	TrackInfoTask2 trackInfoTask;
	private View trackInfoView;
	private MenuItem refreshMenuItem;
	boolean showingTrackInfo;
	/**
	 * The activity's own playlist; the service may hold a different object, so the two are
	 * compared with isSamePlaylist rather than identity.
	 */
	Playlist playlist;
	/**
	 * True when the refresh spinner should start once the menu item exists; saved as
	 * StartProgressWhenActionReady.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the tracks go through the playlist manager; it controls loading in onCreate,
	 * reloading in onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Keeps the refresh item in the options menu; it is true only for expandable playlists.
	 */
	private boolean needsRefreshAction;
	/**
	 * List scroll state saved in onSaveInstanceState and restored in onRestoreInstanceState;
	 * onResume applies it once and clears it.
	 */
	private Parcelable listState;
	/**
	 * Added to a list position to get the playlist index. It is private and never assigned in this
	 * class, so it is 0 and a position is the index itself.
	 */
	private int listOffset;
	private ServiceConnection audioConnection;
	private ServiceConnection cacheConnection;
	/**
	 * Posted one second ahead by updateSeekBar while the service is playing.
	 */
	Runnable seekUpdater;
	private Audio41444$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Blinks the current-time view while paused: startPositionBlink starts it, stopPositionBlink
	 * and onDestroy stop it.
	 */
	ProgressTimer positionPoller;

	public Audio41444()
	{
		this.languageId = -1;
		this.playerType = PlayerType.STREAM;
		this.toast = null;
		this.serviceBound = false;
		this.bindRequested = false;
		this.ringtoneEnabled = false;
		this.notificationSoundEnabled = false;
		this.alarmSoundEnabled = false;
		this.shareEnabled = true;
		this.shareMenuEnabled = true;
		this.dialogEnabled = false;
		this.rotation = -1;
		// These helpers all receive this activity; the receivers in this package read and write
		// its package-private fields directly.
		this.audioConnection = new PlaybackServiceConnection11(this);
		this.cacheConnection = new CacheServiceConnection14(this);
		this.positionPoller = new ProgressTimer(new VisibilityBlinkRunnable(this));
		this.seekUpdater = new ProgressUpdateRunnable6(this);
	}

	/**
	 * Builds the "listening to" text for one item. With a title, the artist, album and year that
	 * are present are joined in that order inside parentheses with ", ", and a downloadable item's
	 * URI follows after a space; for title T, artist A and album B this gives "T (A, B)". Without
	 * a title the URI alone is used, or an empty string. A null item gives an empty detail, and
	 * every result goes through the listening_to format string.
	 */
	private String describeItem(final AudioItem audioItem)
	{
		String s = "";
		if (audioItem != null)
		{
			s = audioItem.getTitle();
			if (s != null && s.length() > 0)
			{
				final String artist = audioItem.getArtist();
				final String album = audioItem.getAlbum();
				final String year = audioItem.getYear();
				final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear)
				{
					String details = s + " (";
					if (hasArtist)
					{
						details = details + artist;
						if (hasAlbum)
							details = details + ", " + album;
						if (hasYear)
							details = details + ", " + year;
					}
					else if (hasAlbum)
					{
						details = details + album;
						if (hasYear)
							details = details + ", " + year;
					}
					else if (hasYear)
					{
						details = details + year;
					}
					s = details + ")";
				}
				if (audioItem.isDownloadable())
				{
					if (s.length() > 0)
						s += " ";
					s += audioItem.getUri();
				}
			}
			else
			{
				// No title: the URI is used only when it is non-null and non-empty.
				s = audioItem.getUri();
				String string = "";
				if (s != null)
				{
					s = audioItem.getUri();
					if (s.length() > 0)
						string = audioItem.getUri();
				}
				s = string;
			}
		}
		else
		{
			s = "";
		}
		return this.getString(R.string.listening_to, s);
	}

	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the index holds an
	 * item, the item is not a live stream, and, for type 1 only, that the device has telephony.
	 * The first failed check shows a long toast. When all pass it starts SetRingtoneService with
	 * the item, the playlist folder and the type, and the result comes back as a broadcast to
	 * SetRingtoneReceiver.
	 */
	private void setRingtoneFor(final int index, final int ringtoneType)
	{
		if ("mounted".equals(Environment.getExternalStorageState()))
		{
			if (this.playlist != null)
			{
				AudioItem audioItem;
				if (this.playlist.isValidIndex(index))
					audioItem = this.playlist.getItem(index);
				else
					audioItem = null;
				if (audioItem != null)
				{
					if (audioItem.getType().isLiveStream())
					{
						// ringtoneTypeLabel throws for any type but 1, 2 and 4, so those are the
						// only values callers may pass.
						Toast.makeText((Context) this, (CharSequence) this.getString(R.string.unable_to_set_live_stream, new Object[] { this.ringtoneTypeLabel(ringtoneType) }), 1).show();
					}
					else if (!this.hasTelephony() && ringtoneType == 1)
					{
						Toast.makeText((Context) this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
					}
					else
					{
						final Intent intent = new Intent((Context) this, (Class) SetRingtoneService.class);
						intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_ITEM", (Parcelable) audioItem);
						intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
						intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						this.startService(intent);
					}
				}
				else
				{
					Toast.makeText((Context) this, R.string.error_could_not_get_selected_item, 1).show();
				}
			}
			else
			{
				Toast.makeText((Context) this, R.string.error_no_playlist, 1).show();
			}
		}
		else
		{
			Toast.makeText((Context) this, (CharSequence) this.getString(R.string.unable_to_set_no_external_storage, new Object[] { this.ringtoneTypeLabel(ringtoneType) }), 1).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON file, passing a maximum age in
	 * milliseconds; the answer arrives at PlaylistManagerReceiver as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED. onCreate passes 0 or 86400000 (24 × 60 × 60 × 1000, one day), and
	 * onRestart passes one day.
	 */
	private void loadPlaylist(final long maxAgeMillis)
	{
		final Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41444.PlaylistManager.action.LOAD", null, (Context) this, (Class) Audio41444_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", "Audio41444_playlist.json");
		intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		this.startService(intent);
	}

	/**
	 * Shows this.playlist in the list: the first call creates the adapter, and later calls swap
	 * the playlist into it. Nothing happens when listView is null.
	 */
	void refreshList(final ListView listView)
	{
		if (listView != null)
		{
			if (this.getListAdapter() == null)
			{
				this.setListAdapter(new PlaylistAdapter((Context) this, this.playlist, R.layout.audio_list_row_audio41444));
			}
			else
			{
				final PlaylistAdapter listAdapter = (PlaylistAdapter) this.getListAdapter();
				if (listAdapter != null)
					listAdapter.setPlaylist(this.playlist);
			}
			// The position saved by savePlayerPosition is restored on every refresh; with nothing
			// saved both values default to 0, the top of the list.
			final SharedPreferences preferences = this.getPreferences(0);
			if (preferences != null)
			{
				final int listIndex = preferences.getInt("listIndex", 0);
				final int listTop = preferences.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Starts track 0 only when the service is idle, or when it is stopped on a different
			// playlist. Playback already on this playlist is left alone. The flag is cleared
			// either way, so this runs at most once per request.
			if (this.pendingSync && this.playlist != null && this.audioService != null)
			{
				final boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				if (this.audioService.isIdle() || (this.audioService.isStopped() && !samePlaylist))
					this.playTrack(0);
				this.pendingSync = false;
			}
		}
	}

	/**
	 * Only SHUFFLE lights the icon; SEQUENTIAL and any other mode show it off. Nothing happens
	 * when the indicator is not in the layout.
	 */
	private void updateShuffleIcon(final PlaylistMode playlistMode)
	{
		final ImageView imageView = (ImageView) this.findViewById(R.id.indicator_shuffle);
		if (imageView != null)
			switch (playlistMode)
			{
			default:
				imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SEQUENTIAL:
				imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			}
	}

	/**
	 * Sets the mode on the activity's playlist and on the service's playlist, shuffling when the
	 * mode is SHUFFLE. It then updates the icon, stores the mode and shows message when it is
	 * non-empty.
	 */
	private void applyShuffleMode(final PlaylistMode mode, final String message)
	{
		if (this.playlist != null)
		{
			this.playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
				this.playlist.shuffle();
		}
		Playlist servicePlaylist;
		if (this.audioService != null)
			servicePlaylist = this.audioService.getPlaylist();
		else
			servicePlaylist = null;
		if (servicePlaylist != null)
		{
			servicePlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
			{
				// The service copy is reshuffled only when hasSameOrder reports it differs from
				// the activity's playlist, or when there is no activity playlist; otherwise the
				// order set above is kept.
				if (this.playlist != null)
				{
					if (!servicePlaylist.hasSameOrder(this.playlist))
						servicePlaylist.shuffle();
				}
				else
				{
					servicePlaylist.shuffle();
				}
			}
		}
		this.updateShuffleIcon(mode);
		// Stored by enum name under PLAYLIST_MODE; getShuffleMode reads it back with valueOf, so
		// renaming a constant would break the stored value.
		final SharedPreferences sharedPreferences = this.getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", 0);
		if (sharedPreferences != null)
		{
			final SharedPreferences.Editor edit = sharedPreferences.edit();
			if (edit != null)
			{
				edit.putString("PLAYLIST_MODE", mode.name());
				edit.commit();
			}
		}
		if (message != null && message.length() > 0)
			this.showMessage(message);
	}

	private void updateRepeatIcon(final RepeatMode repeatMode)
	{
		final ImageView imageView = (ImageView) this.findViewById(R.id.indicator_repeat);
		if (imageView != null)
			switch (repeatMode)
			{
			default:
				imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case OFF:
				imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			}
	}

	/**
	 * Same pattern as applyShuffleMode for repeat: service, then the activity's playlist, then the
	 * icon, then the REPEAT_MODE preference that getRepeatMode reads back.
	 */
	private void applyRepeatMode(final RepeatMode mode, final String message)
	{
		if (this.audioService != null)
			this.audioService.setRepeatMode(mode);
		if (this.playlist != null)
			this.playlist.setRepeatMode(mode);
		this.updateRepeatIcon(mode);
		final SharedPreferences sharedPreferences = this.getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", 0);
		if (sharedPreferences != null)
		{
			final SharedPreferences.Editor edit = sharedPreferences.edit();
			if (edit != null)
			{
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
		}
		if (message != null && message.length() > 0)
			this.showMessage(message);
	}

	/**
	 * One Toast is made on first use and reused, so a new message replaces the text of the one
	 * showing instead of queueing another. Null or empty text is ignored, and 0 is
	 * Toast.LENGTH_SHORT.
	 */
	private void showMessage(final String text)
	{
		if (text != null && text.length() > 0)
		{
			if (this.toast == null)
				this.toast = Toast.makeText((Context) this, "", 0);
			if (this.toast != null)
			{
				this.toast.setText((CharSequence) text);
				this.toast.show();
			}
		}
	}

	/**
	 * Shows exactly one of play and pause. Pause shows only when playing is true and the service
	 * is on this playlist, play otherwise; 8 is View.GONE and 0 is View.VISIBLE. Views are looked
	 * up lazily and cached.
	 */
	void updatePlayPauseButtons(final boolean playing)
	{
		final boolean showPause = playing && this.isPlayingPlaylist();
		if (this.playButton == null)
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		if (this.playButton != null)
		{
			if (showPause)
				this.playButton.setVisibility(8);
			else
				this.playButton.setVisibility(0);
		}
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		if (this.pauseButton != null)
		{
			if (showPause)
				this.pauseButton.setVisibility(0);
			else
				this.pauseButton.setVisibility(8);
		}
	}

	/**
	 * True only when a cache service is bound, uri is non-empty and a file exists at the cache
	 * path for it.
	 */
	boolean isCached(final String uri)
	{
		return this.cacheService != null && uri != null && uri.length() > 0 && new File(this.cacheService.getPath(uri)).exists();
	}

	/**
	 * Marks trackIndex as current and has the service play it. The item comes from the list
	 * adapter, so refreshList must have set the adapter before this is called. Without a service
	 * nothing is sent.
	 */
	void playTrack(final int trackIndex)
	{
		if (this.playlist != null)
			this.playlist.setCurrentIndex(trackIndex);
		final AudioItem audioItem = (AudioItem) this.getListAdapter().getItem(trackIndex);
		if (audioItem != null && this.audioService != null)
		{
			this.audioService.setPlaylist(this.playlist);
			this.audioService.setPlayerType(0);
			this.audioService.setAutoPlay(false);
			final Intent intent = new Intent(this.audioService.getPlayAction(), null, (Context) this, (Class) this.audioService.getClass());
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX", trackIndex);
			this.startService(intent);
			// Clearing the cached title view makes the next updateSeekBar reload the title from
			// the service, because it only sets the title while this field is null.
			this.trackTitleView = null;
			// Already bound: the seek bar is refreshed now. Otherwise the method binds (1 is
			// Context.BIND_AUTO_CREATE) and records the request, so onStart does not bind a second
			// time.
			if (this.serviceBound)
			{
				this.updateSeekBar();
			}
			else
			{
				this.bindRequested = true;
				this.bindService(intent, this.audioConnection, 1);
			}
		}
	}

	// Hands the loaded playlist to the service, keeping the track it is currently on.
	void syncServicePlaylist(final Playlist newPlaylist)
	{
		if (this.audioService != null && newPlaylist != null)
		{
			final Playlist servicePlaylist = this.audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.checkState();
				// Only a different object needs reconciling; when the service already holds
				// this.playlist the new one is handed over as is.
				if (servicePlaylist != this.playlist)
				{
					// A service on some other playlist is left alone: the return also skips the
					// setPlaylist at the end.
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
						return;
					int index = servicePlaylist.getCurrentIndex();
					// The service's own index is kept only when it points at the item the service
					// is really on. Otherwise the item is looked up in the new playlist, first by
					// equality, then by URI: if the service's current item sits at position 3
					// there, index becomes 3. No match leaves -1, which isValidIndex keeps from
					// being applied.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem()))
					{
						final AudioItem currentItem = this.audioService.getCurrentItem();
						if (currentItem != null)
						{
							index = newPlaylist.indexOf(currentItem);
							if (index == -1)
								index = newPlaylist.indexOfUri(currentItem.getUri());
						}
						else
						{
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The new playlist takes on the service's playback state.
				newPlaylist.setPlaybackState(this.audioService.getState());
			}
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.setPlayerType(0);
		}
	}

	private void setTotalTime(final String s)
	{
		if (this.totalTimeView == null)
			this.totalTimeView = (TextView) this.findViewById(R.id.time_total);
		if (this.totalTimeView != null)
			this.totalTimeView.setText((CharSequence) s);
	}

	/**
	 * Maps the three types setRingtoneFor uses to labels: 1 ringtone, 2 notification sound, 4
	 * alarm sound. Any other value throws IllegalArgumentException.
	 */
	private String ringtoneTypeLabel(final int type)
	{
		switch (type)
		{
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		case 1:
			return this.getString(R.string.ringtone);
		case 2:
			return this.getString(R.string.notification_sound);
		case 4:
			return this.getString(R.string.alarm_sound);
		}
	}

	void setCurrentTime(final String s)
	{
		if (this.currentTimeView == null)
			this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
		if (this.currentTimeView != null)
			this.currentTimeView.setText((CharSequence) s);
	}

	/**
	 * Records the text in statusText even when the title view is missing, so onSaveInstanceState
	 * and the receivers see the latest title.
	 */
	final void setTrackTitle(final String s)
	{
		this.statusText = s;
		if (this.trackTitleView == null)
			this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
		if (this.trackTitleView != null)
			this.trackTitleView.setText((CharSequence) s);
	}

	/**
	 * Asks the playlist manager to rebuild the playlist from the track resource arrays. A fresh
	 * playlist with the same id and the stored modes goes into the manager first. With
	 * SAVE_AFTER_EXPANDING, the manager saves the result to the same JSON file. The spinner stays
	 * until PlaylistManagerReceiver gets PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
	 */
	final void expandPlaylist()
	{
		final Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41444.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), (Class) Audio41444_PlaylistManager.class);
		final Playlist expanded = new PlaylistBuilder(this).setId("Audio41444/playlist_352942_214224_41444").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getShuffleMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
		if (expanded != null)
		{
			Audio41444_PlaylistManager.setPlaylist(expanded);
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Audio41444_track_files);
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio41444_track_titles);
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio41444_track_descriptions);
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio41444_track_types);
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", "Audio41444_playlist.json");
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			this.showRefreshSpinner();
		}
		else
		{
			// If the builder gives null, the current playlist is shown again unchanged.
			Toast.makeText((Context) this, R.string.unable_to_expand_playlist, 1).show();
			this.refreshList(this.getListView());
		}
	}

	/**
	 * Reads the REPEAT_MODE preference written by applyRepeatMode, defaulting to OFF. valueOf
	 * either returns a constant or throws, so the fallbacks below run only when
	 * getSharedPreferences gives null. In that case it tries the activity's playlist, then the
	 * service, then OFF.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode valueOf = null;
		final SharedPreferences sharedPreferences = this.getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", 0);
		if (sharedPreferences != null)
			valueOf = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		if (valueOf == null)
			if (this.playlist != null)
			{
				valueOf = this.playlist.getRepeatMode();
			}
			else if (this.audioService != null)
			{
				valueOf = this.audioService.getRepeatMode();
			}
			else
			{
				valueOf = RepeatMode.OFF;
			}
		return valueOf;
	}

	/**
	 * Mirror of getRepeatMode for the PLAYLIST_MODE preference, with SEQUENTIAL as both the
	 * default and the last fallback.
	 */
	final PlaylistMode getShuffleMode()
	{
		PlaylistMode valueOf = null;
		final SharedPreferences sharedPreferences = this.getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", 0);
		if (sharedPreferences != null)
			valueOf = PlaylistMode.valueOf(sharedPreferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		if (valueOf == null)
			if (this.playlist != null)
			{
				valueOf = this.playlist.getPlaylistMode();
			}
			else if (this.audioService != null)
			{
				valueOf = this.audioService.getPlaylistMode();
			}
			else
			{
				valueOf = PlaylistMode.SEQUENTIAL;
			}
		return valueOf;
	}

	/**
	 * Saves the first visible row and the pixel offset of its top edge, which refreshList uses to
	 * put the list back; with no child views the offset is 0. With a playlist it also stores the
	 * playback state name and current index.
	 */
	private void savePlayerPosition()
	{
		final int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
		final View child = this.getListView().getChildAt(0);
		int top;
		if (child == null)
			top = 0;
		else
			top = child.getTop();
		final SharedPreferences preferences = this.getPreferences(0);
		if (preferences != null)
		{
			final SharedPreferences.Editor edit = preferences.edit();
			if (edit != null)
			{
				edit.putInt("listIndex", firstVisiblePosition);
				edit.putInt("listTop", top);
				if (this.playlist != null)
				{
					edit.putString("playerState", this.playlist.getPlaybackState().name());
					edit.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}

	/**
	 * True when a service is connected and its playlist matches this activity's by isSamePlaylist;
	 * receivers and controls use it to decide whether service events concern this screen.
	 */
	final boolean isPlayingPlaylist()
	{
		boolean playing = false;
		if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()))
			playing = true;
		return playing;
	}

	/**
	 * Stops the blink timer and makes the current time visible again (0 is View.VISIBLE); nothing
	 * happens until setCurrentTime has looked up the time view.
	 */
	void stopPositionBlink()
	{
		if (this.positionPoller != null && this.currentTimeView != null)
		{
			this.positionPoller.stop();
			this.currentTimeView.setVisibility(0);
		}
	}

	/**
	 * A missing TelephonyManager counts as having telephony; otherwise phone type 0,
	 * PHONE_TYPE_NONE, means none, which blocks setting a phone ringtone.
	 */
	private boolean hasTelephony()
	{
		final TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService("phone");
		return telephonyManager == null || telephonyManager.getPhoneType() != 0;
	}

	/**
	 * Builds a plain-text share. It uses, in order: the service's now-playing text plus the URI of
	 * a downloadable current item; a description of the playlist's current item; or a listening_to
	 * line with the app name.
	 */
	private Intent createShareIntent()
	{
		String listening_to = "";
		if (this.audioService != null && this.audioService.hasTrack())
		{
			final String nowPlaying = this.audioService.getNowPlayingText();
			// The no-track placeholder is never put in the share text.
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track)))
				listening_to = this.getString(R.string.listening_to, nowPlaying);
			final AudioItem currentItem = this.audioService.getCurrentItem();
			if (currentItem != null && currentItem.isDownloadable())
			{
				if (listening_to.length() > 0)
					listening_to += " ";
				listening_to += currentItem.getUri();
			}
		}
		else if (this.playlist != null && this.playlist.getCurrentIndex() != -1)
		{
			listening_to = this.describeItem(this.playlist.getCurrentItem());
		}
		String string = listening_to;
		if (listening_to.length() == 0)
			string = this.getString(R.string.listening_to, new Object[] { ActionBarHelper.getAppName(this, this.languageId) });
		final Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", string);
		return intent;
	}

	/**
	 * With the refresh item available, the spinner becomes its action view and the pending flag is
	 * cleared.
	 */
	private void showRefreshSpinner()
	{
		if (this.refreshMenuItem != null)
		{
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.refreshInProgress = false;
		}
		else
		{
			// The menu is not ready yet; start the spinner once it is.
			this.refreshInProgress = true;
		}
	}

	/**
	 * Zeroes progress and the current time, as the Stopped state requires.
	 */
	void resetSeekBar()
	{
		if (this.seekBar == null)
			this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		if (this.seekBar != null)
			this.seekBar.setProgress(0);
		this.setCurrentTime("0:00");
	}

	/**
	 * Also clears the pending flag, so a spinner requested before the menu existed will not start
	 * later.
	 */
	final void hideRefreshSpinner()
	{
		if (this.refreshMenuItem != null)
			this.refreshMenuItem.setActionView(null);
		this.refreshInProgress = false;
	}

	/**
	 * Brings the seek bar, times, title and buttons in line with the service. Unlike the other
	 * view helpers it looks the bar up on every call, since onStop clears it. The bar is disabled
	 * unless the service is on this playlist.
	 */
	final void updateSeekBar()
	{
		this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		if (this.seekBar != null)
		{
			if (this.audioService != null && this.isPlayingPlaylist())
			{
				this.seekBar.setEnabled(true);
				if (this.audioService.hasTrack())
				{
					// Max is the duration as the service reports it; a position or duration of -1
					// shows as 0:00.
					this.seekBar.setMax(this.audioService.getDuration());
					if (this.trackTitleView == null)
						this.setTrackTitle(this.audioService.getNowPlayingText());
					final int position = this.audioService.getPosition();
					if (position != -1)
					{
						this.seekBar.setProgress(position);
						this.setCurrentTime(TimeFormatter.format(position));
					}
					else
					{
						this.seekBar.setProgress(0);
						this.setCurrentTime("0:00");
					}
					final int duration = this.audioService.getDuration();
					if (duration != -1)
						this.setTotalTime(TimeFormatter.format(duration));
					else
						this.setTotalTime("0:00");
					// While playing, seekUpdater is posted to run after 1000 ms.
					if (this.audioService.isPlaying())
						this.seekBar.postDelayed(this.seekUpdater, 1000L);
				}
				else
				{
					this.seekBar.setProgress(0);
				}
				// A new listener replaces the previous one on every call.
				this.seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerAlt3(this));
				this.updatePlayPauseButtons(this.audioService.isPlaying());
			}
			else
			{
				this.seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist()
	{
		final Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41444.PlaylistManager.action.SAVE", null, (Context) this, (Class) Audio41444_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", "Audio41444_playlist.json");
		// The manager takes the playlist from its static slot, so that is set before the SAVE
		// intent is sent.
		Audio41444_PlaylistManager.setPlaylist(this.playlist);
		this.startService(intent);
	}

	void startPositionBlink()
	{
		if (this.positionPoller != null)
			this.positionPoller.start();
	}

	void updateModeIcons()
	{
		this.updateShuffleIcon(this.getShuffleMode());
		this.updateRepeatIcon(this.getRepeatMode());
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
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
	 * Dispatches the control buttons by view id: transport buttons send intents to the service,
	 * and the mode boxes change the stored modes.
	 */
	@Override
	public void onClick(final View view)
	{
		if (view != null)
		{
			final int id = view.getId();
			if (id == R.id.play)
			{
				if (this.audioService != null)
				{
					// Play hands the service this playlist and its current index, or 0 without a
					// playlist, so pressing play also moves the service onto this list.
					this.audioService.setPlaylist(this.playlist);
					this.audioService.setPlayerType(0);
					final Intent intent = new Intent(this.audioService.getPlayAction(), null, (Context) this, (Class) this.audioService.getClass());
					int trackIndex;
					if (this.playlist != null)
						trackIndex = this.playlist.getCurrentIndex();
					else
						trackIndex = 0;
					intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
					this.startService(intent);
					Analytics.trackEvent("Audio", "Play", "Audio41444");
				}
			}
			else if (id == R.id.pause)
			{
				if (this.audioService != null)
				{
					// Pause and stop only send the action intent; nothing here changes the
					// buttons.
					this.startService(new Intent(this.audioService.getPauseAction(), null, (Context) this, (Class) this.audioService.getClass()));
				}
			}
			else if (id == R.id.stop)
			{
				if (this.audioService != null)
				{
					this.startService(new Intent(this.audioService.getStopAction(), null, (Context) this, (Class) this.audioService.getClass()));
				}
			}
			else if (id == R.id.prev)
			{
				// When the service is on this playlist, previous goes to the service; otherwise
				// only the local current index moves and the list is redrawn, without starting
				// playback. Next works the same way.
				if (this.isPlayingPlaylist())
				{
					this.startService(new Intent(this.audioService.getPreviousAction(), null, (Context) this, (Class) this.audioService.getClass()));
				}
				else if (this.playlist != null)
				{
					this.playlist.previous();
					final BaseAdapter baseAdapter = (BaseAdapter) this.getListAdapter();
					if (baseAdapter != null)
						baseAdapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText((Context) this, R.string.error_no_playlist, 1).show();
				}
			}
			else if (id == R.id.next)
			{
				if (this.isPlayingPlaylist())
				{
					this.startService(new Intent(this.audioService.getNextAction(), null, (Context) this, (Class) this.audioService.getClass()));
				}
				else if (this.playlist != null)
				{
					this.playlist.moveToNext(AdvanceReason.MANUAL);
					final BaseAdapter baseAdapter2 = (BaseAdapter) this.getListAdapter();
					if (baseAdapter2 != null)
						baseAdapter2.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText((Context) this, R.string.error_no_playlist, 1).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// The shuffle box toggles between SEQUENTIAL and SHUFFLE and toasts the new state.
				if (this.getShuffleMode() == PlaylistMode.SEQUENTIAL)
					this.applyShuffleMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				else
					this.applyShuffleMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// The repeat box cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				final RepeatMode repeatMode = this.getRepeatMode();
				switch (repeatMode)
				{
				default:
					break;
				case OFF:
					this.applyRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					this.applyRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					this.applyRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	/**
	 * onCreateContextMenu uses the group id as the action and the list position as the item id, so
	 * item id plus listOffset is the playlist index. Id -1 and unknown groups go to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem menuItem)
	{
		final int itemId = menuItem.getItemId();
		boolean handled;
		if (itemId != -1)
		{
			final int listOffset = this.listOffset;
			handled = true;
			final int index = itemId + listOffset;
			switch (menuItem.getGroupId())
			{
			default:
				return super.onContextItemSelected(menuItem);
			// Groups 1, 2 and 3 map to ringtone types 1, 2 and 4, and each acts only when its flag
			// is enabled.
			case 1:
				if (this.ringtoneEnabled)
					this.setRingtoneFor(index, 1);
				return handled;
			case 2:
				if (this.notificationSoundEnabled)
					this.setRingtoneFor(index, 2);
				return handled;
			case 3:
				if (this.alarmSoundEnabled)
					this.setRingtoneFor(index, 4);
				return handled;
			// Shares one track's description, falling back to the app-name line; a missing
			// playlist or item gives a toast and starts nothing.
			case 4:
				if (this.shareEnabled)
				{
					Intent intent = null;
					if (this.playlist != null)
					{
						final AudioItem sharedItem = this.playlist.getItem(index);
						if (sharedItem != null)
						{
							String listening_to = this.describeItem(sharedItem);
							if (listening_to.length() == 0)
								listening_to = this.getString(R.string.listening_to, new Object[] { ActionBarHelper.getAppName(this, this.languageId) });
							intent = new Intent("android.intent.action.SEND");
							intent.setType("text/plain");
							intent.putExtra("android.intent.extra.TEXT", listening_to);
						}
						else
						{
							Toast.makeText((Context) this, R.string.error_could_not_get_selected_item, 1).show();
						}
					}
					else
					{
						Toast.makeText((Context) this, R.string.error_no_playlist, 1).show();
					}
					if (intent != null)
						this.startActivity(intent);
					return handled;
				}
				return handled;
			// Track info: the item is remembered and dialog 3 opens; onPrepareDialog starts the
			// fetch.
			case 6:
				if (this.playlist != null)
				{
					final AudioItem infoItem = this.playlist.getItem(index);
					if (infoItem != null)
					{
						infoItem.getType().isLiveStream();
						this.pendingTrackInfoItem = infoItem;
						this.showDialog(3);
					}
				}
				return handled;
			// Download, then play once cached: through the bound cache service, or with a DOWNLOAD
			// intent carrying AUTOPLAY true when it is not bound. Live streams and
			// non-downloadable items are skipped.
			case 11:
				if (this.playlist != null)
				{
					final AudioItem downloadItem = this.playlist.getItem(index);
					if (downloadItem != null && downloadItem.isDownloadable() && !downloadItem.getType().isLiveStream())
					{
						if (this.cacheService != null)
						{
							this.cacheService.download(downloadItem.getUri(), false, true);
						}
						else
						{
							final Intent intent2 = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), (Class) AudioCacheService.class);
							intent2.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", downloadItem.getUri());
							intent2.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", true);
							this.startService(intent2);
						}
						Analytics.trackEvent("Audio", "Play", "Audio41444");
					}
				}
				return handled;
			// Same as group 11 but without autoplay.
			case 12:
				if (this.playlist != null)
				{
					final AudioItem downloadOnlyItem = this.playlist.getItem(index);
					if (downloadOnlyItem != null && downloadOnlyItem.isDownloadable() && !downloadOnlyItem.getType().isLiveStream())
					{
						if (this.cacheService != null)
						{
							this.cacheService.download(downloadOnlyItem.getUri(), false, false);
						}
						else
						{
							final Intent intent3 = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), (Class) AudioCacheService.class);
							intent3.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", downloadOnlyItem.getUri());
							intent3.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", false);
							this.startService(intent3);
						}
					}
				}
				return handled;
			// Cancelling a download needs the bound cache service; without it nothing happens.
			case 13:
				if (this.playlist != null && this.cacheService != null)
				{
					final AudioItem redownloadItem = this.playlist.getItem(index);
					if (redownloadItem != null)
						this.cacheService.cancelDownload(redownloadItem.getUri());
				}
				return handled;
			case 14:
				this.playTrack(index);
				Analytics.trackEvent("Audio", "Play", "Audio41444");
				return handled;
			case 15:
				this.playTrack(index);
				Analytics.trackEvent("Audio", "Play", "Audio41444");
				return handled;
			// Pause here, and stop in group 17, act only when the item is the service's current
			// track on this playlist.
			case 16:
				if (this.audioService != null && this.playlist != null)
				{
					if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index))
					{
						this.audioService.setPlayerType(0);
						this.audioService.setAutoPlay(false);
						this.startService(new Intent(this.audioService.getPauseAction(), null, (Context) this, (Class) this.audioService.getClass()));
					}
				}
				return handled;
			case 17:
				if (this.audioService != null && this.playlist != null)
				{
					if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index))
					{
						this.audioService.setPlayerType(0);
						this.audioService.setAutoPlay(false);
						this.startService(new Intent(this.audioService.getStopAction(), null, (Context) this, (Class) this.audioService.getClass()));
					}
				}
				return handled;
			// Resets the stored playback position to 0. For the current track on this playlist the
			// service's start position is reset too. The cached progress is cleared whenever the
			// cache service is bound, and the list is redrawn only when something changed.
			case 18:
				if (this.audioService != null && this.playlist != null)
				{
					boolean changed;
					if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index))
					{
						this.audioService.setPlayerType(0);
						this.audioService.setAutoPlay(false);
						this.audioService.setStartPosition(0);
						if (this.cacheService != null)
							this.cacheService.setProgress(this.playlist.getUri(index), 0);
						changed = true;
					}
					else if (this.cacheService != null)
					{
						this.cacheService.setProgress(this.playlist.getUri(index), 0);
						changed = true;
					}
					else
					{
						changed = false;
					}
					if (changed)
					{
						final BaseAdapter baseAdapter = (BaseAdapter) this.getListAdapter();
						if (baseAdapter != null)
							baseAdapter.notifyDataSetChanged();
					}
				}
				return handled;
			// Deletes the cached file, directly or through a DELETE intent when the cache service
			// is not bound.
			case 19:
				if (this.playlist != null)
				{
					final AudioItem deleteItem = this.playlist.getItem(index);
					if (deleteItem != null)
					{
						if (this.cacheService != null)
						{
							this.cacheService.deleteCachedFile(deleteItem.getUri());
						}
						else
						{
							final Intent intent6 = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DELETE", null, this.getApplicationContext(), (Class) AudioCacheService.class);
							intent6.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", deleteItem.getUri());
							this.startService(intent6);
						}
					}
				}
				return handled;
			}
		}
		else
		{
			handled = super.onContextItemSelected(menuItem);
		}
		return handled;
	}

	/**
	 * Inflates the controls, wires click listeners, applies the theme and restores saved state,
	 * then gets a playlist. If the manager is idle it sends a LOAD for expandable tracks or builds
	 * the playlist at once; if it is busy it waits for the manager's broadcast.
	 */
	@Override
	public void onCreate(final Bundle bundle)
	{
		super.onCreate(bundle);
		this.setContentView(R.layout.audio_list);
		final ViewStub viewStub = (ViewStub) this.findViewById(R.id.music_controls);
		if (viewStub != null)
		{
			viewStub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep their own layout id.
			viewStub.setInflatedId(-1);
			final View inflate = viewStub.inflate();
			if (inflate == null)
			{
				viewStub.setVisibility(8);
			}
			else
			{
				final TextView textView = (TextView) inflate.findViewById(R.id.track_title);
				if (textView != null)
				{
					try
					{
						// A parse failure leaves the default text color.
						textView.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException ex)
					{
						// keep the default text color
					}
				}
			}
		}
		if (this.playButton == null)
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		if (this.playButton != null)
			this.playButton.setOnClickListener((View.OnClickListener) this);
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		if (this.pauseButton != null)
			this.pauseButton.setOnClickListener((View.OnClickListener) this);
		final ImageButton prevButton = (ImageButton) this.findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener((View.OnClickListener) this);
		final ImageButton nextButton = (ImageButton) this.findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener((View.OnClickListener) this);
		final View shuffleBox = this.findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null)
			shuffleBox.setOnClickListener((View.OnClickListener) this);
		final View repeatBox = this.findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null)
			repeatBox.setOnClickListener((View.OnClickListener) this);
		Analytics.init((Context) this);
		if (this.languageId == -1)
			this.languageId = ActionBarHelper.getThemeId((Context) this);
		final ActionBar supportActionBar = this.getSupportActionBar();
		if (supportActionBar != null)
		{
			ActionBarHelper.setupActionBar(supportActionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, supportActionBar, this.languageId);
		}
		final ListView listView = this.getListView();
		this.registerForContextMenu((View) listView);
		this.backgroundImage = (ImageView) this.findViewById(R.id.background_image);
		if (this.backgroundImage != null)
			ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.audio41444_background_image);
		// Restores what onSaveInstanceState wrote, under the same keys.
		if (bundle != null)
		{
			this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			this.pendingTrackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
			this.trackInfoTitle = bundle.getString("TrackInfoTitle");
			this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			this.trackInfoArtist = bundle.getString("TrackInfoArtist");
			this.trackInfoYear = bundle.getString("TrackInfoYear");
			this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			this.trackInfoDescription = bundle.getString("TrackInfoDescription");
			this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			this.statusText = bundle.getString("StatusText");
			if (this.statusText != null)
				this.setTrackTitle(this.statusText);
			this.refreshInProgress = bundle.getBoolean("StartProgressWhenActionReady");
			this.needsRefreshAction = bundle.getBoolean("NeedRefreshAction");
			this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}
		// Cleared on every create, so no automatic start of track 0 carries over.
		this.pendingSync = false;
		if (!Audio41444_PlaylistManager.isLoadingOrExpanding(this))
		{
			// Only when the manager is neither loading nor expanding does the activity start its
			// own load or build.
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio41444_track_types, R.array.Audio41444_track_files);
			if (this.playlistExpandable)
			{
				this.needsRefreshAction = true;
				long maxAgeMillis;
				// With a track info request outstanding, a max age of 0 is passed instead of one
				// day.
				if (this.showingTrackInfo || this.pendingTrackInfoItem != null)
					maxAgeMillis = 0L;
				else
					maxAgeMillis = 86400000L;
				this.loadPlaylist(maxAgeMillis);
			}
			else
			{
				// Non-expandable tracks are built straight from the four resource arrays and shown
				// at once.
				this.playlist = new PlaylistBuilder(this).setId("Audio41444/playlist_352942_214224_41444").setTracks(this, R.array.Audio41444_track_files, R.array.Audio41444_track_titles, R.array.Audio41444_track_descriptions, R.array.Audio41444_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getShuffleMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
				this.refreshList(listView);
			}
		}
		else
		{
			// Manager busy: its answer arrives as a broadcast once onStart registers the receiver.
			// A fresh start still works out whether the refresh action is needed.
			if (bundle == null)
			{
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio41444_track_types, R.array.Audio41444_track_files);
				this.needsRefreshAction = this.playlistExpandable;
			}
			if (Audio41444_PlaylistManager.isExpanding(this))
				this.showRefreshSpinner();
		}
		// 3 is AudioManager.STREAM_MUSIC, so the volume keys change media volume on this screen.
		this.setVolumeControlStream(3);
		ActivityTracker.onCreate(this);
		ServiceHelper.init(this);
		final Display defaultDisplay = ((WindowManager) this.getSystemService("window")).getDefaultDisplay();
		if (defaultDisplay != null)
			this.rotation = defaultDisplay.getRotation();
	}

	@Override
	public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo)
	{
		super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
		// Adds entries only for a valid index; each entry's item id is the raw list position,
		// which onContextItemSelected offsets again. The track info entry needs a non-null item,
		// and the ringtone entry also needs telephony.
		final AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
		final int index = adapterContextMenuInfo.position + this.listOffset;
		if (this.playlist != null && this.playlist.isValidIndex(index))
		{
			final AudioItem audioItem = this.playlist.getItem(index);
			if (audioItem != null)
			{
				contextMenu.setHeaderTitle((CharSequence) audioItem.getTitle());
				contextMenu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (this.ringtoneEnabled && this.hasTelephony())
			{
				contextMenu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (this.notificationSoundEnabled)
			{
				contextMenu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmSoundEnabled)
			{
				contextMenu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareEnabled) {
				contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog ids: 0 about, 2 track info results, 3 progress while fetching; onPrepareDialog fills
	 * in their content.
	 */
	@Override
	protected Dialog onCreateDialog(final int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		default:
			dialog = super.onCreateDialog(id);
			break;
		case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case 3:
			final ProgressDialog progressDialog = new ProgressDialog((Context) this);
			dialog = progressDialog;
			progressDialog.setMessage((CharSequence) this.getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog goes to CancelTaskListener3 with this activity.
			progressDialog.setOnCancelListener(new CancelTaskListener3(this));
			break;
		case 2:
			// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
			// fields and scroll view.
			this.trackInfoView = LayoutInflater.from((Context) this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder((Context) this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new ClickFlagListener(this)).setOnCancelListener(new CancelFlagListener(this)).create();
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
		supportMenuInflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets an intent built now, describing whatever was playing when the
		// menu was created.
		if (this.shareMenuEnabled)
		{
			final MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				final ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(this.createShareIntent());
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(supportMenuInflater, menu);
		// The refresh item stays only when needsRefreshAction is set. A spinner requested before
		// the menu existed (refreshInProgress) starts here.
		if (this.needsRefreshAction)
		{
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.refreshInProgress)
				this.showRefreshSpinner();
		}
		else
		{
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Stops the blink timer, cancels a running track info fetch and drops references to the
	 * service and the background drawable.
	 */
	@Override
	protected void onDestroy()
	{
		this.positionPoller.stop();
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		final AudioService audioService = this.audioService;
		if (this.trackInfoTask != null)
		{
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
		this.pendingTrackInfoItem = null;
		this.audioService = null;
		if (this.backgroundImage != null)
		{
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView listView, final View view, final int position, final long id)
	{
		// Tapping a row plays it; indices below 0 are ignored.
		final int index = position + this.listOffset;
		if (index >= 0)
		{
			this.playTrack(index);
			Analytics.trackEvent("Audio", "Play", "Audio41444");
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Items not handled here, and the shuffle items that return false even after applying, fall
	 * through to ActionBarHelper and then the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem)
	{
		boolean handled;
		switch (menuItem.getItemId())
		{
		default:
			handled = false;
			break;
		case R.id.stop:
			if (this.audioService != null)
			{
				this.startService(new Intent(this.audioService.getStopAction(), null, (Context) this, (Class) this.audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before the rebuild, so refreshList can restore it
			// afterwards.
			this.savePlayerPosition();
			this.expandPlaylist();
			Analytics.trackEvent("Audio", "Refresh", "Audio41444");
			Analytics.logEvent("Audio", "Refresh", (String) null);
			handled = true;
			break;
		case R.id.share:
			this.startActivity(this.createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			this.applyShuffleMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			this.applyShuffleMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		// The repeat items act only with a playlist; without one they fall through unhandled.
		case R.id.repeat_mode_off:
			if (this.playlist != null)
			{
				this.applyRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			else
				handled = false;
			break;
		case R.id.repeat_mode_single:
			if (this.playlist != null)
			{
				this.applyRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			else
				handled = false;
			break;
		case R.id.repeat_mode_all:
			if (this.playlist != null)
			{
				this.applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			else
				handled = false;
			break;
		// This item always ends in the no_current_track toast.
		case R.id.goto_current_track:
			if (this.playlist != null)
			{
				final AudioService audioService = this.audioService;
			}
			Toast.makeText((Context) this, R.string.no_current_track, 1).show();
			handled = true;
			break;
		}
		return handled || ActionBarHelper.handleOptionsItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Saves the scroll position and playlist state each time the activity leaves the foreground.
	 */
	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);
		super.onPause();
		this.savePlayerPosition();
		this.retainingConfig = false;
	}

	/**
	 * For dialog 2 it fills the track info view from the trackInfo fields, for dialog 3 it starts
	 * the fetch for pendingTrackInfoItem, and for dialog 0 it updates the analytics notice.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2)
		{
			if (this.showingTrackInfo && this.trackInfoView != null)
			{
				final TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
				if (titleText != null)
					if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0)
						titleText.setText((CharSequence) this.trackInfoTitle);
					else
						titleText.setText((CharSequence) this.getString(R.string.track_has_no_title));
				// Each section (artist, album, year, shoutcast, description) is a heading, a line
				// and a text. All three show when the value is non-empty and are set to GONE (8)
				// otherwise.
				final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
				final TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
						artistHeading.setVisibility(0);
					if (artistLine != null)
						artistLine.setVisibility(0);
					if (artistText != null)
					{
						artistText.setText((CharSequence) this.trackInfoArtist);
						artistText.setVisibility(0);
					}
				}
				else
				{
					if (artistHeading != null)
						artistHeading.setVisibility(8);
					if (artistLine != null)
						artistLine.setVisibility(8);
					if (artistText != null)
						artistText.setVisibility(8);
				}
				final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
				final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
				final TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
						albumHeading.setVisibility(0);
					if (albumLine != null)
						albumLine.setVisibility(0);
					if (albumText != null)
					{
						albumText.setText((CharSequence) this.trackInfoAlbum);
						albumText.setVisibility(0);
					}
				}
				else
				{
					if (albumHeading != null)
						albumHeading.setVisibility(8);
					if (albumLine != null)
						albumLine.setVisibility(8);
					if (albumText != null)
						albumText.setVisibility(8);
				}
				final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
				final TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
						yearHeading.setVisibility(0);
					if (yearLine != null)
						yearLine.setVisibility(0);
					if (yearText != null)
					{
						yearText.setText((CharSequence) this.trackInfoYear);
						yearText.setVisibility(0);
					}
				}
				else
				{
					if (yearHeading != null)
						yearHeading.setVisibility(8);
					if (yearLine != null)
						yearLine.setVisibility(8);
					if (yearText != null)
						yearText.setVisibility(8);
				}
				final View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(0);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(0);
					if (shoutcastText != null)
					{
						shoutcastText.setText((CharSequence) this.trackInfoShoutcast);
						shoutcastText.setVisibility(0);
					}
				}
				else
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(8);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(8);
					if (shoutcastText != null)
						shoutcastText.setVisibility(8);
				}
				final View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
				final TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(0);
					if (descriptionLine != null)
						descriptionLine.setVisibility(0);
					if (descriptionText != null)
					{
						descriptionText.setText((CharSequence) this.trackInfoDescription);
						descriptionText.setVisibility(0);
						final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
						// The scroll runnable is posted to the scroll view, so it runs later on
						// the UI thread rather than during this call.
						if (scrollView != null)
							scrollView.post((Runnable) new ScrollToEndRunnableAlt(this, scrollView));
					}
				}
				else
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(8);
					if (descriptionLine != null)
						descriptionLine.setVisibility(8);
					if (descriptionText != null)
						descriptionText.setVisibility(8);
				}
			}
		}
		else if (id == 3)
		{
			final AudioItem pendingTrackInfoItem = this.pendingTrackInfoItem;
			if (pendingTrackInfoItem != null)
			{
				// Live streams are queried by URL with UrlInfoTask. Other items report to
				// MetadataCallback2, read from an asset file descriptor or by file URI.
				if (pendingTrackInfoItem.getType().isLiveStream())
				{
					this.pendingTrackInfoItem = pendingTrackInfoItem;
					final TrackInfoReadyCallback trackInfoReadyCallback = new TrackInfoReadyCallback(this, pendingTrackInfoItem);
					final UrlInfoTask urlInfoTask = new UrlInfoTask(trackInfoReadyCallback);
					this.trackInfoTask = urlInfoTask;
					urlInfoTask.execute(new String[] { pendingTrackInfoItem.getUri() });
				}
				else
				{
					this.pendingTrackInfoItem = pendingTrackInfoItem;
					final MetadataCallback2 metadataCallback2 = new MetadataCallback2(this, pendingTrackInfoItem);
					if (pendingTrackInfoItem.isAsset())
					{
						final AssetInfoTask assetInfoTask = new AssetInfoTask(metadataCallback2);
						this.trackInfoTask = assetInfoTask;
						try
						{
							// Asset paths are relative to the playlist folder when it is
							// non-empty: folder F and URI u open F/u.
							String path = pendingTrackInfoItem.getUri();
							final String folder = this.playlist != null ? this.playlist.getFolder() : null;
							if (folder != null && !"".equals(folder))
								path = folder + "/" + path;
							assetInfoTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(path) });
						}
						catch (IOException ex)
						{
							// On failure the task and item are cleared, and an error runnable
							// carrying the item is posted.
							ex.printStackTrace();
							this.trackInfoTask = null;
							this.pendingTrackInfoItem = null;
							if (this.handler != null)
								this.handler.post((Runnable) new TrackInfoErrorRunnable4(this, pendingTrackInfoItem));
						}
					}
					else
					{
						final FileInfoTask fileInfoTask = new FileInfoTask(metadataCallback2);
						this.trackInfoTask = fileInfoTask;
						fileInfoTask.execute(new String[] { pendingTrackInfoItem.getUri() });
					}
				}
			}
			else
			{
				// No item to fetch: a toast runnable is posted and the case is logged.
				if (this.handler != null)
					this.handler.post((Runnable) new TrackInfoToastRunnable3(this));
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (id == 0)
		{
			AboutDialogs.updateAnalyticsNotice(dialog);
		}
	}

	/**
	 * Each time the menu is shown, it checks the shuffle and repeat submenu entries that match the
	 * stored modes; any repeat mode not listed maps to off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		final MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null)
		{
			final SubMenu subMenu = item.getSubMenu();
			if (subMenu != null)
			{
				final PlaylistMode shuffleMode = this.getShuffleMode();
				int itemId;
				if (shuffleMode == PlaylistMode.SEQUENTIAL)
					itemId = R.id.shuffle_mode_off;
				else
					itemId = R.id.shuffle_mode_on;
				final MenuItem item2 = subMenu.findItem(itemId);
				if (item2 != null)
					item2.setChecked(true);
			}
		}
		final MenuItem item3 = menu.findItem(R.id.repeat_mode);
		if (item3 != null)
		{
			final SubMenu subMenu2 = item3.getSubMenu();
			if (subMenu2 != null)
			{
				final RepeatMode repeatMode = this.getRepeatMode();
				int repeatItemId;
				switch (repeatMode)
				{
				case OFF:
					repeatItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatItemId = R.id.repeat_mode_all;
					break;
				default:
					repeatItemId = R.id.repeat_mode_off;
					break;
				}
				final MenuItem item4 = subMenu2.findItem(repeatItemId);
				if (item4 != null)
					item4.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, coming back re-syncs with the manager. An EXPANDED status expands
	 * again, a SAVED status loads with a one-day max age, and other statuses do nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (this.playlistExpandable)
		{
			ActivityTracker.onRestart();
			final PlaylistStatus status = Audio41444_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				this.expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				this.loadPlaylist(86400000L);
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle bundle)
	{
		super.onRestoreInstanceState(bundle);
		// The state restored here is applied in onResume, once the list exists, and then cleared.
		this.listState = bundle.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (this.listState != null)
		{
			this.getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Keys must match those read in onCreate and onRestoreInstanceState. The dialog scroll
	 * position is saved only while track info is showing.
	 */
	@Override
	public void onSaveInstanceState(final Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		this.listState = this.getListView().onSaveInstanceState();
		bundle.putParcelable("listState", this.listState);
		if (this.pendingTrackInfoItem != null)
			bundle.putParcelable("GettingTrackInfo", (Parcelable) this.pendingTrackInfoItem);
		bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo && this.trackInfoView != null)
		{
			final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				this.trackInfoScrollY = scrollView.getScrollY();
				bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", this.trackInfoTitle);
		bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
		bundle.putString("TrackInfoArtist", this.trackInfoArtist);
		bundle.putString("TrackInfoYear", this.trackInfoYear);
		bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", this.trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
		bundle.putBoolean("NeedRefreshAction", this.needsRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		bundle.putString("StatusText", this.statusText);
	}

	/**
	 * Binds the service with a START intent unless it is bound or a bind is pending. It then
	 * registers the three receivers and refreshes the seek bar. The receiver fields are null after
	 * onStop, so each start registers fresh ones.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateActionBar(this.getSupportActionBar(), this.languageId);
		this.playerType = PodcastPreferences.getPlayerType(this);
		if (!this.serviceBound && !this.bindRequested)
		{
			this.bindRequested = true;
			final Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.audio.action.START", null, (Context) this, (Class) AudioService.class);
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
			this.bindService(intent, this.audioConnection, 1);
		}
		if (this.audioServiceReceiver == null)
		{
			final IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			this.audioServiceReceiver = new Audio41444$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null)
				this.registerReceiver(this.audioServiceReceiver, intentFilter);
		}
		if (this.ringtoneReceiver == null)
		{
			final IntentFilter intentFilter2 = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET");
			intentFilter2.addAction("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR");
			intentFilter2.addCategory("android.intent.category.DEFAULT");
			this.ringtoneReceiver = new Audio41444$SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null)
				this.registerReceiver(this.ringtoneReceiver, intentFilter2);
		}
		if (this.playlistReceiver == null)
		{
			final IntentFilter intentFilter3 = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.Audio41444.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter3.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41444.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter3.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41444.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter3.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41444.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter3.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41444.PlaylistManager.broadcast.ERROR");
			intentFilter3.addCategory("android.intent.category.DEFAULT");
			this.playlistReceiver = new Audio41444$PlaylistManagerReceiver(this);
			if (this.playlistReceiver != null)
				this.registerReceiver(this.playlistReceiver, intentFilter3);
		}
		this.updateSeekBar();
		Analytics.activityStart(this, "Audio");
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It then
	 * cancels loadTask, unbinds, and unregisters all three receivers. Cached view references are
	 * dropped so they are looked up again.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		if (this.playlistExpandable && !Audio41444_PlaylistManager.isSavingOrExpanding(this))
			this.savePlaylist();
		if (this.loadTask != null)
		{
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
		// A bind still pending is undone too, and both flags are cleared so the next onStart binds
		// again.
		if (this.serviceBound || this.bindRequested)
		{
			this.unbindService(this.audioConnection);
			this.serviceBound = false;
			this.bindRequested = false;
		}
		if (this.audioServiceReceiver != null)
		{
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.ringtoneReceiver != null)
		{
			this.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		if (this.playlistReceiver != null)
		{
			this.unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}
		this.trackTitleView = null;
		this.seekBar = null;
		this.hideRefreshSpinner();
		ActivityTracker.onStop(this);
		Analytics.activityStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		final AudioService audioService = this.audioService;
	}

	/**
	 * The position (ms) where the service starts the track it is handed on connecting. No position
	 * is kept for this screen, so tracks start at the beginning.
	 */
	static int getPlaybackMode()
	{
		return 0;
	}

	/**
	 * Called with no activity at hand, so there is no state to update here.
	 */
	static void syncControls()
	{
	}

	/**
	 * The pending sync ran once the service connected.
	 */
	void removeLocalFlagCache()
	{
		this.pendingSync = false;
	}

	/**
	 * The cache service went away. The cacheService field is kept (see CacheServiceConnection14),
	 * and nothing else holds it.
	 */
	void unpinPlaylist()
	{
	}

	/**
	 * Forget the task that gets the track info (first step of every track info result).
	 */
	void updateUI()
	{
		this.trackInfoTask = null;
	}

	/**
	 * A new track info dialog opens scrolled to the top.
	 */
	void setPlayButtonState()
	{
		this.trackInfoScrollY = 0;
	}

	/**
	 * Forget the item whose track info was requested, so a restore does not fetch it again.
	 */
	void updateLabel()
	{
		this.pendingTrackInfoItem = null;
	}
}
