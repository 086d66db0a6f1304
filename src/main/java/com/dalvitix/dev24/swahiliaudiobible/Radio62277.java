/*
 * A list screen that shows a playlist of audio tracks taken from resource arrays. It lets the user
 * play, pause, stop, skip, cache, share and set tracks as ringtones through a bound AudioService,
 * and mirrors the service's state in its controls. onCreate either builds the playlist directly
 * or, when it is expandable, asks Radio62277_PlaylistManager to load a saved copy, expanding the
 * arrays when none exists; results arrive through the playlist receiver. onStart binds the service
 * and registers three receivers, and onStop undoes both and saves the playlist. The receivers call
 * back into package-private fields and methods such as setTrackTitle, updatePlayPauseButtons and
 * updateNowPlayingUi, and playback commands go out as startService intents built from the
 * service's action getters.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio62277 extends SherlockListActivity implements View.OnClickListener {
	private static boolean enabled = true;
	/**
	 * Shared by all instances; onCreate asks it whether the action bar's home button acts as up
	 * for the "list" screen.
	 */
	private static HomeAsUpChecker actionBarHelper = new HomeAsUpChecker();
	
	/**
	 * -1 means not yet resolved; onCreate fills it once from ActionBarHelper, and onStart and the
	 * share texts use it for the theme and the app name.
	 */
	int themeId = -1;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One Toast reused by showToast, so a newer message replaces the text of the existing toast
	 * instead of stacking another.
	 */
	private Toast toast = null;
	/**
	 * bindRequested is set as soon as bindService is called, before the connection reports back,
	 * so onStart does not bind a second time; onStop unbinds when either flag is set and clears
	 * both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * These flags gate both adding items in onCreateContextMenu and acting on them in
	 * onContextItemSelected; as initialized, only sharing is on.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	/**
	 * When true the options menu attaches a ShareActionProvider to the share item; when false the
	 * share item is removed.
	 */
	private boolean shareProviderEnabled = false;
	boolean initialized = false;

	/**
	 * Created with the activity on the main thread, so runnables posted from onPrepareDialog run
	 * on the UI thread after the current call returns.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;

	private View trackInfoView;
	/**
	 * Values shown by the track info dialog. onPrepareDialog hides the heading, line and text of
	 * any field that is null or empty, and all of them are saved and restored with the instance
	 * state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private Radio62277$PlaylistManagerReceiver playlistReceiver;
	/**
	 * The activity's own playlist. The receivers may replace it, and it can be a different object
	 * from the service's playlist even when isSamePlaylist says they match.
	 */
	Playlist playlist;
	/**
	 * True when the track arrays need the playlist manager to expand them; only then does the
	 * activity load, reload on restart and save the playlist through the manager.
	 */
	private boolean playlistExpandable;
	/**
	 * Handoff for the list's scroll state: set in onRestoreInstanceState, applied and cleared in
	 * onResume.
	 */
	private Parcelable savedListState;
	private boolean retainingConfiguration;
	
	/**
	 * Item whose info the waiting dialog is fetching. Non-null means that fetch is active, and it
	 * is parcelled into the instance state so onCreate can bring the dialog back.
	 */
	AudioItem pendingTrackInfoItem;
	private TrackInfoTask2 trackInfoTask;

	/**
	 * refreshInProgress records a spinner request made while refreshMenuItem is still null;
	 * onCreateOptionsMenu replays it once the refresh item exists.
	 */
	private boolean refreshInProgress;
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;

	boolean showingTrackInfo;
	/**
	 * Vertical scroll of the track info dialog, captured on save only while the dialog is showing.
	 */
	int trackInfoScrollY;
	
	/**
	 * Last text given to setTrackTitle, kept even when no title view exists so it can be saved and
	 * restored; the receivers compare it with no_track.
	 */
	String statusText;
	
	/**
	 * One-shot request for updateListAdapter to start track 0; it is cleared after being checked.
	 */
	boolean restoreSelection;
	/**
	 * Added to list row positions to get playlist indexes in the click and context menu handlers;
	 * nothing in this class changes it from 0.
	 */
	private int listOffset;

	/**
	 * These views are cached lazily through findViewById; onStop and playTrack null some of them
	 * so the next use looks them up again.
	 */
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	TextView timeCurrentView;
	
	SeekBar seekBar;
	/**
	 * Set once the service connection supplies the service and cleared in onDestroy; it can be
	 * null before binding completes, so callers check it.
	 */
	AudioService audioService;
	/**
	 * Running track info task; cancelled when the waiting dialog is cancelled or the activity is
	 * destroyed.
	 */
	TrackInfoTask2 trackInfoLoadTask;
	private ServiceConnection audioServiceConnection = new RadioServiceConnection(this);
	/**
	 * Bound cache service, or null; while null, cache requests fall back to starting
	 * AudioCacheService with an intent.
	 */
	AudioCacheService audioCacheService;
	boolean cacheBound;
	private ServiceConnection cacheServiceConnection = new RadioCacheServiceConnection(this);
	AsyncLoadTask pendingLoadTask;
	private Radio62277$AudioServiceReceiver audioServiceReceiver;
	private Radio62277$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Started when playback pauses and stopped, with the time view forced visible, when playback
	 * prepares, plays or stops.
	 */
	ProgressTimer updateTimer = new ProgressTimer(new RadioBlinkRunnable(this));
	/**
	 * Posted on the time view one second after updateNowPlayingUi sees the service playing.
	 */
	Runnable positionUpdater = new PositionUpdater(this);
	private ImageView backgroundImageView;

	/**
	 * Managed dialog ids: onCreateDialog builds each dialog once, and onPrepareDialog runs every
	 * time showDialog shows it.
	 */
	static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_WAITING_FOR_TRACK_INFO = 3;

	private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_X_KEY = "TrackInfoScrollY";
	private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	private static final String REFRESHING_KEY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATUS_TEXT_KEY = "StatusText";

	/**
	 * Handles the control buttons. Play hands the activity's playlist to the service and asks it
	 * to play the playlist's current index, or 0 when there is no playlist. Previous and next go
	 * to the service only when it is playing this playlist; otherwise they move the local
	 * playlist's cursor and redraw the rows, or toast an error when there is no playlist.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(3);
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 3);
					startService(intent);
					Analytics.trackEvent("Radio", "Play", "Radio62277");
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
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					// Update UI to match service
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					// Update UI to match service
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Only SEQUENTIAL switches to SHUFFLE; every other mode switches back to
				// SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					// Change to shuffle
					applyPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					// Change to Linear
					applyPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = RepeatMode.OFF;
				switch (repeatMode) {
				case OFF:
					applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
					
				case ONE_TRACK:
					applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
					
				case ALL_TRACKS:
					
					applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;

				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Sets a shuffle mode on the local playlist and on the service's playlist (possibly the same
	 * object), persists it under PLAYLIST_MODE in the AudioActivity preferences file, and toasts
	 * only for non-empty text. The options menu passes null for a silent change.
	 */
	private void applyPlaylistMode(PlaylistMode mode, String toastText) {
		// Update the current playlist if there is one
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		
		// Persist the new playlist mode
		SharedPreferences pref = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		// Display notification
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Like applyPlaylistMode but for repeat: it is set on the service itself rather than on its
	 * playlist, then on the local playlist, and saved under REPEAT_MODE in the same preferences
	 * file.
	 */
	private void applyRepeatMode(RepeatMode repeatMode, String toastText) {
		// Update the player's repeat mode if there is a player
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		
		// Update the current playlist if there is one
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		// Persist the new repeat mode
		SharedPreferences pref = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		// Display notification
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * The toast is created with empty text and gets the real text before each show.
	 */
	private void showToast(String toastText) {
		if (toastText != null && toastText.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastText);
				toast.show();
			}
		}
	}

	/**
	 * Gives play and pause opposite visibility. Pause appears only when isPlaying is true and the
	 * service is playing this playlist, so while another playlist plays this screen shows play.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		final boolean showPause = isPlaying && isPlayingCurrentPlaylist();
		
		// Set the play button's visibility
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		// Set the pause button's visibility
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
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
	 * Returns true if the given track has a cached file.
	 */
	boolean isTrackCached(String uri) {
		// False whenever the cache service is unbound, even if the file exists, because the path
		// comes from audioCacheService.getPath.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Hands the new playlist to the audio service, keeping the service's current track selected.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		// Without a service playlist the new one is handed over directly. When the service holds a
		// different object for the same playlist, its current track is carried into the new list:
		// the service's index is kept if it still points at the service's current item, otherwise
		// the item is found with indexOf and then by URI. A different playlist makes this return
		// without touching the service.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// When the service already holds this activity's own playlist object, only the
				// playback state is copied.
				if (servicePlaylist != playlist) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Match current track to the track in the new list, if there is one
					int trackIndex = servicePlaylist.getCurrentIndex();
					// For example, if the service's list is at index 4 but its current item sits
					// at index 2 of the new list, indexOf returns 2 and the new list selects it.
					// When both lookups give -1, isValidIndex fails and the new list keeps its own
					// index.
					if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							trackIndex = newPlaylist.indexOf(currentTrack);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The new list takes the service's live state so the rows draw the same play
				// state.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.setPlayerType(3);
		}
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

	/**
	 * Menu item ids carry the raw row position set in onCreateContextMenu, and group ids name the
	 * action; adding listOffset turns the row into a playlist index. Unknown groups and an id of
	 * -1 fall through to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		final int pos = item.getItemId();
		if (pos != -1) {
			// Offset item position by listOffset
			int position = pos + listOffset;
			switch (item.getGroupId()) {
			case 1: // Ringtone
				if (ringtoneMenuEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
				
			case 2: // Notification sound
				if (notificationMenuEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
				
			case 3: // Alarm sound
				if (alarmMenuEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
				
			case 4: // Share
				if (shareMenuEnabled) {
					Intent intent = null;
					
					// Get the now-playing text
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String nowPlaying = getNowPlayingText(audioItem);
	
							// If there is no track, use the radio placeholder text
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
							}
	
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
				
			case 6: // Track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						// Defer creating track info dialog
						audioItem.getType().isLiveStream();
						// onPrepareDialog for the waiting dialog reads this item to choose and
						// start the info task.
						pendingTrackInfoItem = audioItem;
						showDialog(DIALOG_WAITING_FOR_TRACK_INFO);
					}
				}
				break;
				
			case 11: // Play cached
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					// Live streams and non-downloadable items are skipped. The request goes to the
					// bound cache service, or starts AudioCacheService with the URI and AUTOPLAY
					// set to true; the cache-only item below passes false in both places.
					if (audioItem != null && audioItem.isDownloadable()) {
						if (!audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								// Cache service is not bound; start it with the request
								Intent cacheIntent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", audioItem.getUri());
								cacheIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", true);
								startService(cacheIntent);
							}
							Analytics.trackEvent("Radio", "Play", "Radio62277");
						}
					}
				}
				break;
				
			case 12: // Cache
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable()) {
						if (!audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								// Cache service is not bound; start it with the request
								Intent cacheIntent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", audioItem.getUri());
								cacheIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", false);
								startService(cacheIntent);
							}
						}
					}
				}
				break;
				
			case 13: // Cancel caching
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
				
			case 14: // Play track
				playTrack(position);
				Analytics.trackEvent("Radio", "Play", "Radio62277");
				break;
				
			case 15: // Play
				playTrack(position);
				Analytics.trackEvent("Radio", "Play", "Radio62277");
				break;
				
			case 16: // Pause
				if (audioService != null) {
					// Pause and stop act only when the row is the current item of the playlist the
					// service is playing, and they turn auto play off first; other rows are
					// ignored without a message.
					if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						// If the item is currently playing, pause it
						audioService.setPlayerType(3);
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
				
			case 17: // Stop
				if (audioService != null) {
					if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						// If the item is currently playing, stop it
						audioService.setPlayerType(3);
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
				
			case 18: // Reset saved position
				if (audioService != null) {
					if (playlist != null) {
						boolean updateUI = false;
						// For the current item the service also seeks to 0. For any other row only
						// the cache service's saved progress is cleared, and without a bound cache
						// service nothing changes and the rows are not redrawn.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							// If the item is currently playing, reset it
							audioService.setPlayerType(3);
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
						
							// Reset the saved position
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(position), 0);
							}
							updateUI = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
							updateUI = true;
						}
						
						// Update the UI
						if (updateUI) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
				
			case 19: // Delete from cache
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							// With no bound cache service, a DELETE intent carrying the URI starts
							// the service instead.
							audioCacheService.deleteCachedFile(audioItem.getUri());
						} else {
							// Cache service is not bound; start it with the request
							Intent cacheIntent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", audioItem.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;
				
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * Order matters: the controls stub is inflated before the buttons are looked up, and the saved
	 * state is read before the playlist is chosen, because a restored track info dialog changes
	 * the age limit passed to loadPlaylist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Inflate the radio controls
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated root keeps the id from its own layout.
			controlsStub.setInflatedId(-1);
			View controlsView = controlsStub.inflate();
			if (controlsView != null) {
				TextView trackTitleView = (TextView)controlsView.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						// A colour the parser rejects leaves the view's default text colour.
						trackTitleView.setTextColor(ColorParser.parse("#1c1c1c"));
					} catch (IllegalArgumentException e) { }
				}
			} else {
				controlsStub.setVisibility(View.GONE);
			}
		}
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			// Start playback on play button click
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			// Pause on pause button click
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			// Stop playback on stop button click
			stopButton.setOnClickListener(this);
		}
				
		Analytics.init((Context)this);
				
        // Initialize ActionBar
        if (themeId == -1) {
        	themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActionBarHelper.setupActionBar(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
        	ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
		registerForContextMenu(listView);
		
		// Load Background Image View.
        backgroundImageView = (ImageView) findViewById(R.id.background_image);
        if(backgroundImageView != null) {
        	ImageLoader.loadImage(backgroundImageView, getResources(), R.drawable.radio62277_background_image);
        }
		
		boolean needsTrackInfoDialog = false;
		if (savedInstanceState != null) {
			// Restore track info dialog if there is stored state
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
			pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
			// A pending info item or an open info dialog both mean the track info dialog must be
			// brought back.
			if (pendingTrackInfoItem != null) {
				needsTrackInfoDialog = true;
			} else if (showingTrackInfo) {
				needsTrackInfoDialog = true;
			}
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_X_KEY, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean(REFRESHING_KEY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}

		restoreSelection = false;
		// When the manager is idle, an expandable playlist is requested from its saved file, with
		// 86400000 ms (24 hours) as the age limit. Otherwise the playlist is built at once from
		// the four resource arrays and shown.
		if (!Radio62277_PlaylistManager.isLoading(this)) {
			// Playlist manager is not running
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio62277_track_types, R.array.Radio62277_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				
				// Load the saved playlist; no age limit while a track info dialog is being restored
				loadPlaylist(!showingTrackInfo && !needsTrackInfoDialog ? 86400000L : 0L);
			} else {
				playlist = new PlaylistBuilder(this)
								.setId("Radio62277/radio_playlist_352942_214224_62277")
								.setTracks(this,
										R.array.Radio62277_track_files,
										R.array.Radio62277_track_titles,
										R.array.Radio62277_track_descriptions,
										R.array.Radio62277_track_types)
								.setLoadMode(PlaylistLoadMode.AUTOMATIC)
								.setPlaylistMode(getPlaylistMode())
								.setRepeatMode(RepeatMode.OFF)
								.setOwner(this.getClass().getName())
								.build();
				updateListAdapter(listView);
			}
		} else {
			// While the manager is busy, its broadcast will deliver the playlist. Only a fresh
			// start recomputes expandability, because a recreated activity already restored it
			// from the bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio62277_track_types, R.array.Radio62277_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio62277_PlaylistManager.isExpanding(this)) {
				// Playlist manager is still working
				showRefreshProgress();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.onCreate(this);

		ServiceHelper.init(this);

		// Get the current screen orientation
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Item ids are the raw row position, and onContextItemSelected adds listOffset back. Nothing
	 * is added when the offset position is not a valid playlist index. The track info item appears
	 * only for a non-null item, and the ringtone item also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6,
						info.position,
						0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// Ringtones can only be set on devices with telephony
			if (ringtoneMenuEnabled) {
				if (hasTelephony()) {
					menu.add(1,
									info.position,
									0,
									R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationMenuEnabled) {
				menu.add(2,
						info.position,
						0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3,
						info.position,
						0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(4,
						info.position,
						0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogs.createAboutDialog(this);
			break;

		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			// Closing the info dialog through OK or cancel clears showingTrackInfo, so a later
			// save does not bring it back.
			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							trackInfoView = null;
							showingTrackInfo = false;
						}})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							trackInfoView = null;
							showingTrackInfo = false;
						}})
					.create();
			dialog = alertDialog;
			break;
			
		case DIALOG_WAITING_FOR_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the wait stops the info task and forgets the pending item, so recreation
			// does not reopen the dialog.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (trackInfoLoadTask != null) {
						trackInfoLoadTask.cancel(true);
					}
					trackInfoLoadTask = null;
					pendingTrackInfoItem = null;
				}
			});
			dialog = progressDialog;
			break;
		
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// Configure the Share menu item
		if (shareProviderEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(createShareIntent());
			}
		} else {
			// Share item not enabled; remove it
			menu.removeItem(R.id.share);
		}
		
		ActionBarHelper.addMenuItems(inflater, menu);

		// Create the Refresh menu item
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			// Refresh action is not needed; remove it
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
        return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		
		final AudioService tempAudioService = audioService;
		// The service was already unbound in onStop; here only the task and the references are
		// dropped.
		if (trackInfoLoadTask != null) {
			trackInfoLoadTask.cancel(true);
			trackInfoLoadTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		
		if (backgroundImageView != null) {
			// Clear background image and drawable
			backgroundImageView.setImageDrawable(null);
			backgroundImageView.setBackgroundDrawable(null);
			backgroundImageView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;
		// Negative indexes are ignored; a valid index is played through playTrack.
		if (index >= 0) {
			playTrack(index);
			Analytics.trackEvent("Radio", "Play", "Radio62277");
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Shuffle items apply the mode but leave handled false, so the item still goes on to
	 * ActionBarHelper and then the superclass. Repeat items count as handled only when there is a
	 * playlist.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			handled = true;
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
			
		case R.id.refresh:
			handled = true;
			// Saves the list position first, because the expanded playlist is rebound through
			// updateListAdapter, which scrolls back to the saved row.
			savePlaybackState();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio62277");
			Analytics.logEvent("Radio", "Refresh", null);
			break;

		case R.id.share:
			handled = true;
			// Launch Share action intent
			startActivity(createShareIntent());
			break;

		case R.id.shuffle_mode_on:
			applyPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
			
		case R.id.shuffle_mode_off:
			applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
			
		case R.id.repeat_mode_off:
			if (playlist != null) {
				handled = true;
				applyRepeatMode(RepeatMode.OFF, null);
			}
			break;
			
		case R.id.repeat_mode_single:
			if (playlist != null) {
				handled = true;
				applyRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			break;
			
		case R.id.repeat_mode_all:
			if (playlist != null) {
				handled = true;
				applyRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			break;
			
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		if (!handled) {
			// Not handling the menu item here. Try ActionBarHelper, then
			// the superclass.
			handled = ActionBarHelper.handleOptionsItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		
		// Saves the list position and playback state every time the screen leaves the front.
		savePlaybackState();
		
		retainingConfiguration = false;
	}

	/**
	 * Runs on every showDialog. For track info it fills the title, falling back to
	 * track_has_no_title, and shows the heading, line and text of each other field only when that
	 * field is non-empty.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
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
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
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
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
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
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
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
						
						// Scroll description into view
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after the dialog has been laid out.
							scrollView.post(new ScrollDescriptionRunnable(this, scrollView));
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
		} else if (id == DIALOG_WAITING_FOR_TRACK_INFO) {
			// Get track info for the pending item and create the track info dialog
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				// Chooses the info task by item kind: live streams read the URL, assets are opened
				// through the asset manager, and anything else is read as a file. Each task is
				// stored in trackInfoLoadTask so that cancelling the dialog or destroying the
				// activity can stop it.
				if (item.getType().isLiveStream()) {
					// Stream
					pendingTrackInfoItem = item;
					UrlInfoTask task = new UrlInfoTask(new RadioUrlInfoCallback(this, item));
					trackInfoLoadTask = task;
					task.execute(new String[] { item.getUri() });
				} else {
					// File
					pendingTrackInfoItem = item;
					RadioTrackInfoCallback callback = new RadioTrackInfoCallback(this, item);
					if (item.isAsset()) {
						// Asset
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoLoadTask = task;
						try {
							String filePath = item.getUri();
							// Asset paths are relative to the playlist folder when it has one;
							// folder audio and URI a.mp3 give audio/a.mp3.
							String audioFolder = playlist != null ? playlist.getFolder() : null;
							if (audioFolder != null && !"".equals(audioFolder)) {
								filePath = audioFolder + "/" + filePath;
							}
							AssetFileDescriptor afd = getAssets().openFd(filePath);
							task.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoLoadTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new AssetErrorRunnable(this, item));
							}
						}
					} else {
						// File
						FileInfoTask task = new FileInfoTask(callback);
						trackInfoLoadTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// With no pending item, the null-item runnable is posted and the error is logged.
				if (handler != null) {
					handler.post(new RadioNullItemRunnable(this));
				}
				Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_ABOUT) {
			AboutDialogs.updateAnalyticsNotice(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are refreshed. An EXPANDED status expands again, SAVED reloads
		// with the 24-hour age limit, and any other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();

			// Expand the playlist again if it was expanded, or reload it if it was saved
			PlaylistStatus playlistStatus = Radio62277_PlaylistManager.readStatus(this);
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
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves what is needed to rebuild the screen after process death. The scroll offset is written
	 * only while the info dialog shows, so otherwise onCreate reads the default 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		
		// Save state that needs to be recovered if the system
		// kills this activity
		if (pendingTrackInfoItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingTrackInfoItem);
		}
		outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_X_KEY, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
		outState.putBoolean(REFRESHING_KEY, refreshInProgress);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT_KEY, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		
		// Set the action bar theme
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		
		// Get the currently preferred player type
		playerType = PodcastPreferences.getPlayerType(this);
		
		// Bind to the audio service
		if (!serviceBound && !bindRequested) {
			// A bind is requested at most once between onStart and onStop, which clears the flags.
			bindRequested = true;
			
			Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}

		// Register a listener for play state changes
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio62277$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				// Register the new receiver
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		// Register a listener for set ringtone broadcast messages
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio62277$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				// Register the new receiver
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		// Register a listener for playlist manager broadcast messages
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.Radio62277.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Radio62277.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Radio62277.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Radio62277.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Radio62277.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio62277$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				// Register the new receiver
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Update Now Playing UI
		updateNowPlayingUi();
		
		Analytics.activityStart(this, "Radio");
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Saves the playlist through the manager unless a save is already running.
		if (playlistExpandable) {
			if (!Radio62277_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		// Unbind from the service
		if (serviceBound || bindRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}

		// Unregister listener for audio play state changes
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		// Unregister listener for set ringtone broadcast messages
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		// Unregister listener for playlist manager broadcast messages
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Dropping the cached views makes later calls look them up again; hiding the spinner also
		// clears refreshInProgress.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		
		ActivityTracker.onStop(this);
		
		Analytics.activityStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Selects the position in the local playlist and asks the service to play it with auto play
	 * off. When the service is not yet bound, the same intent is used to bind; otherwise the UI is
	 * refreshed at once.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.setPlayerType(3);
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX", position);
			startService(intent);
			// Clearing the cached title view makes updateNowPlayingUi rewrite the title, because
			// it sets the title only while this cache is null.
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			} else {
				updateNowPlayingUi();
			}
		}
	}

	/**
	 * Needs mounted external storage and a valid index. Live streams are refused, and a real
	 * ringtone also needs telephony while notification and alarm sounds do not. The item, playlist
	 * folder and type go to SetRingtoneService, whose results reach SetRingtoneReceiver.
	 */
	private void setAsRingtone(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					} else {
						// Can't set a ringtone on a device without telephony
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// External storage is not mounted
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
	
	/**
	 * Returns true if currently playing audio is from the current playlist
	 * 
	 * @return True if currently playing audio is from the current playlist
	 */
	final boolean isPlayingCurrentPlaylist() {
		// Matches by isSamePlaylist, not object identity, so a reloaded copy of the playlist still
		// counts.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Creates the adapter on the first call and afterwards points it at the current playlist, then
	 * scrolls to the row saved by savePlaybackState.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio62277));
			} else {
				// Update the adapter list
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// Show last-listened-to row at top
			SharedPreferences pref = getPreferences(MODE_PRIVATE);
			if (pref != null) {
				int listIndex = pref.getInt("listIndex", 0);
				int listTop = pref.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Starts track 0 when the service is stopped, or paused on another playlist; a service
			// paused on this playlist keeps its place.
			if (restoreSelection && playlist != null && audioService != null) {
				// Start the first track if the service is not playing this playlist
				boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
					playTrack(0);
				}
				restoreSelection = false;
			}
		}
	}

	/**
	 * Publishes a playlist with this screen's id and no tracks in the manager's static slot before
	 * starting the manager. The manager can then fill it from the four arrays, save it to the JSON
	 * file and broadcast PLAYLIST_EXPANDED, which the receiver adopts. The spinner stays until
	 * that broadcast or an expand error arrives.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Radio62277.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio62277_PlaylistManager.class);
		Playlist expandedPlaylist = new PlaylistBuilder(this)
										.setId("Radio62277/radio_playlist_352942_214224_62277")
										.setLoadMode(PlaylistLoadMode.AUTOMATIC)
										.setPlaylistMode(getPlaylistMode())
										.setRepeatMode(RepeatMode.OFF)
										.setOwner(this.getClass().getName())
										.build();
		if (expandedPlaylist != null) {
			// Hand the playlist to the manager before starting it
			Radio62277_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Radio62277_track_files);
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio62277_track_titles);
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio62277_track_descriptions);
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio62277_track_types);
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", "Radio62277_playlist.json");
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Asks the manager to read the saved JSON file with the given age limit. The answer comes back
	 * as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which starts an expansion.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Radio62277.PlaylistManager.action.LOAD", null, this, Radio62277_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", "Radio62277_playlist.json");
		intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Maps the three RingtoneManager types to their labels; any other type throws.
	 */
	private String getRingtoneTypeName(int type) {
		String result = "";
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

	void setTrackTitle(String title) {
		// The text is stored first so it is remembered even before the title view exists.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	private void savePlaybackState() {
		// Save the current list position and playback state.
		SharedPreferences.Editor editor;
		// Saves the first visible row and its top offset: row 5 scrolled 30 px up stores 5 and
		// -30, which setSelectionFromTop restores. An empty list stores a top of 0.
		int listIndex = getListView().getFirstVisiblePosition();
		View topRow = getListView().getChildAt(0);
		int listTop = topRow == null ? 0 : topRow.getTop();
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		if (pref != null) {
			editor = pref.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				// Playback state and current index are written only when there is a playlist.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	private boolean hasTelephony() {
		TelephonyManager telMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony; only PHONE_TYPE_NONE returns false.
		return telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's now-playing text, skipping the no_track placeholder, and adds the URI
	 * when the item is downloadable: title T and URI u give listening_to(T) followed by " u".
	 * Without a service track it uses the local current item, and it falls back to the app name.
	 */
	private Intent createShareIntent() {
		String nowPlaying = "";
		if (audioService != null && audioService.hasTrack()) {
			final String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, title);
			}

			// Get any additional track info
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isDownloadable()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += item.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				nowPlaying = getNowPlayingText(playlist.getCurrentItem());
			}
		}

		// If there is no track, use the radio placeholder text
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

		return intent;
	}

	/**
	 * Adds a bracket holding whichever of year, album and artist are present, in that order and
	 * comma separated: title T with album A and artist R gives "T (A, R)". Downloadable items add
	 * a space and the URI, and untitled items fall back to the URI alone. The result is always
	 * formatted through listening_to.
	 */
	private String getNowPlayingText(AudioItem item) {
		String nowPlaying = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				final String trackTitle = item.getYear();
				final String trackAlbum = item.getAlbum();
				final String trackArtist = item.getArtist();
				boolean hasTrackTitle = trackTitle != null && trackTitle.length() > 0;
				boolean hasTrackAlbum = trackAlbum != null && trackAlbum.length() > 0;
				boolean hasTrackArtist = trackArtist != null && trackArtist.length() > 0;
				if (hasTrackTitle || hasTrackAlbum || hasTrackArtist) {
					title += " (";
					if (hasTrackTitle) {
						title += trackTitle;
						if (hasTrackAlbum) {
							title += ", " + trackAlbum;
						}
						if (hasTrackArtist) {
							title += ", " + trackArtist;
						}
					} else if (hasTrackAlbum) {
						title += trackAlbum;
						if (hasTrackArtist) {
							title += ", " + trackArtist;
						}
					} else if (hasTrackArtist) {
						title += trackArtist;
					}
					title += ")";
				}
				nowPlaying = title;

				// Get any additional track info
				if (item.isDownloadable()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			} else {
				final String trackUri = item.getUri();
				if (trackUri != null && trackUri.length() > 0) {
					nowPlaying = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Shows the spinner now if the refresh item exists, otherwise records the request for
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = PlaylistMode.SEQUENTIAL;
		if (mode == null) {
			// There is no pinned shuffle mode
			if (playlist != null) {
				// Current playlist exists -- use its current shuffle mode
				mode = playlist.getPlaylistMode();
			} else {
				// No current playlist -- use shuffle mode persisted in the service, if any
				if (audioService != null) {
					mode = audioService.getPlaylistMode();
				} else {
					// Service does not exist -- use default shuffle mode
					mode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return mode;
	}

	/**
	 * Publishes the activity's playlist in the manager's static slot before starting SAVE, since
	 * the intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Radio62277.PlaylistManager.action.SAVE", null, this, Radio62277_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", "Radio62277_playlist.json");
		Radio62277_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Does nothing unless the service is playing this playlist. A position of -1 shows 0:00; while
	 * playing, positionUpdater is posted one second later, and the buttons follow the service's
	 * playing state.
	 */
	final void updateNowPlayingUi() {
		if (audioService != null && isPlayingCurrentPlaylist()) {
			if (audioService.hasTrack()) {
				// Update the now-playing text if the title view is not set yet
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				
				// Get the current position
				int currentPosition = audioService.getPosition();
				if (currentPosition != -1) {
					setTimeText(TimeFormatter.format(currentPosition));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					// Audio is playing, so keep updating the position
					if (timeCurrentView != null) {
						timeCurrentView.postDelayed(positionUpdater, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
}
