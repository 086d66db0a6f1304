/*
 * Runs the audio playlist screen. It lists one playlist's tracks and drives the bound AudioService
 * with start intents for play, pause, stop, next and previous. It shows the service's state in the
 * seek bar, the time labels, the title line and the play/pause buttons. The playlist is either
 * built straight from resource arrays or, when the resources call for expansion, comes from
 * Audio41425_PlaylistManager, which loads, expands and saves it as a JSON file and answers by
 * broadcast. onStart binds the service and registers the three receivers, and onStop undoes both.
 * The receivers call back into the package-visible fields and methods here. Shuffle and repeat
 * modes live in shared preferences and are copied to both the screen's playlist and the service's.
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

/**
 * Handles the transport, shuffle and repeat buttons itself; onCreate sets this activity as their
 * click listener.
 */
public class Audio41425 extends SherlockListActivity implements View.OnClickListener {

	//
	// Declare class variables
	//
	private boolean									showRefreshAction;
	/**
	 * True when the track resources call for a playlist that Audio41425_PlaylistManager expands
	 * and saves as a JSON file. False when the playlist is built directly from the resource arrays
	 * in onCreate.
	 */
	private boolean									playlistExpandable;
	/**
	 * Set when the spinner was asked for before the refresh menu item existed; onCreateOptionsMenu
	 * shows it once the item is found. It is saved across rotation.
	 */
	private boolean									refreshSpinnerPending;
	/**
	 * Only touched in onStop, which cancels it with interruption and clears it.
	 */
	private CacheRefreshTaskAlt						playlistLoadTask;
	/**
	 * The screen's playlist. The playlist manager receiver replaces it, and isPlayingPlaylist
	 * compares it with the service's playlist.
	 */
	Playlist										playlist;
	/**
	 * updateSeekBar looks this up again on every call, and onStop sets it to null.
	 */
	SeekBar											seekBar;
	private TextView								trackTitleView;
	/**
	 * The current-time label. showTime looks it up lazily, and stopPositionTimer does nothing
	 * until it is set.
	 */
	TextView										blinkView;
	private TextView								timeTotalView;
	private ImageButton								playButton;
	private ImageButton								pauseButton;
	private ImageView								backgroundImageView;
	/**
	 * The list's scroll state from the saved Bundle; onResume applies it once and then clears it.
	 */
	private Parcelable								listState;
	/**
	 * -1 means not resolved yet. onCreate fills it from ActionBarHelper.getThemeId, and it is only
	 * passed back to ActionBarHelper.
	 */
	int												languageId	= -1;

	// Player service fields
	AudioService									audioService;
	/**
	 * The same connection serves both the bind in onStart and the one in playTrackAt, and onStop
	 * unbinds it.
	 */
	private ServiceConnection						audioConnection		= new PlaybackServiceConnection2( this );
	/**
	 * Re-read from PodcastPreferences on every onStart.
	 */
	private PlayerType								playbackMode		= PlayerType.STREAM;
	/**
	 * Created on first use by showToast and then reused, with each message set on the same toast.
	 */
	private Toast									toast				= null;
	/**
	 * onStart binds only when both serviceConnected and serviceConnecting are false. onStop clears
	 * both after unbinding.
	 */
	boolean											serviceConnected		= false;
	/**
	 * Set before each bindService call. It keeps onStart from binding again while a bind is under
	 * way, and it makes onStop unbind even when no connection has been reported yet.
	 */
	private boolean									serviceConnecting	= false;
	/**
	 * When true, the next refreshListAdapter may start track 0. onCreate sets it false, and
	 * refreshListAdapter clears it after checking it.
	 */
	boolean											listNeedsRefresh;
	/**
	 * Private and never assigned, so it keeps its default 0, and a row position equals its
	 * playlist index.
	 */
	private int										playlistOffset;

	// Cache service fields
	AudioCacheService								cacheService;
	private ServiceConnection						cacheConnection		= new CacheServiceConnection2( this );

	// Track info dialog fields
	private View									trackInfoView;
	/**
	 * True while the track info dialog is up. It is saved across rotation, and onPrepareDialog
	 * fills the dialog only while it is set.
	 */
	boolean											showingTrackInfo;
	String											trackInfoTitle;
	String											trackInfoAlbum;
	String											trackInfoArtist;
	String											trackInfoYear;
	String											trackInfoShoutcast;
	String											trackInfoDescription;
	/**
	 * The item whose info is being read. It is set before showDialog(3) and saved across rotation
	 * under GettingTrackInfo.
	 */
	AudioItem										trackInfoItem;
	/**
	 * Scroll offset of the info dialog, saved on rotation; the error runnable resets it to 0 for a
	 * new dialog.
	 */
	int												trackInfoScrollY;
	AsyncLoadTask									pendingTrackInfoLoader;
	/**
	 * The running tag reader; onDestroy cancels it with interruption.
	 */
	TrackInfoTask2									trackInfoTask;

	// UI handler stuff
	private final Handler							handler				= new Handler();
	/**
	 * Timer that runs a BlinkRunnable. A pause starts it; preparing, playing, stopping and
	 * onDestroy stop it.
	 */
	ProgressTimer									positionUpdater		= new ProgressTimer( new BlinkRunnable( this ) );
	/**
	 * Posted one second after updateSeekBar runs while the service is playing.
	 */
	Runnable										seekUpdater		= new ProgressUpdater2( this );

	// Options menu, ActionBar, and overflow button fields
	private MenuItem								refreshMenuItem;
	/**
	 * Set true in onRetainNonConfigurationInstance and back to false in onPause.
	 */
	private boolean									retainingConfig;
	private boolean									shareActionEnabled	= true;
	/**
	 * Static, so every instance shares it; it decides whether the home icon acts as Up on the list
	 * screen.
	 */
	private static HomeAsUpChecker					iconProvider		= new HomeAsUpChecker();
	private static boolean							firstLaunch			= true;

	// Orientation change detection fields
	private int										rotation			= -1;

	// Context menu fields
	private boolean									ringtoneEnabled		= false;
	/**
	 * The ringtone, notification and alarm context items, and their branches in
	 * onContextItemSelected, appear only while their flag is true.
	 */
	private boolean									notificationEnabled	= false;
	private boolean									alarmEnabled		= false;
	private boolean									shareEnabled		= true;

	// Playback notification fields
	String											statusText;

	// Set ringtone fields
	private Audio41425$SetRingtoneReceiver			ringtoneReceiver;

	// Playlist manager fields
	private Audio41425$PlaylistManagerReceiver		audioReceiver;

	// Audio service fields
	private Audio41425$AudioServiceReceiver			audioServiceReceiver;
	boolean											cacheServiceBound;
	boolean											blinkVisible		= false;

	/**
	 * A missing TelephonyManager counts as phone-capable. Only a device that reports
	 * PHONE_TYPE_NONE is refused a ringtone.
	 */
	private boolean isPhoneCapable() {
		TelephonyManager manager = (TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE );
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds the views, then gets a playlist in one of three ways. If the manager is busy, the
	 * screen waits for its broadcast. If the resources are expandable, it asks the manager to load
	 * the JSON file. Otherwise it builds the playlist from the resource arrays and fills the list
	 * at once.
	 */
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// Set up the layout
		setContentView( R.layout.audio_list );

		ViewStub stub = (ViewStub) findViewById( R.id.music_controls );
		if ( stub != null ) {
			// Inflate it the first time
			stub.setLayoutResource( R.layout.music_controls );
			// -1 is View.NO_ID, so the inflated controls keep the root id given in their own
			// layout.
			stub.setInflatedId( -1 );
			View inflated = stub.inflate();
			if ( inflated == null ) {
				stub.setVisibility( View.GONE );
			} else {
				TextView titleView = (TextView) inflated.findViewById( R.id.track_title );
				if ( titleView != null ) {
					try {
						// A bad color string throws IllegalArgumentException, and the title keeps
						// the layout's color.
						titleView.setTextColor( ColorParser.parse( "#bebebe" ) );
					} catch ( IllegalArgumentException e ) {
						// On error, keep the current value
					}
				}
			}
		}

		// Set up the play button
		if ( playButton == null ) {
			playButton = (ImageButton) findViewById( R.id.play );
		}
		if ( playButton != null ) {
			playButton.setOnClickListener( this );
		}

		// Set up the pause button
		if ( pauseButton == null ) {
			pauseButton = (ImageButton) findViewById( R.id.pause );
		}
		if ( pauseButton != null ) {
			pauseButton.setOnClickListener( this );
		}

		// Set up the previous track button
		ImageButton prevButton = (ImageButton) findViewById( R.id.prev );
		if ( prevButton != null ) {
			prevButton.setOnClickListener( this );
		}

		// Set up the next track button
		ImageButton nextButton = (ImageButton) findViewById( R.id.next );
		if ( nextButton != null ) {
			nextButton.setOnClickListener( this );
		}

		View shuffleButton = findViewById( R.id.indicator_shuffle_box );
		if ( shuffleButton != null ) {
			shuffleButton.setOnClickListener( this );
		}
		View repeatButton = findViewById( R.id.indicator_repeat_box );
		if ( repeatButton != null ) {
			repeatButton.setOnClickListener( this );
		}

		// Analytics is set up before the theme lookup and before any event below is tracked.
		Analytics.init( this );
		if ( languageId == -1 ) {
			languageId = ActionBarHelper.getThemeId( this );
		}

		ActionBar actionBar = getSupportActionBar();
		if ( actionBar != null ) {
			// Whether home shows as Up depends only on iconProvider's answer for the list screen.
			ActionBarHelper.setupActionBar( actionBar, false, iconProvider.shouldUseHomeAsUp( this, "list" ) );
			ActionBarHelper.applyTheme( this, actionBar, languageId );
		}

		ListView listView = getListView();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu( listView );
		backgroundImageView = (ImageView) findViewById( R.id.background_image );
		if ( backgroundImageView != null ) {
			ImageLoader.loadImage( backgroundImageView, getResources(), R.drawable.audio41425_background_image );
		}

		// Recover from screen orientation change
		boolean gettingTrackInfo;
		// After rotation, restores the track info fields, status text and refresh flags that
		// onSaveInstanceState wrote.
		if ( savedInstanceState != null ) {
			showingTrackInfo = savedInstanceState.getBoolean( "ShowingTrackInfo" );
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable( "GettingTrackInfo" );
			// Info counts as in progress when an item was saved mid-read or the dialog was up.
			gettingTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString( "TrackInfoTitle" );
			trackInfoAlbum = savedInstanceState.getString( "TrackInfoAlbum" );
			trackInfoArtist = savedInstanceState.getString( "TrackInfoArtist" );
			trackInfoYear = savedInstanceState.getString( "TrackInfoYear" );
			trackInfoShoutcast = savedInstanceState.getString( "TrackInfoShoutcast" );
			trackInfoDescription = savedInstanceState.getString( "TrackInfoDescription" );
			trackInfoScrollY = savedInstanceState.getInt( "TrackInfoScrollY", 0 );
			statusText = savedInstanceState.getString( "StatusText" );
			if ( statusText != null ) {
				// setTrackTitle stores the text back in statusText and puts it on the title view.
				setTrackTitle( statusText );
			}
			refreshSpinnerPending = savedInstanceState.getBoolean( "StartProgressWhenActionReady" );
			showRefreshAction = savedInstanceState.getBoolean( "NeedRefreshAction" );
			playlistExpandable = savedInstanceState.getBoolean( "PlaylistIsExpandable" );
		} else {
			gettingTrackInfo = false;
		}
		listNeedsRefresh = false;
		// If the manager is already loading or expanding, its broadcast will bring the playlist,
		// so no new request is sent.
		if ( !Audio41425_PlaylistManager.isLoadingOrExpanding( this ) ) {
			playlistExpandable = Playlist.isExpandable( this, R.array.Audio41425_track_types, R.array.Audio41425_track_files );
			if ( playlistExpandable ) {
				showRefreshAction = true;
				// A fresh start accepts a saved file up to 24 hours old (24*60*60*1000 =
				// 86,400,000 ms). When info is shown or being read after rotation, the age passed
				// is 0.
				loadPlaylistFile( !showingTrackInfo && !gettingTrackInfo ? 24 * 60 * 60 * 1000 : 0 );
			} else {
				// A non-expandable playlist is built from the four parallel resource arrays with
				// the saved shuffle and repeat modes, and shown at once.
				playlist = new PlaylistBuilder( this ).setId( "Audio41425/playlist_352942_214224_41425" )
						.setTracks( this, R.array.Audio41425_track_files, R.array.Audio41425_track_titles, R.array.Audio41425_track_descriptions, R.array.Audio41425_track_types )
						.setLoadMode( PlaylistLoadMode.AUTOMATIC )
						.setPlaylistMode( getShuffleMode() )
						.setRepeatMode( getRepeatMode() )
						.setOwner( getClass().getName() )
						.build();
				refreshListAdapter( listView );
			}
		} else {
			// On a first start while the manager is busy, the expandable flag is read from the
			// resources; after rotation it came from the Bundle.
			if ( savedInstanceState == null ) {
				playlistExpandable = Playlist.isExpandable( this, R.array.Audio41425_track_types, R.array.Audio41425_track_files );
				showRefreshAction = playlistExpandable;
			}
			// Only an expansion shows the spinner; a plain load does not.
			if ( Audio41425_PlaylistManager.isExpanding( this ) ) {
				showRefreshSpinner();
			}
		}

		// This sets the media volume controls to work when the music player isn't playing
		setVolumeControlStream( AudioManager.STREAM_MUSIC );

		ActivityTracker.onCreate( this );

		ServiceHelper.init( this );

		Display display = ( (WindowManager) getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
		if ( display != null ) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Builds the listening-to share text. It takes the title, then in parentheses whichever of
	 * album, year and artist are non-empty, comma-separated, then a space and the URI for
	 * downloadable items. With no title, the URI stands alone. Example: title "Yohana 1", empty
	 * album, year "2010" and artist "Reader" give "Yohana 1 (2010, Reader)", wrapped by the
	 * listening_to string.
	 */
	private String describeTrack( AudioItem audioItem ) {
		String message = "";
		if ( audioItem != null ) {
			message = audioItem.getTitle();
			if ( message != null && message.length() > 0 ) {
				String album = audioItem.getAlbum();
				// composer holds getYear(), and it becomes the middle entry in the parentheses.
				String composer = audioItem.getYear();
				String artist = audioItem.getArtist();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasComposer = composer != null && composer.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				if ( hasAlbum || hasComposer || hasArtist ) {
					message += " (";
					if ( hasAlbum ) {
						message += album;
						if ( hasComposer ) {
							message += ", " + composer;
						}
						if ( hasArtist ) {
							message += ", " + artist;
						}
					} else if ( hasComposer ) {
						message += composer;
						if ( hasArtist ) {
							message += ", " + artist;
						}
					} else if ( hasArtist ) {
						message += artist;
					}
					message += ")";
				}
				if ( audioItem.isDownloadable() ) {
					if ( message.length() > 0 ) {
						message += " ";
					}
					message += audioItem.getUri();
				}
			} else {
				// With no title the URI is used alone; a null or empty URI leaves the message
				// empty.
				String filename = audioItem.getUri();
				if ( filename != null && filename.length() > 0 ) {
					message = audioItem.getUri();
				} else {
					message = "";
				}
			}
		}
		// The message is wrapped by the listening_to format even when it is empty, and a null item
		// gives the same result.
		return getString( R.string.listening_to, message );
	}

	/**
	 * Checks in order: mounted external storage, a loaded playlist, a valid index, an item that is
	 * not a live stream, and a phone when the type is TYPE_RINGTONE. It toasts the first failure.
	 * Only when all pass does it start SetRingtoneService with the item, the playlist folder and
	 * the type.
	 */
	private void setAsRingtone( int index, int type ) {
		if ( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) ) {
			if ( playlist != null ) {
				AudioItem audioItem = null;
				if ( playlist.isValidIndex( index ) ) {
					audioItem = playlist.getItem( index );
				}
				if ( audioItem != null ) {
					if ( audioItem.getType().isLiveStream() ) {
						// Can't set a live stream as a ringtone
						Toast.makeText( this,
						// Message
										getString( R.string.unable_to_set_live_stream, getRingtoneTypeLabel( type ) ),
										// Length
										Toast.LENGTH_LONG )
								.show();
					} else if ( !isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE ) {
						// Can't set a ringtone on a wifi-only device
						Toast.makeText( this,
						// Message
										R.string.unable_to_set_ringtone_on_wifi,
										// Length
										Toast.LENGTH_LONG )
								.show();
					} else {
						Intent intent = new Intent( this, SetRingtoneService.class );
						intent.putExtra( "com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_ITEM", audioItem );
						intent.putExtra( "com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder() );
						intent.putExtra( "com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_TYPE", type );
						startService( intent );
					}
				} else {
					Toast.makeText( this,
					// Message
									R.string.error_could_not_get_selected_item,
									// Length
									Toast.LENGTH_LONG )
							.show();
				}
			} else {
				Toast.makeText( this,
				// Message
								R.string.error_no_playlist,
								// Length
								Toast.LENGTH_LONG )
						.show();
			}
		} else {
			Toast.makeText( this,
			// Message
							getString( R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel( type ) ),
							// Length
							Toast.LENGTH_LONG )
					.show();
		}
	}

	/**
	 * Asks the manager service to load Audio41425_playlist.json no older than cacheMaxAgeMillis.
	 * The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in the playlist manager
	 * receiver.
	 */
	private void loadPlaylistFile( long cacheMaxAgeMillis ) {
		Intent intent = new Intent( "com.dalvitix.dev24.swahiliaudiobible.Audio41425.PlaylistManager.action.LOAD", null, this, Audio41425_PlaylistManager.class );
		intent.putExtra( "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", "Audio41425_playlist.json" );
		intent.putExtra( "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", cacheMaxAgeMillis );
		startService( intent );
	}

	@SuppressWarnings( "deprecation" )
	private void refreshListAdapter( ListView listView ) {
		if ( listView != null ) {
			// Update the list adapter
			if ( getListAdapter() == null ) {
				setListAdapter( new PlaylistAdapter( this, playlist, R.layout.audio_list_row_audio41425 ) );
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if ( adapter != null ) {
					adapter.setPlaylist( playlist );
				}
			}

			// Restore list scroll position
			SharedPreferences settings = getPreferences( MODE_PRIVATE );
			if ( settings != null ) {
				int index = settings.getInt( "listIndex", 0 );
				int top = settings.getInt( "listTop", 0 );
				getListView().setSelectionFromTop( index, top );
			}

			// Reset player state
			if ( listNeedsRefresh && playlist != null && audioService != null ) {
				boolean isPlaylistLoading = playlist.isSamePlaylist( audioService.getPlaylist() );
				if ( audioService.isIdle() || ( audioService.isStopped() && !isPlaylistLoading ) ) {
					int index = 0;
					playTrackAt( index );
				}
				listNeedsRefresh = false;
			}
		}
	}

	private void updateShuffleIcon( PlaylistMode mode ) {
		ImageView shuffleIcon = (ImageView) findViewById(
		// Id
				R.id.indicator_shuffle );
		if ( shuffleIcon != null ) {
			switch ( mode ) {
				case SEQUENTIAL:
					shuffleIcon.setImageDrawable( getResources().getDrawable(
					// Id
							R.drawable.ic_indicator_shuffle_off ) );
					break;
				case SHUFFLE:
					shuffleIcon.setImageDrawable( getResources().getDrawable(
					// Id
							R.drawable.ic_indicator_shuffle_on ) );
					break;
				default:
					shuffleIcon.setImageDrawable( getResources().getDrawable(
					// Id
							R.drawable.ic_indicator_shuffle_off ) );
					break;
			}
		}
	}

	/**
	 * Sets the mode on the screen's playlist and shuffles it when the mode is SHUFFLE. The
	 * service's playlist gets the same mode, and for SHUFFLE it is shuffled only when the screen
	 * has no playlist or hasSameOrder reports a different order. The mode is saved as
	 * PLAYLIST_MODE, where getShuffleMode reads it first.
	 */
	private void setShuffleMode( PlaylistMode mode, String message ) {
		if ( playlist != null ) {
			playlist.setPlaylistMode( mode );
			if ( mode == PlaylistMode.SHUFFLE ) {
				playlist.shuffle();
			}
		}
		Playlist audioPlaylist = null;
		if ( audioService != null ) {
			audioPlaylist = audioService.getPlaylist();
		}
		if ( audioPlaylist != null ) {
			audioPlaylist.setPlaylistMode( mode );
			if ( mode == PlaylistMode.SHUFFLE ) {
				if ( playlist == null ? true : !audioPlaylist.hasSameOrder( playlist ) ) {
					audioPlaylist.shuffle();
				}
			}
		}

		// Update UI
		updateShuffleIcon( mode );

		// Save shuffle mode
		SharedPreferences settings = getSharedPreferences( "com.dalvitix.dev24.swahiliaudiobible.AudioActivity", MODE_PRIVATE );
		if ( settings != null ) {
			SharedPreferences.Editor editor = settings.edit();
			if ( editor != null ) {
				editor.putString( "PLAYLIST_MODE", mode.name() );
				editor.commit();
			}
		}

		// Show toast message
		if ( message != null && message.length() > 0 ) {
			showToast( message );
		}
	}

	private void updateRepeatIcon( RepeatMode mode ) {
		ImageView repeatIcon = (ImageView) findViewById(
		// Id
				R.id.indicator_repeat );
		if ( repeatIcon != null ) {
			switch ( mode ) {
				case OFF:
					repeatIcon.setImageDrawable( getResources().getDrawable(
					// Id
							R.drawable.ic_indicator_repeat_off ) );
					break;
				case ONE_TRACK:
					repeatIcon.setImageDrawable( getResources().getDrawable(
					// Id
							R.drawable.ic_indicator_repeat_one ) );
					break;
				case ALL_TRACKS:
					repeatIcon.setImageDrawable( getResources().getDrawable(
					// Id
							R.drawable.ic_indicator_repeat_all ) );
					break;
				default:
					repeatIcon.setImageDrawable( getResources().getDrawable(
					// Id
							R.drawable.ic_indicator_repeat_off ) );
					break;
			}
		}
	}

	/**
	 * Unlike shuffle, repeat is set on the service itself and then on the screen's playlist. It is
	 * saved as REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode( RepeatMode mode, String message ) {
		if ( audioService != null ) {
			audioService.setRepeatMode( mode );
		}
		if ( playlist != null ) {
			playlist.setRepeatMode( mode );
		}

		// Update UI
		updateRepeatIcon( mode );

		// Save repeat mode
		SharedPreferences settings = getSharedPreferences( "com.dalvitix.dev24.swahiliaudiobible.AudioActivity", MODE_PRIVATE );
		if ( settings != null ) {
			SharedPreferences.Editor editor = settings.edit();
			if ( editor != null ) {
				editor.putString( "REPEAT_MODE", mode.name() );
				editor.commit();
			}
		}

		// Show toast message
		if ( message != null && message.length() > 0 ) {
			showToast( message );
		}
	}

	private void showToast( String message ) {
		// Null or empty text shows nothing.
		if ( message != null && message.length() > 0 ) {
			if ( toast == null ) {
				toast = Toast.makeText( this,
				// Message
										"",
										// Length
										Toast.LENGTH_SHORT );
			}
			if ( toast != null ) {
				toast.setText( message );
				toast.show();
			}
		}
	}

	private void updatePlayPauseButtons( boolean playing ) {
		// Pause shows only when playing is asked for and the service holds this screen's playlist;
		// play shows in every other case.
		playing = playing && isPlayingPlaylist();
		if ( playButton == null ) {
			playButton = (ImageButton) findViewById(
			// Id
					R.id.play );
		}
		if ( playButton != null ) {
			playButton.setVisibility( playing ? View.GONE : View.VISIBLE );
		}
		if ( pauseButton == null ) {
			pauseButton = (ImageButton) findViewById(
			// Id
					R.id.pause );
		}
		if ( pauseButton != null ) {
			pauseButton.setVisibility( playing ? View.VISIBLE : View.GONE );
		}
	}

	/**
	 * Marks the index as current and hands the playlist to the service with autoplay off. It then
	 * sends a play intent carrying TRACK_INDEX. If the service is not connected it binds;
	 * otherwise it refreshes the seek bar at once. It needs a list adapter, since the item is read
	 * from it.
	 */
	private void playTrackAt( int index ) {
		if ( playlist != null ) {
			playlist.setCurrentIndex( index );
		}
		AudioItem audioItem = (AudioItem) getListAdapter().getItem( index );
		if ( audioItem != null ) {
			if ( audioService != null ) {
				audioService.setPlaylist( playlist );
				audioService.setPlayerType( 0 );
				audioService.setAutoPlay( false );
				Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
				intent.putExtra( "com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX", index );
				startService( intent );
				// Clearing the view makes the next updateSeekBar set the title from the service's
				// now-playing text.
				trackTitleView = null;
				if ( !serviceConnected ) {
					serviceConnecting = true;
					// The play intent doubles as the bind intent, so the service gets the track
					// index from either path.
					bindService( intent, audioConnection, Context.BIND_AUTO_CREATE );
				} else {
					updateSeekBar();
				}
			}
		}
	}

	private void setTotalTimeText( String totalTime ) {
		if ( timeTotalView == null ) {
			timeTotalView = (TextView) findViewById(
			// Id
					R.id.time_total );
		}
		if ( timeTotalView != null ) {
			timeTotalView.setText( totalTime );
		}
	}

	/**
	 * Maps the three RingtoneManager types to labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeLabel( int type ) {
		String message = null;
		switch ( type ) {
			case RingtoneManager.TYPE_RINGTONE:
				message = getString(
				// Resource id
						R.string.ringtone );
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				message = getString(
				// Resource id
						R.string.notification_sound );
				break;
			case RingtoneManager.TYPE_ALARM:
				message = getString(
				// Resource id
						R.string.alarm_sound );
				break;
			default:
				throw new IllegalArgumentException( "Invalid type: " + type );
		}
		return message;
	}

	final void showTime( String currentTime ) {
		if ( blinkView == null ) {
			blinkView = (TextView) findViewById(
			// Id
					R.id.time_current );
		}
		if ( blinkView != null ) {
			blinkView.setText( currentTime );
		}
	}

	/**
	 * Stores the text in statusText before touching the view, so it survives rotation and the
	 * receivers can compare it even when the view is missing.
	 */
	final void setTrackTitle( String title ) {
		statusText = title;
		if ( trackTitleView == null ) {
			trackTitleView = (TextView) findViewById(
			// Id
					R.id.track_title );
		}
		if ( trackTitleView != null ) {
			trackTitleView.setText( title );
		}
	}

	/**
	 * Puts a playlist with this screen's id and modes, and no tracks set, into the manager. It
	 * then asks the manager to fill it from the four resource arrays and save it to the JSON file.
	 * The spinner stays until PLAYLIST_EXPANDED or ERROR_EXPANDING arrives.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent( "com.dalvitix.dev24.swahiliaudiobible.Audio41425.PlaylistManager.action.EXPAND",
		// Uri
									null,
									// Context package
									getApplicationContext(),
									// Service class
									Audio41425_PlaylistManager.class );
		Playlist nextPlaylist = new PlaylistBuilder( this ).setId( "Audio41425/playlist_352942_214224_41425" )
				.setLoadMode( PlaylistLoadMode.AUTOMATIC )
				.setPlaylistMode( getShuffleMode() )
				.setRepeatMode( getRepeatMode() )
				.setOwner( getClass().getName() )
				.build();
		// The else branch runs only when build() returns null; it toasts and shows whatever
		// playlist the screen already has.
		if ( nextPlaylist != null ) {
			Audio41425_PlaylistManager.setCurrentPlaylist( nextPlaylist );
			intent.putExtra( "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID",
			// Array resource id
							R.array.Audio41425_track_files );
			intent.putExtra( "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID",
			// Array resource id
							R.array.Audio41425_track_titles );
			intent.putExtra( "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
			// Array resource id
							R.array.Audio41425_track_descriptions );
			intent.putExtra( "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID",
			// Array resource id
							R.array.Audio41425_track_types );
			intent.putExtra( "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", "Audio41425_playlist.json" );
			intent.putExtra( "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );
			startService( intent );
			showRefreshSpinner();
		} else {
			Toast.makeText( this,
			// Message
							R.string.unable_to_expand_playlist,
							// Length
							Toast.LENGTH_LONG )
					.show();
			refreshListAdapter( getListView() );
		}
	}

	/**
	 * Binds the service unless a bind is live or pending. It registers each of the three receivers
	 * once, since onStop nulls them. Then it syncs the seek bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart( this );

		ActionBarHelper.updateActionBar( getSupportActionBar(), languageId );

		// Recover the play mode preference
		playbackMode = PodcastPreferences.getPlayerType( this );

		if ( !serviceConnected && !serviceConnecting ) {
			serviceConnecting = true;
			Intent audioIntent = new Intent( "com.dalvitix.dev24.swahiliaudiobible.audio.action.START",
			// Uri
												null,
												// Context package
												this,
												// Service class
												AudioService.class );
			// PLAYER_TYPE 0 matches the value setPlayerType receives everywhere in this screen.
			audioIntent.putExtra( "com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0 );
			bindService( audioIntent, audioConnection, Context.BIND_AUTO_CREATE );
		}

		// Create the audio service receiver
		if ( audioServiceReceiver == null ) {
			IntentFilter intentFilter = new IntentFilter( "com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED" );
			intentFilter.addAction( "com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED" );
			intentFilter.addAction( "com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED" );
			intentFilter.addAction( "com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED" );
			intentFilter.addAction( "com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR" );
			intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
			audioServiceReceiver = new Audio41425$AudioServiceReceiver( this );
			if ( audioServiceReceiver != null ) {
				registerReceiver( audioServiceReceiver, intentFilter );
			}
		}

		// Create the ringtone receiver
		if ( ringtoneReceiver == null ) {
			IntentFilter intentFilter = new IntentFilter( "com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET" );
			intentFilter.addAction( "com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR" );
			intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
			ringtoneReceiver = new Audio41425$SetRingtoneReceiver( this );
			if ( ringtoneReceiver != null ) {
				registerReceiver( ringtoneReceiver, intentFilter );
			}
		}

		// Create the audio receiver
		if ( audioReceiver == null ) {
			IntentFilter intentFilter = new IntentFilter( "com.dalvitix.dev24.swahiliaudiobible.Audio41425.PlaylistManager.broadcast.PLAYLIST_LOADED" );
			intentFilter.addAction( "com.dalvitix.dev24.swahiliaudiobible.Audio41425.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
			intentFilter.addAction( "com.dalvitix.dev24.swahiliaudiobible.Audio41425.PlaylistManager.broadcast.PLAYLIST_SAVED" );
			intentFilter.addAction( "com.dalvitix.dev24.swahiliaudiobible.Audio41425.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
			intentFilter.addAction( "com.dalvitix.dev24.swahiliaudiobible.Audio41425.PlaylistManager.broadcast.ERROR" );
			intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
			audioReceiver = new Audio41425$PlaylistManagerReceiver( this );
			if ( audioReceiver != null ) {
				registerReceiver( audioReceiver, intentFilter );
			}
		}

		// While audioService is null this only disables the bar.
		updateSeekBar();

		Analytics.activityStart( this, "Audio" );
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause( this );
		super.onPause();
		// The list position is saved on every pause so refreshListAdapter can restore it later.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restore list scroll position
		if ( listState != null ) {
			// Applied once, then dropped, so later resumes keep the user's own scrolling.
			getListView().onRestoreInstanceState( listState );
			listState = null;
		}

		ActivityTracker.onResume( this );
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// For an expandable playlist, picks up the manager's last result on return. EXPANDED
		// expands again, and SAVED reloads the file with a 24-hour age limit; any other status
		// does nothing.
		if ( playlistExpandable ) {
			ActivityTracker.onRestart();

			PlaylistStatus playlistStatus = Audio41425_PlaylistManager.readStatus( this );
			if ( playlistStatus == PlaylistStatus.EXPANDED ) {
				expandPlaylist();
			} else if ( playlistStatus == PlaylistStatus.SAVED ) {
				loadPlaylistFile( 24 * 60 * 60 * 1000 );
			}
		}
	}

	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState ) {
		super.onRestoreInstanceState( savedInstanceState );
		// Kept until onResume, where the list's scroll state is applied.
		listState = savedInstanceState.getParcelable( "listState" );
	}

	/**
	 * Stores the first visible row and its top offset for setSelectionFromTop, plus the playlist's
	 * playback state and current index, in the activity's private preferences.
	 */
	private void saveListPosition() {
		// Save the state of the list before pausing
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt( 0 );
		int top = view == null ? 0 : view.getTop();
		SharedPreferences settings = getPreferences( MODE_PRIVATE );
		if ( settings != null ) {
			SharedPreferences.Editor editor = settings.edit();
			if ( editor != null ) {
				editor.putInt( "listIndex", index );
				editor.putInt( "listTop", top );
				if ( playlist != null ) {
					editor.putString( "playerState", playlist.getPlaybackState().name() );
					editor.putInt( "currentTrack", playlist.getCurrentIndex() );
				}
				editor.commit();
			}
		}
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It then
	 * unbinds, unregisters and nulls the receivers so onStart registers fresh ones, and drops the
	 * view references.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if ( playlistExpandable ) {
			if ( !Audio41425_PlaylistManager.isSavingOrExpanding( this ) ) {
				savePlaylistFile();
			}
		}

		if ( playlistLoadTask != null ) {
			playlistLoadTask.cancel( true );
			playlistLoadTask = null;
		}

		if ( serviceConnected || serviceConnecting ) {
			unbindService( audioConnection );
			serviceConnected = false;
			serviceConnecting = false;
		}

		// Destroy the receivers
		if ( audioServiceReceiver != null ) {
			unregisterReceiver( audioServiceReceiver );
			audioServiceReceiver = null;
		}
		if ( ringtoneReceiver != null ) {
			unregisterReceiver( ringtoneReceiver );
			ringtoneReceiver = null;
		}
		if ( audioReceiver != null ) {
			unregisterReceiver( audioReceiver );
			audioReceiver = null;
		}

		// Release views
		trackTitleView = null;
		seekBar = null;

		hideRefreshSpinner();

		ActivityTracker.onStop( this );

		Analytics.activityStop( this );
	}

	/**
	 * The manager saves its current playlist, so the screen's playlist is made current before the
	 * SAVE intent goes out.
	 */
	final void savePlaylistFile() {
		Intent intent = new Intent( "com.dalvitix.dev24.swahiliaudiobible.Audio41425.PlaylistManager.action.SAVE", null, this, Audio41425_PlaylistManager.class );
		intent.putExtra( "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", "Audio41425_playlist.json" );
		Audio41425_PlaylistManager.setCurrentPlaylist( playlist );
		startService( intent );
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		Object instanceState = null;

		// Flagged before the superclass call, and cleared again in onPause.
		retainingConfig = true;

		instanceState = super.onRetainNonConfigurationInstance();

		return instanceState;
	}

	/**
	 * Writes everything onCreate and onRestoreInstanceState read back: list state, track info
	 * fields and scroll, spinner and refresh flags, the expandable flag and the status text.
	 */
	@Override
	public void onSaveInstanceState( Bundle savedInstanceState ) {
		super.onSaveInstanceState( savedInstanceState );

		// Save list view state
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable( "listState", listState );

		// Save track info dialog
		if ( trackInfoItem != null ) {
			savedInstanceState.putParcelable( "GettingTrackInfo", trackInfoItem );
		}
		savedInstanceState.putBoolean( "ShowingTrackInfo", showingTrackInfo );
		// The live scroll offset is read only while the dialog is up and its view exists;
		// otherwise no offset is stored and onCreate falls back to 0.
		if ( showingTrackInfo && trackInfoView != null ) {
			View scrollView = trackInfoView.findViewById(
			// Id
					R.id.scrollview );
			if ( scrollView != null ) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt( "TrackInfoScrollY", trackInfoScrollY );
			}
		}
		savedInstanceState.putString( "TrackInfoTitle", trackInfoTitle );
		savedInstanceState.putString( "TrackInfoAlbum", trackInfoAlbum );
		savedInstanceState.putString( "TrackInfoArtist", trackInfoArtist );
		savedInstanceState.putString( "TrackInfoYear", trackInfoYear );
		savedInstanceState.putString( "TrackInfoShoutcast", trackInfoShoutcast );
		savedInstanceState.putString( "TrackInfoDescription", trackInfoDescription );

		// Save the refresh progress spinner
		savedInstanceState.putBoolean( "StartProgressWhenActionReady", refreshSpinnerPending );
		savedInstanceState.putBoolean( "NeedRefreshAction", showRefreshAction );
		savedInstanceState.putBoolean( "PlaylistIsExpandable", playlistExpandable );

		// Save the status text
		savedInstanceState.putString( "StatusText", statusText );
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed( this );
		super.onBackPressed();
	}

	/**
	 * The share provider gets its intent when the menu is built, so the shared text reflects the
	 * track at that moment. refreshMenuItem must be found here before a pending spinner can be
	 * shown.
	 */
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {

		// Inflate the menu from xml.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate( R.menu.audio_list_options_menu, menu );

		// Get the share menu item.
		if ( shareActionEnabled ) {
			MenuItem shareItem = menu.findItem(
			// Id
					R.id.share );
			if ( shareItem != null ) {
				// Casts to ShareActionProvider, so the share item in audio_list_options_menu must
				// declare one as its action provider.
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName( "share_history.xml" );
				Intent shareIntent = createShareIntent();
				shareActionProvider.setShareIntent( shareIntent );
			}
		} else {
			menu.removeItem(
			// Id
					R.id.share );
		}

		ActionBarHelper.addMenuItems( inflater, menu );

		// Without a refresh action the item is removed and refreshMenuItem cleared, so
		// showRefreshSpinner can only set the pending flag.
		if ( showRefreshAction ) {
			refreshMenuItem = menu.findItem(
			// Id
					R.id.refresh );
			// If expanding when starting up, start a progress indicator
			if ( refreshSpinnerPending ) {
				showRefreshSpinner();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(
			// Id
					R.id.refresh );
		}

		return super.onCreateOptionsMenu( menu );
	}

	/**
	 * Picks the text in this order. First comes the service's now-playing text, unless it is the
	 * no-track string, plus the URI of a downloadable current item. Next comes describeTrack on
	 * the screen's current item. Last comes listening to the app name.
	 */
	private Intent createShareIntent() {
		// Create the share intent
		String shareMessage = "";
		if ( audioService != null && audioService.hasTrack() ) {
			String statusText = audioService.getNowPlayingText();
			if ( statusText != null && statusText.length() > 0
			// Skip the no track text
					&& !statusText.equals(
							getString(
									// Resource id
									R.string.no_track ) ) ) {
				shareMessage = getString(
				// Resource id
						R.string.listening_to,
						// Text
						statusText );
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if ( currentItem != null && currentItem.isDownloadable() ) {
				if ( shareMessage.length() > 0 ) {
					shareMessage += " ";
				}
				shareMessage += currentItem.getUri();
			}
		} else if ( playlist != null && playlist.getCurrentIndex() != -1 ) {
			shareMessage = describeTrack( playlist.getCurrentItem() );
		}
		if ( shareMessage.length() == 0 ) {
			shareMessage = getString(
			// Resource id
					R.string.listening_to,
					// Text
					ActionBarHelper.getAppName( this, languageId ) );
		}

		Intent shareIntent = new Intent();
		shareIntent.setAction( Intent.ACTION_SEND );
		shareIntent.setType( "text/plain" );
		shareIntent.putExtra( Intent.EXTRA_TEXT, shareMessage );

		return shareIntent;
	}

	/**
	 * Items handled here skip the common handler. Others go to ActionBarHelper for About and Up,
	 * then to the superclass. The shuffle items leave handled false, so after the mode is applied
	 * they are still passed on.
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean handled = false;

		switch ( item.getItemId() ) {
			case R.id.stop:
				if ( audioService != null ) {
					startService( new Intent( audioService.getStopAction(), null, this, audioService.getClass() ) );
				}
				handled = true;
				break;

			// The list position is saved first so refreshListAdapter can restore it when the
			// expanded playlist arrives.
			case R.id.refresh:
				// Save the list position
				saveListPosition();
				expandPlaylist();

				Analytics.trackEvent( "Audio", "Refresh", "Audio41425" );
				Analytics.logEvent( "Audio", "Refresh", null );
				handled = true;
				break;

			case R.id.share:
				Intent shareIntent = createShareIntent();
				startActivity( shareIntent );
				handled = true;
				break;

			case R.id.goto_current_track:
				if ( playlist != null ) {
					AudioService currentService = audioService;
				}
				Toast.makeText( this,
				// Message
								R.string.no_current_track,
								// Length
								Toast.LENGTH_LONG )
						.show();
				handled = true;
				break;

			case R.id.shuffle_mode_on:
				setShuffleMode( PlaylistMode.SHUFFLE, null );
				break;

			case R.id.shuffle_mode_off:
				setShuffleMode( PlaylistMode.SEQUENTIAL, null );
				break;

			// The repeat items count as handled only when a playlist exists; without one they fall
			// through to the common handler.
			case R.id.repeat_mode_off:
				if ( playlist != null ) {
					setRepeatMode( RepeatMode.OFF, null );
					handled = true;
				}
				break;

			case R.id.repeat_mode_single:
				if ( playlist != null ) {
					setRepeatMode( RepeatMode.ONE_TRACK, null );
					handled = true;
				}
				break;

			case R.id.repeat_mode_all:
				if ( playlist != null ) {
					setRepeatMode( RepeatMode.ALL_TRACKS, null );
					handled = true;
				}
				break;

			default:
				// Not handled
				handled = false;
				break;
		}
		if ( handled ) {
			handled = true;
		} else if ( ActionBarHelper.handleOptionsItem( this, item ) || super.onOptionsItemSelected( item ) ) {
			handled = true;
		}

		return handled;
	}

	/**
	 * Each time the menu opens, checks the submenu items that match the saved shuffle and repeat
	 * modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu( Menu menu ) {
		MenuItem shuffleItem = menu.findItem(
		// Resource Id
				R.id.shuffle_mode );
		if ( shuffleItem != null ) {
			SubMenu submenu = shuffleItem.getSubMenu();
			if ( submenu != null ) {
				PlaylistMode mode = getShuffleMode();
				int id = mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
				// Resource id
						: R.id.shuffle_mode_on;
				MenuItem checkedItem = submenu.findItem(
				// Resource id
						id );
				if ( checkedItem != null ) {
					checkedItem.setChecked( true );
				}
			}
		}

		MenuItem repeatItem = menu.findItem(
		// Resource Id
				R.id.repeat_mode );
		if ( repeatItem != null ) {
			SubMenu submenu = repeatItem.getSubMenu();
			if ( submenu != null ) {
				RepeatMode mode = getRepeatMode();
				int id;
				switch ( mode ) {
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
				MenuItem checkedItem = submenu.findItem(
				// Resource id
						id );
				if ( checkedItem != null ) {
					checkedItem.setChecked( true );
				}
			}
		}

		return super.onPrepareOptionsMenu( menu );
	}

	@SuppressWarnings( "deprecation" )
	private void showRefreshSpinner() {
		if ( refreshMenuItem != null ) {
			refreshMenuItem.setActionView(
			// Resource id
					R.layout.actionbar_indeterminate_progress );
			// Reset progress indicator flag
			refreshSpinnerPending = false;
		} else {
			// Wait for refresh action menu item to become available
			refreshSpinnerPending = true;
		}
	}

	@SuppressWarnings( "deprecation" )
	final void hideRefreshSpinner() {
		if ( refreshMenuItem != null ) {
			refreshMenuItem.setActionView( null );
		}
		// Reset progress indicator flag
		refreshSpinnerPending = false;
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService currentService = audioService;
	}

	/**
	 * A row tap plays its track; the row position plus playlistOffset gives the playlist index.
	 */
	@Override
	protected void onListItemClick( ListView l, View v, int position, long id ) {
		int i = playlistOffset + position;
		if ( i >= 0 ) {
			playTrackAt( i );

			Analytics.trackEvent( "Audio", "Play", "Audio41425" );
		}
		super.onListItemClick( l, v, position, id );
	}

	/**
	 * Dialog 0 is About, 2 shows the track info view with OK and cancel listeners, and 3 is the
	 * indeterminate progress dialog shown while tags are read.
	 */
	@Override
	protected Dialog onCreateDialog( int id ) {
		Dialog dialog = null;

		switch ( id ) {
			case 0:
				dialog = AboutDialogs.createAboutDialog( this );
				break;
			case 0x0002:
				AlertDialog.Builder builder = null;

				// Create the track info dialog
				LayoutInflater inflater = LayoutInflater.from( this );
				// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
				// texts and scroll view.
				trackInfoView = inflater.inflate(
				// Resource id
						R.layout.audio_track_info, null );
				builder = new AlertDialog.Builder( this ).setTitle(
				// Resource id
						R.string.track_info_dialog_title )
						.setView( trackInfoView )
						.setPositiveButton( android.R.string.ok, new DialogClickListener2( this ) )
						.setOnCancelListener( new DialogCancelListener2( this ) );
				dialog = builder.create();
				break;
			case 0x0003:
				ProgressDialog progressDialog = new ProgressDialog( this );
				dialog = progressDialog;
				progressDialog.setMessage( getString(
				// Resource id
						R.string.getting_track_info ) );
				progressDialog.setIndeterminate( true );
				progressDialog.setOnCancelListener( new CancelTaskListener2( this ) );
				break;
			default:
				dialog = super.onCreateDialog( id );
				break;
		}

		return dialog;
	}

	/**
	 * Runs on every showDialog, so the info dialog is refilled, and a new tag read starts each
	 * time dialog 3 is shown.
	 */
	@Override
	protected void onPrepareDialog( int id, Dialog dialog ) {
		super.onPrepareDialog( id, dialog );

		if ( id == 0x0002 ) {
			// Update the dialog
			if ( showingTrackInfo ) {
				if ( trackInfoView != null ) {
					TextView titleText = (TextView) trackInfoView.findViewById(
					// Id
							R.id.title_text );
					if ( titleText != null ) {
						// A null or empty title shows the track_has_no_title string.
						if ( trackInfoTitle != null && trackInfoTitle.length() > 0 ) {
							titleText.setText( trackInfoTitle );
						} else {
							titleText.setText( getString(
							// Resource id
									R.string.track_has_no_title ) );
						}
					}

					// Set up the artist
					View artistHeadingView = trackInfoView.findViewById(
					// Id
							R.id.artist_heading );
					View artistHeadingLine = trackInfoView.findViewById(
					// Id
							R.id.artist_line );
					TextView artistText = (TextView) trackInfoView.findViewById(
					// Id
							R.id.artist_text );
					// Artist, album, year, shoutcast and description each show their heading, line
					// and text only when non-empty, and hide all three otherwise, so a reused
					// dialog does not keep rows from an earlier track.
					if ( trackInfoArtist != null && trackInfoArtist.length() > 0 ) {
						if ( artistHeadingView != null ) {
							artistHeadingView.setVisibility( View.VISIBLE );
						}
						if ( artistHeadingLine != null ) {
							artistHeadingLine.setVisibility( View.VISIBLE );
						}
						if ( artistText != null ) {
							artistText.setText( trackInfoArtist );
							artistText.setVisibility( View.VISIBLE );
						}
					} else {
						if ( artistHeadingView != null ) {
							artistHeadingView.setVisibility( View.GONE );
						}
						if ( artistHeadingLine != null ) {
							artistHeadingLine.setVisibility( View.GONE );
						}
						if ( artistText != null ) {
							artistText.setVisibility( View.GONE );
						}
					}

					// Set up the album
					View albumHeadingView = trackInfoView.findViewById(
					// Id
							R.id.album_heading );
					View albumHeadingLine = trackInfoView.findViewById(
					// Id
							R.id.album_line );
					TextView albumText = (TextView) trackInfoView.findViewById(
					// Id
							R.id.album_text );
					if ( trackInfoAlbum != null && trackInfoAlbum.length() > 0 ) {
						if ( albumHeadingView != null ) {
							albumHeadingView.setVisibility( View.VISIBLE );
						}
						if ( albumHeadingLine != null ) {
							albumHeadingLine.setVisibility( View.VISIBLE );
						}
						if ( albumText != null ) {
							albumText.setText( trackInfoAlbum );
							albumText.setVisibility( View.VISIBLE );
						}
					} else {
						if ( albumHeadingView != null ) {
							albumHeadingView.setVisibility( View.GONE );
						}
						if ( albumHeadingLine != null ) {
							albumHeadingLine.setVisibility( View.GONE );
						}
						if ( albumText != null ) {
							albumText.setVisibility( View.GONE );
						}
					}

					// Set up the year
					View releaseHeadingView = trackInfoView.findViewById(
					// Id
							R.id.year_heading );
					View relaseHeadingLine = trackInfoView.findViewById(
					// Id
							R.id.year_line );
					TextView relaseText = (TextView) trackInfoView.findViewById(
					// Id
							R.id.year_text );
					if ( trackInfoYear != null && trackInfoYear.length() > 0 ) {
						if ( releaseHeadingView != null ) {
							releaseHeadingView.setVisibility( View.VISIBLE );
						}
						if ( relaseHeadingLine != null ) {
							relaseHeadingLine.setVisibility( View.VISIBLE );
						}
						if ( relaseText != null ) {
							relaseText.setText( trackInfoYear );
							relaseText.setVisibility( View.VISIBLE );
						}
					} else {
						if ( releaseHeadingView != null ) {
							releaseHeadingView.setVisibility( View.GONE );
						}
						if ( relaseHeadingLine != null ) {
							relaseHeadingLine.setVisibility( View.GONE );
						}
						if ( relaseText != null ) {
							relaseText.setVisibility( View.GONE );
						}
					}

					// Set up the shoutcast link
					View urlHeadingView = trackInfoView.findViewById(
					// Id
							R.id.shoutcast_heading );
					View urlLinkView = trackInfoView.findViewById(
					// Id
							R.id.shoutcast_line );
					TextView urlText = (TextView) trackInfoView.findViewById(
					// Id
							R.id.shoutcast_text );
					if ( trackInfoShoutcast != null && trackInfoShoutcast.length() > 0 ) {
						if ( urlHeadingView != null ) {
							urlHeadingView.setVisibility( View.VISIBLE );
						}
						if ( urlLinkView != null ) {
							urlLinkView.setVisibility( View.VISIBLE );
						}
						if ( urlText != null ) {
							urlText.setText( trackInfoShoutcast );
							urlText.setVisibility( View.VISIBLE );
						}
					} else {
						if ( urlHeadingView != null ) {
							urlHeadingView.setVisibility( View.GONE );
						}
						if ( urlLinkView != null ) {
							urlLinkView.setVisibility( View.GONE );
						}
						if ( urlText != null ) {
							urlText.setVisibility( View.GONE );
						}
					}

					// Set up the description
					View descriptionHeadingView = trackInfoView.findViewById(
					// Id
							R.id.description_heading );
					View descriptionHeadingLine = trackInfoView.findViewById(
					// Id
							R.id.description_line );
					TextView descriptionText = (TextView) trackInfoView.findViewById(
					// Id
							R.id.description_text );
					if ( trackInfoDescription != null && trackInfoDescription.length() > 0 ) {
						if ( descriptionHeadingView != null ) {
							descriptionHeadingView.setVisibility( View.VISIBLE );
						}
						if ( descriptionHeadingLine != null ) {
							descriptionHeadingLine.setVisibility( View.VISIBLE );
						}
						if ( descriptionText != null ) {
							descriptionText.setText( trackInfoDescription );
							descriptionText.setVisibility( View.VISIBLE );
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(
							// Id
									R.id.scrollview );
							if ( scrollView != null ) {
								// ScrollRunnable goes on the scroll view's queue, so it runs after
								// this method has set the texts.
								scrollView.post( new ScrollRunnable( this, scrollView ) );
							}
						}
					} else {
						if ( descriptionHeadingView != null ) {
							descriptionHeadingView.setVisibility( View.GONE );
						}
						if ( descriptionHeadingLine != null ) {
							descriptionHeadingLine.setVisibility( View.GONE );
						}
						if ( descriptionText != null ) {
							descriptionText.setVisibility( View.GONE );
						}
					}
				}
			}
		} else if ( id == 0x0003 ) {
			// Picks a reader by item type. Live streams go to UrlInfoTask with the URI, assets to
			// AssetInfoTask with an opened descriptor, and other items to FileInfoTask with the
			// URI. Each callback is given the item for the dialog.
			AudioItem audioItem = trackInfoItem;
			if ( audioItem != null ) {
				if ( audioItem.getType().isLiveStream() ) {
					// This is a live stream item
					trackInfoItem = audioItem;
					TrackInfoCallback41425 callback = new TrackInfoCallback41425( this, audioItem );
					UrlInfoTask urlTask = new UrlInfoTask( callback );
					trackInfoTask = urlTask;
					urlTask.execute( audioItem.getUri() );
				} else {
					// This is a local audio item
					trackInfoItem = audioItem;
					TrackMetadataCallback callback = new TrackMetadataCallback( this, audioItem );

					// See if track is an asset
					if ( audioItem.isAsset() ) {
						AssetInfoTask assetTask = new AssetInfoTask( callback );
						trackInfoTask = assetTask;
						try {
							String assetFileName = audioItem.getUri();
							// With no playlist the asset folder is unknown, so this is raised as
							// an IOException and handled like a missing asset.
							if (playlist == null)
								throw new IOException("Playlist not loaded");
							String folder = playlist.getFolder();
							// Example: folder "audio" and URI "a.mp3" open "audio/a.mp3"; an empty
							// or null folder leaves the name as it is.
							if ( folder != null && !"".equals( folder ) ) {
								assetFileName = folder + "/" + assetFileName;
							}
							AssetFileDescriptor fd = getAssets().openFd( assetFileName );
							AssetFileDescriptor[] params = {
								// The audio asset
								fd
							};
							// AssetInfoTask closes this descriptor once it has read the tags.
							assetTask.execute( params );
						} catch ( IOException e ) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if ( handler != null ) {
								// On failure the task and item are cleared, and the error runnable
								// is posted so it runs after this method returns.
								handler.post( new TrackInfoErrorRunnable41425( this, audioItem ) );
							}
						}
					} else {
						FileInfoTask fileTask = new FileInfoTask( callback );
						trackInfoTask = fileTask;
						fileTask.execute( audioItem.getUri() );
					}
				}
			} else {
				if ( handler != null ) {
					// A null item means there is nothing to read; a toast is posted and the
					// failure is logged.
					handler.post( new ToastRunnable( this ) );
				}
				Analytics.logEvent( "Audio", "Show Track Info", "Error (AudioItem null)" );
			}
		} else if ( id == 0 ) {
			// The About dialog's analytics notice is brought up to date each time it opens.
			AboutDialogs.updateAnalyticsNotice( dialog );
		}
	}

	/**
	 * Menu items carry the row position as their item id and the action as their group id;
	 * onContextItemSelected adds playlistOffset back.
	 */
	@Override
	public void onCreateContextMenu( ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo ) {
		super.onCreateContextMenu( menu, view, menuInfo );
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + playlistOffset;
		if ( playlist != null ) {
			if ( playlist.isValidIndex( index ) ) {
				AudioItem audioItem = playlist.getItem( index );
				if ( audioItem != null ) {
					menu.setHeaderTitle( audioItem.getTitle() );
					// The details item is added only for a non-null item; the header then shows
					// that item's title.
					menu.add( AUDIO_CONTEXT_MENU_DETAILS, info.position, 0,
					// Resource id
								R.string.audio_context_menu_track_info );
				} else {
					menu.setHeaderTitle( R.string.audio_context_menu_title );
				}
				if ( ringtoneEnabled && isPhoneCapable() ) {
					menu.add( AUDIO_CONTEXT_MENU_RINGTONE, info.position, 0,
					// Resource id
								R.string.audio_context_menu_ringtone );
				}
				if ( notificationEnabled ) {
					menu.add( AUDIO_CONTEXT_MENU_NOTIFICATION, info.position, 0,
					// Resource id
								R.string.audio_context_menu_notification_sound );
				}
				if ( alarmEnabled ) {
					menu.add( AUDIO_CONTEXT_MENU_ALARM, info.position, 0,
					// Resource id
								R.string.audio_context_menu_alarm_sound );
				}
				if ( shareEnabled ) {
					menu.add( AUDIO_CONTEXT_MENU_SHARE, info.position, 0,
					// Resource id
								R.string.audio_context_menu_share );
				}
			}
		}
	}

	/**
	 * Reads the action from the group id and the row from the item id; an item id of -1 goes
	 * straight to the superclass.
	 */
	@Override
	public boolean onContextItemSelected( android.view.MenuItem item ) {
		boolean handled = false;

		int menuItemIndex = item.getItemId();
		if ( menuItemIndex != -1 ) {
			handled = true;

			// Handle the menu item selection
			switch ( item.getGroupId() ) {
				case AUDIO_CONTEXT_MENU_RINGTONE:
					// Each ringtone-type branch checks its flag again before calling
					// setAsRingtone.
					if ( ringtoneEnabled ) {
						setAsRingtone( playlistOffset + menuItemIndex, RingtoneManager.TYPE_RINGTONE );
					}
					break;

				case AUDIO_CONTEXT_MENU_NOTIFICATION:
					if ( notificationEnabled ) {
						setAsRingtone( playlistOffset + menuItemIndex, RingtoneManager.TYPE_NOTIFICATION );
					}
					break;

				case AUDIO_CONTEXT_MENU_ALARM:
					if ( alarmEnabled ) {
						setAsRingtone( playlistOffset + menuItemIndex, RingtoneManager.TYPE_ALARM );
					}
					break;

				case AUDIO_CONTEXT_MENU_DETAILS:
					if ( playlist != null ) {
						int index = playlistOffset + menuItemIndex;
						AudioItem audioItem = playlist.getItem( index );
						if ( audioItem != null ) {
							if ( audioItem.getType().isLiveStream() ) {
								trackInfoItem = audioItem;
								// showDialog(3) brings in onPrepareDialog, which starts the tag
								// read for trackInfoItem.
								showDialog( 0x0003 );
							} else {
								trackInfoItem = audioItem;
								showDialog( 0x0003 );
							}
						}
					}
					break;

				case AUDIO_CONTEXT_MENU_SHARE:
					// Shares describeTrack's text for that row, toasting when the item or the
					// playlist is missing.
					if ( shareEnabled ) {
						Intent shareIntent = null;
						if ( playlist != null ) {
							int index = playlistOffset + menuItemIndex;
							AudioItem audioItem = playlist.getItem( index );
							if ( audioItem != null ) {
								String message = describeTrack( audioItem );
								if ( message.length() == 0 ) {
									message = getString(
									// Resource id
											R.string.listening_to,
											// Text
											ActionBarHelper.getAppName( this, languageId ) );
								}
								shareIntent = new Intent();
								shareIntent.setAction( Intent.ACTION_SEND );
								shareIntent.setType( "text/plain" );
								shareIntent.putExtra( Intent.EXTRA_TEXT, message );
							} else {
								Toast.makeText( this,
								// Message
												R.string.error_could_not_get_selected_item,
												// Length
												Toast.LENGTH_LONG )
										.show();
							}
						} else {
							Toast.makeText( this,
							// Message
											R.string.error_no_playlist,
											// Length
											Toast.LENGTH_LONG )
									.show();
						}
						if ( shareIntent != null ) {
							startActivity( shareIntent );
						}
					}
					break;

				case AUDIO_CONTEXT_MENU_CACHE_FILE:
					// Only downloadable items that are not live streams. The cache service is
					// called directly when bound; otherwise a DOWNLOAD intent with AUTOPLAY true
					// starts it.
					if ( playlist != null ) {
						int index = playlistOffset + menuItemIndex;
						AudioItem audioItem = playlist.getItem( index );
						if ( audioItem != null ) {
							if ( audioItem.isDownloadable() ) {
								if ( !audioItem.getType().isLiveStream() ) {
									if ( cacheService != null ) {
										cacheService.download( audioItem.getUri(), false, true );
									} else {
										Intent intent = new Intent( "com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD",
										// Uri
																	null,
																	// Context package
																	getApplicationContext(),
																	// Service class
																	AudioCacheService.class );
										intent.putExtra( "com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI",
										// Uri
														audioItem.getUri() );
										intent.putExtra( "com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", true );
										startService( intent );
									}

									Analytics.trackEvent( "Audio", "Play", "Audio41425" );
								}
							}
						}
					}
					break;

				case AUDIO_CONTEXT_MENU_DELETE_FILE:
					if ( playlist != null ) {
						int index = playlistOffset + menuItemIndex;
						AudioItem audioItem = playlist.getItem( index );
						if ( audioItem != null ) {
							if ( cacheService != null ) {
								cacheService.deleteCachedFile( audioItem.getUri() );
							} else {
								Intent intent = new Intent( "com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DELETE",
								// Uri
															null,
															// Context package
															getApplicationContext(),
															// Service class
															AudioCacheService.class );
								intent.putExtra( "com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI",
								// Uri
												audioItem.getUri() );
								startService( intent );
							}
						}
					}
					break;

				case AUDIO_CONTEXT_MENU_DOWNLOAD_QUEUE:
					// Same as the branch above, but with AUTOPLAY false and no analytics event.
					if ( playlist != null ) {
						int index = playlistOffset + menuItemIndex;
						AudioItem audioItem = playlist.getItem( index );
						if ( audioItem != null ) {
							if ( audioItem.isDownloadable() ) {
								if ( !audioItem.getType().isLiveStream() ) {
									if ( cacheService != null ) {
										cacheService.download( audioItem.getUri(), false, false );
									} else {
										Intent intent = new Intent( "com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD",
										// Uri
																	null,
																	// Context package
																	getApplicationContext(),
																	// Service class
																	AudioCacheService.class );
										intent.putExtra( "com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI",
										// Uri
														audioItem.getUri() );
										intent.putExtra( "com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", false );
										startService( intent );
									}
								}
							}
						}
					}
					break;

				case AUDIO_CONTEXT_MENU_DOWNLOAD_CANCEL:
					// Cancelling needs a bound cache service; there is no intent path for it.
					if ( playlist != null && cacheService != null ) {
						int index = playlistOffset + menuItemIndex;
						AudioItem audioItem = playlist.getItem( index );
						if ( audioItem != null ) {
							cacheService.cancelDownload( audioItem.getUri() );
						}
					}
					break;

				case AUDIO_CONTEXT_MENU_PLAY:
					playTrackAt( playlistOffset + menuItemIndex );
					Analytics.trackEvent( "Audio", "Play", "Audio41425" );
					break;

				case AUDIO_CONTEXT_MENU_PLAY_NEXT:
					playTrackAt( playlistOffset + menuItemIndex );
					Analytics.trackEvent( "Audio", "Play", "Audio41425" );
					break;

				case AUDIO_CONTEXT_MENU_STOP:
					// Stop, pause and reset act on the service only when the row is the current
					// track of the playlist the service holds.
					if ( audioService != null && playlist != null ) {
						int index = playlistOffset + menuItemIndex;
						boolean isCurrent = playlist.isSamePlaylist( audioService.getPlaylist() ) && playlist.isCurrentIndex( index );
						if ( isCurrent ) {
							audioService.setPlayerType( 0 );
							audioService.setAutoPlay( false );
							startService( new Intent( audioService.getStopAction(), null, this, audioService.getClass() ) );
						}
					}
					break;

				case AUDIO_CONTEXT_MENU_PAUSE:
					if ( audioService != null && playlist != null ) {
						int index = playlistOffset + menuItemIndex;
						boolean isCurrent = playlist.isSamePlaylist( audioService.getPlaylist() ) && playlist.isCurrentIndex( index );
						if ( isCurrent ) {
							audioService.setPlayerType( 0 );
							audioService.setAutoPlay( false );
							startService( new Intent( audioService.getPauseAction(), null, this, audioService.getClass() ) );
						}
					}
					break;

				case AUDIO_CONTEXT_MENU_RESET:
					// Sets the saved position back to 0. For the current track this also resets
					// the service's start position; for another track only the cache entry
					// changes. The list is redrawn when something changed.
					if ( audioService != null && playlist != null ) {
						boolean refreshList = false;
						int index = playlistOffset + menuItemIndex;
						boolean isCurrent = playlist.isSamePlaylist( audioService.getPlaylist() ) && playlist.isCurrentIndex( index );
						if ( isCurrent ) {
							audioService.setPlayerType( 0 );
							audioService.setAutoPlay( false );
							audioService.setStartPosition( 0 );
							if ( cacheService != null ) {
								cacheService.setProgress( playlist.getUri( index ), 0 );
							}
							refreshList = true;
						} else {
							if ( cacheService != null ) {
								cacheService.setProgress( playlist.getUri( index ), 0 );
								refreshList = true;
							}
						}
						if ( refreshList ) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if ( adapter != null ) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;

				default:
					handled = super.onContextItemSelected( item );
					break;
			}
		} else {
			handled = super.onContextItemSelected( item );
		}

		return handled;
	}

	/**
	 * Stops the timer and cancels any tag read, then drops the service and background image
	 * references.
	 */
	@Override
	protected void onDestroy() {
		positionUpdater.stop();
		ActivityTracker.onDestroy( this );
		super.onDestroy();

		// Clear view references and tasks
		AudioService exitingService = audioService;
		if ( trackInfoTask != null ) {
			trackInfoTask.cancel( true );
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if ( backgroundImageView != null ) {
			backgroundImageView.setImageDrawable( null );
			backgroundImageView.setBackgroundDrawable( null );
			backgroundImageView = null;
		}
	}

	/**
	 * Looks up the seek bar again. Only while the service holds this playlist does it set the max
	 * to the duration, set progress and labels from the position (-1 shows 0:00), re-arm
	 * seekUpdater while playing, and sync the buttons. Otherwise it disables the bar.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(
		// Id
				R.id.seekbar );
		if ( seekBar != null ) {
			if ( audioService != null && isPlayingPlaylist() ) {
				seekBar.setEnabled( true );
				if ( audioService.hasTrack() ) {
					int duration = audioService.getDuration();
					seekBar.setMax( duration );
					if ( trackTitleView == null ) {
						setTrackTitle( audioService.getNowPlayingText() );
					}
					int position = audioService.getPosition();
					if ( position != -1 ) {
						seekBar.setProgress( position );
						showTime( TimeFormatter.format( position ) );
					} else {
						seekBar.setProgress( 0 );
						showTime( "0:00" );
					}
					// The duration is read again for the total-time label; -1 shows 0:00.
					duration = audioService.getDuration();
					if ( duration != -1 ) {
						setTotalTimeText( TimeFormatter.format( duration ) );
					} else {
						setTotalTimeText( "0:00" );
					}

					// Update the seek bar at a regular interval if needed
					if ( audioService.isPlaying() ) {
						seekBar.postDelayed( seekUpdater, 1000L );
					}
				} else {
					seekBar.setProgress( 0 );
				}
				// A new SeekBarListener2 is attached on every call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener( new SeekBarListener2( this ) );
				updatePlayPauseButtons( audioService.isPlaying() );
			} else {
				seekBar.setEnabled( false );
			}
		}
	}

	/**
	 * The gate every receiver checks: a bound service that holds the same playlist as this screen,
	 * compared by isSamePlaylist.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist( audioService.getPlaylist() );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	public void onClick( View view ) {
		if ( view != null ) {
			switch ( view.getId() ) {
				case R.id.play:
					if ( audioService != null ) {
						audioService.setPlaylist( playlist );
						audioService.setPlayerType( 0 );
						Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
						// Play resumes at the playlist's current index, or 0 without a playlist.
						int index = playlist != null ? playlist.getCurrentIndex() : 0;
						intent.putExtra( "com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX", index );
						intent.putExtra( "com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0 );
						startService( intent );

						Analytics.trackEvent( "Audio", "Play", "Audio41425" );
					}
					break;
				case R.id.pause:
					if ( audioService != null ) {
						startService( new Intent( audioService.getPauseAction(), null, this, audioService.getClass() ) );
					}
					break;
				case R.id.stop:
					if ( audioService != null ) {
						startService( new Intent( audioService.getStopAction(), null, this, audioService.getClass() ) );
					}
					break;
				case R.id.prev:
					// Prev and next steer the service when it holds this playlist; otherwise they
					// only move the screen's current index and redraw the list.
					if ( isPlayingPlaylist() ) {
						startService( new Intent( audioService.getPreviousAction(), null, this, audioService.getClass() ) );
					} else if ( playlist != null ) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if ( adapter != null ) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText( this,
						// Message
										R.string.error_no_playlist,
										// Length
										Toast.LENGTH_LONG )
								.show();
					}
					break;
				case R.id.next:
					if ( isPlayingPlaylist() ) {
						startService( new Intent( audioService.getNextAction(), null, this, audioService.getClass() ) );
					} else if ( playlist != null ) {
						playlist.moveToNext( AdvanceReason.MANUAL );
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if ( adapter != null ) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText( this,
						// Message
										R.string.error_no_playlist,
										// Length
										Toast.LENGTH_LONG )
								.show();
					}
					break;
				case R.id.indicator_shuffle_box:
					// Toggles between SEQUENTIAL and SHUFFLE, toasting the new state.
					if ( getShuffleMode() == PlaylistMode.SEQUENTIAL ) {
						setShuffleMode( PlaylistMode.SHUFFLE,
						// Message
										getString(
										// Resource id
												R.string.audio_shuffle_is_on ) );
					} else {
						setShuffleMode( PlaylistMode.SEQUENTIAL,
						// Message
										getString(
										// Resource id
												R.string.audio_shuffle_is_off ) );
					}
					break;
				case R.id.indicator_repeat_box:
					// Cycles repeat from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting
					// each new mode.
					RepeatMode mode = getRepeatMode();
					switch ( mode ) {
						case OFF:
							setRepeatMode( RepeatMode.ONE_TRACK,
							// Message
											getString(
											// Resource id
													R.string.repeating_current_song ) );
							break;
						case ONE_TRACK:
							setRepeatMode( RepeatMode.ALL_TRACKS,
							// Message
											getString(
											// Resource id
													R.string.repeating_all_songs ) );
							break;
						case ALL_TRACKS:
							setRepeatMode( RepeatMode.OFF,
							// Message
											getString(
											// Resource id
													R.string.repeat_is_off ) );
							break;
					}
					break;
			}
		}
	}

	/**
	 * Preferences win. When they exist, a missing key gives OFF, so the playlist and service
	 * fallbacks apply only if getSharedPreferences returns null. A stored name that is not a
	 * RepeatMode constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences settings = getSharedPreferences( "com.dalvitix.dev24.swahiliaudiobible.AudioActivity", MODE_PRIVATE );
		if ( settings != null ) {
			mode = RepeatMode.valueOf( settings.getString( "REPEAT_MODE", RepeatMode.OFF.name() ) );
		}
		if ( mode == null ) {
			if ( playlist != null ) {
				mode = playlist.getRepeatMode();
			} else {
				if ( audioService != null ) {
					mode = audioService.getRepeatMode();
				} else {
					mode = RepeatMode.OFF;
				}
			}
		}
		return mode;
	}

	/**
	 * Works like getRepeatMode: a missing PLAYLIST_MODE key gives SEQUENTIAL, and an unknown
	 * stored name makes valueOf throw.
	 */
	final PlaylistMode getShuffleMode() {
		PlaylistMode mode = null;
		SharedPreferences settings = getSharedPreferences( "com.dalvitix.dev24.swahiliaudiobible.AudioActivity", MODE_PRIVATE );
		if ( settings != null ) {
			mode = PlaylistMode.valueOf( settings.getString( "PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name() ) );
		}
		if ( mode == null ) {
			if ( playlist != null ) {
				mode = playlist.getPlaylistMode();
			} else {
				if ( audioService != null ) {
					mode = audioService.getPlaylistMode();
				} else {
					mode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return mode;
	}

	final String getTime( int time ) {
		return TimeFormatter.format( time );
	}

	final void refreshList() {
		refreshListAdapter( getListView() );
	}

	static boolean playingStateFlag() {
		return true;
	}

	/**
	 * True when the cache service is bound, the URI is non-empty and a file exists at its cache
	 * path; it checks the disk, not the entry's flag.
	 */
	static boolean isCached( Audio41425 activity, String uri ) {
		return activity.cacheService != null && uri != null && uri.length() > 0
				&& new File( activity.cacheService.getPath( uri ) ).exists();
	}

	// Hands the new playlist to the service, keeping the track that is currently selected there
	static void syncServicePlaylist( Audio41425 activity, Playlist nextPlaylist ) {
		if ( activity.audioService != null && nextPlaylist != null ) {
			Playlist oldPlaylist = activity.audioService.getPlaylist();
			if ( oldPlaylist != null ) {
				Playlist.checkState();
				// Index reconciliation is skipped only when the service already holds this very
				// playlist object; then only the player state is copied. A different playlist id
				// returns early, and the service keeps its own playlist.
				if ( oldPlaylist != activity.playlist ) {
					if ( !oldPlaylist.isSamePlaylist( nextPlaylist ) ) {
						return;
					}
					// Place the index in the new playlist
					int index = oldPlaylist.getCurrentIndex();
					// The service's index is trusted only while it still points at the item the
					// service is playing. Otherwise that item is looked up in the new playlist
					// with indexOf, then by URI. Example: the service plays "b" while its index
					// points elsewhere, and the new playlist [a, x, b] gives index 2.
					if ( index == -1 || !AudioItem.isSame( oldPlaylist.getItem( index ), activity.audioService.getCurrentItem() ) ) {
						AudioItem oldItem = activity.audioService.getCurrentItem();
						if ( oldItem != null ) {
							index = nextPlaylist.indexOf( oldItem );
							if ( index == -1 ) {
								index = nextPlaylist.indexOfUri( oldItem.getUri() );
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's own current
					// index.
					if ( nextPlaylist.isValidIndex( index ) ) {
						nextPlaylist.setCurrentIndex( index );
					}
				}
				// The state is copied even when the service already holds this very playlist
				// object.
				nextPlaylist.setPlaybackState( activity.audioService.getState() );
			}
			// When the service had no playlist, the new one is handed over without any
			// reconciliation.
			activity.audioService.setPlaylist( nextPlaylist );
			activity.audioService.setPlayerType( 0 );
		}
	}

	static void showPlaying( Audio41425 activity, boolean playing ) {
		activity.updatePlayPauseButtons( playing );
	}

	static boolean missingSeekBarFlag() {
		return false;
	}

	static boolean nowPlayingTextFlag() {
		return true;
	}

	final AudioItem finishTrackInfoTask() {
		trackInfoItem = null;
		return null;
	}

	static boolean cacheUpdateFlag() {
		return false;
	}

	final int removeTrackInfoDialog() {
		trackInfoScrollY = 0;
		return 0;
	}

	final TrackInfoTask2 clearTrackInfoTask() {
		trackInfoTask = null;
		return null;
	}

	static void stopPositionTimer( Audio41425 activity ) {
		// Does nothing until blinkView has been looked up. It leaves the current time
		// visible.
		if ( activity.positionUpdater != null && activity.blinkView != null ) {
			activity.positionUpdater.stop();
			activity.blinkView.setVisibility( View.VISIBLE );
		}
	}

	/**
	 * Zeroes the bar and the clock; unlike updateSeekBar it leaves the max and enabled state as
	 * they are.
	 */
	static void resetSeekBar( Audio41425 activity ) {
		if ( activity.seekBar == null ) {
			activity.seekBar = (SeekBar) activity.findViewById(
			// Id
					R.id.seekbar );
		}
		if ( activity.seekBar != null ) {
			activity.seekBar.setProgress( 0 );
		}
		activity.showTime( "0:00" );
	}

	final void startPositionTimer() {
		// Called by the service receiver when playback pauses.
		if ( positionUpdater != null ) {
			positionUpdater.start();
		}
	}

	/**
	 * The icons follow the saved preferences, not the playlist's own modes.
	 */
	static void updateModeIcons( Audio41425 activity ) {
		activity.updateShuffleIcon( activity.getShuffleMode() );
		activity.updateRepeatIcon( activity.getRepeatMode() );
	}

	static void playFirstTrack( Audio41425 activity ) {
		activity.playTrackAt( 0 );
	}

	final boolean clearListNeedsRefresh() {
		listNeedsRefresh = false;
		return false;
	}

	static AsyncLoadTask clearPendingTrackInfoLoader( Audio41425 activity ) {
		activity.pendingTrackInfoLoader = null;
		return null;
	}

	/**
	 * Tag of this screen; called on connecting to the service, the result is not used.
	 */
	static String getLogTag() {
		return "Audio41425";
	}

	/**
	 * The position (ms) where the service starts the track it is handed on connecting. No position
	 * is kept for this screen, so tracks start at the beginning.
	 */
	static int getServiceTag() {
		return 0;
	}

	/**
	 * The cache service went away: forget it.
	 */
	final void finishCacheService() {
		cacheService = null;
	}

	/**
	 * Context menu group ids, while the item id carries the row position. onCreateContextMenu adds
	 * only details, ringtone, notification, alarm and share; the other groups are handled only in
	 * onContextItemSelected.
	 */
	static final int					AUDIO_CONTEXT_MENU_DETAILS		= 6;
	static final int					AUDIO_CONTEXT_MENU_RINGTONE		= 1;
	static final int					AUDIO_CONTEXT_MENU_NOTIFICATION	= 2;
	static final int					AUDIO_CONTEXT_MENU_ALARM		= 3;
	static final int					AUDIO_CONTEXT_MENU_SHARE		= 4;
	static final int					AUDIO_CONTEXT_MENU_PLAY			= 14;
	static final int					AUDIO_CONTEXT_MENU_STOP			= 17;
	static final int					AUDIO_CONTEXT_MENU_PAUSE		= 16;
	static final int					AUDIO_CONTEXT_MENU_RESET		= 18;
	static final int					AUDIO_CONTEXT_MENU_PLAY_NEXT	= 15;
	static final int					AUDIO_CONTEXT_MENU_CACHE_FILE	= 11;
	static final int					AUDIO_CONTEXT_MENU_DOWNLOAD_QUEUE	= 12;
	static final int					AUDIO_CONTEXT_MENU_DOWNLOAD_CANCEL	= 13;
	static final int					AUDIO_CONTEXT_MENU_DELETE_FILE	= 19;

}
