/*
 * Audio list screen that shows a playlist of tracks and drives a bound playback service from list
 * clicks, the control buttons and the menus. The playlist is built at once from resource arrays,
 * or loaded or expanded through the playlist manager service. onStart binds the service and
 * registers three broadcast receivers that write state, position and playlist results back into
 * the package-visible fields here. onStop undoes both, so each onStart is paired with one onStop.
 * Shuffle and repeat modes live in shared preferences and are pushed into both the local and the
 * service playlist. Track info is fetched by a background task started when its waiting dialog is
 * prepared, and is shown in a second dialog.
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

public class Audio41439 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sEnabled = true;
	
	private static HomeAsUpChecker themeHelper = new HomeAsUpChecker();
	
	/**
	 * -1 means the theme has not been resolved yet; onCreate resolves it once per instance.
	 */
	int themeId = -1;
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * The playlist shown in the list. The playlist manager receiver replaces it after a load or
	 * expansion. It may be a different object from the service's playlist even when both describe
	 * the same list, which is why isSamePlaylist is used for comparisons.
	 */
	Playlist playlist;
	/**
	 * Added to list row positions to get playlist indexes. As a private field never assigned here,
	 * it stays 0, so row and index are the same.
	 */
	private int listOffset;
	private CacheRefreshTask6 downloadTask;
	TrackInfoTask2 infoTask;
	AsyncLoadTask listLoader;
	/**
	 * Held between onRestoreInstanceState and onResume, which applies it once and then clears it.
	 */
	private Parcelable listState;
	/**
	 * True when the refresh spinner was requested before the refresh menu item existed;
	 * onCreateOptionsMenu shows the spinner then. It is also saved across recreation.
	 */
	private boolean refreshing;
	/**
	 * When true, the next updateListView may start track 0 once both the playlist and the service
	 * are present; onCreate clears it.
	 */
	boolean pendingListRestore;
	/**
	 * Whether the track info dialog is up; saved across recreation together with the dialog's
	 * scroll position.
	 */
	boolean showingTrackInfo;

	private Toast statusToast = null;

	private ImageView backgroundImage;
	private TextView trackTitle;
	SeekBar seekBar;
	private TextView timeTotal;
	TextView timeCurrent;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	private View trackInfoView;
	/**
	 * trackInfoTitle through trackInfoDescription hold the fetched metadata, kept as fields so
	 * onPrepareDialog can fill the info dialog and a recreated activity can show it again.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the info dialog, saved in onSaveInstanceState and set back to 0 for a new
	 * dialog.
	 */
	int trackInfoScrollY;
	/**
	 * Item whose info is being fetched. It is non-null while a fetch is pending and saved so a
	 * recreated activity knows a fetch was active.
	 */
	AudioItem trackInfoItem;
	
	/**
	 * Last text given to setTrackTitle, kept so it survives recreation and so the receivers can
	 * compare it with the no-track string.
	 */
	String statusText;
	
	/**
	 * The action bar refresh item, or null before the menu is created or when the menu has no
	 * refresh action.
	 */
	private MenuItem refreshItem;
	/**
	 * True when the track arrays describe a playlist that the manager expands; when set, the menu
	 * keeps the refresh action.
	 */
	private boolean playlistExpandable;
	private boolean needRefreshAction;
	
	/**
	 * Set by the service connection; null until the service is connected and again after
	 * onDestroy, so uses check it first.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * serviceBound is set by the connection. bindingPending marks a bindService call still waiting
	 * for an answer, so onStart never binds twice and onStop unbinds in either case.
	 */
	boolean serviceBound = false;
	private boolean bindingPending = false;
	boolean serviceReady;
	
	private ServiceConnection serviceConnection = new PlaybackServiceConnection8(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection11(this);
	private Audio41439$SetRingtoneReceiver ringtoneReceiver;
	private Audio41439$AudioServiceReceiver serviceReceiver;
	private Audio41439$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * These flags decide which entries the row context menu offers and whether the share action
	 * stays in the options menu.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	boolean stopRequested = false;
	
	/**
	 * Posts the track info error and toast runnables so they run after onPrepareDialog returns.
	 */
	private final Handler handler = new Handler();
	
	boolean blinkVisible; // Whether the next blink step shows the current time.
	/**
	 * Periodic timer around the visibility toggle task. The receivers start it while playback is
	 * paused and stop it in the other handled states.
	 */
	ProgressTimer progressUpdater = new ProgressTimer(new VisibilityToggleTask(this));
	/**
	 * Posted on the seek bar 1000 ms after updateSeekBar finds the service playing.
	 */
	Runnable progressRunnable = new AudioPlayerProgressTask(this);
	
	/**
	 * -1 until onCreate reads the display rotation.
	 */
	private int displayRotation = -1;

    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean retainingConfig;

	/**
	 * Saves the list scroll state, the track info dialog state and fetched metadata, the pending
	 * spinner flag, the two menu flags and the title text. onCreate and onRestoreInstanceState
	 * read the same keys back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Save list state.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		// Save track info state.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// If track info is being shown, store the scroll state.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		// When track info was fetched, save it in case of rotation.
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		// Save the progress indicator state only when it is pending but not
		// created yet.
		outState.putBoolean("StartProgressWhenActionReady", refreshing);
		
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		// Save widget state.
		outState.putString("StatusText", statusText);
	}
	
	/**
	 * Only the list state is read here. The rest of the bundle is read in onCreate, which runs
	 * before this method.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore the list state.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then cleared, so a later resume does not jump back to an old scroll
		// position.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}
	
	/**
	 * Saves the list position on every pause; updateListView restores it from the same
	 * preferences.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		saveListPosition();
		// The retain flag only covers the configuration change that set it.
		retainingConfig = false;
	}
	
	/**
	 * Looks the view up lazily, so the text can be set again after references were cleared. A
	 * layout without the view is skipped.
	 */
	private void setTotalTimeText(String timeLeft) {
		// Set total time.
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(timeLeft);
		}
	}
	
	/**
	 * Same lazy lookup as setTotalTimeText, used by the receivers and updateSeekBar for the
	 * elapsed time.
	 */
	void setCurrentTimeText(String timeLeft) {
		// Set current elapsed time.
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(timeLeft);
		}
	}
	
	/**
	 * Records the text in statusText before touching the view, so the text is kept for saving even
	 * when the view is missing. onStop and playTrack clear the view reference, and this call finds
	 * it again.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitle == null) {
			trackTitle = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitle != null) {
			trackTitle.setText(title);
		}
	}
	
	/**
	 * Marks that the activity is being kept for a configuration change.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Builds the layout and wires the control listeners, then restores saved state. It then picks
	 * how the playlist arrives: built at once from resource arrays, requested from the playlist
	 * manager, or left to a load or expansion already running in the manager.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			// Set the layout for the music controls.
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			
			// Inflate the music controls ViewStub. Set the inflated ID to -1.
			musicControlsStub.setInflatedId(-1);

			View musicControls = musicControlsStub.inflate();
			if (musicControls == null) {
				// If there were problems inflating the music controls,
				// just hide the stub.
				musicControlsStub.setVisibility(View.GONE);
			} else {
				// Find the track title.
				TextView titleTextView = (TextView) musicControls.findViewById(R.id.track_title);
				if (titleTextView != null) {
					// A color the parser rejects leaves the title with its default color.
					try {
						titleTextView.setTextColor(
							ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Do nothing.
					}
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
		
		View prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		
		View nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		
		// Add listener for the shuffle mode button.
		View shuffleLayout = findViewById(R.id.indicator_shuffle_box);
		if (shuffleLayout != null) {
			shuffleLayout.setOnClickListener(this);
		}
		
		// Add listener for the repeat mode button.
		View repeatLayout = findViewById(R.id.indicator_repeat_box);
		if (repeatLayout != null) {
			repeatLayout.setOnClickListener(this);
		}
		
		Analytics.init(this);
	
		boolean trackInfoActive = false;
		// Get the action bar and set the theme.
		if (themeId == -1) {
			// The theme id is resolved only while it is still -1.
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setupActionBar(ab, false, 
				themeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, ab, themeId);
		}
		
		ListView audioListView = getListView();
		// The list gets a context menu; onCreateContextMenu fills it for each long-pressed row.
		registerForContextMenu(audioListView);

		backgroundImage =
			(ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), 
				R.drawable.audio41439_background_image);
		}
		
		// A saved open dialog or a saved pending fetch marks track info as active, which later
		// makes the playlist load pass a max age of 0.
		if (savedInstanceState != null) {
			// Restore track info state.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			if (showingTrackInfo) {
				trackInfoActive = true;
			}
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				trackInfoActive = true;
			}
			// When track info was fetched, set it in case of rotation.
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			// Get the progress indicator state.
			refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingListRestore = false;
		
		boolean force = false;
		// When the manager is not already loading, expandable tracks are requested from the
		// manager and all others are built here. When it is loading, the running job's broadcast
		// supplies the playlist instead.
		if (!Audio41439_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
				R.array.Audio41439_track_types,
				R.array.Audio41439_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Ignore the saved playlist age while track info is active.
				if (showingTrackInfo || trackInfoActive) {
					force = true;
				}
				// Passes a max age of 86400000 ms (24 hours), or 0 while track info is active. The
				// playlist manager receiver handles the loaded and not-loaded answers.
				loadPlaylist(force ? 0 : 86400000L);
			} else {
				// The playlist gets a fixed id, the four resource arrays and the stored modes; the
				// owner is this class's name.
				this.playlist = new PlaylistBuilder(this)
					.setId("Audio41439/playlist_352942_214224_41439")
					.setTracks(this,
						R.array.Audio41439_track_files,
						R.array.Audio41439_track_titles,
						R.array.Audio41439_track_descriptions,
						R.array.Audio41439_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				updateListView(audioListView);
			}
			
		} else {
			// After recreation the saved flags are kept; only a fresh start recomputes them here.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio41439_track_types,
					R.array.Audio41439_track_files);
				needRefreshAction = playlistExpandable;
			}
			// An expansion in progress shows the spinner, or marks it pending until the menu
			// exists.
			if (Audio41439_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}	
		
		// Volume keys on this screen change the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	
		ActivityTracker.onCreate(this);

		ServiceHelper.init(this);
		
		// Get the display rotation.
		Display display =
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The rotation is read once here and not updated later in this class.
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Creates the adapter on first use and afterwards only swaps its playlist. It then jumps to
	 * the list position saved by saveListPosition, which is row 0 with offset 0 when nothing was
	 * saved.
	 */
	void updateListView(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio41439));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
		
			// Restore list position.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int currentPos = prefs.getInt("listIndex", 0);
				int currentTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(currentPos, currentTop);
			}
			
			// Because && binds tighter than ||, track 0 starts when the service is idle, or when
			// it is paused on a different playlist. Either way the flag is cleared, so this
			// happens at most once per restore.
			if (pendingListRestore && playlist != null && audioService != null) {
				boolean containsService = 
					playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || audioService.isPaused() &&
					!containsService) {
					playTrack(0);
				}
				pendingListRestore = false;
			}
		}	
	}
	
	/**
	 * Any mode other than SHUFFLE shows the shuffle-off icon.
	 */
	void updatePlaylistModeIndicator(PlaylistMode mode) {
		ImageView shuffleIndicator =
			(ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (mode) {
				case SEQUENTIAL :
					shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE :
					shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
					break;
				default :
					shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	/**
	 * Applies the mode to the local playlist, then to the service's playlist, updates the icon,
	 * stores the mode under PLAYLIST_MODE and shows feedback when given. Menu selections pass
	 * null, so they show no toast, while the indicator tap passes a message.
	 */
	private void setPlaylistMode(PlaylistMode mode, String feedbackText) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// The service list is shuffled only when its order differs from the local list's.
				// When both are the same object, already shuffled above, this avoids shuffling it
				// a second time.
				if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
					// Shuffle.
					servicePlaylist.shuffle();
				}
			}
		}
		
		updatePlaylistModeIndicator(mode);

		// Save the mode for later use.
		SharedPreferences prefs =
			getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {			
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit stores the value before returning, so getPlaylistMode reads the new mode
				// at once.
				editor.commit();
			}
		}
		
		if (feedbackText != null && feedbackText.length() > 0) {
			showToast(feedbackText);
		}
	}
	
	/**
	 * Any mode without a case shows the repeat-off icon.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatIndicator =
			(ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
				case OFF :
					repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK :
					repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS :
					repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
					break;
				default :
					repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}
	
	/**
	 * Sets the mode on the service and on the local playlist, updates the icon and stores the mode
	 * under REPEAT_MODE, where getRepeatMode reads it.
	 */
	private void setRepeatMode(RepeatMode mode, String feedbackText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		updateRepeatIndicator(mode);

		// Save the mode for later use.
		SharedPreferences prefs =
			getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {			
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (feedbackText != null && feedbackText.length() > 0) {
			showToast(feedbackText);
		}
	}

	/**
	 * Reuses one toast, so quick repeated taps replace its text instead of queuing new toasts.
	 */
	private void showToast(String feedbackText) {
		if (feedbackText != null && feedbackText.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(feedbackText);
				statusToast.show();
			}
		}
	}
	
	/**
	 * The pause button shows only when playing is true and the service holds this screen's
	 * playlist; otherwise the play button shows. When both buttons exist, exactly one of them is
	 * visible.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	// Returns true when the given track has a cached file.
	boolean isTrackCached(String uri) {
		// A missing cache service and a null or empty uri both count as not cached.
		return audioCacheService != null && uri != null && uri.length() > 0 &&
			new File(audioCacheService.getPath(uri)).exists();
	}
	
	// Moves the new playlist to the track the service is playing and hands
	// it to the service.
	void syncServicePlaylist(Playlist newPlaylist) {
		// When the service holds a different playlist, the new one is not handed over. When both
		// describe the same list, the new list is moved to the service's track. The service list's
		// current index is used if its item matches the service's current item; otherwise the item
		// is looked up in the new list, first as an item, then by URI. For example, a service
		// index of -1 with the playing item at 6 in the new list sets the new list to 6.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// Identity check: when the service already holds this exact object, only the
				// playback state is copied.
				if (servicePlaylist != playlist) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Get the service playlist track index.
					int serviceTrackNumber = servicePlaylist.getCurrentIndex();
					if (serviceTrackNumber == -1 ||
						!AudioItem.isSame(
						servicePlaylist.getItem(serviceTrackNumber),
						audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							serviceTrackNumber = newPlaylist.indexOf(currentItem);
							if (serviceTrackNumber == -1) {
								serviceTrackNumber =
									newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							serviceTrackNumber = -1;
						}
					}
					
					// An index that was not found (-1) leaves the new list's own current index.
					if (newPlaylist.isValidIndex(serviceTrackNumber)) {
						newPlaylist.setCurrentIndex(serviceTrackNumber);
					}
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// A service without any playlist receives the new one directly.
			audioService.setPlaylist(newPlaylist);
			audioService.setPlayerType(0);
		}
	}
	
	/**
	 * Reads REPEAT_MODE with OFF as the default; a stored name that is not a RepeatMode makes
	 * valueOf throw. The fallbacks to the playlist, the service and OFF apply only when the
	 * preferences are unavailable.
	 */
	final RepeatMode getRepeatMode() {
		// Get the repeat mode using last saved mode.
		RepeatMode mode = null;
		SharedPreferences prefs =
			getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(
				prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					mode = audioService.getRepeatMode();
				} else {
					mode = RepeatMode.OFF;
				}
			}
		}
		return mode;
	}
	
	/**
	 * Same lookup as getRepeatMode for PLAYLIST_MODE, with SEQUENTIAL as the default and as the
	 * final fallback.
	 */
	final PlaylistMode getPlaylistMode() {
		// Get the playlist mode using last saved mode.
		PlaylistMode mode = null;
		SharedPreferences prefs =
			getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = PlaylistMode.valueOf(
				prefs.getString("PLAYLIST_MODE",
				PlaylistMode.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else {
				if (audioService != null) {
					mode = audioService.getPlaylistMode();
				} else {
					mode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return mode;
	}
	
	/**
	 * Stores the first visible row and its pixel offset so updateListView can restore the exact
	 * scroll; with no rows shown the offset stays 0. It also stores the playlist's playback state
	 * name and current index.
	 */
	private void saveListPosition() {
		int currentPos = getListView().getFirstVisiblePosition();
		int currentTop = 0;
		View v = getListView().getChildAt(0);
		if (v != null) {
			currentTop = v.getTop();
		}
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", currentPos);
				ed.putInt("listTop", currentTop);
				if (playlist != null) {
					ed.putString("playerState", playlist.getPlaybackState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}
	
	/**
	 * Builds share text for an item: the title, with artist, album and year in parentheses joined
	 * by commas and skipping empty ones, then the URI for downloadable items. Example: title
	 * "Track 1", no artist, album "Book", year "2010" gives "Track 1 (Book, 2010)". Without a
	 * title the URI alone is used, and without either an empty string. The result is always passed
	 * through the listening_to format string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String loading = null;
		if (item != null) {
			loading = item.getTitle();
			if (loading == null || loading.length() == 0) {
				loading = item.getUri();
				if (loading == null || loading.length() == 0) {
					loading = "";
				} else {
					loading = item.getUri();
				}
			} else {
				StringBuilder sb = new StringBuilder();
				// Try to add artist, album and year.
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = false;
				if (artist != null && artist.length() > 0) {
					haveArtist = true;
				}
				boolean haveAlbum = false;
				if (album != null && album.length() > 0) {
					haveAlbum = true;
				}
				boolean haveYear = false;
				if (year != null && year.length() > 0) {
					haveYear = true;
				}
				if (haveArtist || haveAlbum || haveYear) {
					sb.append(loading).append(" (");
					if (haveArtist) {
						sb.append(artist);
						if (haveAlbum) {
							sb.append(", ").append(album);
						}
						if (haveYear) {
							sb.append(", ").append(year);
						}
					} else if (haveAlbum) {
						sb.append(album);
						if (haveYear) {
							sb.append(", ").append(year);
						}
					} else if (haveYear) {
						sb.append(year);
					}
					sb.append(")");
					loading = sb.toString();
				}
				if (item.isDownloadable()) {
					if (loading.length() > 0) {
						loading += " ";
					}
					loading += item.getUri();
				}
			}
		} else {
			loading = "";
		}
		return getString(R.string.listening_to, loading);
	}

	/**
	 * Needs mounted external storage, a playlist, a valid index and an item that is not a live
	 * stream; ringtones also need isPhoneIdle to be true. When all of these hold, the item, the
	 * playlist folder and the type go to SetRingtoneService. Otherwise a long toast names the
	 * problem, using getRingtoneTypeLabel, which throws for unknown types.
	 */
	private void setItemAsRingtone(int position, int ringtoneType) {
		// Check if the sdcard is available.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// Get the audio item.
			AudioItem clickedItem = null;
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					clickedItem = playlist.getItem(position);
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				return;
			}
			if (clickedItem != null) {
				if (!clickedItem.getType().isLiveStream()) {
					if (isPhoneIdle() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
						Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						ringtoneIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_ITEM", clickedItem);
						ringtoneIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						ringtoneIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(ringtoneIntent);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
						getRingtoneTypeLabel(ringtoneType)),
						Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item,
					Toast.LENGTH_LONG).show();
			}
		} else {
			String toastText = getString(
				R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType));
			Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * True when the service holds a playlist that the local one calls the same. The receivers and
	 * the controls use it to decide whether playback events concern this screen.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null &&
			playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	private boolean isPhoneIdle() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Uses the service's now-playing text, unless it is the no-track text, plus the URI of a
	 * downloadable current item. With no service track it describes the local playlist's current
	 * item instead. When nothing results, the text names the app. The intent is a plain-text
	 * ACTION_SEND.
	 */
	private Intent createShareIntent() {
		String sharedText = "";
		if (audioService != null && audioService.hasTrack()) {
			String str = audioService.getNowPlayingText();
			if (str != null && str.length() > 0 && 
				!str.equals(getString(R.string.no_track))) {
				sharedText = getString(R.string.listening_to, str);
			}
			// Add the URI.
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isDownloadable()) {
				if (sharedText.length() > 0) {
					sharedText += " ";
				}
				sharedText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			sharedText = buildNowPlayingText(playlist.getCurrentItem());
		}
		
		if (sharedText.length() == 0) {
			sharedText = getString(R.string.listening_to, 
				ActionBarHelper.getAppName(this, themeId));
		}
		
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);  
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedText);

		return shareIntent;
	}
	
	/**
	 * Shows the spinner in the refresh item when the menu exists; otherwise it sets refreshing so
	 * onCreateOptionsMenu shows the spinner later.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshing = false;
		} else {
			refreshing = true;
		}
	}

	/**
	 * Clears the spinner and any pending request, so a later menu creation does not show it again.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshing = false;
	}
	
	/**
	 * Looks the seek bar up anew on each call and enables it only while the service holds this
	 * screen's playlist. With a track loaded, the bar's maximum is the service duration, and the
	 * position and total time texts are set; -1 from the service shows 0:00.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					if (trackTitle == null) {
						// The title is set only when its view reference was cleared, as playTrack
						// and onStop do.
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						// Set current elapsed time.
						setCurrentTimeText(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					
					// Set total time.
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(
							TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
					
					if (audioService.isPlaying()) {
						// Posts the progress task once, 1000 ms later; each call adds another
						// post.
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every call.
				seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));
				
				// Show the play or pause button as necessary.
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * The share item gets a ShareActionProvider holding the share intent built at menu creation.
	 * The refresh item is kept only while needRefreshAction is set, and a spinner requested
	 * earlier is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.audio_list_options_menu, menu);
	    
	    // ShareActionProvider
	    if (shareMenuEnabled) {
		    MenuItem shareItem = menu.findItem(R.id.share);
		    if (shareItem != null) {
		        ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
		        // Set the name of the file for share history.
		        shareProvider.setShareHistoryFileName("share_history.xml");
		        shareProvider.setShareIntent(createShareIntent());
		    }
	    } else {
	    	menu.removeItem(R.id.share);
	    }
	    
	    ActionBarHelper.addMenuItems(inflater, menu);
	    
	    if (needRefreshAction) {
	        refreshItem = menu.findItem(R.id.refresh);
	        if (refreshing) {
	        	showRefreshProgress();
	        }
	    } else {
	    	refreshItem = null;
	    	menu.removeItem(R.id.refresh);
	    }
	    
	    return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Checks the submenu items that match the stored modes each time the menu opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {					
				PlaylistMode mode = getPlaylistMode();		
				int shuffleId = 
					(mode == PlaylistMode.SEQUENTIAL) ?
					R.id.shuffle_mode_off :
					R.id.shuffle_mode_on;
				
				MenuItem shuffleSubItem = shuffleMenu.findItem(shuffleId);
				if (shuffleSubItem != null) {
					shuffleSubItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {					
				RepeatMode mode = getRepeatMode();		
				int repeatId = R.id.repeat_mode_off;
				switch (mode) {
					case OFF :
						repeatId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK :
						repeatId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS :
						repeatId = R.id.repeat_mode_all;
						break;
					default :
						repeatId = R.id.repeat_mode_off;
						break;
				}
				MenuItem repeatSubItem = repeatMenu.findItem(repeatId);
				if (repeatSubItem != null) {
					repeatSubItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAge in milliseconds;
	 * the playlist manager receiver handles the loaded and not-loaded answers.
	 */
	private void loadPlaylist(long maxAge) {
		Intent serviceIntent = 
			new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41439.PlaylistManager.action.LOAD",
			null, this, Audio41439_PlaylistManager.class);
		serviceIntent.putExtra(
			"com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", "Audio41439_playlist.json");
		serviceIntent.putExtra(
			"com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(serviceIntent);
	}
	
	/**
	 * The playlist is placed in the manager's static slot before the service starts, because the
	 * intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent serviceIntent =
			new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41439.PlaylistManager.action.SAVE",
			null, this, Audio41439_PlaylistManager.class);
		serviceIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME",
			"Audio41439_playlist.json");
		Audio41439_PlaylistManager.setCurrentPlaylist(playlist);
		startService(serviceIntent);
	}
	
	/**
	 * Seeds the manager with a playlist built without tracks but with this screen's id, modes and
	 * owner. It passes the four resource array ids, asks for a save after expanding, and shows the
	 * spinner until an expanded or expansion-error broadcast hides it.
	 */
	final void expandPlaylist() {
		Intent serviceIntent =
			new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41439.PlaylistManager.action.EXPAND",
			null, getApplicationContext(), Audio41439_PlaylistManager.class);
		
		Playlist newPlaylist = new PlaylistBuilder(this)
			.setId("Audio41439/playlist_352942_214224_41439")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (newPlaylist != null) {
			Audio41439_PlaylistManager.setCurrentPlaylist(newPlaylist);
			serviceIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio41439_track_files);
			serviceIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio41439_track_titles);
			serviceIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio41439_track_descriptions);
			serviceIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio41439_track_types);
			serviceIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", "Audio41439_playlist.json");
			serviceIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(serviceIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// Show the loaded playlist.
			updateListView(getListView());
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle menu option selection.
		boolean handled = false;
		// Refresh saves the scroll position first, so it can be restored once the expanded list is
		// shown.
		switch (item.getItemId()) {
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				handled = true;
				
				Analytics.trackEvent("Audio", "Refresh", "Audio41439");
				Analytics.logEvent("Audio", "Refresh", null);
				
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent serviceIntent =
						new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
					startService(serviceIntent);
				}
				
				handled = true;
				break;
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				
				handled = true;
				break;
			case R.id.share :
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				handled = true;
				break;
			case R.id.shuffle_mode_on :
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off :
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off :
				// Repeat items act only when a playlist exists; otherwise the item falls through
				// to the action bar helper and super.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single :
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all :
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
		}

		// Handle item selection.
		if (!handled && !ActionBarHelper.handleOptionsItem(this, item) && 
			!super.onOptionsItemSelected(item)) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Makes position current, hands the playlist to the service and sends a play intent carrying
	 * the track index. The list adapter must be set, since the item is taken from it. When the
	 * service is not bound yet, the same intent is used to bind it; otherwise the seek bar is
	 * refreshed at once.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem playItem = (AudioItem) getListAdapter().getItem(position);
		if (playItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.setPlayerType(0);
				audioService.setAutoPlay(false);
				Intent serviceIntent =
					new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
				serviceIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX", position);
				startService(serviceIntent);
				
				// Force recreate of title text.
				trackTitle = null;
					
				if (!serviceBound) {
					bindingPending = true;
					bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);			
		super.onBackPressed();
	}

	/**
	 * Binds the playback service only when neither bound nor pending. Each receiver is registered
	 * only when not already registered. The seek bar is then refreshed from whatever service state
	 * is known.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);
		
		if (!serviceBound && !bindingPending) {
			bindingPending = true;
			// Bind the audio service so an activity can access it.
			Intent bindIntent = new Intent(
				"com.dalvitix.dev24.swahiliaudiobible.audio.action.START", 
				null, this, AudioService.class);
			bindIntent.putExtra(
				"com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 
				0);
			bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		if (serviceReceiver == null) {
			IntentFilter serviceFilter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED");
			serviceFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
			serviceFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED");
			serviceFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED");
			serviceFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR");
			serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			serviceReceiver = new Audio41439$AudioServiceReceiver(this);
			if (serviceReceiver != null) {
				registerReceiver(serviceReceiver, serviceFilter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter =
				new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio41439$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter =
				new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.Audio41439.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41439.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41439.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41439.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41439.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio41439$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		updateSeekBar();
		Analytics.activityStart(this, "Audio");
	}

	@Override
	protected void onUserLeaveHint() {
	}
	
	/**
	 * Saves an expandable playlist unless a save is running, cancels the download task and unbinds
	 * the service. It also unregisters all three receivers and nulls them so onStart registers
	 * them again. Finally it drops the view references that the lazy lookups restore.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable && !Audio41439_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		
		if (downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}

		if (serviceBound || bindingPending) {
			// Release the service.
			unbindService(serviceConnection);
			serviceBound = false;
			bindingPending = false;
		}
	
		if (serviceReceiver != null) {
			unregisterReceiver(serviceReceiver);
			serviceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// Clear the widget references.
		trackTitle = null;
		seekBar = null;
		hideRefreshProgress();
		
		ActivityTracker.onStop(this);
		
		Analytics.activityStop(this);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative item numbers are ignored; a tapped row is played.
		int itemNumber = position + listOffset;
		if (itemNumber >= 0) {
			playTrack(itemNumber);
			
			Analytics.trackEvent("Audio", "Play", "Audio41439");
		}
		
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Any type other than ringtone, notification or alarm throws IllegalArgumentException.
	 */
	private String getRingtoneTypeLabel(int ringtoneType) {
		String ringtoneTypeLabel = "";
		
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE :
				ringtoneTypeLabel = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION :
				ringtoneTypeLabel = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM :
				ringtoneTypeLabel = getString(R.string.alarm_sound);
				break;
			default :
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return ringtoneTypeLabel;
	}
	
	/**
	 * Each entry stores the row position as its item id and the action as its group id, which
	 * onContextItemSelected reads back. Entries appear only for a valid playlist index; the
	 * ringtone entry also needs isPhoneIdle.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    
	    AudioItem clickedItem = null;
	    boolean validItem = false;
	    int itemNumber = info.position + listOffset;
	    if (playlist != null && playlist.isValidIndex(itemNumber)) {
	    	// Get the item that was clicked.
	    	clickedItem = playlist.getItem(itemNumber);
	    	validItem = true;
	    }
	    
	    if (validItem) {	    
	    	if (clickedItem != null) {
	    		menu.setHeaderTitle(clickedItem.getTitle());
	    	} else {
	    		menu.setHeaderTitle(R.string.audio_context_menu_title);
	    	}
		    
		    if (clickedItem != null) {
			    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
		    }
		    if (ringtoneEnabled && isPhoneIdle()) {
			    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
		    }
		    if (notificationSoundEnabled) {
			    menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
		    }
		    if (alarmSoundEnabled) {
			    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
		    }
		    if (shareEnabled) {
			    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		    }
		}
	}
	
	/**
	 * Adds listOffset to the stored row position and dispatches on the group id. Every listed
	 * group counts as handled even when its flag or guard skips the action; other groups go to
	 * super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		
		int itemNumber = item.getItemId();
		if (itemNumber != -1) {
			int position = itemNumber + listOffset;
			
			switch (item.getGroupId()) {
				case 1 :
					if (ringtoneEnabled) {
						setItemAsRingtone(position, RingtoneManager.TYPE_RINGTONE); 
					}
					handled = true;
					break;
				case 2 :
					if (notificationSoundEnabled) {
						setItemAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					handled = true;
					break;
				case 3 :
					if (alarmSoundEnabled) {
						setItemAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					handled = true;
					break;
				case 4 :
					if (shareEnabled) {
						// Get the audio item.
						Intent shareIntent = null;
						AudioItem clickedItem = null;
						if (playlist != null) {
							clickedItem = playlist.getItem(position);
							if (clickedItem != null) {
								String sharedText = buildNowPlayingText(clickedItem);
								if (sharedText.length() == 0) {
									sharedText = getString(R.string.listening_to, 
										ActionBarHelper.getAppName(this, themeId));
								}
								
								shareIntent = new Intent(android.content.Intent.ACTION_SEND);  
								shareIntent.setType("text/plain");
								shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					handled = true;
					break;
				case 6 :
					if (playlist != null) {
						AudioItem infoItem = playlist.getItem(position);
						if (infoItem != null) {
							boolean validInfoItem = !infoItem.getType().isLiveStream();
							// Show the waiting dialog.
							trackInfoItem = infoItem;
							// onPrepareDialog starts the fetch for trackInfoItem when this dialog
							// is shown.
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}	
					handled = true;
					break;
				case 11 :
					if (playlist != null) {
						AudioItem playItem = playlist.getItem(position);
						if (playItem != null && playItem.isDownloadable() &&
							!playItem.getType().isLiveStream()) {
							// With a bound cache service the download starts directly; otherwise
							// an intent starts the cache service with the same uri and autoplay
							// flag.
							if (audioCacheService != null) {
								audioCacheService.download(playItem.getUri(), false, true);
							} else {
								Intent cacheIntent = 
									new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", playItem.getUri());
								cacheIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", true);
								startService(cacheIntent);
							}
			    			Analytics.trackEvent("Audio", "Play", "Audio41439");
						}
					}
					handled = true;
					break;
				case 12 :
					if (playlist != null) {
						AudioItem playItem = playlist.getItem(position);
						if (playItem != null && playItem.isDownloadable() &&
							!playItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(playItem.getUri(), false, false);
							} else {
								Intent cacheIntent = 
									new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", playItem.getUri());
								cacheIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", false);
								startService(cacheIntent);
							}
						}
					}
					handled = true;
					break;
				case 13 :
					if (playlist != null && audioCacheService != null) {
						AudioItem playItem = playlist.getItem(position);
						if (playItem != null) {
							audioCacheService.cancelDownload(playItem.getUri());
						}
					}
					handled = true;
					break;
				case 14 :
					playTrack(position);
					
					Analytics.trackEvent("Audio", "Play", "Audio41439");
					handled = true;
					break;
				case 15 :
					playTrack(position);

					Analytics.trackEvent("Audio", "Play", "Audio41439");
					handled = true;
					break;
				case 16 :
					// Pause and stop act only on the current track of this screen's playlist while
					// the service holds it.
					if (audioService != null &&
						playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(position)) {
						audioService.setPlayerType(0);
						audioService.setAutoPlay(false);
						Intent serviceIntent =
							new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
						startService(serviceIntent);
					}
					handled = true;
					break;
				case 17 :
					if (audioService != null &&
						playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(position)) {
						audioService.setPlayerType(0);
						audioService.setAutoPlay(false);
						Intent serviceIntent =
							new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
						startService(serviceIntent);
					}
					handled = true;
					break;
				case 18 :
					// Resets the saved cache progress to 0, and for the current track also the
					// service's start position. The list is redrawn only when something was reset.
					if (audioService != null && playlist != null) {
						boolean statusUpdated = false;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(position)) {
							audioService.setPlayerType(0);
							audioService.setAutoPlay(false);
							audioService.setStartPosition(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(
									playlist.getUri(position), 0);
							}
							statusUpdated = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(
								playlist.getUri(position), 0);
							statusUpdated = true;
						}
						if (statusUpdated) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					handled = true;
					break;
				case 19 :
					if (playlist != null) {
						AudioItem deleteItem = playlist.getItem(position);
						if (deleteItem != null) {
							// With a bound cache service the file is deleted directly; otherwise a
							// delete intent starts the service.
							if (audioCacheService != null) {
								audioCacheService.deleteCachedFile(deleteItem.getUri());
							} else {
								Intent cacheIntent = 
									new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", deleteItem.getUri());
								startService(cacheIntent);
							}
						}
					}
					handled = true;
					break;
			}
		}
		if (!handled) {
			return super.onContextItemSelected(item);
		} else {
			return true;
		}
	}
	
	/**
	 * Dispatches on the view id; play, pause and stop only act when the service is connected.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(0);
					Intent serviceIntent =
						new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
					// With no playlist, track index 0 is sent.
					serviceIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX",
						(playlist != null ? playlist.getCurrentIndex() : 0));
					serviceIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE",
						0);
					startService(serviceIntent);
					
					Analytics.trackEvent("Audio", "Play", "Audio41439");
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent serviceIntent =
						new Intent(audioService.getPauseAction(),
						null, this, audioService.getClass());
					startService(serviceIntent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent serviceIntent =
						new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
					startService(serviceIntent);
				}
			} else if (viewId == R.id.prev) {
				// When the service plays this list, the service moves the track; otherwise only
				// the local current index moves and the list is redrawn.
				if (isPlayingPlaylist()) {
					Intent serviceIntent =
						new Intent(audioService.getPreviousAction(),
						null, this, audioService.getClass());
					startService(serviceIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter =
						(BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent serviceIntent =
						new Intent(audioService.getNextAction(),
						null, this, audioService.getClass());
					startService(serviceIntent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter =
						(BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE, and repeat cycles OFF,
				// ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast.
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
						getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				switch (mode) {
					case OFF :
						setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK :
						setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS :
						setRepeatMode(RepeatMode.OFF, 
							getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}

	/**
	 * Each dialog is created once per id, and its contents are filled in onPrepareDialog on each
	 * show. The info view is kept in a field because onPrepareDialog and onSaveInstanceState read
	 * from it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
			case DIALOG_TRACK_INFO:
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, 
						new DialogOkResetListener(this))
					.setOnCancelListener(
						new DialogCancelResetListener(this))
					.create();
				break;
			case DIALOG_GETTING_TRACK_INFO :
				ProgressDialog progressDlg =
					new ProgressDialog(this);
				dialog = progressDlg;
				progressDlg.setMessage(getString(R.string.getting_track_info));
				progressDlg.setIndeterminate(true);
				progressDlg.setOnCancelListener(new CancelTrackLoadListener(this));
				break;
			case DIALOG_ABOUT :
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch (id) {
			case DIALOG_TRACK_INFO :
				// Each metadata section, with its heading and line, is shown only when its value
				// is non-empty; the title instead falls back to the no-title text.
				if (showingTrackInfo && trackInfoView != null) {
					TextView textView =
						(TextView) trackInfoView.findViewById(R.id.title_text);
					if (textView != null) {
						if (trackInfoTitle != null && 
							trackInfoTitle.length() > 0) {
							textView.setText(trackInfoTitle);
						} else {
							textView.setText(getString(R.string.track_has_no_title));
						}
					}
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView)
						trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null &&
						trackInfoArtist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView)
						trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null &&
						trackInfoAlbum.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView)
						trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null &&
						trackInfoYear.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView)
						trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null &&
						trackInfoShoutcast.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView)
						trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null &&
						trackInfoDescription.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);

							ScrollView scrollView = (ScrollView)
								trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// The scroll restore is posted, so it runs after this preparation
								// pass.
								scrollView.post(new ScrollToPositionRunnable5(this, scrollView));
							}
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
				break;
			case DIALOG_GETTING_TRACK_INFO:
				// Preparing the waiting dialog starts a fetch matched to the item: URL metadata
				// for live streams, an asset file descriptor for assets, and a file task
				// otherwise. The running task is kept in infoTask so onDestroy can cancel it.
				AudioItem infoItem = trackInfoItem;
				if (infoItem != null) {
					trackInfoItem = infoItem;
					boolean streaming = infoItem.getType().isLiveStream();
					
					if (streaming) {
						TrackInfoMetadataCallback metadataCallback = 
							new TrackInfoMetadataCallback(this, infoItem);
						UrlInfoTask urlTask = new UrlInfoTask(metadataCallback);
						infoTask = urlTask;
						urlTask.execute(infoItem.getUri());
					} else {
						TrackInfoMetadataCallback2 metadataCallback = 
							new TrackInfoMetadataCallback2(this, infoItem);
						if (infoItem.isAsset()) {
							AssetInfoTask assetInfoTask = 
								new AssetInfoTask(metadataCallback);
							infoTask = assetInfoTask;
							try {
								String uri = infoItem.getUri();
								// Assets live under the playlist folder when one is set: folder
								// "audio" and URI "a.mp3" give "audio/a.mp3". Without a
								// playlist, no folder is used.
								String folder = playlist != null ? playlist.getFolder() : null;
								if (folder != null &&
									!"".equals(folder)) {
									uri = folder + "/" + uri;
								}
								assetInfoTask.execute(getAssets().openFd(uri));
							} catch (IOException e) {
								// A missing asset clears the pending request and reports the error
								// through the handler, after this call returns.
								e.printStackTrace();
								infoTask = null;
								trackInfoItem = null;
								
								handler.post(new TrackInfoErrorRunnable3(this, infoItem));
							}
						} else {
							FileInfoTask fileInfoTask =
								new FileInfoTask(metadataCallback);
							infoTask = fileInfoTask;
							fileInfoTask.execute(infoItem.getUri());
						}
					}
				} else {
					// With no item to fetch, a toast runnable is posted and the failure is logged.
					handler.post(new TrackInfoToastRunnable2(this));
					Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
				}
				break;
			case DIALOG_ABOUT :
				AboutDialogs.updateAnalyticsNotice(dialog);
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * For expandable playlists, a manager status of EXPANDED expands again and SAVED reloads with
	 * the 86400000 ms max age; other statuses leave the list as it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			
			PlaylistStatus status = Audio41439_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAge = 86400000L;
				loadPlaylist(maxAge);
			}
		}
	}
	
	/**
	 * Stops the blink timer, cancels a running info fetch, drops the service reference and
	 * releases the background image's drawables.
	 */
	@Override
	protected void onDestroy() {
		progressUpdater.stop();
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		
		AudioService serviceToClose = audioService;
		
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		
		trackInfoItem = null;

		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;
	static final int DIALOG_ABOUT = 0;
	
	/**
	 * First step of connecting to the service. The seek bar update that follows brings the
	 * controls in line, so there is nothing to refresh before it.
	 */
	void refreshControls() {
	}
	
	/**
	 * Position (ms) where the service starts the track it is handed on connecting. No position is
	 * kept for this screen, so tracks start at the beginning.
	 */
	final int getSelectedIndex() {
		return 0;
	}
	
	/**
	 * Last step of connecting to the service: shows the stored shuffle and repeat modes.
	 */
	void onServiceReady() {
		updatePlaylistModeIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	/**
	 * Forgets the task that gets the track info (first step of every track info result).
	 */
	static void clearTrackInfoTask(Audio41439 activity) {
		activity.infoTask = null;
	}
	
	/**
	 * Forgets the item whose track info was requested, so a restore does not fetch it again.
	 */
	static void finishTrackInfoRequest(Audio41439 activity) {
		activity.trackInfoItem = null;
	}
	
	/**
	 * A new track info dialog opens scrolled to the top.
	 */
	static void updateTrackInfoText(Audio41439 activity) {
		activity.trackInfoScrollY = 0;
	}
}
