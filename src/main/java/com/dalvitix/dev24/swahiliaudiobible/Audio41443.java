/*
 * Shows a playlist of audio tracks with play, pause, previous and next buttons, shuffle and repeat
 * toggles, a seek bar and a track info dialog. Playback runs in AudioService, which is bound in
 * onStart and unbound in onStop; commands go to it as start-service intents whose actions the
 * service supplies. The playlist is either built at once from resource arrays or, when expandable,
 * loaded or expanded by Audio41443_PlaylistManager. Those results come back through the receivers
 * registered in onStart. Shuffle and repeat modes are kept in named preferences, and the list
 * position in the activity's own preferences. Receivers and helper classes read and write many
 * package-visible fields directly.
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

public class Audio41443 extends SherlockListActivity implements View.OnClickListener {
   /**
    * Dialog ids passed to showDialog; onCreateDialog and onPrepareDialog switch on them.
    */
   private static final int DIALOG_ABOUT = 0;
   private static final int DIALOG_TRACK_INFO = 2;
   private static final int DIALOG_GETTING_TRACK_INFO = 3;
   /**
    * Context menu entries use these as group ids and the row position as item id. Groups 1 and 2
    * (the RingtoneManager ringtone and notification types), 3 and 4 already belong to the
    * ringtone, notification, alarm and share entries, so new ids must avoid them.
    */
   private static final int CONTEXT_MENU_TRACK_INFO = 6;
   private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
   private static final int CONTEXT_MENU_DOWNLOAD_ONLY = 12;
   private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
   private static final int CONTEXT_MENU_PLAY = 14;
   private static final int CONTEXT_MENU_PLAY_FROM_BEGINNING = 15;
   private static final int CONTEXT_MENU_PAUSE = 16;
   private static final int CONTEXT_MENU_STOP = 17;
   private static final int CONTEXT_MENU_RESET_POSITION = 18;
   private static final int CONTEXT_MENU_DELETE_FILE = 19;
   /**
    * File name sent to the playlist manager in every load, save and expand request from this
    * screen.
    */
   private static final String PLAYLIST_FILENAME = "Audio41443_playlist.json";
   /**
    * Named preferences that hold the shuffle and repeat modes. The list scroll position and
    * playback state go to the activity's own getPreferences store instead.
    */
   private static final String PREFERENCES_NAME = "com.dalvitix.dev24.swahiliaudiobible.AudioActivity";
   /**
    * Id given to each playlist this screen builds.
    */
   private static final String PLAYLIST_PATH = "Audio41443/playlist_352942_214224_41443";
   private static final String PREF_KEY_LIST_INDEX = "listIndex";
   private static final String PREF_KEY_LIST_TOP = "listTop";
   private static final String PREF_KEY_PLAYER_STATE = "playerState";
   private static final String PREF_KEY_CURRENT_TRACK = "currentTrack";
   private static final String PREF_KEY_PLAYLIST_MODE = "PLAYLIST_MODE";
   private static final String PREF_KEY_REPEAT_MODE = "REPEAT_MODE";
   private static final String BUNDLE_KEY_LIST_STATE = "listState";
   private static final String BUNDLE_KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
   private static final String BUNDLE_KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
   private static final String BUNDLE_KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
   private static final String BUNDLE_KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
   private static final String BUNDLE_KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
   private static final String BUNDLE_KEY_TRACK_INFO_YEAR = "TrackInfoYear";
   private static final String BUNDLE_KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
   private static final String BUNDLE_KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
   private static final String BUNDLE_KEY_TRACK_INFO_SCROLLY = "TrackInfoScrollY";
   /**
    * Bundle key for the refreshing flag, a spinner request still waiting for the refresh menu
    * item.
    */
   private static final String BUNDLE_KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
   private static final String BUNDLE_KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
   private static final String BUNDLE_KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
   private static final String BUNDLE_KEY_STATUS_TEXT = "StatusText";

   /**
    * Content of the track info dialog; it is inflated in onCreateDialog and filled in
    * onPrepareDialog.
    */
   private View trackInfoView;
   boolean showingTrackInfo;
   int trackInfoScrollY;
   String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
   /**
    * Item whose track info was requested. It is saved in the bundle, so after recreation the
    * loading dialog can start the lookup again.
    */
   AudioItem pendingItem;
   TrackInfoTask2 infoTask;
   /**
    * Last text passed to setTrackTitle, kept even when no title view was found. Receivers compare
    * it with the no-track string, and it is saved in the bundle.
    */
   String statusText;
   private boolean playlistExpandable;
   /**
    * serviceBound and bindPending together stop onStart from binding twice; onStop unbinds when
    * either is set.
    */
   boolean serviceBound = false;
   AudioService audioService;
   private boolean bindPending = false;
   private ServiceConnection audioConnection = new PlaybackServiceConnection41443(this);
   AudioCacheService audioCacheService;
   /**
    * Posts the track info error runnables so that they run after onPrepareDialog has returned.
    */
   private final Handler mainHandler = new Handler();
   boolean cacheBound = false;
   boolean cacheBindPending;
   private ServiceConnection cacheConnection = new Audio41443CacheServiceConnection(this);
   private static boolean firstRunFlag = true;
   private static HomeAsUpChecker themeHelper = new HomeAsUpChecker();
   /**
    * Stays -1 until onCreate reads the theme id. It is then used for theming and for the app name
    * in share text.
    */
   int lastLanguageId = -1;
   Playlist playlist;
   AsyncLoadTask pendingLoad;

	/**
	 * When set, updateListAdapter starts track 0 once the service is present and either idle or
	 * stopped on another playlist.
	 */
	boolean needsListRefresh;
   private boolean ringtoneEnabled = false;
   private boolean notificationEnabled = false;
   private boolean alarmEnabled = false;

   /**
    * A single Toast is reused, so each new message replaces the text of the last one rather than
    * queueing another toast.
    */
   private Toast toast = null;

   private Audio41443$AudioServiceReceiver audioServiceReceiver;
   private Audio41443$SetRingtoneReceiver ringtoneReceiver;
   private Audio41443$PlaylistManagerReceiver playlistManagerReceiver;

	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	/**
	 * True while a refresh spinner has been requested but the refresh menu item does not exist
	 * yet.
	 */
	private boolean refreshing;
	/**
	 * Whether the options menu keeps the refresh item; it is set for expandable playlists.
	 */
	private boolean needRefreshAction;
	private Parcelable listState;
	/**
	 * Added to adapter positions to turn them into playlist indices.
	 */
	private int listOffset;
	private StatusRefreshTask loadTask;
	private PlayerType playlistMode = PlayerType.STREAM;
	private int rotation = -1;
	private boolean retainingConfig;
	/**
	 * Refresh menu item. It is null before the menu is created, and also when the refresh action
	 * is removed.
	 */
	private MenuItem refreshItem;

	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Timer that runs the blink runnable. It is started when playback is paused, and stopped on
	 * playing, preparing, stopped and onDestroy.
	 */
	ProgressTimer progressHelper = new ProgressTimer(new BlinkRunnable41443(this));
	/**
	 * Posted on the seek bar 1000 ms after refreshSeekBar finds the service playing.
	 */
	Runnable seekBarUpdater = new ProgressUpdateRunnable41443(this);
	/**
	 * Whether the next blink shows the current time; flipped by BlinkRunnable41443.
	 */
	boolean blinkVisible;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Main screen
      setContentView(R.layout.audio_list);
      // The music controls are inflated from a stub; NO_ID lets the inflated root keep its own
      // layout id.
      ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
      if (stub != null) {
	      stub.setLayoutResource(R.layout.music_controls);
	      stub.setInflatedId(ViewStub.NO_ID);
	      View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
	         TextView trackTitleView = (TextView) inflated.findViewById(R.id.track_title);
	         if (trackTitleView != null) {
	         	try {
						// A colour string that does not parse leaves the layout's colour in place.
						trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
	         	} catch (IllegalArgumentException iae) {
	         		// Use default color
	         	}
	         }
			}
      }

      // Set listeners for each of the buttons.
      if (playButton == null) {
	      // Play and pause are cached in fields for updatePlayPauseButtons; the other controls
	      // only need this activity as their click listener.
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

      {
	      ImageButton button = (ImageButton) findViewById(R.id.prev);
	      if (button != null) {
	    	  button.setOnClickListener(this);
	      }
      }

      {
	      ImageButton button = (ImageButton) findViewById(R.id.next);
	      if (button != null) {
	    	  button.setOnClickListener(this);
	      }
      }

		{
	     	View button = findViewById(R.id.indicator_shuffle_box);
	     	if (button != null) {
	     		button.setOnClickListener(this);
	     	}

	     	button = findViewById(R.id.indicator_repeat_box);
	     	if (button != null) {
	     		button.setOnClickListener(this);
	     	}
		}

      Analytics.init((Context) this);
      if (lastLanguageId == -1) {
   	  	// Read once per activity instance; later theme and app-name lookups reuse it.
   	  	lastLanguageId = ActionBarHelper.getThemeId((Context) this);
   	}
      // Title bar
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
          ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
          ActionBarHelper.applyTheme(this, actionBar, lastLanguageId);
      }
      // Playlist
      ListView lv = getListView();
      registerForContextMenu(lv);

      backgroundImage = (ImageView) findViewById(R.id.background_image);
  		if (backgroundImage != null) {
  			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio41443_background_image);
  		}

      boolean restoringTrackInfo;
      // When recreated, restoringTrackInfo is true if the dialog was loading or showing, and the
      // saved status text goes back into the title.
      if (savedInstanceState != null) {
	   	showingTrackInfo = savedInstanceState.getBoolean(BUNDLE_KEY_SHOWING_TRACK_INFO);
	   	pendingItem = savedInstanceState.getParcelable(BUNDLE_KEY_GETTING_TRACK_INFO);
	   	restoringTrackInfo = pendingItem != null || showingTrackInfo;
	   	trackInfoTitle = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_TITLE);
	   	trackInfoAlbum = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_ALBUM);
	   	trackInfoArtist = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_ARTIST);
	   	trackInfoYear = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_YEAR);
	   	trackInfoShoutcast = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_SHOUTCAST);
	   	trackInfoDescription = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_DESCRIPTION);
	   	trackInfoScrollY = savedInstanceState.getInt(BUNDLE_KEY_TRACK_INFO_SCROLLY, 0);
			statusText = savedInstanceState.getString(BUNDLE_KEY_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// refreshing is restored so that onCreateOptionsMenu can show the spinner once the
			// menu exists.
			refreshing = savedInstanceState.getBoolean(BUNDLE_KEY_START_PROGRESS_WHEN_ACTION_READY);
		  	needRefreshAction = savedInstanceState.getBoolean(BUNDLE_KEY_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(BUNDLE_KEY_PLAYLIST_IS_EXPANDABLE);
    	} else {
    		restoringTrackInfo = false;
    	}

  		needsListRefresh = false;

  		// If the manager is already loading or expanding, no new request is sent, and the playlist
  		// arrives later through its result broadcast.
  		if (!Audio41443_PlaylistManager.isLoadingOrExpanding(this)) {
      	// Whether the playlist is expandable is decided from the track type and track file arrays.
      	playlistExpandable = Playlist.isExpandable(this,
      			R.array.Audio41443_track_types, R.array.Audio41443_track_files);
      	if (playlistExpandable) {
      		needRefreshAction = true;
      		// Saved playlist may be up to one day old unless track info is being restored
      		loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
      	} else {
      		// A fixed playlist is built at once from the resource arrays with the stored modes, so
      		// the adapter can be set right away.
      		playlist = new PlaylistBuilder(this)
          	.setId(PLAYLIST_PATH)
          	.setTracks(this, R.array.Audio41443_track_files, R.array.Audio41443_track_titles,
          			R.array.Audio41443_track_descriptions,
          			R.array.Audio41443_track_types)
          			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
          	.setPlaylistMode(getPlaylistMode())
          	.setRepeatMode(getRepeatMode())
          	.setOwner(this.getClass().getName())
          	.build();
		       updateListAdapter(lv);
      	}
      } else {
      	// On a first start the flags are computed here; after recreation they came from the
      	// bundle.
      	if (savedInstanceState == null) {
         	playlistExpandable = Playlist.isExpandable(this,
         			R.array.Audio41443_track_types, R.array.Audio41443_track_files);
      		needRefreshAction = playlistExpandable;
      	}
      	if (Audio41443_PlaylistManager.isExpanding(this)) {
      		// The menu does not exist yet, so this only sets refreshing, and the spinner appears
      		// in onCreateOptionsMenu.
      		showRefreshProgress();
      	}
      }

	  	// While this screen is in front, the volume keys adjust the music stream.
	  	setVolumeControlStream(AudioManager.STREAM_MUSIC);

	  	ActivityTracker.onCreate(this);
  		ServiceHelper.init(this);

			{
				// The display rotation is stored; it stays -1 when no display is returned.
				Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				if (display != null) {
					rotation = display.getRotation();
				}
			}
   }


   /**
    * Creates the adapter on the first call and afterwards only swaps in the current playlist, then
    * restores the scroll position that savePosition stored. A null listView skips everything. With
    * needsListRefresh set, it plays track 0 if the service is idle, or stopped while holding
    * another playlist, and then clears the flag. Without a service the flag stays set for a later
    * call, such as scrollToNowPlaying after the service connects.
    */
   void updateListAdapter(ListView listView) {
   	if (listView != null) {
   		if (getListAdapter() == null) {
   			setListAdapter(new PlaylistAdapter(this, playlist,
   					R.layout.audio_list_row_audio41443));
   		} else {
   			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
   			if (adapter != null) {
   				adapter.setPlaylist(playlist);
   			}
   		}
   		SharedPreferences settings = getPreferences(MODE_PRIVATE);
   		if (settings != null) {
   			int pos = settings.getInt(PREF_KEY_LIST_INDEX, 0);
   			int top = settings.getInt(PREF_KEY_LIST_TOP, 0);
   			// The row index and pixel offset come from the activity's own preferences and default
   			// to the first row at offset 0.
   			getListView().setSelectionFromTop(pos, top);
   		}
   		if (needsListRefresh) {
   			if (playlist != null && audioService != null) {
   				boolean playlistHasAudioService = playlist.isSamePlaylist(audioService.getPlaylist());
   				if (audioService.isIdle() || (audioService.isStopped() && !playlistHasAudioService)) {
   					playTrack(0);
   				}
      			needsListRefresh = false;
   			}
   		}
   	}
   }


   /**
    * Brings the service's playlist in line with the given playlist, keeping
    * the current track if the service is playing the same list.
    */
   void updateServicePlaylist(Playlist newPlaylist) {
   	if (audioService != null && newPlaylist != null) {
   		Playlist audioServicePlaylist = audioService.getPlaylist();
   		if (audioServicePlaylist != null) {
   			Playlist.checkState();
   			// This compares against the playlist field, not against newPlaylist. Only if the
   			// service already holds this very object is the track mapping skipped, and only the
   			// playback state is copied.
   			if (audioServicePlaylist != playlist) {
   				// A service on a different playlist keeps it: newPlaylist is not handed over at
   				// all.
   				if (!audioServicePlaylist.isSamePlaylist(newPlaylist)) {
   					return;
   				}
   				// The service playlist's index is used only when its item is the service's current
   				// item. Otherwise the item is looked up in newPlaylist first by indexOf, then by
   				// URI, giving -1 when it is absent. Example: index 3 holds the service's current
   				// item, so currentTrack stays 3 and newPlaylist moves to 3.
   				int currentTrack = audioServicePlaylist.getCurrentIndex();
   				if (currentTrack == -1 ||
   						!AudioItem.isSame(audioServicePlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
   					AudioItem currentItem = audioService.getCurrentItem();
   					if (currentItem != null) {
   						currentTrack = newPlaylist.indexOf(currentItem);
   						if (currentTrack == -1) {
   							currentTrack = newPlaylist.indexOfUri(currentItem.getUri());
   						}
   					} else {
   						currentTrack = -1;
   					}
   				}
   				// An invalid index such as -1 leaves newPlaylist's own current index unchanged.
   				if (newPlaylist.isValidIndex(currentTrack)) {
   					newPlaylist.setCurrentIndex(currentTrack);
   				}
   			}
   			newPlaylist.setPlaybackState(audioService.getState());
   		}
   		// This is also reached when the service had no playlist, so the service always ends up
   		// with newPlaylist in that case.
   		audioService.setPlaylist(newPlaylist);
   		audioService.setPlayerType(0);
   	}
   }


   /**
    * True only with a connected cache service, a non-empty URI and an existing file at the cache
    * path for that URI.
    */
   boolean isCached(String uri) {
   	return audioCacheService != null && uri != null && uri.length() > 0
   			&& new File(audioCacheService.getPath(uri)).exists();
   }


   /**
    * Builds the title, then the non-empty artist, album and year in brackets separated by commas,
    * adds the URI for a downloadable item, and wraps the result in the listening_to string.
    * Example: title T, no artist, album B and year Y give T (B, Y). With no title, the URI is used
    * alone with no extras, and a null item gives an empty name.
    */
   private String getNowPlayingText(final AudioItem item) {
   	String itemName = "";
   	if (item != null) {
   		itemName = item.getTitle();
   		if (itemName == null || itemName.length() <= 0) {
   			itemName = item.getUri();
   			if (itemName == null || itemName.length() <= 0) {
   				itemName = "";
   			}
   		} else {
   			String item41443 = item.getArtist();
   			String item41443a = item.getAlbum();
   			String item41443b = item.getYear();
   			boolean has41443 = item41443 != null && item41443.length() > 0;
   			boolean has41443a = item41443a != null && item41443a.length() > 0;
   			boolean has41443b = item41443b != null && item41443b.length() > 0;
   			if (has41443 || has41443a || has41443b) {
   				itemName += " (";
   				if (has41443) {
   					itemName += item41443;
   					if (has41443a) {
   						itemName += ", " + item41443a;
   					}
   					if (has41443b) {
   						itemName += ", " + item41443b;
   					}
   				} else if (has41443a) {
   					itemName += item41443a;
   					if (has41443b) {
   						itemName += ", " + item41443b;
   					}
   				} else if (has41443b) {
   					itemName += item41443b;
   				}
   				itemName += ")";
   			}
       	if (item.isDownloadable()) {
       		if (itemName.length() > 0) {
       			itemName += " ";
       		}
    			itemName += item.getUri();
   			}
   		}
   	}
   	return getString(R.string.listening_to, itemName);
   }


   /**
    * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
    * item is not a live stream, and telephony is present when the type is ringtone. The first
    * failing check shows a long toast. Otherwise SetRingtoneService is started with the item, the
    * playlist folder and the type.
    */
   private void setAsRingtone(int position, int ringtoneType) {
   	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	     if (playlist != null) {
	     	AudioItem item = null;
	     	if (playlist != null && playlist.isValidIndex(position)) {
	     		item = playlist.getItem(position);
	     	}
	     	if (item != null) {
	     		if (item.getType().isLiveStream()) {
     	      	Toast.makeText(Audio41443.this, getString(R.string.unable_to_set_live_stream, getRingtoneLabel(ringtoneType)), Toast.LENGTH_LONG).show();
	     		} else if (!isPhoneSupported() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
      	      Toast.makeText(Audio41443.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
	     		} else {
	     			Intent setRingtone = new Intent(Audio41443.this, SetRingtoneService.class);
	     			setRingtone.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_ITEM", item);
	     			setRingtone.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
	     			setRingtone.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
	     			startService(setRingtone);
	     		}
	     	} else {
	     		Toast.makeText(Audio41443.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	     	}
	     } else {
	     	Toast.makeText(Audio41443.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	     }
	   } else {
   		Toast.makeText(Audio41443.this, getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(ringtoneType)), Toast.LENGTH_LONG).show();
   	}
   }


   /**
    * Asks the playlist manager to load the saved file if it is no older than maxAgeMillisecs. The
    * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at the playlist manager receiver.
    */
   private void loadPlaylist(long maxAgeMillisecs) {
  		Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41443.PlaylistManager.action.LOAD", null,
  				Audio41443.this, Audio41443_PlaylistManager.class);
  		intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
  		intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
  		startService(intent);
   }


   /**
    * Only SHUFFLE shows the on icon; every other mode shows off. A missing view is skipped.
    */
   void updateShuffleIndicator(PlaylistMode playlistMode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
  }


   /**
    * Applies the mode to this screen's playlist, shuffling it for SHUFFLE, then to the service's
    * playlist. The service's list is shuffled only when there is no playlist here or when
    * hasSameOrder reports a different order. The mode is then shown, stored by name in the named
    * preferences, and announced only when toastMsg is non-empty; menu callers pass null to skip
    * the toast.
    */
   private void setPlaylistMode(PlaylistMode playlistMode, String toastMsg) {
   	if (playlist != null) {
   		playlist.setPlaylistMode(playlistMode);
   		if (playlistMode == PlaylistMode.SHUFFLE) {
   			playlist.shuffle();
   		}
   	}
   	if (audioService != null) {
   		Playlist audioServicePlaylist = audioService.getPlaylist();
   		if (audioServicePlaylist != null) {
   			audioServicePlaylist.setPlaylistMode(playlistMode);
   			if (playlistMode == PlaylistMode.SHUFFLE) {
   				if (playlist == null || !audioServicePlaylist.hasSameOrder(playlist)) {
   					audioServicePlaylist.shuffle();
   				}
   			}
   		}
   	}
  		updateShuffleIndicator(playlistMode);
  		SharedPreferences settings = getSharedPreferences(
  				PREFERENCES_NAME, MODE_PRIVATE);
  		if (settings != null) {
  			SharedPreferences.Editor editor = settings.edit();
  			if (editor != null) {
  				editor.putString(PREF_KEY_PLAYLIST_MODE, playlistMode.name());
  				editor.commit();
  			}
  		}
   	if (toastMsg != null && toastMsg.length() > 0) {
    		showToast(toastMsg);
    	}
  }


   /**
    * Maps OFF, ONE_TRACK and ALL_TRACKS to their icons; any other value shows off.
    */
   void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
  }


   /**
    * Sets the mode on the service itself and on this screen's playlist, updates the icon, stores
    * the name and toasts when a message is given. Unlike setPlaylistMode, it does not touch the
    * service's playlist object.
    */
   private void setRepeatMode(RepeatMode repeatMode, String toastMsg) {
   	if (audioService != null) {
   		audioService.setRepeatMode(repeatMode);
   	}
   	if (playlist != null) {
   		playlist.setRepeatMode(repeatMode);
   	}
  		updateRepeatIndicator(repeatMode);
  		SharedPreferences settings = getSharedPreferences(
  				PREFERENCES_NAME, MODE_PRIVATE);
  		if (settings != null) {
  			SharedPreferences.Editor editor = settings.edit();
  			if (editor != null) {
  				editor.putString(PREF_KEY_REPEAT_MODE, repeatMode.name());
  				editor.commit();
  			}
  		}
   	if (toastMsg != null && toastMsg.length() > 0) {
    		showToast(toastMsg);
    	}
  }


   /**
    * Null or empty text shows nothing.
    */
   private void showToast(String text) {
   	if (text != null && text.length() > 0) {
    		if (toast == null) {
    			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    		}
    		if (toast != null) {
    			toast.setText(text);
    			toast.show();
    		}
    	}
  }


   /**
    * Exactly one of play and pause is visible. Pause shows only when isPlaying is true and this
    * screen's playlist is the service's, so a service busy with another list still shows play
    * here.
    */
   void updatePlayPauseButtons(final boolean isPlaying) {
   	boolean showPause = (isPlaying && isPlayingPlaylist());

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


  /**
   * Moves the playlist to position, hands the playlist to the service and sends the service's play
   * action with that index. Without a connected service, only the playlist's index changes.
   */
  void playTrack(int position) {
  	if (playlist != null) {
  		playlist.setCurrentIndex(position);
  	}
    if (getListAdapter().getItem(position) != null) {
      // Start service and pass the track
      if (audioService != null) {
      	audioService.setPlaylist(playlist);
      	audioService.setPlayerType(0);
      	audioService.setAutoPlay(false);
         Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
         intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX", position);
         startService(intent);
         // Clearing the cached title view makes refreshSeekBar set the title again from the
         // service's now-playing text.
         trackTitleView = null;
	    	// If not bound yet, the same intent is used to bind; otherwise the seek bar is
	    	// refreshed at once.
	    	if (!serviceBound) {
		      bindPending = true;
		      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		    } else {
		    	refreshSeekBar();
		    }
      }
    }
  }


  private void setTotalTime(final String text) {
  	if (timeTotalView == null) {
  		timeTotalView = (TextView) findViewById(R.id.time_total);
  	}
  	if (timeTotalView != null) {
  		timeTotalView.setText(text);
  	}
  }


  /**
   * Only the ringtone, notification and alarm types have labels; any other value throws
   * IllegalArgumentException.
   */
  private String getRingtoneLabel(int ringtoneType) {
  	String output;

  	switch (ringtoneType) {
  	case RingtoneManager.TYPE_RINGTONE:
  		output = getString(R.string.ringtone);
  		break;
  	case RingtoneManager.TYPE_NOTIFICATION:
  		output = getString(R.string.notification_sound);
  		break;
  	case RingtoneManager.TYPE_ALARM:
  		output = getString(R.string.alarm_sound);
  		break;
  	default:
  		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
  	}
  	return output;
  }


  void setCurrentTime(final String text) {
  	if (timeCurrentView == null) {
  		timeCurrentView = (TextView) findViewById(R.id.time_current);
  	}
  	if (timeCurrentView != null) {
  		timeCurrentView.setText(text);
  	}
  }


  /**
   * statusText is updated even when no title view exists, so it is still saved and compared by the
   * receivers.
   */
  final void setTrackTitle(final String text) {
  	statusText = text;
  	if (trackTitleView == null) {
  		trackTitleView = (TextView) findViewById(R.id.track_title);
  	}
  	if (trackTitleView != null) {
  		trackTitleView.setText(text);
  	}
  }


  /**
   * Builds a playlist here with id and modes but no tracks, makes it the manager's current
   * playlist, and asks the manager to fill it from the resource arrays and save it afterwards. The
   * receiver later reads the result through getCurrentPlaylist. The spinner shows until
   * PLAYLIST_EXPANDED or an expanding error arrives. If the builder returns null, a toast is shown
   * and the list keeps the old playlist.
   */
  final void expandPlaylist() {
  	Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41443.PlaylistManager.action.EXPAND", null,
  			getApplicationContext(), Audio41443_PlaylistManager.class);
  	Playlist newPlaylist = new PlaylistBuilder(this)
  		.setId(PLAYLIST_PATH)
  		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
  		.setPlaylistMode(getPlaylistMode())
  		.setRepeatMode(getRepeatMode())
  		.setOwner(getClass().getName())
  		.build();
  	if (newPlaylist != null) {
  		Audio41443_PlaylistManager.setCurrentPlaylist(newPlaylist);
  		intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID",
  				R.array.Audio41443_track_files);
  		intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID",
  				R.array.Audio41443_track_titles);
  		intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
  				R.array.Audio41443_track_descriptions);
  		intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID",
  				R.array.Audio41443_track_types);
  		intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
  		intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
  		startService(intent);
  		showRefreshProgress();
  	} else {
  		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
  		updateListAdapter(getListView());
  	}
  }


  /**
   * Reads the stored name, with OFF as the default when the key is absent. valueOf throws on an
   * unknown stored name. The fallbacks to the playlist, the service and then OFF run only if no
   * preferences object is returned.
   */
  final RepeatMode getRepeatMode() {
  	RepeatMode repeatMode = null;
  	SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
  	if (settings != null) {
  		repeatMode = RepeatMode.valueOf(settings.getString(PREF_KEY_REPEAT_MODE, RepeatMode.OFF.name()));
  	}
  	if (repeatMode == null) {
  		if (playlist != null) {
  			repeatMode = playlist.getRepeatMode();
  		} else if (audioService != null) {
  			repeatMode = audioService.getRepeatMode();
  		} else {
  			repeatMode = RepeatMode.OFF;
  		}
  	}
  	return repeatMode;
  }


  /**
   * Works like getRepeatMode, with SEQUENTIAL as the default.
   */
  final PlaylistMode getPlaylistMode() {
  	PlaylistMode mode = null;
  	SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
  	if (settings != null) {
  		mode = PlaylistMode.valueOf(settings.getString(PREF_KEY_PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
  	}
  	if (mode == null) {
  		if (playlist != null) {
  			mode = playlist.getPlaylistMode();
  		} else if (audioService != null) {
  			mode = audioService.getPlaylistMode();
  		} else {
  			mode = PlaylistMode.SEQUENTIAL;
  		}
  	}
  	return mode;
  }


  /**
   * Stores the first visible row and the pixel top of the first child (0 for an empty list), plus
   * the playlist's playback state name and current index. updateListAdapter reads the row and top
   * back.
   */
  private void savePosition() {
  	int firstVisiblePosition = getListView().getFirstVisiblePosition();
  	View firstChild = getListView().getChildAt(0);
  	int top = firstChild == null ? 0 : firstChild.getTop();
  	SharedPreferences settings = getPreferences(MODE_PRIVATE);
  	if (settings != null) {
  		SharedPreferences.Editor editor = settings.edit();
  		if (editor != null) {
  			editor.putInt(PREF_KEY_LIST_INDEX, firstVisiblePosition);
  			editor.putInt(PREF_KEY_LIST_TOP, top);
  			if (playlist != null) {
  				editor.putString(PREF_KEY_PLAYER_STATE, playlist.getPlaybackState().name());
  				editor.putInt(PREF_KEY_CURRENT_TRACK, playlist.getCurrentIndex());
  			}
  			editor.commit();
  		}
  	}
  }


  /**
   * True when the service exists and isSamePlaylist matches its playlist to this screen's; the
   * match is not by object identity.
   */
  final boolean isPlayingPlaylist() {
  	return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
  }


  /**
   * A missing TelephonyManager counts as supported; only PHONE_TYPE_NONE is rejected.
   */
  private boolean isPhoneSupported() {
  	TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
  	return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }


  /**
   * When the service has a track, the text is its now-playing text wrapped in listening_to, unless
   * that text is empty or the no-track string, followed by the URI of a downloadable item.
   * Otherwise the text comes from the playlist's current item. Empty text falls back to
   * listening_to with the app name.
   */
  private Intent createShareIntent() {
  	String text = "";
  	if (audioService != null && audioService.hasTrack()) {
  		String nowPlaying = audioService.getNowPlayingText();
  		if (nowPlaying != null && nowPlaying.length() > 0
  				&& !nowPlaying.equals(getString(R.string.no_track))) {
  			text = getString(R.string.listening_to, nowPlaying);
  		}
  		AudioItem item = audioService.getCurrentItem();
  		if (item != null && item.isDownloadable()) {
  			if (text.length() > 0) {
  				text += " ";
  			}
  			text += item.getUri();
  		}
  	} else if (playlist != null && playlist.getCurrentIndex() != -1) {
  		text = getNowPlayingText(playlist.getCurrentItem());
  	}
  	String shareText = text.length() == 0
  			? getString(R.string.listening_to, ActionBarHelper.getAppName(this, lastLanguageId)) : text;
  	Intent intent = new Intent(Intent.ACTION_SEND);
  	intent.setType("text/plain");
  	intent.putExtra(Intent.EXTRA_TEXT, shareText);
  	return intent;
  }


  /**
   * With a refresh item the spinner shows at once and no request is left pending. Without one,
   * refreshing records the request for onCreateOptionsMenu.
   */
  private void showRefreshProgress() {
  	if (refreshItem != null) {
  		refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
  		refreshing = false;
  	} else {
  		// Started once the refresh action exists
  		refreshing = true;
  	}
  }


  /**
   * Also cancels a spinner request that is still pending.
   */
  final void hideRefreshProgress() {
  	if (refreshItem != null) {
  		refreshItem.setActionView(null);
  	}
  	refreshing = false;
  }


  /**
   * Looks the seek bar up on every call because onStop clears it. When the service plays this
   * playlist, the bar is enabled and, if there is a track, gets its max, position and elapsed and
   * total times, with -1 shown as 0:00. A playing service also gets the updater posted for 1000 ms
   * later. A new change listener is attached and the buttons are updated. Otherwise the bar is
   * disabled.
   */
  final void refreshSeekBar() {
  	seekBar = (SeekBar) findViewById(R.id.seekbar);
  	if (seekBar != null) {
  		if (audioService != null && isPlayingPlaylist()) {
  			seekBar.setEnabled(true);
  			if (audioService.hasTrack()) {
  				seekBar.setMax(audioService.getDuration());
  				// playTrack and onStop leave the title view null, and here that means the title is
  				// taken from the service.
  				if (trackTitleView == null) {
  					setTrackTitle(audioService.getNowPlayingText());
  				}
  				int position = audioService.getPosition();
  				if (position != -1) {
  					seekBar.setProgress(position);
  					setCurrentTime(TimeFormatter.format(position));
  				} else {
  					seekBar.setProgress(0);
  					setCurrentTime("0:00");
  				}
  				int duration = audioService.getDuration();
  				if (duration != -1) {
  					setTotalTime(TimeFormatter.format(duration));
  				} else {
  					setTotalTime("0:00");
  				}
  				if (audioService.isPlaying()) {
  					seekBar.postDelayed(seekBarUpdater, 1000L);
  				}
  			} else {
  				seekBar.setProgress(0);
  			}
  			seekBar.setOnSeekBarChangeListener(new ProgressSeekListener3(this));
  			updatePlayPauseButtons(audioService.isPlaying());
  		} else {
  			seekBar.setEnabled(false);
  		}
  	}
  }


  /**
   * Makes this.playlist the manager's current playlist before sending the save request for
   * PLAYLIST_FILENAME.
   */
  final void savePlaylist() {
  	Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41443.PlaylistManager.action.SAVE", null,
  			this, Audio41443_PlaylistManager.class);
  	intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
  	Audio41443_PlaylistManager.setCurrentPlaylist(playlist);
  	startService(intent);
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  	super.onActivityResult(requestCode, resultCode, data);
  }


  @Override
  public void onBackPressed() {
   	ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}


  @Override
  public void onClick(View view) {
    if (view != null) {
      int id = view.getId();
      if (id == R.id.play) {
        // Hands the service this playlist and sends a play action for its current index, or index
        // 0 when there is no playlist.
        if (audioService != null) {
        	audioService.setPlaylist(playlist);
      		audioService.setPlayerType(0);
         	Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
         	intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX",
        			playlist != null? playlist.getCurrentIndex() : 0);
         	intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
         	startService(intent);
            Analytics.trackEvent("Audio", "Play", "Audio41443");
				}
      } else if (id == R.id.pause) {
        if (audioService != null) {
         	Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
          startService(intent);
        }
      } else if (id == R.id.stop) {
        if (audioService != null) {
         	Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
      } else if (id == R.id.prev) {
        // With the service on this playlist, the service moves to the other track; otherwise only
        // the playlist's current index changes and the rows are redrawn.
        if (isPlayingPlaylist()) {
         	Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
          startService(intent);
        } else {
        	if (playlist != null) {
        		playlist.previous();
				BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
        	} else {
        		Toast.makeText(Audio41443.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        	}
        }
      } else if (id == R.id.next) {
        if (isPlayingPlaylist()) {
         	Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
          startService(intent);
        } else {
       		if (playlist != null) {
       			playlist.moveToNext(AdvanceReason.MANUAL);
   				BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
   				if (listAdapter != null) {
   					listAdapter.notifyDataSetChanged();
   				}
       		} else {
       			Toast.makeText(Audio41443.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
       		}
        }
      } else if (id == R.id.indicator_shuffle_box) {
			// Toggle shuffle mode
			PlaylistMode playlistMode = getPlaylistMode();

			// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
			if (playlistMode == PlaylistMode.SEQUENTIAL) {
   			setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
   			setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}

      } else if (id == R.id.indicator_repeat_box) {
	  		// Toggle repeat mode
	  		RepeatMode repeatMode = getRepeatMode();
	  		// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	  		switch (repeatMode) {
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
    * Item ids are adapter positions, which listOffset turns into playlist indices, and the group
    * id chooses the action. An item id of -1 or an unknown group goes to super; every handled
    * group returns true.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      boolean callSuper = false;
      int index = item.getItemId();
      if (index != -1) {
      	index += listOffset;
	      switch (item.getGroupId()) {
	      case CONTEXT_MENU_TRACK_INFO:
	      	if (playlist != null) {
		      	AudioItem audioItem = playlist.getItem(index);
		      	if (audioItem != null) {
		      		audioItem.getType().isLiveStream();
		      		// The lookup itself starts in onPrepareDialog for the loading dialog, which
		      		// reads pendingItem.
		      		pendingItem = audioItem;
		      		showDialog(DIALOG_GETTING_TRACK_INFO);
		      	}
	      	}
	      	break;

	      case RingtoneManager.TYPE_RINGTONE:
	      	if (ringtoneEnabled) {
	      		setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
	      	}
	      	break;

	      case RingtoneManager.TYPE_NOTIFICATION:
	      	if (notificationEnabled) {
	      		setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
	      	}
	      	break;

	      case 3:
	      	if (alarmEnabled) {
	      		setAsRingtone(index, RingtoneManager.TYPE_ALARM);
	      	}
	      	break;

	      case 4:
	      	if (shareEnabled) {
	      		Intent shareIntent;
	      		if (playlist != null) {
	      			AudioItem audioItem = playlist.getItem(index);
	      			if (audioItem != null) {
	      				String text = getNowPlayingText(audioItem);
	      				String shareText = text.length() == 0
	      						? getString(R.string.listening_to, ActionBarHelper.getAppName(this, lastLanguageId)) : text;
	      				shareIntent = new Intent(Intent.ACTION_SEND);
	      				shareIntent.setType("text/plain");
	      				shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
	      			} else {
	      				Toast.makeText(Audio41443.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	      				shareIntent = null;
	      			}
	      		} else {
	      			Toast.makeText(Audio41443.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	      			shareIntent = null;
	      		}
	      		if (shareIntent != null) {
	      			startActivity(shareIntent);
	      		}
	      	}
	      	break;

		      case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
		      	if (playlist != null) {
			      	AudioItem audioItem = playlist.getItem(index);
			      	if (audioItem != null) {
			      		// Live streams and non-downloadable items are skipped. A connected cache
			      		// service downloads directly; otherwise a DOWNLOAD intent carries the URI
			      		// and an autoplay flag of true.
			      		if (audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
			      			if (audioCacheService != null) {
			      				audioCacheService.download(audioItem.getUri(), false, true);
			      			} else {
				         		Intent downloadIntent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD",
				         				null, Audio41443.this.getApplicationContext(), AudioCacheService.class);
				         		downloadIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", audioItem.getUri());
				         		downloadIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", true);
				         		startService(downloadIntent);
			      			}
	      		         Analytics.trackEvent("Audio", "Play", "Audio41443");
			      		}
			      	}
		      	}
		      	break;

		      case CONTEXT_MENU_DOWNLOAD_ONLY:
		      	if (playlist != null) {
			      	AudioItem audioItem = playlist.getItem(index);
			      	if (audioItem != null) {
			      		// Same as download-and-play, but with autoplay false.
			      		if (audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
			      			if (audioCacheService != null) {
			      				audioCacheService.download(audioItem.getUri(), false, false);
			      			} else {
				         		Intent downloadIntent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD",
				         				null, Audio41443.this.getApplicationContext(), AudioCacheService.class);
				         		downloadIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", audioItem.getUri());
				         		downloadIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", false);
				         		startService(downloadIntent);
			      			}
			      		}
			      	}
		      	}
		      	break;

		      case CONTEXT_MENU_CANCEL_DOWNLOAD:
		      	if (playlist != null && audioCacheService != null) {
			      	AudioItem audioItem = playlist.getItem(index);
			      	if (audioItem != null) {
			      		audioCacheService.cancelDownload(audioItem.getUri());
		      		}
		      	}
		      	break;

		      case CONTEXT_MENU_PLAY:
		      	playTrack(index);
         		Analytics.trackEvent("Audio", "Play", "Audio41443");
         		break;

		      case CONTEXT_MENU_PLAY_FROM_BEGINNING:
		      	playTrack(index);
         		Analytics.trackEvent("Audio", "Play", "Audio41443");

		      	break;

		      // Pause and stop act only when the selected row is the current track of the playlist
		      // the service is playing.
		      case CONTEXT_MENU_PAUSE:
		      	if (audioService != null && playlist != null) {
		      		if (playlist.isSamePlaylist(audioService.getPlaylist())) {
		      			if (playlist.isCurrentIndex(index)) {
			  		      audioService.setPlayerType(0);
			      			audioService.setAutoPlay(false);
		     	         Intent intent = new Intent(audioService.getPauseAction(), null, Audio41443.this, audioService.getClass());
			     	       startService(intent);
		      			}
		      		}
		      	}
		      	break;

		      case CONTEXT_MENU_STOP:
		      	if (audioService != null && playlist != null) {
		      		if (playlist.isSamePlaylist(audioService.getPlaylist())) {
		      			if (playlist.isCurrentIndex(index)) {
			  		      audioService.setPlayerType(0);
			      			audioService.setAutoPlay(false);
		     	         Intent intent = new Intent(audioService.getStopAction(), null, Audio41443.this, audioService.getClass());
			     	       startService(intent);
		      			}
		      		}
		      	}
		      	break;

		      // The current track is also sought to 0. With a connected cache service, the track's
		      // stored progress is set to 0. Rows are redrawn only when one of these happened.
		      case CONTEXT_MENU_RESET_POSITION:
		      	if (audioService != null && playlist != null) {
		      		boolean adapterNeedsRefresh = false;
		      		// If it's the current track
		      		if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
			  		      audioService.setPlayerType(0);
			      			audioService.setAutoPlay(false);
			      			audioService.seekTo(0);
			      			if (audioCacheService != null) {
			      				audioCacheService.setProgress(playlist.getUri(index), 0);
			      			}
				      		adapterNeedsRefresh = true;
		      		} else if (audioCacheService != null) {
	      				audioCacheService.setProgress(playlist.getUri(index), 0);
	      				adapterNeedsRefresh = true;
		      		}
		      		if (adapterNeedsRefresh) {
		      			BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
		      			if (listAdapter != null) {
		      				listAdapter.notifyDataSetChanged();
		      			}
		      		}
		      	}
		      	break;

		      // The file is deleted through the bound cache service or, without it, through a
		      // DELETE intent.
		      case CONTEXT_MENU_DELETE_FILE:
		      	if (playlist != null) {
		      		AudioItem audioItem = playlist.getItem(index);
		      		if (audioItem != null) {
		      			if (audioCacheService != null) {
		      				audioCacheService.deleteFile(audioItem.getUri());
		      			} else {
				      		Intent deleteIntent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DELETE", null,
				      				Audio41443.this.getApplicationContext(), AudioCacheService.class);
				      		deleteIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", audioItem.getUri());
	         			startService(deleteIntent);
		      			}
	      			}

		      	}
		      	break;

	     	default:
	      	callSuper = true;
	      	break;
				}
      } else {
      	callSuper = true;
      }
      return callSuper? super.onContextItemSelected(item) : true;
   }


   /**
    * Entries use the adapter position as item id, so onContextItemSelected adds listOffset in the
    * same way. An invalid index adds nothing beyond what super added. The ringtone, notification,
    * alarm and share entries appear only when their flags are set, and the ringtone entry also
    * needs telephony.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
  		if (playlist != null && playlist.isValidIndex(position)) {
  			AudioItem item = playlist.getItem(position);
  			if (item != null) {
  				menu.setHeaderTitle(item.getTitle());
  			} else {
  				menu.setHeaderTitle(R.string.audio_context_menu_title);
  			}

  			if (item != null) {
      		menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
  			}

      	if (ringtoneEnabled && isPhoneSupported()) {
      		menu.add(RingtoneManager.TYPE_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
      	}
	      if (notificationEnabled) {
	      	menu.add(RingtoneManager.TYPE_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
	      }
	      if (alarmEnabled) {
	      	menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
	      }
	      if (shareEnabled) {
	      	menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	      }
  		}
	}


   /**
    * The track info view is kept in trackInfoView so that onPrepareDialog can fill it each time
    * the dialog is shown.
    */
   @Override
	protected Dialog onCreateDialog(int id) {
       final Dialog dialog;
       AlertDialog.Builder builder;

       switch (id) {
       case DIALOG_ABOUT:
				dialog = AboutDialogs.createAboutDialog(this);
       	break;

       case DIALOG_TRACK_INFO:
       	{
					LayoutInflater inflater = LayoutInflater.from(this);
					trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
					builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new ClickResetListener(this))
						.setOnCancelListener(new CancelResetListener(this));
					dialog = builder.create();
       	}
       	break;

       case DIALOG_GETTING_TRACK_INFO:
       	{
   				ProgressDialog loadingDialog = new ProgressDialog(this);
   		  	loadingDialog.setMessage(getString(R.string.getting_track_info));
   		  	loadingDialog.setIndeterminate(true);
   		  	loadingDialog.setOnCancelListener(new CancelLoadListener(this));
   		  	dialog = loadingDialog;
       	}
       	break;

       default:
       	dialog = super.onCreateDialog(id);
          break;
       }

       return dialog;
   }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = true;
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareActionEnabled) {
	        MenuItem shareItem = menu.findItem(R.id.share);
	        if (shareItem != null) {
	            // The share intent is built now, so it reflects the track playing when the menu is
	            // created.
	            ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
	            actionProvider.setShareHistoryFileName("share_history.xml");
	            // Set default share intent
	            actionProvider.setShareIntent(createShareIntent());
	        }
		} else {
			menu.removeItem(R.id.share);
		}
	  	ActionBarHelper.addMenuItems(inflater, menu);
	  	// The refresh item is kept only when needRefreshAction is set, and a spinner requested
	  	// before the menu existed is shown now.
	  	if (needRefreshAction) {
	  		refreshItem = menu.findItem(R.id.refresh);
		  	if (refreshing) {
		  		showRefreshProgress();
		  	}
	  	} else {
	  		refreshItem = null;
	  		menu.removeItem(R.id.refresh);
	  	}

		result = super.onCreateOptionsMenu(menu);

		return result;
	}


	/**
	 * Stops the blink timer, cancels a running track info task, and drops the service reference
	 * and the background image's drawables.
	 */
	@Override
	protected void onDestroy() {
		progressHelper.stop();
		ActivityTracker.onDestroy(this);

		super.onDestroy();

		AudioService audioService = this.audioService;
		if (infoTask != null) {
  		infoTask.cancel(true);
  		infoTask = null;
		}
  	pendingItem = null;

  	this.audioService = null;

  	if (backgroundImage != null) {
	  	backgroundImage.setImageDrawable(null);
	  	backgroundImage.setBackgroundDrawable(null);
	  	backgroundImage = null;
  	}
	}


	@Override
	protected void onListItemClick(ListView listView, View view,
			int positionInWindow, long id) {
		// Adds listOffset; a negative result is ignored, but super still receives the click.
		int position = positionInWindow + listOffset;
    if (position >= 0) {
    	playTrack(position);
      Analytics.trackEvent("Audio", "Play", "Audio41443");
    }
		super.onListItemClick(listView, view, positionInWindow, id);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch(item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, Audio41443.this, audioService.getClass());
		    startService(intent);
			}
		    result = true;
			break;

		case R.id.refresh:
			// The scroll position is saved first so that updateListAdapter restores it after the
			// expansion.
			savePosition();
			expandPlaylist();
		  Analytics.trackEvent("Audio", "Refresh", "Audio41443");
		  Analytics.logEvent("Audio", "Refresh", null);
			result = true;
			break;

		case R.id.share:
      Intent intent = createShareIntent();
			startActivity(intent);
			result = true;
			break;

	 	// The shuffle items leave result false, so ActionBarHelper and super still see them.
	 	case R.id.shuffle_mode_on:
  		setPlaylistMode(PlaylistMode.SHUFFLE, null);
	  	break;

	 	case R.id.shuffle_mode_off:
  		setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
	  	break;

	 	// Repeat items count as handled only when a playlist exists; otherwise they fall through
	 	// like unknown items.
	 	case R.id.repeat_mode_off:
			if (playlist != null) {
		  		setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
	  	break;

	 	case R.id.repeat_mode_single:
			if (playlist != null) {
		  		setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
	  	break;

	 	case R.id.repeat_mode_all:
			if (playlist != null) {
		  		setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
	  	break;

	 	case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audioService = this.audioService;
			}
			Toast.makeText(Audio41443.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
	  	break;

		default:
			break;
		}
		// ActionBarHelper and super are consulted only when no case here set result.
		return result || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}


	/**
	 * Saves the list position and clears retainingConfig, which onRetainNonConfigurationInstance
	 * sets.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);

		super.onPause();
		savePosition();
		retainingConfig = false;
	}


	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// For track info, each optional field shows its heading, line and text only when its value
		// is non-empty, and a missing title shows the no-title string.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}

					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}

					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}

					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}

					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}

					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new ScrollToEndRunnable(this, scrollView));
							}
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// While loading, a live stream uses UrlInfoTask on its URI, an asset uses
			// AssetInfoTask on a descriptor opened from the assets, and any other item uses
			// FileInfoTask on its URI. The task is stored in infoTask so that onDestroy can cancel
			// it.
			if (pendingItem != null) {
				final AudioItem item = pendingItem;

				if (item.getType().isLiveStream()) {
					pendingItem = item;
					StreamInfoCallback41443 streamInfoCallback = new StreamInfoCallback41443(this, item);
					UrlInfoTask urlTask = new UrlInfoTask(streamInfoCallback);
					infoTask = urlTask;
					urlTask.execute(item.getUri());
				} else {
					pendingItem = item;
					TrackInfoCallback41443 trackInfoCallback = new TrackInfoCallback41443(this, item);
					if (item.isAsset()) {
						final AssetInfoTask assetTask = new AssetInfoTask(trackInfoCallback);
						infoTask = assetTask;
						try {
							String folder = item.getUri();
  						String playlistFolder = playlist != null ? playlist.getFolder() : null;
  						// A non-empty playlist folder prefixes the asset path; for example, folder
  						// f and URI a.mp3 open f/a.mp3.
  						if (playlistFolder != null && !"".equals(playlistFolder)) {
  							folder = playlistFolder + "/" + folder;
  						}
  	 					assetTask.execute(getAssets().openFd(folder));
						} catch (IOException e) {
							e.printStackTrace();
   						infoTask = null;
   						pendingItem = null;
   			        if (mainHandler != null) {
   			        	mainHandler.post(new TrackInfoErrorRunnable41443(this, item));
   			        }
						}
					} else {
						FileInfoTask fileTask = new FileInfoTask(trackInfoCallback);
						infoTask = fileTask;
  						fileTask.execute(item.getUri());
					}
				}
			} else {
		      // With no pending item, a toast is posted and the error is logged.
		      if (mainHandler != null) {
		      	mainHandler.post(new ToastUnableTrackInfoRunnable41443(this));
		      }
	        Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_ABOUT) {
			AboutDialogs.updateAnalyticsNotice(dialog);
		}
	}


	/**
	 * Checks the submenu items that match the stored shuffle and repeat modes; any other repeat
	 * value checks OFF.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result;
		MenuItem item;

		item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				MenuItem subitem = submenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (subitem != null) {
					subitem.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int id;
				switch (repeatMode) {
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
				MenuItem subitem = submenu.findItem(id);
				if (subitem != null) {
					subitem.setChecked(true);
				}
			}
		}

		result = super.onPrepareOptionsMenu(menu);
		return result;
	}


	/**
	 * For expandable playlists, the manager's stored status decides what happens. EXPANDED expands
	 * again, SAVED reloads with a 24 h limit of 86400000 ms, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
   		ActivityTracker.onRestart();

   		PlaylistStatus playlistStatus = Audio41443_PlaylistManager.readStatus(this);
   		if (playlistStatus == PlaylistStatus.EXPANDED) {
  			expandPlaylist();
  		} else if (playlistStatus == PlaylistStatus.SAVED) {
  			loadPlaylist(86400000L);
  		}
		}
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Kept until onResume applies it to the list and clears it, so it is applied only once.
		listState = savedInstanceState.getParcelable(BUNDLE_KEY_LIST_STATE);
	}


	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
  		ActivityTracker.onResume(this);
	}


	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}


	/**
	 * Saves what onCreate and onRestoreInstanceState read back: the list state, the pending track
	 * info item, the dialog fields, the flags and the status text.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable(BUNDLE_KEY_LIST_STATE, listState);
		if (pendingItem != null) {
			outState.putParcelable(BUNDLE_KEY_GETTING_TRACK_INFO, pendingItem);
		}
		outState.putBoolean(BUNDLE_KEY_SHOWING_TRACK_INFO, showingTrackInfo);
		// The dialog's scroll offset is saved only while the dialog is showing.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt(BUNDLE_KEY_TRACK_INFO_SCROLLY, trackInfoScrollY);
				}
			}
		}
		outState.putString(BUNDLE_KEY_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(BUNDLE_KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(BUNDLE_KEY_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(BUNDLE_KEY_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(BUNDLE_KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(BUNDLE_KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(BUNDLE_KEY_START_PROGRESS_WHEN_ACTION_READY, refreshing);
		outState.putBoolean(BUNDLE_KEY_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(BUNDLE_KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(BUNDLE_KEY_STATUS_TEXT, statusText);
	}


	@Override
   protected void onStart() {
      super.onStart();

   	ActivityTracker.onStart(this);
   	ActionBarHelper.updateActionBar(getSupportActionBar(), lastLanguageId);
  		// The player type is read again from PodcastPreferences on each start.
  		playlistMode = PodcastPreferences.getPlayerType(this);

        // bindPending is set before binding, so a second start before the connection arrives does
        // not bind again.
        if (!serviceBound && !bindPending) {
          // Bind to the playback service
          bindPending = true;
          Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.audio.action.START", null, this, AudioService.class);
          intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
          bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Set up receivers
        // First audio service
        if (audioServiceReceiver == null) {
         // Each receiver is created and registered once per start and dropped in onStop; the null
         // checks keep it from being registered twice.
         IntentFilter filter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED");
         filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED");
         filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED");
          filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR");
          filter.addCategory(Intent.CATEGORY_DEFAULT);
          audioServiceReceiver = new Audio41443$AudioServiceReceiver(this);
          if (audioServiceReceiver != null) {
              registerReceiver(audioServiceReceiver, filter);
          }
        }

  		if (ringtoneReceiver == null) {
   			IntentFilter filter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET");
    		filter.addAction("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);

    		ringtoneReceiver = new Audio41443$SetRingtoneReceiver(this);
    		if (ringtoneReceiver != null) {
        		registerReceiver(ringtoneReceiver, filter);
    		}
    	}

  		if (playlistManagerReceiver == null) {
  			IntentFilter filter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.Audio41443.PlaylistManager.broadcast.PLAYLIST_LOADED");
  			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41443.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
  			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41443.PlaylistManager.broadcast.PLAYLIST_SAVED");
  			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41443.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
  			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41443.PlaylistManager.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);

    		playlistManagerReceiver = new Audio41443$PlaylistManagerReceiver(this);
    		if (playlistManagerReceiver != null) {
        		registerReceiver(playlistManagerReceiver, filter);
    		}
  		}

        // Set appropriate play/pause button states
        refreshSeekBar();

		  Analytics.activityStart(this, "Audio");
     }


   @Override
    protected void onStop() {
   		super.onStop();

      // An expandable playlist is saved unless the manager is already saving or expanding.
      if (playlistExpandable && !Audio41443_PlaylistManager.isSavingOrExpanding(this)) {
      	savePlaylist();
   		}

	  	if (loadTask != null) {
				loadTask.cancel(true);
				loadTask = null;
			}

      // Unbinds both when bound and when a bind was only requested.
      if (serviceBound || bindPending) {
         unbindService(audioConnection);
         serviceBound = false;
         bindPending = false;
      }
      if (audioServiceReceiver != null) {
         unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }
      if (ringtoneReceiver != null) {
         unregisterReceiver(ringtoneReceiver);
         ringtoneReceiver = null;
  		}
      if (playlistManagerReceiver != null) {
         unregisterReceiver(playlistManagerReceiver);
         playlistManagerReceiver = null;
  		}
      // Cached views are dropped so that the next start looks them up again.
      trackTitleView = null;
      seekBar = null;
	  // Also clears a spinner request that is still pending.
	  hideRefreshProgress();

	  	ActivityTracker.onStop(this);
        Analytics.activityStop(this);
	}


	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}


	/**
	 * The position (ms) where the service starts the track it is handed on connecting. No position
	 * is kept for this screen, so tracks start at the beginning.
	 */
	static int getSavedPosition() {
		return 0;
	}


	/**
	 * Called with no activity at hand, so there is no state to update here.
	 */
	static void refreshPlaybackState() {
	}


	/**
	 * The service was found paused when it connected: blink the current time, as the Paused
	 * broadcast does.
	 */
	static void showPausedState(Audio41443 audio) {
		if (audio.progressHelper != null) {
			audio.progressHelper.start();
		}
	}


	/**
	 * Refresh the list now that the service is connected; this plays the first track when
	 * needsListRefresh is set.
	 */
	static void scrollToNowPlaying(Audio41443 audio) {
		audio.updateListAdapter(audio.getListView());
	}


	/**
	 * Clears the play-first-track request, so the next updateListAdapter call does not start
	 * playback.
	 */
	static void restoreListState(Audio41443 audio) {
		audio.needsListRefresh = false;
	}


	/**
	 * Last step of connecting to the service: show the stored shuffle and repeat modes.
	 */
	static void onServiceBound(Audio41443 audio) {
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}


	/**
	 * The cache service went away: forget it.
	 */
	static void unbindCacheService(Audio41443 audio) {
		audio.audioCacheService = null;
	}


	/**
	 * Forget the task that gets the track info (first step of every track info result).
	 */
	static void clearTrackInfo(Audio41443 audio) {
		audio.infoTask = null;
	}


	/**
	 * A new track info dialog opens scrolled to the top.
	 */
	static void refreshTrackInfoText(Audio41443 audio) {
		audio.trackInfoScrollY = 0;
	}


	/**
	 * Forget the item whose track info was requested, so a restore does not fetch it again.
	 */
	static void prepareTrackInfoDialog(Audio41443 audio) {
		audio.pendingItem = null;
	}
}
