/*
 * Shows a fixed set of audio tracks as a list with playback controls, shuffle and repeat
 * indicators, a seek bar and a title line, and drives an AudioService that is bound in onStart and
 * released in onStop. Three receivers, registered over the same span, call back into the
 * package-level methods here to update the title, buttons, seek bar and progress timer. The
 * playlist is built in place from resource arrays or, when expandable, loaded or expanded by
 * Audio41442_PlaylistManager. It is then taken from the manager's static current playlist when a
 * broadcast arrives and merged with the service's playing track by syncPlaylist. Modes persist in
 * shared preferences, and the list scroll position persists in the activity's private preferences.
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
import android.net.wifi.WifiManager.WifiLock;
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

public class Audio41442 extends SherlockListActivity implements
        View.OnClickListener
{
    private static boolean enabled;
	/**
	 * One checker is shared by every instance; onCreate asks it whether the action bar's home
	 * button should act as up for the list screen.
	 */
	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
	
    static 
    {
        enabled = true;
    }
    
    /**
     * Added to list-view positions to get playlist indices in item clicks and context menus. No
     * method of this class assigns it, so it keeps its default of 0 and positions equal indices.
     */
    private int listOffset;
    /**
     * A value of -1 means the theme has not been resolved; onCreate resolves it once through
     * ActionBarHelper, and the action bar setup and the app-name share text use it.
     */
    int themeIndex = -1;
    
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * The activity's own playlist, which may be a different object from the one the service holds.
     * isPlaylistActive compares the two with isSamePlaylist, and previous, next and the receivers
     * act on the service only when they match. It stays null until the build in onCreate or a
     * manager broadcast supplies one.
     */
    Playlist playlist;
    private TextView timeTotal;
    /**
     * Cached title view. playTrack and onStop set it back to null, which forces a fresh lookup and
     * also makes the next updateSeekBar copy the service's now-playing text into the title.
     */
    private TextView trackTitle;

    /**
     * True when the track resources are to be expanded by the playlist manager rather than built
     * in place. It decides how onCreate gets the playlist, whether onRestart reconnects and
     * whether onStop saves, and it is kept across recreation.
     */
    private boolean playlistIsExpandable;
    
    /**
     * Null until a service connection supplies it, and set back to null in onDestroy; callers in
     * this class check it, directly or through isPlaylistActive, before use.
     */
    AudioService audioService;
    /**
     * The one connection object used for every bind and unbind here, so unbindService matches
     * whatever onStart or playTrack bound.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnectionAlt2(this);
    WifiLock wifiLock;
    /**
     * serviceBinding is raised as soon as bindService is requested, so onStart does not bind a
     * second time before the connection reports back; onStop unbinds when either flag is set and
     * clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    
    /**
     * When this is null, the cache actions fall back: download and delete are sent as intents to
     * AudioCacheService, cancel is skipped, and isFileCached reports false.
     */
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    private ServiceConnection cacheConnection = new Audio41442CacheServiceConnection(this);
    
    /**
     * Only onStop touches it, cancelling it with interruption and clearing it.
     */
    private CacheRefreshTask41442 cacheRefreshTask;
        
    /**
     * A single Toast reused by showToast, so repeated mode changes replace the shown text instead
     * of queuing one toast per tap.
     */
    private Toast toast = null;
    
    TextView timeCurrent;
    SeekBar seekBar;
    /**
     * Content view of the track info dialog. onCreateDialog(2) creates it, and onPrepareDialog and
     * onSaveInstanceState read it.
     */
    private View trackInfoView;
    /**
     * Metadata shown in the track info dialog. Each value is saved and restored across recreation,
     * and an empty value hides its row.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the track info dialog's scroll view. It is captured in
     * onSaveInstanceState while the dialog shows, restored in onCreate, applied in onPrepareDialog
     * and reset to 0 by refreshTrackInfoText.
     */
    int listOffsetScrollY;
    boolean showingTrackInfo;
    /**
     * The item whose info is being fetched. onContextItemSelected sets it before showDialog(3); a
     * non-null value saved in instance state marks a fetch in progress, which onCreate turns into
     * a maximum cache age of 0 for the load.
     */
    AudioItem trackInfoItem;
    TrackInfoTask2 trackInfoTask;
    boolean trackInfoLoaded = false;
    
    /**
     * The options menu's refresh entry, null while no menu exists or when the entry was removed.
     * refreshInProgress records a spinner request made before the menu existed, and
     * onCreateOptionsMenu replays it.
     */
    private MenuItem refreshMenuItem;
    private final Handler handler = new Handler();
    private boolean refreshInProgress;
    
    /**
     * No method changes these flags, so the context menu offers share and track info but no
     * ringtone, notification or alarm entries, and the matching handlers do nothing.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Whether the options menu keeps its refresh entry; onCreate sets it for expandable playlists,
     * and it is kept across recreation.
     */
    private boolean needRefreshAction;
    private boolean retainingInstance;

    /**
     * When true, the next updateList that finds both a playlist and a service may start track 0.
     * It is cleared there, in onCreate and by finishRestore.
     */
    boolean syncOnAttach;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    
    /**
     * Receivers exist only between onStart and onStop: each is created and registered when null,
     * then unregistered and nulled, so a restart registers fresh ones.
     */
    private Audio41442$PlaylistManagerReceiver playlistReceiver;    
    private Audio41442$AudioServiceReceiver audioReceiver;
    private Audio41442$SetRingtoneReceiver ringtoneReceiver;
    
    /**
     * The last text passed to setTrackTitle, kept even when the view is missing. The receivers
     * compare it with the no_track string, and it is saved across recreation.
     */
    String statusText;

    private int displayRotation = -1;    

    /**
     * The timer runs BlinkRunnable41442; progressRunnable is posted one second after updateSeekBar
     * sees the service playing.
     */
    ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable41442(this));
    Runnable progressRunnable = new ProgressUpdateRunnable41442(this);
    /**
     * Whether the next blink shows the current time; flipped by BlinkRunnable41442.
     */
    boolean blinkVisible;
    
    /**
     * Builds the share text for one item. A titled item gives the title, then any artist, album
     * and year in parentheses joined by commas, then the URI when the item is downloadable; an
     * untitled item gives its URI. Example: title T, artist A, no album and year Y give "T (A,
     * Y)". The name always goes through the listening_to string, so a null item passes an empty
     * name into it.
     */
    private String getTrackDescription(AudioItem audioItem)
    {
        String name = "";
        
        if (audioItem != null)
        {
            name = audioItem.getTitle();
            
            if ((name != null) && (name.length() > 0))
            {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                        
                boolean hasArtist = ((artist != null) && (artist.length() > 0));
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasYear = ((year != null) && (year.length() > 0));
         
                if (hasArtist || hasAlbum || hasYear)
                {
                    name += " (";
                    
                    if (hasArtist)
                    {
                        name += artist;
                        
                        if (hasAlbum)
                        {
                            name += ", " + album;
                        }
                        
                        if (hasYear)
                        {
                            name += ", " + year;
                        }
                    }
                    else if (hasAlbum)
                    {
                        name += album;
                        
                        if (hasYear)
                        {
                            name += ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        name += year;
                    }
                    
                    name += ")";
                }
                
                if (audioItem.isDownloadable())
                {
                    if (name.length() > 0)
                    {
                        name += " ";
                    }
                    
                    name += audioItem.getUri();
                }
            }
            else
            {
                // Without a title the URI stands in; a null or empty URI leaves the name empty.
                String fileName = audioItem.getUri();
                
                if ((fileName != null) && (fileName.length() > 0))
                {
                    name = audioItem.getUri();
                }
                else
                {
                   name = ""; 
                }
            }

        }
        
        return getString(R.string.listening_to, name);
    }
    
    /**
     * Hands one playlist item to SetRingtoneService as a ringtone, notification or alarm sound.
     * The checks run in order: external storage mounted, a playlist present, a valid index, an
     * item that is not a live stream and, for the ringtone type only, a phone radio. The first
     * check that fails shows a long toast, and nothing is started. The result returns as a
     * SetRingtoneService broadcast.
     */
    private void setAsRingtone(int position, int ringtoneType)
    {
        String externalStorageState = Environment.getExternalStorageState();
        
        // does this device have an external storage device?
        
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState))
        {                
            // first, get the selected item
            
            if (playlist != null)
            {
                AudioItem selectedItem = null;
                
                if (playlist.isValidIndex(position))
                {
                    selectedItem = playlist.getItem(position);
                }
                
                if (selectedItem != null)
                {
                    boolean canSet = ! selectedItem.getType().isLiveStream();
                            
                    if (canSet)
                    {
                        boolean hasPhone = hasPhone();
                        
                        // Notification and alarm sounds skip the phone check; only TYPE_RINGTONE
                        // needs hasPhone().
                        if (hasPhone || (ringtoneType != RingtoneManager.TYPE_RINGTONE))
                        {
                            // The service gets the item, the playlist's folder and the
                            // RingtoneManager type as extras.
                            Intent intent = new Intent(this,
                                    SetRingtoneService.class);
                        
                            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_ITEM",
                                    selectedItem);
                            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                        
                            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
                            
                            startService(intent);
                        }
                        else
                        {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
                        
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, ringtoneTypeName), Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else  // no external storage plugged in
        {
            String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
            
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the playlist saved in Audio41442_playlist.json, passing
     * maxCacheMillis as the age extra. The answer arrives as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast, which Audio41442$PlaylistManagerReceiver handles.
     */
    private void loadPlaylist(long maxCacheMillis)
    {
        Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41442.PlaylistManager.action.LOAD",
                null, this, Audio41442_PlaylistManager.class);
        
        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME",
                "Audio41442_playlist.json");
        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxCacheMillis);
        
        startService(intent);
    }
    
    /**
     * Shows the current playlist in the list and restores the saved scroll position. The adapter
     * is created on the first call and afterwards only given the new playlist, so the list keeps
     * its adapter across reloads. A null lv makes the whole call a no-op.
     */
    void updateList(ListView lv)
    {
        if (lv != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio41442));
            }
            else
            {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
                
                if (playlistAdapter != null)
                {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            
            // get saved list position
            
            SharedPreferences sharedPrefs = getPreferences(MODE_PRIVATE);
            
            // listIndex and listTop are the values saveListPosition wrote on the last pause or
            // refresh; without them both default to 0, the top of the list.
            if (sharedPrefs != null)
            {
                int viewIndex = sharedPrefs.getInt("listIndex", 0);
                int viewTop = sharedPrefs.getInt("listTop", 0);
                
                getListView().setSelectionFromTop(viewIndex, viewTop);
            }
            
            // syncOnAttach is cleared only when both a playlist and a service exist, so a call
            // made before the service connects leaves the request pending. A playing service, or
            // one paused on this same playlist, is left alone.
            if (syncOnAttach)
            {
                if ((playlist != null) && (audioService != null))
                {
                    Playlist currentPlaylist = audioService.getPlaylist();
                    boolean areSame = playlist.isSamePlaylist(currentPlaylist);

                    // Playback restarts from the first track when the service is idle, or
                    // when it is paused on a playlist that does not match this one.
                    if (audioService.isIdle() || (audioService.isPaused() && ! areSame))
                    {
                        playTrack(0);
                    }
                    
                    syncOnAttach = false;
                }
            }
        }
    }
    
    /**
     * Any mode other than SHUFFLE, including an unexpected one, shows the shuffle-off icon; a
     * missing indicator view skips the update.
     */
    private void updateShuffleIndicator(PlaylistMode mode)
    {
        ImageView iv = (ImageView)findViewById(R.id.indicator_shuffle);
        
        if (iv != null)
        {
            switch(mode)
            {
                case SEQUENTIAL:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                
                case SHUFFLE:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                
                default:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }
    
    /**
     * Applies a shuffle mode everywhere it is kept: the activity's playlist, the service's
     * playlist, the indicator, the preference that getPlaylistMode reads back, and an optional
     * toast. Turning shuffle on reorders the activity's playlist; turning it off only sets the
     * mode.
     */
    private void setPlaylistMode(PlaylistMode mode, String message)
    {
        // update the playlists
        
        if (playlist != null)
        {
            playlist.setPlaylistMode(mode);
            
            if (mode == PlaylistMode.SHUFFLE)
            {
                playlist.shuffle();
            }
        }
        
        Playlist musicServicePlaylist = null;

        if (audioService != null)
        {
            musicServicePlaylist = audioService.getPlaylist();
        }
            
        // The service's playlist is reshuffled only when hasSameOrder reports an order different
        // from the activity's playlist; with no activity playlist it is always reshuffled.
        if (musicServicePlaylist != null)
        {
            musicServicePlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE)
            {
                if (playlist != null)
                {
                    if (! musicServicePlaylist.hasSameOrder(playlist))
                    {
                        musicServicePlaylist.shuffle();
                    }
                }
                else
                {
                    musicServicePlaylist.shuffle();
                }
            }
        }
        
        // update the indicator
        
        updateShuffleIndicator(mode);
        
        // save the preference
        
        SharedPreferences sharedPrefs = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", 0);
        
        if (sharedPrefs != null)
        {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null)
            {
                // The enum name is stored, and getPlaylistMode turns it back into a constant with
                // valueOf; commit writes synchronously before the toast is shown.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
         }
        
        // display a toast
        
        if ((message != null) && (message.length() > 0))
        {
            showToast(message);
        }
    }

    /**
     * Maps each repeat mode to its icon; an unexpected mode shows the off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode)
    {
        ImageView iv = (ImageView)findViewById(R.id.indicator_repeat);
        
        if (iv != null)
        {
            switch (mode)
            {
                case OFF:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                    
                case ONE_TRACK:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                    
                case ALL_TRACKS:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                    
                default:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the repeat mode on the service and on the activity's playlist independently, since
     * either may be missing. It then updates the indicator, stores REPEAT_MODE for getRepeatMode
     * and shows the optional message.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null)
        {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);
        
        // save the preference
        
        SharedPreferences sharedPrefs = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", 0);
        
        if (sharedPrefs != null)
        {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
         }

        // display a message
        
        if ((message != null) && (message.length() > 0))
        {
            showToast(message);
        }
    }

    /**
     * Reuses the one Toast, creating it on first use; a null or empty message shows nothing.
     */
    private void showToast(String message)
    {
        if ((message != null) && (message.length() > 0))
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }
    
    /**
     * Exactly one of play and pause is visible. Pause shows only when isPlaying is true and the
     * service holds this activity's playlist; for example, a service playing another playlist
     * leaves the play button showing here. Both buttons are looked up lazily and skipped if
     * absent.
     */
    void updatePlayPauseButtons(boolean isPlaying)
    {
        boolean show = isPlaying && isPlaylistActive();

        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        
        if (playButton != null)
        {
            if (show)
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
            if (show)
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
     * True only with a bound cache service, a non-empty name, and a file that exists at the path
     * the cache service maps the name to.
     */
    boolean isFileCached(String fileName)
    {
        return (audioCacheService != null) && (fileName != null) && (fileName.length() > 0) &&
               new File(audioCacheService.getPath(fileName)).exists();
    }
    
    /**
     * Starts a row of the activity's playlist. The playlist's current index is set first. With a
     * service present, the whole playlist is handed over with autoplay off, and a play intent
     * carries the index. If serviceBound is not yet set, the same intent is then used to bind with
     * BIND_AUTO_CREATE; otherwise the seek bar is refreshed at once. Without a service, only the
     * index changes.
     */
    private void playTrack(int position)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }
        
        if ((getListAdapter().getItem(position) != null) && (audioService != null))
        {
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(0);
            audioService.setAutoPlay(false);
               
            Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            
            serviceIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX", position);
            
            startService(serviceIntent);
            
            trackTitle = null;

            if (! serviceBound)
            {
                serviceBinding = true;
                
                bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
            }
            else
            {
                updateSeekBar();
            }
        }
    }

    /**
     * Hands updatedPlaylist to the service while keeping the track the service is on. If the
     * service holds a different playlist by isSamePlaylist, the method returns and the service
     * keeps its own. If it holds an equal but separate playlist, the current index is taken from
     * the service when that index still matches the playing item; otherwise the playing item is
     * looked up in updatedPlaylist, first as an item and then by URI. The service's playback state
     * is copied over before the handover.
     */
    void syncPlaylist(Playlist updatedPlaylist)
    {
        if ((audioService != null) && (updatedPlaylist != null))
        {
            // get audio service playlist
            
            Playlist audioServicePlaylist = audioService.getPlaylist();
            
            if (audioServicePlaylist != null)
            {
                Playlist.checkState();
                
                // When the service already holds the activity's own playlist object, index
                // matching is skipped and only the playback state is copied.
                if (audioServicePlaylist != playlist)
                {
                    if (audioServicePlaylist.isSamePlaylist(updatedPlaylist))
                    {
                        int index = audioServicePlaylist.getCurrentIndex();
                        
                        // Example: the service is on index 4 and its item 4 is still the playing
                        // item, so 4 is used. If the index is -1 or item 4 differs, the playing
                        // item is searched for in updatedPlaylist instead.
                        if ((index == -1) ||
                            ! AudioItem.isSame(audioServicePlaylist.getItem(index), audioService.getCurrentItem()))
                        {
                            AudioItem item = audioService.getCurrentItem();
                            
                            if (item != null)
                            {
                                index = updatedPlaylist.indexOf(item);
                                
                                if (index == -1)
                                {
                                    // fall back to matching on the file name
                                    
                                    index = updatedPlaylist.indexOfUri(item.getUri());
                                }
                            }
                            else
                            {
                                index = -1;
                            }
                        }
                        
                        // The found index is applied only when isValidIndex accepts it; otherwise
                        // updatedPlaylist keeps its own current index.
                        if (updatedPlaylist.isValidIndex(index))
                        {
                            updatedPlaylist.setCurrentIndex(index);
                        }
                    }
                    else
                    {
                        return;
                    }
                }
                
                updatedPlaylist.setPlaybackState(audioService.getState());
            }
            
            // This is also reached when the service has no playlist at all, so a fresh service
            // simply receives updatedPlaylist.
            audioService.setPlaylist(updatedPlaylist);
            audioService.setPlayerType(0);
        }
    }
    
    /**
     * Looked up lazily like the other views; a missing view makes the call a no-op.
     */
    private void setTimeTotal(String text)
    {
        if (timeTotal == null)
        {
            timeTotal = (TextView)findViewById(R.id.time_total);
        }
        
        if (timeTotal != null)
        {
            timeTotal.setText(text);
        }
    }
    
    /**
     * Gives the localized name of a RingtoneManager type for toasts; any type other than ringtone,
     * notification or alarm throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        String ringtoneTypeName = null;
        
        switch (ringtoneType)
        {
        case RingtoneManager.TYPE_RINGTONE:
            ringtoneTypeName = getString(R.string.ringtone);
            break;
            
        case RingtoneManager.TYPE_NOTIFICATION:
            ringtoneTypeName = getString(R.string.notification_sound);
            break;
            
        case RingtoneManager.TYPE_ALARM:
            ringtoneTypeName = getString(R.string.alarm_sound);
            break;
            
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        
        return ringtoneTypeName;
    }

    /**
     * Finding the view here is what lets startProgressTimer run, since that method needs
     * timeCurrent.
     */
    void setTimeCurrent(String text)
    {
        if (timeCurrent == null)
        {
            timeCurrent = (TextView)findViewById(R.id.time_current);
        }
        
        if (timeCurrent != null)
        {
            timeCurrent.setText(text);
        }
    }
    
    /**
     * Records the text in statusText before touching the view, so the text survives in saved state
     * even when the title view is not found.
     */
    final void setTrackTitle(String text)
    {
        statusText = text;
        
        if (trackTitle == null)
        {
            trackTitle = (TextView)findViewById(R.id.track_title);
        }
        
        if (trackTitle != null)
        {
            trackTitle.setText(text);
        }
    }

    /**
     * Rebuilds the playlist from the four track resource arrays through the playlist manager. A
     * playlist with the fixed id and the current modes, but no tracks set on the builder, is made
     * the manager's current playlist before the EXPAND intent is started. The manager is also
     * asked to save to Audio41442_playlist.json afterwards. The spinner stays until a
     * PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41442.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio41442_PlaylistManager.class);
        
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setId("Audio41442/playlist_352942_214224_41442")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();
        
        if (newPlaylist != null)
        {
            Audio41442_PlaylistManager.setCurrentPlaylist(newPlaylist);
        
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio41442_track_files);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio41442_track_titles);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio41442_track_descriptions);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio41442_track_types);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME",
                    "Audio41442_playlist.json");            
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            
            startService(intent);
            
            showRefreshProgress();
        }
        else
        {
            // If the builder returns null, a toast reports it and the list is redrawn with the
            // existing playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            
            updateList(getListView());
        }
    }
    
    /**
     * Reads the mode stored by setRepeatMode, OFF when none is stored. valueOf throws on a stored
     * name that is not a RepeatMode constant and never returns null, so the fallbacks to the
     * playlist, the service and OFF apply only if getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatMode = null;
                
        SharedPreferences sharedPrefs = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", 0);
        
        if (sharedPrefs != null)
        {
            repeatMode = RepeatMode.valueOf(sharedPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        if (repeatMode == null)
        {
            if (playlist != null)
            {
                repeatMode = playlist.getRepeatMode();
            }
            else if (audioService != null)
            {
                repeatMode = audioService.getRepeatMode();
            }
            else
            {
                repeatMode = RepeatMode.OFF;
            }
        }
        
        return repeatMode;
    }
    
    /**
     * Same lookup as getRepeatMode, for the shuffle mode: the PLAYLIST_MODE preference, SEQUENTIAL
     * by default, with the same fallbacks.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode playlistMode = null;
                
        SharedPreferences sharedPrefs = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", 0);
        
        if (sharedPrefs != null)
        {
            playlistMode = PlaylistMode.valueOf(sharedPrefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }

        if (playlistMode == null)
        {
            if (playlist != null)
            {
                playlistMode = playlist.getPlaylistMode();
            }
            else if (audioService != null)
            {
                playlistMode = audioService.getPlaylistMode();
            }
            else
            {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        
        return playlistMode;
    }
    
    /**
     * Stores the list scroll position for updateList. Example: with row 7 first visible and its
     * top 24 px above the list edge, listIndex 7 and listTop -24 are stored, and
     * setSelectionFromTop(7, -24) later puts the list back in the same place.
     */
    private void saveListPosition()
    {
        // save position in list
        
        int listIndex = getListView().getFirstVisiblePosition();
                
        View listItem = getListView().getChildAt(0);
        // An empty list has no child 0, so the offset defaults to 0.
        int listTop = (listItem == null) ? 0 : listItem.getTop();
        
        SharedPreferences sharedPrefs = getPreferences(MODE_PRIVATE);
        
        if (sharedPrefs != null)
        {
            SharedPreferences.Editor editor = sharedPrefs.edit();

            if (editor != null)
            {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                
                if (playlist != null)
                {
                    // The playback state is stored by enum name, along with the current index,
                    // which may be -1.
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                
                editor.commit();
            }
        }
    }
    
    /**
     * The gate used by the receivers, previous, next, the play and pause buttons and the seek bar.
     * It is true only when a service is bound and holds a playlist that isSamePlaylist accepts as
     * the activity's.
     */
    final boolean isPlaylistActive()
    {
        return (audioService != null) && (playlist != null) &&
               playlist.isSamePlaylist(audioService.getPlaylist());
    }
    
    /**
     * Does nothing until timeCurrent has been found, which setTimeCurrent does on its first call;
     * once started, the elapsed time is made visible.
     */
    void startProgressTimer()
    {
        if ((progressTimer != null)  && (timeCurrent != null))
        {
            progressTimer.start();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Reports a phone radio unless the telephony manager says PHONE_TYPE_NONE; with no telephony
     * manager it assumes a phone.
     */
    private boolean hasPhone()
    {
        boolean hasPhone = true;
     
        TelephonyManager telephonyManager =
                (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        
        if (telephonyManager != null)
        {
            hasPhone = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        
        return hasPhone;
    }
    
    /**
     * Builds the share text in order of preference. First comes the service's now-playing text,
     * skipped when it equals no_track, with the playing item's URI added when that item is
     * downloadable. Next is the activity's current item through getTrackDescription, and last is
     * listening_to with the app name. Example: a service with no track and a current index of -1
     * give the app-name text.
     */
    private Intent createShareIntent()
    {
        String shareText = "";

        if ((audioService != null) && audioService.hasTrack())
        {
            String title = audioService.getNowPlayingText();
            
            if ((title != null) && (title.length() > 0) &&
                ! title.equals(getString(R.string.no_track)))
            {
                shareText = getString(R.string.listening_to, title);
            }

            AudioItem currentItem = audioService.getCurrentItem();

            if ((currentItem != null) && currentItem.isDownloadable())
            {
                if (shareText.length() > 0)
                {
                    shareText += " ";
                }

                shareText += currentItem.getUri();
            }
        }
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
        {
            shareText = getTrackDescription(playlist.getCurrentItem());
        }

        if (shareText.length() == 0)
        {
            shareText = getString(R.string.listening_to,
                    ActionBarHelper.getAppName(this, themeIndex));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        return shareIntent;
    }
    
    /**
     * Shows the spinner in the refresh action when the menu exists; otherwise sets
     * refreshInProgress so that onCreateOptionsMenu shows it once the menu is built.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else
        {
            refreshInProgress = true;
        }
    }
    
    /**
     * Resets the bar to 0 and the elapsed text to 0:00, looking the bar up if needed.
     */
    void resetSeekBar()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        
        setTimeCurrent("0:00");
    }
    
    /**
     * Clears the spinner and any pending spinner request.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        
        refreshInProgress = false;
    }
    
    /**
     * Reloads the seek bar from the service. The bar is looked up on every call, since onStop
     * clears it, and it is enabled only while isPlaylistActive holds. Its max becomes the track
     * duration and its progress the current position, with -1 from the service shown as 0 and
     * 0:00. A playing service also gets progressRunnable posted for one second later. The title is
     * filled from the service only when the title view has not been cached.
     */
    final void updateSeekBar()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        
        if (seekBar != null)
        {
            if ((audioService != null) && isPlaylistActive())
            {
                seekBar.setEnabled(true);
                
                if (audioService.hasTrack())
                {
                    seekBar.setMax(audioService.getDuration());
                    
                    if (trackTitle == null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    
                    int position = audioService.getPosition();
                    
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        
                        setTimeCurrent(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    
                    int duration = audioService.getDuration();
                    if (duration != -1)
                    {
                        setTimeTotal(TimeFormatter.format(duration));
                    }
                    else
                    {
                        setTimeTotal("0:00");
                    }
                    
                    if (audioService.isPlaying())
                    {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }
                
                // A new listener is attached on each refresh, replacing the previous one; the
                // buttons then follow the service's playing state.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener41442(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
            {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The activity's playlist is made the manager's current playlist before the SAVE intent is
     * started; a null playlist is passed on as it is.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41442.PlaylistManager.action.SAVE",
                null, this, Audio41442_PlaylistManager.class);
        
        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME",
                "Audio41442_playlist.json");
        
        Audio41442_PlaylistManager.setCurrentPlaylist(playlist);
        
        startService(intent);
    }
    
    void stopProgressTimer()
    {
        if (progressTimer != null)
        {
            progressTimer.stop();
        }
    }
    
    /**
     * Redraws both indicators from the stored preferences rather than from the playlist.
     */
    void refreshIndicators()
    {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }
    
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

    /**
     * Routes the control buttons. Play hands the activity's playlist to a bound service and starts
     * its current index, or 0 without a playlist. Pause and stop are sent whichever playlist the
     * service holds. Previous and next act on the service only while isPlaylistActive holds;
     * otherwise they move the activity's own selection and redraw the list.
     */
    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            switch (v.getId())
            {
                case R.id.play:
                    if (audioService != null)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.setPlayerType(0);
                           
                        Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this,
                                audioService.getClass());
                        
                        serviceIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX",
                                (playlist != null) ? playlist.getCurrentIndex() : 0);
                        serviceIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
                        
                        startService(serviceIntent);
                        
                        Analytics.trackEvent("Audio", "Play", "Audio41442");
                    }
                    break;

                case R.id.pause:
                    if (audioService != null)
                    {
                        startService(new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass()));
                    }
                    break;
                    
                case R.id.stop:
                    if (audioService != null)
                    {
                        startService(new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass()));
                    }
                    break;
                    
                case R.id.prev:
                    if (isPlaylistActive())
                    {
                        startService(new Intent(audioService.getPreviousAction(), null, this,
                                audioService.getClass()));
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
                    break;
                    
                case R.id.next:
                    if (this.isPlaylistActive())
                    {
                        startService(new Intent(audioService.getNextAction(), null, this,
                                audioService.getClass()));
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
                    break;
                   
                // Shuffle toggles between SEQUENTIAL and SHUFFLE based on the stored mode, with a
                // toast each way.
                case R.id.indicator_shuffle_box:
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    {
                        setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    }
                    else
                    {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;

                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from
                // the stored mode.
                case R.id.indicator_repeat_box:
                    RepeatMode repeatMode = getRepeatMode();
                    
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
                    break;
                    
                default:
                    break;
            }
        }
    }

    /**
     * Handles context menu choices. The item id is the list position stored by
     * onCreateContextMenu, and the group id picks the action. Groups 1 to 3 set ringtone,
     * notification or alarm sounds; 4 shares; 6 shows track info; 11 and 12 download with and
     * without autoplay; 13 cancels a download; 14 and 15 play; 16 pauses; 17 stops; 18 resets
     * progress; 19 deletes the cached file. An id of -1 or an unknown group goes to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean handled;
        
        int position = item.getItemId();
        
        if (position != -1)
        {
            position += listOffset;
            
            handled = true;
            
            switch (item.getGroupId())
            {
                // Shares the chosen row's description through ACTION_SEND; a missing item or
                // playlist shows an error toast instead.
                case 4:
                    if (shareEnabled)
                    {
                        Intent shareIntent = null;
                        
                        if (playlist != null)
                        {
                            AudioItem audioItem = playlist.getItem(position);
                            
                            if (audioItem != null)
                            {
                                String shareText = getTrackDescription(audioItem);
                                
                                if (shareText.length() == 0)
                                {
                                    shareText = getString(R.string.listening_to,
                                            ActionBarHelper.getAppName(this, themeIndex));
                                }
                                
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            }
                            else
                            {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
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
                    break;
                    
                // Groups 1 to 3 act only while their flag is set, and the same flags decide
                // whether onCreateContextMenu adds them.
                case 1:
                    if (ringtoneEnabled)
                    {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                    
                case 2:
                    if (notificationEnabled)
                    {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                    
                case 3:
                    if (alarmEnabled)
                    {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                    
                case 6:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        
                        if (audioItem != null)
                        {
                            audioItem.getType().isLiveStream();

                            // The item is kept for onPrepareDialog(3), which starts the fetch when
                            // the progress dialog is shown.
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                    
                case 11:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        
                        if ((audioItem != null) && audioItem.isDownloadable() &&
                            ! audioItem.getType().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                // The third download argument matches the AUTOPLAY extra of the
                                // fallback intent: true here, false in group 12.
                                audioCacheService.download(audioItem.getUri(), false, true);
                            }
                            else
                            {
                                Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", true);                        
                                
                                startService(intent);
                            }
                            
                            Analytics.trackEvent("Audio", "Play", "Audio41442");
                        }
                    }
                    break;
                    
                case 12:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        
                        if ((audioItem != null) && audioItem.isDownloadable() &&
                            ! audioItem.getType().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            }
                            else
                            {
                                Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", false);                        
                                
                                startService(intent);
                            }
                        }
                    }
                    break;
                    
                case 13:
                    // Cancelling needs the bound cache service; without it nothing is sent.
                    if ((playlist != null) && (audioCacheService != null))
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        
                        if (audioItem != null)
                        {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                    
                // Groups 14 and 15 both play the chosen row.
                case 14:
                    playTrack(position);
                    Analytics.trackEvent("Audio", "Play", "Audio41442");
                    break;
                    
                case 15:    
                    
                    playTrack(position);
                    Analytics.trackEvent("Audio", "Play", "Audio41442");
                    break;
                    
                // 16 pauses and 17 stops, and only when the service holds this playlist and the
                // row is its current track.
                case 16:
                    if (audioService != null && playlist != null)
                    {
                        boolean canStopTrack = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position);
                        
                        if (canStopTrack)
                        {
                            audioService.setPlayerType(0);
                            audioService.setAutoPlay(false);
                            
                            startService(new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass()));
                        }
                    }
                    break;
                    
                case 17:
                    if (audioService != null && playlist != null)
                    {
                        boolean canStopTrack = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position);
                        
                        if (canStopTrack)
                        {
                            audioService.setPlayerType(0);
                            audioService.setAutoPlay(false);
                            
                            startService(new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass()));
                        }
                    }
                    break;
                    
                // Resetting the current track of the active playlist seeks the service to 0 and,
                // when a cache service is bound, zeroes the stored progress for its URI. Any other
                // row only has its stored progress zeroed, and only when a cache service is bound.
                // The list is redrawn only if one of these happened.
                case 18:
                    if (audioService != null && playlist != null)
                    {
                        boolean canResetTrack = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position);
                        
                        boolean resetInList = false;
                        
                        if (canResetTrack)
                        {
                            audioService.setPlayerType(0);
                            audioService.setAutoPlay(false);
                            
                            audioService.seekTo(0);
                            
                            resetInList = true;
                            
                            if (audioCacheService != null)
                            {
                            	audioCacheService.setProgress(playlist.getUri(position), 0);
                            }
                        }
                        else if (audioCacheService != null)
                        {
                        	audioCacheService.setProgress(playlist.getUri(position), 0);
                        	
                        	resetInList = true;
                        }
                        
                        if (resetInList)
                        {
                        	BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        	
                        	if (adapter != null)
                        	{
                        		adapter.notifyDataSetChanged();
                        	}
                        }
                    }
                    break;
                    
                // With a cache service the file is deleted directly; otherwise a DELETE intent
                // carrying the URI is started.
                case 19:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        
                        if (audioItem != null)
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            }
                            else
                            {
                                Intent intent = new Intent(
                                        "com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DELETE", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI",
                                        audioItem.getUri());
                                
                                startService(intent);
                            }
                        }
                    }
                    break;
                    
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }
        
        return handled;
    }
    
    /**
     * Builds the screen and starts getting the playlist. The controls are inflated into the
     * music_controls stub and wired to this activity as click listener, and the theme and action
     * bar are set up. Saved state restores the track info fields, the title, the spinner request
     * and expandability. If the playlist manager is idle, the playlist is then loaded (when
     * expandable) or built directly from the track arrays; if the manager is busy, the playlist
     * stays null until its broadcast arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID lets the inflated controls keep the id from their own layout.
            stub.setInflatedId(AdapterView.NO_ID);
            
            View controls = stub.inflate();

            if (controls != null)
            {
                TextView trackTitle = (TextView)controls.findViewById(R.id.track_title);
                
                if (trackTitle != null)
                {
                    // A color the parser rejects leaves the title's default color.
                    try
                    {

                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException e)
                    {}
                }
            }
            else
            {
                stub.setVisibility(View.GONE);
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
        
        ImageButton button;
        
        button = (ImageButton)findViewById(R.id.prev);
        
        if (button != null)
        {
            button.setOnClickListener(this);
        }
        
        button = (ImageButton)findViewById(R.id.next);
        
        if (button != null)
        {
            button.setOnClickListener(this);
        }

        
        View controlButton = findViewById(R.id.indicator_shuffle_box);
        
        if (controlButton != null)
        {
            controlButton.setOnClickListener(this);
        }
        
        controlButton = findViewById(R.id.indicator_repeat_box);
        
        if (controlButton != null)
        {
            controlButton.setOnClickListener(this);
        }        
        
        // Analytics is initialized here, before any later event from this screen is tracked.
        Analytics.init(this);
        
        // The theme is resolved once; any value other than -1 is kept.
        if (themeIndex == -1)
        {
            themeIndex = ActionBarHelper.getThemeId(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        
        if (actionBar != null)
        {
            ActionBarHelper.setupActionBar(actionBar, false, homeAsUpChecker.shouldUseHomeAsUp(this, "list"));
            
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }
        
        ListView lv = getListView();
        
        // Long presses on rows open the menu built by onCreateContextMenu.
        registerForContextMenu(lv);
        
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        
        if (backgroundImage != null)
        {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio41442_background_image);
        }
        
        boolean showProgress = false;
        
        // Every value here comes from onSaveInstanceState; a saved trackInfoItem means a track
        // info fetch was in progress.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            
            showProgress = trackInfoItem != null;
            
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            listOffsetScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            
            statusText = savedInstanceState.getString("StatusText");
            
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
            
        }
        
        // Set false just before the playlist is built, so the updateList call below does not start
        // playback.
        syncOnAttach = false;
        
        // A load or expansion that is already running is not restarted; its result arrives by
        // broadcast once onStart registers the receiver.
        if (! Audio41442_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio41442_track_types, R.array.Audio41442_track_files);
            
            if (playlistIsExpandable)
            {
                needRefreshAction = true;

                // A maximum age of 0 is passed instead when track info was showing or being
                // fetched.
                long maxCacheMillis = (showingTrackInfo || showProgress) ? 0 : (long)60 * 60 * 24 * 1000;  // one day

                loadPlaylist(maxCacheMillis);
            }
            else
            {
                // Tracks that are not expandable are built in place with the fixed id, the four
                // resource arrays and the stored modes, then shown at once.
                playlist = new PlaylistBuilder(this)
                        .setId("Audio41442/playlist_352942_214224_41442")
                        .setTracks(this, R.array.Audio41442_track_files, R.array.Audio41442_track_titles,
                        R.array.Audio41442_track_descriptions, R.array.Audio41442_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName()).build();

                updateList(lv);
            }
        }
        else
        {
            // On a fresh start both flags are computed here; after recreation they keep their
            // saved values.
            if (savedInstanceState == null)
            {
                playlistIsExpandable = needRefreshAction =
                        Playlist.isExpandable(this,
                        R.array.Audio41442_track_types, R.array.Audio41442_track_files);
            }
            
            if (Audio41442_PlaylistManager.isExpanding(this))
            {
                // show the progress bar while the playlist is expanding
                
                showRefreshProgress();
            }
        }

        // The volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityTracker.onCreate(this);
        
        ServiceHelper.init(this);

        Display display = ((WindowManager)(getSystemService(WINDOW_SERVICE))).getDefaultDisplay();
        
        if (display != null)
        {
            displayRotation = display.getRotation();
        }
    }
    
    /**
     * Builds the context menu for one row. Item ids hold the raw list position, which
     * onContextItemSelected offsets again, while group ids name the action. Entries are added only
     * for a valid playlist index; track info also needs a non-null item, and the ringtone entry
     * also needs a phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        AdapterView.AdapterContextMenuInfo info = 
                (AdapterView.AdapterContextMenuInfo)menuInfo;
        
        int position = info.position + listOffset;
        
        if ((playlist != null) && playlist.isValidIndex(position))
        {
            AudioItem audioItem = playlist.getItem(position);
            
            if (audioItem != null)
            {
                menu.setHeaderTitle(audioItem.getTitle());
                // Track info is added without a flag check, so it appears for every non-null item.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            if (ringtoneEnabled)
            {
                if (hasPhone())
                {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            
            if (notificationEnabled)
            {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            
            if (alarmEnabled)
            {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            
            if (shareEnabled)
            {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }

    }

    /**
     * Dialog 0 is the about dialog, 2 is the track info view whose content onPrepareDialog fills,
     * and 3 is an indeterminate progress dialog with its own cancel listener.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        
        LayoutInflater inflater;
        AlertDialog.Builder builder;
        
        switch (id)
        {
        case 0:
            dialog = AboutDialogs.createAboutDialog(this);
            break;
            
        case 2:
            inflater = LayoutInflater.from(this);
            // The inflated view is kept for onPrepareDialog and onSaveInstanceState.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            
            builder = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DismissOnClickListener41442(this))
                .setOnCancelListener(new DismissOnCancelListener41442(this));
            
            dialog = builder.create();
            break;
            
        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            
            progressDialog.setOnCancelListener(new CancelTaskOnCancelListener41442(this));
            
            dialog = progressDialog;
            break;
            
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        
        return dialog;
    }

    /**
     * Inflates the options menu. The share provider's intent is built once here, from the playback
     * state when the menu is created. The refresh entry is kept only when needRefreshAction is
     * set, and a spinner request made earlier is shown on it now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);
    
        if (shareMenuEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
        
            if (shareItem != null)
            {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
        
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                
                shareActionProvider.setShareIntent(createShareIntent());
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        
        // ActionBarHelper's shared entries are added after the screen's own.
        ActionBarHelper.addMenuItems(inflater, menu);
    
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
        

            if (refreshInProgress)
            {
                showRefreshProgress();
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
     * Stops the timer, cancels any track info task with interruption and releases the background
     * drawable; audioService is dropped so later callbacks find no service.
     */
    @Override
    protected void onDestroy()
    {
        progressTimer.stop();
        ActivityTracker.onDestroy(this);
        
        super.onDestroy();

        audioService = null;
        
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        
        trackInfoItem = null;
        
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Tapping a row plays it; a negative index after the offset is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        int index = position + listOffset;
        
        if (index >= 0)
        {
            playTrack(index);
            Analytics.trackEvent("Audio", "Play", "Audio41442");
        }
        
        super.onListItemClick(l, v, position, id);
    }

    /**
     * The shuffle items change the mode but return false, so they also pass through
     * ActionBarHelper and the superclass. The repeat items count as handled only with a playlist;
     * without one nothing changes. goto_current_track always shows the no_current_track toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        
        switch (item.getItemId())
        {
        case R.id.stop:
            if (audioService != null)
            {
                startService(new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass()));
            }

            handled = true;
            break;
            
        // The scroll position is saved before expanding, so updateList can restore it when the
        // rebuilt playlist arrives.
        case R.id.refresh:
            saveListPosition();
            expandPlaylist();
            
            Analytics.trackEvent("Audio", "Refresh", "Audio41442");
            Analytics.logEvent("Audio", "Refresh", null);
            handled = true;
            break;
            
        case R.id.share:
            // The share action builds a fresh intent, so it reflects the current track.
            startActivity(createShareIntent());
            
            handled = true;
            break;
            
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            handled = false;
            break;
            
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            handled = false;
            break;
            
        case R.id.repeat_mode_off:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            else
            {
                handled = false;
            }
            break;
            
        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            else
            {
                handled = false;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            else
            {
                handled = false;
            }
            break;
            
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
            
        default:
            handled = false;
            break;
        }

        // if not already handled, try the default options items handler
        
        if (! handled)
        {
			handled = ActionBarHelper.handleOptionsItem(this, item);
        }
        
        if (! handled)
        {
            handled = super.onOptionsItemSelected(item);
        }
        
        return handled;
    }

    /**
     * Saves the list position on every pause for updateList to restore.
     */
    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);
        
        super.onPause();
        
        saveListPosition();
        
        // retainingInstance is raised by onRetainNonConfigurationInstance and lowered here on each
        // pause.
        retainingInstance = false;
    }

    /**
     * Dialog 2 is filled from the trackInfo fields: a missing title shows track_has_no_title, and
     * each other empty field hides its heading, line and text. Dialog 3 starts the metadata task
     * that fits the item, and dialog 0 refreshes the analytics notice.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        
        if (id == 2)
        {
            // The fields are applied only while showingTrackInfo is set and the view exists.
            if (showingTrackInfo && (trackInfoView != null))
            {
                TextView tv;
                
                tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                
                if (tv != null)
                {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
                    {
                        tv.setText(trackInfoTitle);
                    }
                    else
                    {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                View artistHeader, artistLine, descriptionHeader, descriptionLine;
                
                artistHeader = trackInfoView.findViewById(R.id.artist_heading);
                artistLine = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
                
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
                {
                    if (artistHeader != null)
                    {
                        artistHeader.setVisibility(View.VISIBLE);
                    }
                    
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    
                    if (tv != null)
                    {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeader != null)
                    {
                        artistHeader.setVisibility(View.GONE);
                    }
                    
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }
                    
                    if (tv != null)
                    {
                        tv.setVisibility(View.GONE);
                    }
                }
                
                View albumHeader, albumLine;
                
                albumHeader = trackInfoView.findViewById(R.id.album_heading);
                albumLine = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView)trackInfoView.findViewById(R.id.album_text);
                
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
                {
                    if (albumHeader != null)
                    {
                        albumHeader.setVisibility(View.VISIBLE);
                    }
                    
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    
                    if (tv != null)
                    {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeader != null)
                    {
                        albumHeader.setVisibility(View.GONE);
                    }
                    
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.GONE);
                    }
                    
                    if (tv != null)
                    {
                        tv.setVisibility(View.GONE);
                    }
                }
                
                View yearHeader, yearLine;
                
                yearHeader = trackInfoView.findViewById(R.id.year_heading);
                yearLine = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView)trackInfoView.findViewById(R.id.year_text);
                
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
                {
                    if (yearHeader != null)
                    {
                        yearHeader.setVisibility(View.VISIBLE);
                    }
                    
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    
                    if (tv != null)
                    {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeader != null)
                    {
                        yearHeader.setVisibility(View.GONE);
                    }
                    
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.GONE);
                    }
                    
                    if (tv != null)
                    {
                        tv.setVisibility(View.GONE);
                    }
                }
                
                View shoutcastHeader, shoutcastLine;
                
                shoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
                shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
                {
                    if (shoutcastHeader != null)
                    {
                        shoutcastHeader.setVisibility(View.VISIBLE);
                    }
                    
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    
                    if (tv != null)
                    {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeader != null)
                    {
                        shoutcastHeader.setVisibility(View.GONE);
                    }
                    
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    
                    if (tv != null)
                    {
                        tv.setVisibility(View.GONE);
                    }
                }
                
                descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
                descriptionLine = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView)trackInfoView.findViewById(R.id.description_text);
                
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
                {
                    if (descriptionHeader != null)
                    {
                        descriptionHeader.setVisibility(View.VISIBLE);
                    }
                    
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    
                    if (tv != null)
                    {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        
                        // The scroll is posted to the scroll view's queue, so it runs after this
                        // method returns and restores listOffsetScrollY once the text is set.
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        
                        if (scrollView != null)
                        {
                            scrollView.post(new Runnable() {
                                
                                @Override
                                public void run()
                                {
                                    if (scrollView != null)
                                    {
                                        scrollView.scrollTo(0, listOffsetScrollY);
                                    }
                                }
                            });
                        }
                    }
                }
                else
                {
                    if (descriptionHeader != null)
                    {
                        descriptionHeader.setVisibility(View.GONE);
                    }
                    
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    
                    if (tv != null)
                    {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3)
        {
            // Live streams go to UrlInfoTask with the URI, assets to AssetInfoTask with a file
            // descriptor, and other items to FileInfoTask with the URI; the task is stored in
            // trackInfoTask.
            final AudioItem audioItem = trackInfoItem;
            
            if (audioItem != null)
            {
                boolean isStream = audioItem.getType().isLiveStream();

                if (isStream)
                {
                    trackInfoItem = audioItem;
                    
                    TrackInfoMetadataCallbackAlt callback = new TrackInfoMetadataCallbackAlt(this, audioItem);
                    
                    UrlInfoTask task = new UrlInfoTask(callback);
                    trackInfoTask = task;
                    
                    task.execute(audioItem.getUri());
                }
                else
                {
                    trackInfoItem = audioItem;
                    
                    TrackInfoCallback41442 callback = new TrackInfoCallback41442(this, audioItem);
                    
                    if (audioItem.isAsset())
                    {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        trackInfoTask = task;
                        
                        try
                        {
                            // Example: a folder "audio" and a URI "01.mp3" open "audio/01.mp3"
                            // from the assets; a null or empty folder opens the URI as it is.
                            String fileName = audioItem.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            
                            if ((folder != null) && ! "".equals(folder))
                            {
                                fileName = folder + "/" + fileName;
                            }
                            
                            task.execute(getAssets().openFd(fileName));
                        }
                        catch (IOException e)
                        {
                            // When the asset cannot be opened, the task and the item are cleared,
                            // so saved state no longer records a fetch in progress, and the error
                            // is reported through the handler.
                            e.printStackTrace();
                            
                            trackInfoTask = null;
                            trackInfoItem = null;
                            
                            if (handler != null)
                            {
                                handler.post(new TrackInfoErrorRunnable41442(this, audioItem));
                            }
                        }
                    }
                    else
                    {
                        FileInfoTask task = new FileInfoTask(callback);
                        trackInfoTask = task;
                        
                        task.execute(audioItem.getUri());
                    }
                }
            }
            else
            {
                // With no item to query, a toast runnable is posted and the failure is logged.
                if (handler != null)
                {
                    handler.post(new ToastUnableTrackInfoRunnable41442(this));
                }
                
                Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        
        else if (id == 0)
        {
            AboutDialogs.updateAnalyticsNotice(dialog);
        }
    }
    
    /**
     * Each time the menu is shown, checks the submenu entries that match the stored shuffle and
     * repeat modes; an unexpected repeat mode checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem mi = menu.findItem(R.id.shuffle_mode);
     
        if (mi != null)
        {
            SubMenu sm = mi.getSubMenu();
         
            if (sm != null)
            {
                PlaylistMode playlistMode = getPlaylistMode();
             
             
                // SEQUENTIAL checks shuffle_mode_off; any other mode checks shuffle_mode_on.
                mi = sm.findItem(playlistMode == PlaylistMode.SEQUENTIAL ?
                     R.id.shuffle_mode_off : R.id.shuffle_mode_on);
             
                if (mi != null)
                {
                    mi.setChecked(true);
                }
            }
        }
        
        mi = menu.findItem(R.id.repeat_mode);
        
        if (mi != null)
        {
            SubMenu sm = mi.getSubMenu();
            
            if (sm != null)
            {
                RepeatMode repeatMode = getRepeatMode();
                
                int id;
                
                switch (repeatMode)
                {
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
                
                MenuItem mi2 = sm.findItem(id);
                
                if (mi2 != null)
                {
                    mi2.setChecked(true);
                }
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        
        // if we were expanding when this activity was last open but it was
        // closed before expanding finished, see if we can now re-connect
            
        if (playlistIsExpandable)
        {
            ActivityTracker.onRestart();
            
            // EXPANDED triggers a new expansion and SAVED triggers a load of the saved file; any
            // other status leaves the screen as it is.
            PlaylistStatus status = Audio41442_PlaylistManager.readStatus(this);
            
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000);  // one day
            }
        }
    }
    
    /**
     * List view state saved in onSaveInstanceState and read back in onRestoreInstanceState;
     * onResume applies it once and drops it.
     */
    private Parcelable listState;
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // onRestoreInstanceState runs after onStart, so the list state waits in listState until
        // onResume applies it.
        super.onRestoreInstanceState(savedInstanceState);
        
        // Restore list state
        
        listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // Applied once and then dropped, so a later resume without a new save does not reset the
        // scroll.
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
        // called before onStop() if needs to be recreated due to configuration changes
        
        retainingInstance = true;
        
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves, for onCreate to restore: the track info fields, the dialog's scroll offset (only
     * while the track info dialog is showing), the spinner request, the refresh and expandability
     * flags, and the title text.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // The list state is also kept in listState, so onResume applies it if the activity resumes
        // without being recreated.
        listState = getListView().onSaveInstanceState();
        
        savedInstanceState.putParcelable("listState", listState);
        
        if (trackInfoItem != null)
        {
            // Only a non-null item is saved, and onCreate reads it as a fetch in progress.
            savedInstanceState.putParcelable("GettingTrackInfo",
                    trackInfoItem);
        }
        
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        
        if (showingTrackInfo && (trackInfoView != null))
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            
            if (scrollView != null)
            {
                listOffsetScrollY = scrollView.getScrollY();
                
                savedInstanceState.putInt("TrackInfoScrollY", listOffsetScrollY);
            }
        }
        
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds to AudioService unless a binding exists or is in progress, registers whichever of the
     * three receivers are missing, then refreshes the seek bar. The bind intent's PLAYER_TYPE
     * extra is 0, the same value every setPlayerType call in this class uses.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        
        ActivityTracker.onStart(this);
        
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
        
        playerType = PodcastPreferences.getPlayerType(this);
        
        if (! (serviceBound || serviceBinding))
        {
            // serviceBinding is set before bindService, so a repeated onStart before the
            // connection reports does not bind again.
            serviceBinding = true;

            Intent serviceIntent = new Intent("com.dalvitix.dev24.swahiliaudiobible.audio.action.START", null,
                    this, AudioService.class);
            
            serviceIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
            
            bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
        }

        if (audioReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
     
            audioReceiver = new Audio41442$AudioServiceReceiver(this);
            
            if (audioReceiver != null)
            {
                registerReceiver(audioReceiver, intentFilter);
            }
        }
        
        if (ringtoneReceiver == null)
        {
            IntentFilter intentFilter2 = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR");
            intentFilter2.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Audio41442$SetRingtoneReceiver(this);
            
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, intentFilter2);
            }
        }
        
        if (playlistReceiver == null)
        {
            IntentFilter intentFilter3 = new IntentFilter(
                    "com.dalvitix.dev24.swahiliaudiobible.Audio41442.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter3.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41442.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter3.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41442.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter3.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41442.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter3.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41442.PlaylistManager.broadcast.ERROR");
            intentFilter3.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Audio41442$PlaylistManagerReceiver(this);
            
            if (playlistReceiver != null)
            {
                registerReceiver(playlistReceiver, intentFilter3);
            }
        }
        
        // With no service holding this playlist, the bar is disabled here.
        updateSeekBar();
        
        Analytics.activityStart(this, "Audio");
    }
    
    /**
     * Saves an expandable playlist, then releases everything onStart acquired: the binding, the
     * three receivers, and the cached title and seek bar views. hideRefreshProgress also drops any
     * pending spinner request.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        // don't overwrite a playlist that the playlist manager is still saving or expanding
        if (playlistIsExpandable && ! Audio41442_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }
        
        if (cacheRefreshTask != null)
        {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        
        // Unbinds even while a bind is still pending, then clears both flags so that onStart binds
        // again.
        if (serviceBound || serviceBinding)
        {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
       
        if (audioReceiver != null)
        {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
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
        
        // Cleared views are looked up again on next use; a null trackTitle also lets updateSeekBar
        // restore the title from the service.
        trackTitle = null;
        seekBar = null;
        
        hideRefreshProgress();
        
        ActivityTracker.onStop(this);
        
        Analytics.activityStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        if (audioService != null)
        {
        }
    }
    
    /**
     * The position (ms) where the service starts the track it is handed on connecting. No
     * position is kept for this screen, so tracks start at the beginning.
     */
    static int getSavedPosition()
    {
        return 0;
    }
    
    /**
     * Called with no activity at hand, so there is no state to update here.
     */
    static void refreshPlaybackState()
    {
    }
    
    /**
     * The restore pending when the service connected has been applied.
     */
    void finishRestore()
    {
        syncOnAttach = false;
    }
    
    /**
     * The cache service went away: forget it.
     */
    static void unbindCacheService(Audio41442 audio)
    {
        audio.audioCacheService = null;
    }
    
    /**
     * Forget the task that gets the track info (first step of every track info result).
     */
    static void clearTrackInfo(Audio41442 audio)
    {
        audio.trackInfoTask = null;
    }
    
    /**
     * A new track info dialog opens scrolled to the top.
     */
    static void refreshTrackInfoText(Audio41442 audio)
    {
        audio.listOffsetScrollY = 0;
    }
    
    /**
     * Forget the item whose track info was requested, so a restore does not fetch it again.
     */
    static void prepareTrackInfoDialog(Audio41442 audio)
    {
        audio.trackInfoItem = null;
    }
}
