/*
 * Runs the list screen of a fixed audio playlist: it lists the tracks, drives a bound AudioService
 * through start-service intents, and mirrors the service's state in the play/pause buttons, seek
 * bar, time texts and title. The playlist is built straight from resource arrays or, when
 * expandable, obtained from Audio41422_PlaylistManager, which is asked to load or expand it and
 * answers by broadcast. onStart binds the service and registers three receivers; onStop saves the
 * playlist, unbinds and unregisters them, so receivers and service fields are live only between
 * those calls. Shuffle and repeat modes persist in shared preferences and are pushed to both the
 * activity's and the service's playlists.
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
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio41422
	extends SherlockListActivity
	implements View.OnClickListener
{
	/**
	 *	The maximum age of the saved playlist (24 hours).
	 */
	private static final long REFRESH_PERIOD								= 24 * 60 * 60 * 1000;

	/**
	 * Shared-preferences file for REPEAT_MODE and PLAYLIST_MODE. List position and playback state
	 * go instead to getPreferences, the activity's own preference file.
	 */
	private static final String PREF_NAME = "com.dalvitix.dev24.swahiliaudiobible.AudioActivity";

	/**
	 * Dialog ids for showDialog; onCreateDialog builds and onPrepareDialog fills the dialog for
	 * each id.
	 */
	private static final int DIALOG_ABOUT									= 0;

	private static final int DIALOG_TRACK_INFO								= 2;

	private static final int DIALOG_TRACK_INFO_PROGRESS						= 3;

	/**
	 * Static, so all instances share it; onCreate asks it whether the action bar shows home-as-up.
	 */
	private static HomeAsUpChecker themeHelper = new HomeAsUpChecker();

	private static boolean firstRun = true;

	/**
	 *	The name of the file the playlist is saved to.
	 */
	private static final String PLAYLIST_FILENAME							= "Audio41422_playlist.json";

	/**
	 *	The identifier of the playlist.
	 */
	private static final String PLAYLIST_ID								= "Audio41422/playlist_352942_214224_41422";


	/**
	 * Both connections receive this activity. onStart and playTrack bind audioServiceConnection
	 * and onStop unbinds it, guarded by serviceConnected and bindPending.
	 */
	private ServiceConnection audioServiceConnection = new PlaybackServiceConnection(this);

	private ServiceConnection audioCacheServiceConnection = new CacheServiceConnection(this);

	/**
	 *	The playlist.
	 */
	Playlist playlist;

	/**
	 *	The current text that's shown as the track title.
	 */
	String statusText;

	/**
	 *	The saved state of the list view.
	 */
	private Parcelable listState;

	/**
	 *	The rotation of the display, if known. See {@link Display#getRotation()}. If the rotation is unknown, this is -1.
	 */
	private int displayRotation = -1;

	/**
	 *	The theme color. This is set when the activity is created.
	 */
	int themeColor											= -1;


	/**
	 *	The background image view.
	 */
	private ImageView backgroundImage;

	/**
	 *	The play button. It can be null if the button has not yet been looked up or cannot be found.
	 */
	private ImageButton playButton;

	/**
	 *	The pause button. It can be null if the button has not yet been looked up or cannot be found.
	 */
	private ImageButton pauseButton;

	/**
	 *	The playback seek bar. It can be null if it has not yet been looked up or cannot be found.
	 */
	SeekBar seekBar;

	/**
	 *	The text view that shows the current time in the current track. It can be null
	 *	if it has not yet been looked up or cannot be found.
	 */
	TextView timeCurrentView;

	/**
	 *	The text view that shows the total time in the current track. It can be null
	 *	if it has not yet been looked up or cannot be found.
	 */
	private TextView timeTotalView;

	/**
	 *	The text view that shows the track title. It can be null
	 *	if it has not yet been looked up or cannot be found.
	 */
	private TextView trackTitleView;

	/**
	 * If set, onStop cancels it with interruption and clears the field.
	 */
	private CacheRefreshTask backgroundTask;


	/**
	 *	The playback service.
	 */
	AudioService audioService;

	/**
	 *	The cache service.
	 */
	AudioCacheService audioCacheService;

	boolean cacheBound;

	ListRefreshTask listRefreshTask;


	/**
	 * Reloaded from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType						= PlayerType.STREAM;


	/**
	 *	The receiver for broadcasts from the playback service ({@link AudioService}).
	 */
	private Audio41422$AudioServiceReceiver audioServiceReceiver;


	/**
	 *	The receiver for broadcasts from the ringtone service.
	 */
	private Audio41422$SetRingtoneReceiver setRingtoneReceiver;


	/**
	 *	The receiver for broadcasts from the playlist manager.
	 */
	private Audio41422$PlaylistManagerReceiver playlistManagerReceiver;


	/**
	 *	The current toast.
	 */
	private Toast toast											= null;

	/**
	 *	If this is true, the playlist can be expanded and is loaded through the playlist manager.
	 */
	private boolean playlistExpandable;

	/**
	 *	If this is true, this instance is retaining its non-configuration data.
	 */
	private boolean retainingInstance;


	/**
	 *	If this is true, the {@link AudioService} service is connected.
	 */
	boolean serviceConnected = false;

	/**
	 * True from a bindService call until onStop unbinds. It keeps onStart and
	 * playTrack from binding a second time while a bind is still in flight.
	 */
	private boolean bindPending										= false;

	/**
	 *	If this is true, the first track is played the next time the list adapter is set.
	 */
	boolean needsInitialSelection;

	/**
	 *	If this is true, "Set as ringtone" context menu items are enabled for this playlist.
	 */
	private boolean ringtoneEnabled										= false;

	/**
	 *	If this is true, "Set as notification sound" context menu items are enabled for this playlist.
	 */
	private boolean notificationEnabled								= false;

	/**
	 *	If this is true, "Set as alarm sound" context menu items are enabled for this playlist.
	 */
	private boolean alarmEnabled										= false;

	/**
	 *	If this is true, the "share item" is enabled for this playlist.
	 */
	private boolean shareEnabled										= true;


	/**
	 *	If this is true, the share action on the action bar is enabled.
	 */
	private boolean showShareAction									= true;

	boolean pendingSeek												= false;

	/**
	 *	The refresh menu item.
	 */
	private MenuItem refreshMenuItem;

	/**
	 *	If this is true, show the progress indicator when we can access the Refresh action.
	 */
	private boolean progressShowing;

	/**
	 *	If this is true, the "Refresh" action is shown.
	 */
	private boolean refreshAvailable;


	/**
	 *	If this is true, we are showing the Track Info dialog.
	 */
	boolean showingTrackInfo;

	/**
	 *	The item that we're getting the track info of.
	 */
	AudioItem trackInfoItem;

	/**
	 *	The task that is used for getting the track info.
	 */
	TrackInfoTask2 infoTask;


	/**
	 * Vertical scroll offset of the track info dialog. onSaveInstanceState records it while the
	 * dialog shows, onCreate reads it back from the bundle, and updateTrackInfoViews resets it to
	 * 0.
	 */
	int trackInfoScrollY;

	/**
	 *	The container view for the track info UI.
	 */
	private View trackInfoView;

	/**
	 *	The title that is shown in the track info UI.
	 */
	String trackInfoTitle;

	/**
	 *	The album that is shown in the track info UI.
	 */
	String trackInfoAlbum;

	/**
	 *	The artist that is shown in the track info UI.
	 */
	String trackInfoArtist;

	/**
	 *	The year that is shown in the track info UI.
	 */
	String trackInfoYear;

	/**
	 *	The Shoutcast info that is shown in the track info UI.
	 */
	String trackInfoShoutcast;

	/**
	 *	The description that is shown in the track info UI.
	 */
	String trackInfoDescription;

	/**
	 * Created with the activity on the main thread, so runnables posted to it from onPrepareDialog
	 * run there after the current call returns.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 *	The offset that is added to a list position to get the track index.
	 */
	private int listOffset;


	/**
	 *	Get the description of an {@link AudioItem}. This is shown in some places as
	 *	"Listening to description".
	 */
	private String describeItem(AudioItem item)
	{
		// A null item leaves this empty, and the result is then the listening_to text with an
		// empty argument.
		String text = "";
		if (item != null)
		{
			text = item.getTitle();
			// With a title, the non-empty album, artist and year follow in parentheses, comma
			// separated, in that order. Example: title T, no album, artist A, year Y gives "T (A,
			// Y)"; only a year gives "T (Y)".
			if ((text != null) && (text.length() > 0))
			{
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean albumDefined = ((album != null) && (album.length() > 0));
				boolean artistDefined = ((artist != null) && (artist.length() > 0));
				boolean yearDefined = ((year != null) && (year.length() > 0));
				if (albumDefined || artistDefined || yearDefined)
				{
					text += " (";
					if (albumDefined)
					{
						text += album;
						if (artistDefined)
						{
							text += ", ".concat(artist);
						}
						if (yearDefined)
						{
							text += ", ".concat(year);
						}
					}
					else
					{
						if (artistDefined)
						{
							text += artist;
							if (yearDefined)
							{
								text += ", ".concat(year);
							}
						}
						else
						{
							if (yearDefined)
							{
								text += year;
							}
						}
					}

					text += ")";
				}

				// Downloadable items also append their URI after a space, so the shared text
				// carries a link to the file.
				if (item.isDownloadable())
				{
					if (text.length() > 0)
					{
						text += " ";
					}

					text += item.getUri();
				}
			}
			else
			{
				// Without a title the URI stands in; a null or empty URI leaves the text empty.
				text = item.getUri();

				if ((text == null) || (text.length() <= 0))
				{
					text = "";
				}
			}
		}

		// The assembled text is the argument of the listening_to resource string.
		return getString(R.string.listening_to, text);
	}

	private void setAsRingtone(int position, int ringtoneType)
	{
		// Checks in order: storage mounted, playlist present, valid position, not a live stream,
		// and for TYPE_RINGTONE a phone radio. Each failure shows a long toast and ends the call.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) == false)
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
		else if (playlist != null)
		{
			// An invalid position gives null and the could-not-get-item toast, so getItem is never
			// called out of range here.
			AudioItem selectedItem = (playlist.isValidIndex(position)) ? playlist.getItem(position) : null;
			if (selectedItem != null)
			{
				if (selectedItem.getType().isLiveStream() == true)
				{
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
				}
				else if ((hasCellularConnection() == false) && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
				{
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				}
				else
				{
					// The work is done by SetRingtoneService, which receives the item, the
					// playlist folder and the type; its result broadcasts reach
					// setRingtoneReceiver.
					Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
					setRingtoneIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_ITEM", selectedItem);
					setRingtoneIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					setRingtoneIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(setRingtoneIntent);
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	private void loadPlaylist(long maxAge)
	{
		// Asks the playlist manager service to load the saved file, passing maxAge in
		// milliseconds; onCreate passes 0 while restoring track info. Its broadcasts are handled
		// by playlistManagerReceiver.
		Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41422.PlaylistManager.action.LOAD", null, this, Audio41422_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 *	Set or update the list adapter and restore the saved list position.
	 *	If an initial selection is needed, the first track is played.
	 */
	void refreshListAdapter(ListView listView)
	{
		// A null list view skips everything, including the initial-selection check.
		if (listView != null)
		{
			// The adapter is created once; later calls swap the playlist into the same adapter
			// object.
			if (getListAdapter() == null)
			{
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio41422);
				setListAdapter(adapter);
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the row and pixel offset saved by savePlaybackState; with nothing saved
			// both default to 0, the top of the list.
			SharedPreferences state = getPreferences(MODE_PRIVATE);
			if (state != null)
			{
				int listIndex = state.getInt("listIndex", 0);
				int listTop = state.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Playing track 0 needs the flag, a playlist and a connected service. While the
			// service is not connected the flag stays set, so a later call can still act on it.
			if (needsInitialSelection && (playlist != null) && (audioService != null))
			{
				Playlist currentPlaylist = audioService.getPlaylist();
				boolean playingSame = playlist.isSamePlaylist(currentPlaylist);
				// Plays when the service is idle, or stopped on some other playlist, so a stopped
				// session on this same playlist is left as it is.
				if (audioService.isIdle() || (audioService.isStopped() && (playingSame == false)))
				{
					playTrack(0);
				}

				// Cleared once checked, whether or not a track was played.
				needsInitialSelection = false;
			}
		}
	}

	/**
	 *	Update the shuffle indicator.
	 */
	void updateShuffleIndicator(PlaylistMode shuffleMode)
	{
		// Looked up on each call, so a layout without the indicator just skips the update. Every
		// mode other than SHUFFLE shows the off icon.
		ImageView shuffleIndicator =
			(ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null)
		{
			switch (shuffleMode)
			{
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
	 *	Set the specified shuffle mode on the playlists and refresh the shuffle indicator. The shuffle mode
	 *	is also saved in the preferences.
	 */
	private void setPlaylistMode(PlaylistMode shuffleMode, String toastMessage)
	{
		// Switching to SHUFFLE rearranges the activity's list; switching to SEQUENTIAL only
		// records the mode here.
		if (playlist != null)
		{
			playlist.setPlaylistMode(shuffleMode);

			if (shuffleMode == PlaylistMode.SHUFFLE)
			{
				playlist.shuffle();
			}
		}

		//apply the shuffle mode to the playlist of the audio service, too
		Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (servicePlaylist != null)
		{
			servicePlaylist.setPlaylistMode(shuffleMode);

			//shuffle the service playlist unless it is the same object that was shuffled above
			if (shuffleMode == PlaylistMode.SHUFFLE)
			{
				// When the orders differ, the service's list gets its own shuffle, so its order
				// can differ from the order shown in the list.
				if ((playlist == null) || (servicePlaylist.hasSameOrder(playlist) == false))
				{
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(shuffleMode);

		//store default shuffle mode
		SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				// Stored by enum name; getPlaylistMode reads it back with valueOf. commit writes
				// synchronously on the calling thread.
				edit.putString("PLAYLIST_MODE", shuffleMode.name());
				edit.commit();
			}
		}

		if ((toastMessage != null) && (toastMessage.length() > 0))
		{
			showToast(toastMessage);
		}
	}

	/**
	 *	Update the repeat indicator.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode)
	{
		// Every mode other than ONE_TRACK and ALL_TRACKS, including OFF, shows the off icon.
		ImageView repeatIndicator =
			(ImageView)findViewById(R.id.indicator_repeat);

		if (repeatIndicator != null)
		{
			switch (repeatMode)
			{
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
	 *	Set the specified repeat mode and refresh the repeat indicator. The mode
	 *	is also saved in the preferences.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage)
	{
		//set the repeat mode
		if (audioService != null)
		{
			// The service receives the repeat mode directly, whereas a shuffle change is applied
			// to the service's playlist.
			audioService.setRepeatMode(repeatMode);
		}

		//set the repeat mode on the playlist as well
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}

		//refresh the indicator
		updateRepeatIndicator(repeatMode);

		//store default repeat mode
		SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				edit.putString("REPEAT_MODE", repeatMode.name());
				edit.commit();
			}
		}

		if ((toastMessage != null) && (toastMessage.length() > 0))
		{
			showToast(toastMessage);
		}
	}

	/**
	 *	Show the specified message in a toast.
	 */
	private void showToast(String message)
	{
		if ((message != null) && (message.length() > 0))
		{
			if (toast == null)
			{
				// One Toast is reused, so a quick series of mode changes replaces the text instead
				// of queueing several toasts.
				toast = Toast.makeText(this, "" , Toast.LENGTH_SHORT);
			}

			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 *	Update the play/pause buttons.
	 */
	void updatePlayPauseButtons(boolean isPlaying)
	{
		// Pause shows only while playing this screen's playlist; if the service plays another
		// playlist, the play button is shown.
		isPlaying = isPlaying && isPlayingPlaylist();

		// Buttons are looked up lazily and kept; onCreate normally fills them first.
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null)
		{
			if (isPlaying)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null)
		{
			if (isPlaying)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 *	Play the specified track.
	 */
	void playTrack(int position)
	{
		if (playlist != null)
		{
			// The index moves first, so the list marks the chosen row even when no service is
			// connected.
			playlist.setCurrentIndex(position);
		}

		// The item comes from the list adapter, which must already be set. A null item or missing
		// service skips the play request, though the playlist index has already moved.
		AudioItem selectedItem = (AudioItem)getListAdapter().getItem(position);
		if ((selectedItem != null) && (audioService != null))
		{
			audioService.setPlaylist(playlist);
			audioService.setPlayerType(0);
			// Autoplay is turned off; the TRACK_INDEX extra tells the service which track to
			// start.
			audioService.setAutoPlay(false);

			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX", position);
			startService(playIntent);

			// refreshPlaybackUi writes the title only while this field is null, so clearing it
			// lets the new track's title show.
			trackTitleView = null;

			// When connected, the UI refreshes at once; otherwise it waits for the connection,
			// which is bound with the same play intent.
			boolean serviceIsConnected = serviceConnected;
			if (serviceIsConnected == false)
			{
				bindPending = true;
				bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				refreshPlaybackUi();
			}
		}
	}

	/**
	 *	Apply the specified playlist to the audio service. If the service plays an equivalent playlist,
	 *	the current track and playback state of the service are carried over to the specified playlist.
	 */
	void applyPlaylist(Playlist playlist)
	{
		// Does nothing until the service is connected and a playlist is given.
		if ((audioService != null) && (playlist != null))
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.checkState();
				// When the service already holds the activity's current playlist object, only the
				// playback state is copied.
				if (servicePlaylist != this.playlist)
				{
					// A service playing a different playlist keeps it: the method returns before
					// setPlaylist.
					if (servicePlaylist.isSamePlaylist(playlist) == false)
					{
						return;
					}

					int serviceTrack = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only if it points at the item the service is
					// on; otherwise that item is searched in the new playlist by indexOf and then
					// by URI. Example: service item with URI u, new list has u at index 3, so the
					// current index becomes 3.
					if ((serviceTrack == -1) || (AudioItem.isSame(servicePlaylist.getItem(serviceTrack), audioService.getCurrentItem()) == false))
					{
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null)
						{
							serviceTrack = playlist.indexOf(currentTrack);
							if (serviceTrack == -1)
							{
								serviceTrack = playlist.indexOfUri(currentTrack.getUri());
							}
						}
						else
						{
							serviceTrack = -1;
						}
					}

					// A track that is not found (-1) leaves the playlist's own current index.
					if (playlist.isValidIndex(serviceTrack))
					{
						playlist.setCurrentIndex(serviceTrack);
					}
				}

				playlist.setPlaybackState(audioService.getState());
			}

			// Also reached when the service has no playlist, so it is handed this one.
			audioService.setPlaylist(playlist);
			audioService.setPlayerType(0);
		}
	}

	/**
	 *	Set the total time display to the specified time (as MM:SS).
	 */
	private void setTotalTimeText(String timeString)
	{
		if (timeTotalView == null)
		{
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}

		if (timeTotalView != null)
		{
			timeTotalView.setText(timeString);
		}
	}

	/**
	 *	Get the name of the specified ringtone type.
	 */
	private String getRingtoneTypeName(int ringtoneType)
	{
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);

			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);

			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);

			default:
				// Any other type throws, so callers must pass one of the three RingtoneManager
				// type constants.
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

	}

	/**
	 *	Set the current time display to the specified time (as MM:SS).
	 */
	void setCurrentTimeText(String timeString)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}

		if (timeCurrentView != null)
		{
			timeCurrentView.setText(timeString);
		}
	}

	/**
	 *	Sets the "status text" to the specified string. This text is also saved with
	 *	the instance state.
	 */
	final void setTrackTitle(String status)
	{
		// statusText is set even when the view is missing, so the title survives into the saved
		// state and the receivers' comparisons.
		statusText = status;

		if (trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}

		if (trackTitleView != null)
		{
			trackTitleView.setText(status);
		}
	}


	final void expandPlaylist()
	{
		// Builds a playlist with id, modes and owner but no tracks, hands it over through the
		// manager's static setter, and asks the manager service to fill it from the track arrays.
		// SAVE_AFTER_EXPANDING asks for the result to be written to PLAYLIST_FILENAME.
		Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41422.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio41422_PlaylistManager.class);
		Playlist p = new PlaylistBuilder(this)
			.setId(PLAYLIST_ID)
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (p != null)
		{
			Audio41422_PlaylistManager.setPlaylist(p);

			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Audio41422_track_files);
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio41422_track_titles);
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio41422_track_descriptions);
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio41422_track_types);
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The indicator stays until PLAYLIST_EXPANDED, an ERROR_EXPANDING status or onStop
			// hides it.
			showProgressIndicator();
		}
		else
		{
			// When the builder returns null, the list is refreshed with the playlist the activity
			// already holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}


	final RepeatMode getRepeatMode()
	{
		// Preferences win and default to OFF, so the fallback below runs only when
		// getSharedPreferences returns null. A stored name that is not a RepeatMode makes valueOf
		// throw.
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			String repeatModeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(repeatModeName);
		}

		if (repeatMode == null)
		{
			repeatMode = (playlist != null) ? playlist.getRepeatMode()
				: (audioService != null) ? audioService.getRepeatMode()
				: RepeatMode.OFF;
		}

		return repeatMode;
	}


	final PlaylistMode getPlaylistMode()
	{
		// Same order as getRepeatMode: preferences defaulting to SEQUENTIAL, then the playlist,
		// the service, then SEQUENTIAL.
		PlaylistMode shuffleMode = null;
		SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			String playlistModeName = prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
			shuffleMode = PlaylistMode.valueOf(playlistModeName);
		}

		if (shuffleMode == null)
		{
			shuffleMode = (playlist != null) ? playlist.getPlaylistMode()
				: (audioService != null) ? audioService.getPlaylistMode()
				: PlaylistMode.SEQUENTIAL;
		}

		return shuffleMode;
	}


	private void savePlaybackState()
	{
		// Saves the first visible row and its pixel offset, the pair refreshListAdapter passes to
		// setSelectionFromTop. Example: row 4 scrolled up by 30 px gives listIndex 4 and listTop
		// -30.
		int listIndex = getListView().getFirstVisiblePosition();
		View listItem = getListView().getChildAt(0);
		int listTop = (listItem == null ? 0 : listItem.getTop());

		SharedPreferences state = getPreferences(MODE_PRIVATE);
		if (state != null)
		{
			SharedPreferences.Editor edit = state.edit();
			if (edit != null)
			{
				edit.putInt("listIndex", listIndex);
				edit.putInt("listTop", listTop);

				if (playlist != null)
				{
					edit.putString("playerState", playlist.getPlaybackState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}

				edit.commit();
			}
		}
	}

	final boolean isPlayingPlaylist()
	{
		// Uses isSamePlaylist rather than ==, so a different Playlist object can still count as
		// the one playing; false while the service is disconnected.
		return ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 *	Check whether the file of the specified track exists in the audio cache.
	 */
	boolean isTrackCached(String uri)
	{
		// True only when the cache service is bound and a file exists at the path it gives for the
		// URI; a null or empty URI gives false.
		return ((audioCacheService != null) && (uri != null) && (uri.length() > 0) && new File(audioCacheService.getPath(uri)).exists());
	}

	private boolean hasCellularConnection()
	{
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Checks the phone type, not network state: a missing TelephonyManager counts as present,
		// and only PHONE_TYPE_NONE, as on a Wi-Fi-only tablet, gives false.
		boolean cellularConnection = ((telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));

		return cellularConnection;
	}

	private Intent createShareIntent()
	{
		String text = "";
		// Prefers the service's now-playing text plus the current item's URI when downloadable.
		// Without a service track it describes the playlist's current item, and when neither
		// yields text it shares the app name in the listening_to format.
		if ((audioService != null) && audioService.hasTrack())
		{
			String track = audioService.getNowPlayingText();
			// The no-track placeholder is not shared as a title.
			if ((track != null) && (track.length() > 0) && (track.equals(getString(R.string.no_track)) == false))
			{
				text = getString(R.string.listening_to, track);
			}

			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.isDownloadable())
			{
				if (text.length() > 0)
				{
					text += " ";
				}

				text += item.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
		{
			AudioItem item = playlist.getCurrentItem();
			text = describeItem(item);
		}

		if (text.length() == 0)
		{
			text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeColor));
		}

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);


		return shareIntent;
	}

	private void showProgressIndicator()
	{
		// Before the options menu exists there is no refresh item, so progressShowing records the
		// request and onCreateOptionsMenu replays it.
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressShowing = false;
		}
		else
		{
			progressShowing = true;
		}
	}

	final void hideProgressIndicator()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}

		progressShowing = false;
	}

	/**
	 *	Update the playback controls from the current state of the audio service.
	 */
	final void refreshPlaybackUi()
	{
		// Looked up on each call, replacing the field that the receivers read and onStop clears.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			// The seek bar stays disabled while the service is disconnected or on another
			// playlist.
			if ((audioService != null) && isPlayingPlaylist())
			{
				seekBar.setEnabled(true);
				if (audioService.hasTrack())
				{
					// Max is the duration, so progress and POSITION_CHANGED seek positions must
					// use its unit.
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null)								//only set the title when it isn't already set
					{
						setTrackTitle(audioService.getNowPlayingText());
					}

					int position = audioService.getPosition();
					// -1 means the position is unknown, shown as 0:00; the duration check below
					// treats -1 the same way.
					if (position != -1)
					{
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					int duration = audioService.getDuration();
					if (duration != -1)
					{
						setTotalTimeText(TimeFormatter.format(duration));
					}
					else
					{
						setTotalTimeText("0:00");
					}

					if (audioService.isPlaying())
					{
						// While playing, positionUpdater runs once after 1000 ms through the seek
						// bar's message queue.
						seekBar.postDelayed(positionUpdater, 1000);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}

				// A new listener is attached on every refresh, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}


	/**
	 *	Save the current playlist through the playlist manager.
	 */
	final void savePlaylist()
	{
		// The playlist travels through the manager's static slot, not the intent, so it is set
		// before startService; a null playlist is handed on as it is.
		Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41422.PlaylistManager.action.SAVE", null, this, Audio41422_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio41422_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}


	/**
	 *	Updates the playback position display.
	 */
	Runnable positionUpdater = new ProgressUpdater(this);


	/**
	 *	The timer that blinks the current time while playback is paused.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkTask(this));


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					// Play gives the service this playlist and resumes from its current index, or
					// 0 without a playlist.
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(0);

					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
					startService(playIntent);
					Analytics.trackEvent("Audio", "Play", "Audio41422");
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				// Prev and next go through the service only when it plays this playlist; otherwise
				// only the highlighted row moves and nothing starts playing.
				if (isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Toggles between the two shuffle modes, taking the current mode from preferences.
				PlaylistMode playlistMode = getPlaylistMode();
				if (playlistMode == PlaylistMode.SEQUENTIAL)
				{
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				RepeatMode repeatMode = getRepeatMode();
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again, with a toast at each
				// step.
				switch (repeatMode)
				{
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
	 *	Called when a context menu item is selected.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = true;

		int id = item.getItemId();
		//the item IDs are list positions; the list offset gives the track index
		if (id != -1)
		{
			id += listOffset;
			// Group ids match those added in onCreateContextMenu; unknown groups go to the
			// superclass.
			int group = item.getGroupId();
			if (group == 1)							//Set as Ringtone
			{
				// A disabled feature ignores its item, yet the selection still counts as handled.
				if (ringtoneEnabled)
				{
					setAsRingtone(id, RingtoneManager.TYPE_RINGTONE);
				}
			}
			else if (group == 2)					//Set as Notification Sound
			{
				if (notificationEnabled)
				{
					setAsRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
				}
			}
			else if (group == 3)					//Set as Alarm Sound
			{
				if (alarmEnabled)
				{
					setAsRingtone(id, RingtoneManager.TYPE_ALARM);
				}
			}
			else if (group == 4)					//Share
			{
				if (shareEnabled)
				{
					Intent shareIntent = null;
					Playlist currentPlaylist = playlist;
					if (currentPlaylist != null)
					{
						AudioItem selectedItem = currentPlaylist.getItem(id);
						if (selectedItem != null)
						{
							String text = describeItem(selectedItem);
							if (text.length() == 0)
							{
								text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeColor));
							}

							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
						}
						else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}
			}
			else if (group == 6)					//Track Info
			{
				Playlist currentPlaylist = playlist;
				if (currentPlaylist != null)
				{
					AudioItem selectedItem = currentPlaylist.getItem(id);
					if (selectedItem != null)
					{
						selectedItem.getType().isLiveStream();

						// Stored for onPrepareDialog, which starts the matching info task once the
						// progress dialog is shown.
						trackInfoItem = selectedItem;
						showDialog(DIALOG_TRACK_INFO_PROGRESS);
					}
				}
			}
			else if (group == 11)					//Download and Play
			{
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(id);
					// Only downloadable items that are not live streams can be cached.
					if ((audioItem != null) && audioItem.isDownloadable() && (audioItem.getType().isLiveStream() == false))
					{
						// A bound cache service is called directly; otherwise the same request
						// goes out as a DOWNLOAD intent whose AUTOPLAY extra matches the last
						// download argument.
						AudioCacheService cacheService = audioCacheService;
						if (cacheService != null)
						{
							cacheService.download(audioItem.getUri(), false, true);
						}
						else
						{
							Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", true);
							startService(intent);
						}

						Analytics.trackEvent("Audio", "Play", "Audio41422");
					}
				}
			}
			else if (group == 12)					//Download
			{
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(id);
					if ((audioItem != null) && audioItem.isDownloadable() && (audioItem.getType().isLiveStream() == false))
					{
						AudioCacheService cacheService = audioCacheService;
						if (cacheService != null)
						{
							cacheService.download(audioItem.getUri(), false, false);
						}
						else
						{
							Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
			}
			else if (group == 13)					//Cancel Download
			{
				if ((playlist != null) && (audioCacheService != null))
				{
					AudioItem audioItem = playlist.getItem(id);
					if (audioItem != null)
					{
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
			}
			else if (group == 14)					//Play Now
			{
				playTrack(id);
				Analytics.trackEvent("Audio", "Play", "Audio41422");
			}
			else if (group == 15)					//Play
			{
				playTrack(id);
				Analytics.trackEvent("Audio", "Play", "Audio41422");
			}
			else if (group == 16)					//Pause
			{
				// Pause and stop act only when the chosen row is the current track of the playlist
				// the service plays.
				if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)))
				{
					audioService.setPlayerType(0);
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (group == 17)					//Stop
			{
				if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)))
				{
					audioService.setPlayerType(0);
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (group == 18)					//Reset
			{
				if ((audioService != null) && (playlist != null))
				{
					boolean refreshNeeded = false;
					// The playing row is also sought back to 0 in the service. For any row, the
					// cache service's stored progress for its URI is set to 0 when that service is
					// bound.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id))
					{
						audioService.setPlayerType(0);
						audioService.setAutoPlay(false);
						audioService.seekTo(0);

						AudioCacheService cacheService = audioCacheService;
						if (cacheService != null)
						{
							cacheService.setProgress(playlist.getUri(id), 0);
						}

						refreshNeeded = true;
					}
					else
					{
						AudioCacheService cacheService = audioCacheService;
						if (cacheService != null)
						{
							cacheService.setProgress(playlist.getUri(id), 0);
							refreshNeeded = true;
						}
					}

					if (refreshNeeded)
					{
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
			else if (group == 19)					//Delete File
			{
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(id);
					if (audioItem != null)
					{
						AudioCacheService cacheService = audioCacheService;
						if (cacheService != null)
						{
							cacheService.deleteCachedFile(audioItem.getUri());
						}
						else
						{
							Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
			}
			else
			{
				handled = super.onContextItemSelected(item);
			}
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		//inflate the music controls view stub
		ViewStub vs = (ViewStub)findViewById(R.id.music_controls);
		if (vs != null)
		{
			vs.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls get no id of their own and lookups go to
			// the ids inside them.
			vs.setInflatedId(-1);
			View musicControls = vs.inflate();
			if (musicControls != null)
			{
				TextView trackTitle = (TextView)musicControls.findViewById(R.id.track_title);
				if (trackTitle != null)
				{
					try
					{
						// If parsing fails, the layout's color stays.
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
						//keep the default color
					}
				}
			}
			else
			{
				vs.setVisibility(View.GONE);
			}
		}

		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		ImageButton prev = (ImageButton)findViewById(R.id.prev);
		if (prev != null)
		{
			prev.setOnClickListener(this);
		}

		ImageButton next = (ImageButton)findViewById(R.id.next);
		if (next != null)
		{
			next.setOnClickListener(this);
		}

		View shuffle = findViewById(R.id.indicator_shuffle_box);
		if (shuffle != null)
		{
			shuffle.setOnClickListener(this);
		}

		View repeat = findViewById(R.id.indicator_repeat_box);
		if (repeat != null)
		{
			repeat.setOnClickListener(this);
		}

		Analytics.init(this);

		// themeColor starts at -1, so the theme is read once per instance.
		if (themeColor == -1)
		{
			themeColor = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			boolean homeAsUpEnabled = themeHelper.shouldUseHomeAsUp(this, "list");
			ActionBarHelper.setupActionBar(actionBar, false, homeAsUpEnabled);
			ActionBarHelper.applyTheme(this, actionBar, themeColor);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		//set the background image
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio41422_background_image);
		}

		boolean restoringTrackInfo = false;
		// The track info fields and title come back from the bundle written by
		// onSaveInstanceState; restoringTrackInfo is true when an info request was pending or the
		// dialog was showing.
		if (savedInstanceState != null)
		{
			//restore the state from the bundle
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			restoringTrackInfo = (trackInfoItem != null) ? true : showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}

			progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshAvailable = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// refreshListAdapter plays the first track only when this flag is set, so the screen opens
		// without autoplay.
		needsInitialSelection = false;

		// When the manager is already loading or expanding, this instance waits for its broadcasts
		// instead of starting another request.
		if (Audio41422_PlaylistManager.isLoadingOrExpanding(this) == false)
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio41422_track_types, R.array.Audio41422_track_files);
			if (playlistExpandable)
			{
				refreshAvailable = true;

				// Max age is 0 while track info is being restored, otherwise REFRESH_PERIOD.
				long maxAge = (showingTrackInfo || restoringTrackInfo) ? 0 : REFRESH_PERIOD;
				loadPlaylist(maxAge);
			}
			else
			{
				//build the playlist from the resources
				playlist = new PlaylistBuilder(this)
						.setId(PLAYLIST_ID)
						.setTracks(this, R.array.Audio41422_track_files, R.array.Audio41422_track_titles, R.array.Audio41422_track_descriptions, R.array.Audio41422_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();

				// The resource-built playlist needs no manager round trip, so the list is filled
				// at once.
				refreshListAdapter(listView);
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				// A fresh start during a manager operation still needs these flags; a restore
				// already read them from the bundle.
				playlistExpandable = refreshAvailable = Playlist.isExpandable(this, R.array.Audio41422_track_types, R.array.Audio41422_track_files);
			}

			if (Audio41422_PlaylistManager.isExpanding(this))
			{
				showProgressIndicator();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		ServiceHelper.init(this);

		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	/**
	 *	Called when the context menu for a list item is being built.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// info.position is a list position and the offset turns it into a playlist index. Menu
		// items carry the raw position, and onContextItemSelected adds the offset again.
		int position = info.position + listOffset;
		Playlist currentPlaylist = playlist;
		if ((currentPlaylist != null) && currentPlaylist.isValidIndex(position))
		{
			AudioItem selectedItem = currentPlaylist.getItem(position);
			if (selectedItem != null)
			{
				menu.setHeaderTitle(selectedItem.getTitle());
				menu.add(6/*GROUP_TRACK_INFO*/, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs a phone radio, matching the check in setAsRingtone.
			if (ringtoneEnabled && hasCellularConnection())
			{
				menu.add(1/*GROUP_RINGTONE_TYPE_RINGTONE*/, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled)
			{
				menu.add(2/*GROUP_RINGTONE_TYPE_NOTIFICATION*/, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled)
			{
				menu.add(3/*GROUP_RINGTONE_TYPE_ALARM*/, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled)
			{
				menu.add(4/*GROUP_SHARE*/, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			case DIALOG_ABOUT:
				dialog = AboutDialogs.createAboutDialog(this);
				break;

			case DIALOG_TRACK_INFO:
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				// Kept in a field so onPrepareDialog and onSaveInstanceState can reach its child
				// views.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener(this))
					.setOnCancelListener(new DialogCancelListener(this))
					.create();
				break;
			}

			case DIALOG_TRACK_INFO_PROGRESS:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;

				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskListener(this));
				break;
			}

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}


	/**
	 * Create our option menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
	{
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);

		//set the share intent on the share action
		if (showShareAction)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
				// The share intent reflects the playback state when the menu is created.
				actionProvider.setShareHistoryFileName("share_history.xml");

				Intent shareIntent = createShareIntent();
				actionProvider.setShareIntent(shareIntent);
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(menuInflater, menu);

		if (refreshAvailable)
		{
			// Setting refreshMenuItem before the replay lets showProgressIndicator put the spinner
			// on it.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressShowing)
			{
				showProgressIndicator();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 *	Called when this activity is being destroyed (cleanup).
	 */
	@Override
	protected void onDestroy()
	{
		// Stops the blink timer and cancels any info task; the service is only dropped here, since
		// onStop does the unbinding.
		progressTimer.stop();
		ActivityTracker.onDestroy(this);

		super.onDestroy();

		AudioService service;
		service = audioService;
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}

		trackInfoItem = null;

		audioService = null;

		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id)
	{
		// Positions that are negative after adding the offset are ignored.
		int index = (listOffset + position);
		if (index >= 0)
		{
			playTrack(index);
			Analytics.trackEvent("Audio", "Play", "Audio41422");
		}

		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * handle a selected menu item.
	 */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}

				handled = true;
				break;

			case R.id.refresh:
				// The list position is saved first, so refreshListAdapter returns to the same spot
				// after the refresh.
				savePlaybackState();
				expandPlaylist();
				Analytics.trackEvent("Audio", "Refresh", "Audio41422");
				Analytics.logEvent("Audio", "Refresh", null);
				handled = true;
				break;

			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;

			// The shuffle items leave handled false, so they are also passed to ActionBarHelper
			// and the superclass.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;

			case R.id.repeat_mode_off:
				// Repeat items are handled only with a playlist; without one they fall through to
				// the default handlers.
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;

			case R.id.goto_current_track:
				if (playlist != null)
				{
					AudioService service = audioService;
				}

				// This toast is shown in every case, with or without a playlist.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;

			default:
				break;
		}

		if (handled == false)
		{
			handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 *	Save the list position and playback state.
	 */
	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);

		super.onPause();

		// Saves on every pause, so refreshListAdapter can restore the position later.
		savePlaybackState();


		retainingInstance = false;
	}

	/**
	 *	Prepare the specified dialog for display. This method is called every time the dialog is displayed.
	 */
	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog)
	{
		super.onPrepareDialog(dialogId, dialog);
		// Each optional field shows its heading, divider and text only when non-empty; otherwise
		// all three are GONE, so an earlier track's values never show.
		if (dialogId == DIALOG_TRACK_INFO)
		{
			if (showingTrackInfo)
			{
				if (trackInfoView != null)
				{
					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleText != null)
					{
						// An empty title gets a placeholder rather than being hidden.
						boolean hasTitle = ((trackInfoTitle != null) && (trackInfoTitle.length() > 0));
						if (hasTitle)
						{
							titleText.setText(trackInfoTitle);
						}
						else
						{
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}

					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
					{
						if (artistHeading != null)
						{
							artistHeading.setVisibility(View.VISIBLE);
						}

						if (artistLine != null)
						{
							artistLine.setVisibility(View.VISIBLE);
						}

						if (artistText != null)
						{
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artistHeading != null)
						{
							artistHeading.setVisibility(View.GONE);
						}

						if (artistLine != null)
						{
							artistLine.setVisibility(View.GONE);
						}

						if (artistText != null)
						{
							artistText.setVisibility(View.GONE);
						}
					}

					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
					{
						if (albumHeading != null)
						{
							albumHeading.setVisibility(View.VISIBLE);
						}

						if (albumLine != null)
						{
							albumLine.setVisibility(View.VISIBLE);
						}

						if (albumText != null)
						{
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (albumHeading != null)
						{
							albumHeading.setVisibility(View.GONE);
						}

						if (albumLine != null)
						{
							albumLine.setVisibility(View.GONE);
						}

						if (albumText != null)
						{
							albumText.setVisibility(View.GONE);
						}
					}

					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
					{
						if (yearHeading != null)
						{
							yearHeading.setVisibility(View.VISIBLE);
						}

						if (yearLine != null)
						{
							yearLine.setVisibility(View.VISIBLE);
						}

						if (yearText != null)
						{
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yearHeading != null)
						{
							yearHeading.setVisibility(View.GONE);
						}

						if (yearLine != null)
						{
							yearLine.setVisibility(View.GONE);
						}

						if (yearText != null)
						{
							yearText.setVisibility(View.GONE);
						}
					}

					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
					{
						if (shoutcastHeading != null)
						{
							shoutcastHeading.setVisibility(View.VISIBLE);
						}

						if (shoutcastLine != null)
						{
							shoutcastLine.setVisibility(View.VISIBLE);
						}

						if (shoutcastText != null)
						{
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (shoutcastHeading != null)
						{
							shoutcastHeading.setVisibility(View.GONE);
						}

						if (shoutcastLine != null)
						{
							shoutcastLine.setVisibility(View.GONE);
						}

						if (shoutcastText != null)
						{
							shoutcastText.setVisibility(View.GONE);
						}
					}

					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
					{
						if (descriptionHeading != null)
						{
							descriptionHeading.setVisibility(View.VISIBLE);
						}

						if (descriptionLine != null)
						{
							descriptionLine.setVisibility(View.VISIBLE);
						}

						if (descriptionText != null)
						{
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);

							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								// Posted, so the scroll runs after the description is laid out.
								scrollView.post(new ScrollToPositionTask(this, scrollView));
							}
						}
					}
					else
					{
						if (descriptionHeading != null)
						{
							descriptionHeading.setVisibility(View.GONE);
						}

						if (descriptionLine != null)
						{
							descriptionLine.setVisibility(View.GONE);
						}

						if (descriptionText != null)
						{
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else if (dialogId == DIALOG_TRACK_INFO_PROGRESS)
		{
			AudioItem item = trackInfoItem;
			if (item != null)
			{
				// Live streams get info from their URL; other items get media metadata read from
				// an asset descriptor or a file path.
				if (item.getType().isLiveStream())
				{
					trackInfoItem = item;
					StreamInfoHandler handler = new StreamInfoHandler(this, item);
					UrlInfoTask urlInfoTask = new UrlInfoTask(handler);
					infoTask = urlInfoTask;
					urlInfoTask.execute(item.getUri());
				}
				else
				{
					trackInfoItem = item;
					MediaMetadataHandler handler = new MediaMetadataHandler(this, item);
					if (item.isAsset())
					{
						AssetInfoTask assetInfoTask = new AssetInfoTask(handler);
						infoTask = assetInfoTask;
						try
						{
							String filename = item.getUri();
							if (playlist == null)
								throw new IOException("Playlist not loaded");
							String basePath = playlist.getFolder();
							// The asset path is folder/file when the playlist has a folder.
							// Example: folder "audio" and URI "a.mp3" give "audio/a.mp3".
							String assetFilename = ((basePath != null) && ("".equals(basePath) == false)) ? basePath + "/" + filename : filename;
							assetInfoTask.execute(getAssets().openFd(assetFilename));
						}
						catch (IOException e)
						{
							// On failure the task and item are cleared and an error runnable is
							// posted, so the dialogs are dealt with after this call returns.
							e.printStackTrace();
							infoTask = null;
							trackInfoItem = null;
							if (uiHandler != null)
							{
								uiHandler.post(new ErrorTrackInfoTask(this, item));
							}
						}
					}
					else
					{
						FileInfoTask fileInfoTask = new FileInfoTask(handler);
						infoTask = fileInfoTask;
						fileInfoTask.execute(item.getUri());
					}
				}
			}
			else
			{
				if (uiHandler != null)
				{
					uiHandler.post(new UnableToGetInfoTask(this));
				}

				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (dialogId == DIALOG_ABOUT)
		{
			AboutDialogs.updateAnalyticsNotice(dialog);
		}
	}



	/**
	 *	Called just before the menu is shown. Checks the current shuffle and repeat modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu)
	{
		com.actionbarsherlock.view.MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null)
		{
			com.actionbarsherlock.view.SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();
			if (shuffleSubMenu != null)
			{
				int checkedMenuItem = (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					? R.id.shuffle_mode_off
					: R.id.shuffle_mode_on;

				com.actionbarsherlock.view.MenuItem selectedItem = shuffleSubMenu.findItem(checkedMenuItem);
				if (selectedItem != null)
				{
					selectedItem.setChecked(true);
				}
			}
		}

		com.actionbarsherlock.view.MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null)
		{
			com.actionbarsherlock.view.SubMenu repeatSubMenu = repeatMenuItem.getSubMenu();
			if (repeatSubMenu != null)
			{
				int checkedMenuItem = R.id.repeat_mode_off;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode)
				{
					case OFF:
						checkedMenuItem = R.id.repeat_mode_off;
						break;

					case ONE_TRACK:
						checkedMenuItem = R.id.repeat_mode_single;
						break;

					case ALL_TRACKS:
						checkedMenuItem = R.id.repeat_mode_all;
						break;

					default:
						break;
				}

				com.actionbarsherlock.view.MenuItem selectedItem = repeatSubMenu.findItem(checkedMenuItem);
				if (selectedItem != null)
				{
					selectedItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 *	Called after the activity has been stopped and is now being started again.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (playlistExpandable)
		{
			ActivityTracker.onRestart();
			// EXPANDED runs the expansion again, SAVED reloads within REFRESH_PERIOD, and any
			// other status does nothing.
			PlaylistStatus playlistStatus = Audio41422_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (playlistStatus == PlaylistStatus.SAVED)
			{
				loadPlaylist(REFRESH_PERIOD);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
		// Held until onResume, which applies it to the list view and clears it.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks a configuration change; onPause sets it back to false.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 *	Save the current state so the activity can be restored later.
	 */
	@Override
	public void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);

		// Also kept in listState, so onResume restores it if this instance resumes.
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);

		if (trackInfoItem != null)
		{
			state.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		state.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && (trackInfoView != null))
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);

		state.putBoolean("StartProgressWhenActionReady", progressShowing);
		state.putBoolean("NeedRefreshAction", refreshAvailable);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString("StatusText", statusText);
	}

	/**
	 *	Called when the activity starts (becomes visible). Binds
	 *	the audio service and registers the receivers.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeColor);

		playerType = PodcastPreferences.getPlayerType(this);

		// Binds with the START action and player type 0 unless connected or a bind is pending;
		// BIND_AUTO_CREATE creates the service if needed.
		if (serviceConnected == false && (bindPending == false))
		{
			bindPending = true;

			Intent audioService = new Intent("com.dalvitix.dev24.swahiliaudiobible.audio.action.START", null, this, AudioService.class);
			audioService.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
			bindService(audioService, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when its field is null, and onStop nulls the fields, so
		// each start and stop pair keeps one registration per receiver.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio41422$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio41422$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41422.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41422.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41422.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41422.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41422.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio41422$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Also runs before the service connects; the seek bar is then just disabled.
		refreshPlaybackUi();

		Analytics.activityStart(this, "Audio");
	}

	/**
	 *	Save the playlist if needed, unbind the audio service and unregister the receivers.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		// Skipped while the manager is saving or expanding.
		if (playlistExpandable && (Audio41422_PlaylistManager.isSavingOrExpanding(this) == false))
		{
			savePlaylist();
		}

		if (backgroundTask != null)
		{
			backgroundTask.cancel(true);
			backgroundTask = null;
		}


		// A completed or still pending connection is unbound, and bindPending is reset only on
		// this path.
		if (serviceConnected || bindPending)
		{
			unbindService(audioServiceConnection);

			serviceConnected = false;
			bindPending = false;
		}

		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}


		// Cached views are dropped, so the next start looks them up again.
		trackTitleView = null;
		seekBar = null;


		hideProgressIndicator();

		ActivityTracker.onStop(this);
		Analytics.activityStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}

	/**
	 *	Forget the task that gets the track info (first step of every track info result).
	 */
	static void resetTrackInfo(Audio41422 audio)
	{
		audio.infoTask = null;
	}

	/**
	 *	A new track info dialog opens scrolled to the top.
	 */
	static void updateTrackInfoViews(Audio41422 audio)
	{
		audio.trackInfoScrollY = 0;
	}

	/**
	 *	Forget the item whose track info was requested, so a restore does not fetch it again.
	 */
	static void refreshTrackInfoDialog(Audio41422 audio)
	{
		audio.trackInfoItem = null;
	}

	/**
	 *	The position (ms) where the service starts the track it is handed on connecting. No
	 *	position is kept for this screen, so tracks start at the beginning.
	 */
	static int getSavedPosition()
	{
		return 0;
	}

	/**
	 *	Called with no activity at hand, so there is no state to update here.
	 */
	static void updateProgressState()
	{
	}

	/**
	 *	The service was found paused when it connected: blink the current time, as the Paused
	 *	broadcast does.
	 */
	static void refreshPlayPauseState(Audio41422 audio)
	{
		if (audio.progressTimer != null)
		{
			audio.progressTimer.start();
		}
	}

	/**
	 *	Last step of connecting to the service: show the stored shuffle and repeat modes.
	 */
	static void finishServiceSetup(Audio41422 audio)
	{
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	/**
	 *	Refresh the list now that the service is connected; this plays the first track when an
	 *	initial selection is pending.
	 */
	static void startPendingRefresh(Audio41422 audio)
	{
		audio.refreshListAdapter(audio.getListView());
	}

	static void finishPendingRefresh(Audio41422 audio)
	{
		// Clears the flag so a later refreshListAdapter does not start track 0.
		audio.needsInitialSelection = false;
	}

	/**
	 *	The cache service went away: forget it.
	 */
	static void clearCacheBinding(Audio41422 audio)
	{
		audio.audioCacheService = null;
	}
}
