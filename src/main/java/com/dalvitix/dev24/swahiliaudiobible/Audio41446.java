/*
 * Shows an audio playlist as a list with play, pause, previous, next, shuffle and repeat controls,
 * and drives AudioService by sending intents to its class. onStart binds the service and registers
 * three receivers for service, ringtone and playlist-manager broadcasts. onStop unbinds the
 * service and unregisters the receivers. The playlist is either built from resource arrays or,
 * when expandable, loaded and expanded by Audio41446_PlaylistManager, whose broadcasts replace the
 * playlist field. Shuffle and repeat modes persist in shared preferences and are pushed to both
 * this playlist and the service's.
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
import android.text.format.DateUtils;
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

public class Audio41446 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Each of the three receivers is created and registered in onStart, then unregistered and set
     * back to null in onStop, so null means not registered.
     */
    private Audio41446$AudioServiceReceiver audioServiceReceiver;
    
    private Audio41446$SetRingtoneReceiver setRingtoneReceiver;
    
    private Audio41446$PlaylistManagerReceiver playlistManagerReceiver;
    
    
    /**
     * Ids passed to showDialog; onCreateDialog and onPrepareDialog branch on them, and any other
     * id goes to the superclass.
     */
    private static int DIALOG_ABOUT = 0;
    private static int DIALOG_TRACK_INFO = 2;
    private static int DIALOG_GETTING_TRACK_INFO = 3;
    
    /**
     * Static, so one checker serves every instance; onCreate consults it only when an action bar
     * exists.
     */
    private static HomeAsUpChecker actionBarHelper = new HomeAsUpChecker();
    /**
     * -1 marks the theme as not yet read. onCreate fills it from ActionBarHelper only in that
     * case, and later calls pass it to the theme and app-name lookups.
     */
    int themeIndex = -1;
    
    /**
     * Cancelled with interruption and dropped in onStop.
     */
    private PlaylistLoadTask playlistLoadTask;
    AsyncLoadTask pendingPlaylistTask;
    /**
     * Comes from Playlist.isExpandable or the saved bundle. When true, onStop saves the playlist
     * and onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * Uses check it for null first, either directly or through isPlaylistPlaying; onDestroy clears
     * it.
     */
    AudioService audioService;
    /**
     * bindPending covers the gap between bindService and the connection. onStart skips binding
     * while either flag is set, and onStop unbinds when either is set, so a bind still in progress
     * is released too.
     */
    boolean serviceBound = false;
    private boolean bindPending = false;
    /**
     * These flags gate the context-menu entries and their handlers. Ringtone, notification and
     * alarm start false, so those entries stay off unless the fields change.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareContextEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * The last text handed to setTrackTitle, kept even when no title view exists. It is saved in
     * the instance bundle, and the service receiver compares it with the no_track string before
     * blanking the title.
     */
    String statusText;
    private MenuItem refreshItem;
    /**
     * refreshInProgress records a spinner request made before the refresh menu item exists;
     * onCreateOptionsMenu replays it. needRefreshAction decides whether the refresh item stays in
     * the menu at all.
     */
    private boolean refreshInProgress;
    private boolean needRefreshAction;
    private TextView trackTitleView;
    private TextView totalTimeView;
    TextView currentTimeView;
    SeekBar seekBar;
    /**
     * The item whose info is being fetched. It is set before DIALOG_GETTING_TRACK_INFO opens, read
     * by onPrepareDialog, and saved so a recreated screen fetches it again.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * True while the info dialog is up. onPrepareDialog fills the view only then, and
     * onSaveInstanceState records the scroll offset only then.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Fetched info shown by onPrepareDialog; a null or empty field hides its heading, its rule and
     * its text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Set true by onRetainNonConfigurationInstance and back to false on every onPause.
     */
    private boolean configChanging;
    boolean pendingFlag = false;
    /**
     * Bound to the thread that creates the activity; error runnables from the track-info
     * preparation are posted through it instead of running inline.
     */
    private final Handler handler = new Handler();
    /**
     * Started by startTimeBlink when playback pauses, and stopped by stopTimeBlink and onDestroy.
     */
    ProgressTimer progressTimer = new ProgressTimer(new AltBlinkTask(this));
    /**
     * List scroll state held from onRestoreInstanceState until onResume applies it once.
     */
    private Parcelable listState;
    Playlist playlist;
    /**
     * Added to list positions to turn them into playlist indexes; for example, an offset of 2
     * turns position 3 into index 5.
     */
    private int listOffset;
    /**
     * The running track-info task, which onDestroy cancels with interruption.
     */
    TrackInfoTask2 trackInfoLoader;
    /**
     * Reused by showToast, so a new message replaces the text of the one on screen instead of
     * queuing another toast.
     */
    private Toast toast = null;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * -1 until onCreate reads the display's rotation.
     */
    private int displayRotation = -1;
    /**
     * Read again from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    
    /**
     * Connection objects handed to bindService; unbindService must get the same instance that was
     * used to bind.
     */
    private ServiceConnection audioConnection = new AltAudioServiceConnection(this);
    private ServiceConnection cacheConnection = new AltCacheServiceConnection(this);

    /**
     * cacheService is null while no cache service is at hand. In that case isTrackCached reports
     * false, and context-menu downloads and deletes go to AudioCacheService as intents.
     */
    boolean cacheBound;
    AudioCacheService cacheService;
    
    
    /**
     * Posted one second after updateSeekBar runs, but only while audio is playing.
     */
    Runnable progressUpdater = new AltProgressUpdateTask(this);
    /**
     * When true, the next updateListAdapter that runs with a service may start track 0, and then
     * clears the flag; onCreate starts it at false.
     */
    boolean pendingListSync;
    
    /**
     * Handles when an options menu item is clicked.
     * 
     * @param item
     *            The menu item that was clicked
     * @return true if the selection was handled, otherwise false
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Stays false for the shuffle items, and for the repeat items when there is no playlist,
        // so those also reach ActionBarHelper and the superclass.
        boolean didSomething = false;
        
        switch (item.getItemId()) {

            case R.id.shuffle_mode_off:
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                break;
               
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    didSomething = true;
                }
                break;
               
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    didSomething = true;
                }
                break;
                
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    didSomething = true;
                }
                break;
                
            // The no_current_track toast shows whether or not a playlist exists, and the item
            // always counts as handled.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                didSomething = true;
                break;
                
            // The scroll position is stored first so updateListAdapter can put the list back in
            // place once the expanded playlist arrives.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                didSomething = true;
                Analytics.trackEvent("Audio", 
                        "Refresh", 
                        "Audio41446");
                Analytics.logEvent("Audio", 
                        "Refresh", 
                        null);
                break;
                
            case R.id.stop:
                // Stopping goes through startService with the service's stop action rather than a
                // direct call; without a service the item is still reported as handled.
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), 
                            null, this, audioService.getClass()));
                }
                didSomething = true;
                break;
                
            case R.id.share:
                // The share intent carries the now-playing text built by createShareIntent.
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                didSomething = true;
                break;
        }
        
        // Items still unhandled go first to ActionBarHelper, then to the superclass.
        if (!didSomething) {
            didSomething = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (!didSomething) {
            didSomething = super.onOptionsItemSelected(item);
        }
        return didSomething;
        
    }
    
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // The list position and current track are written on every pause, so updateListAdapter can
        // restore them; configChanging goes back to false each time.
        saveListPosition();
        configChanging = false;
    }
    
    /**
     * Called when the activity is will be launched or comes to the foreground
     * 
     * @param savedInstanceState
     *            the state of the activity when it was last closed
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        // The controls layout is inflated into the stub. setInflatedId(-1), which is View.NO_ID,
        // lets the inflated root keep its own id.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            View inflatedView = stub.inflate();
            if (inflatedView == null) {
                // Nothing was inflated: hide the stub
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)inflatedView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // A colour that does not parse is ignored, and the title keeps its layout
                        // colour.
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException iae) {
                        // Colour is invalid
                    }
                }
            }
        }
        // Buttons are looked up only when not already cached, and each of these controls routes
        // its clicks to onClick.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View indicator = findViewById(R.id.indicator_shuffle_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }
        indicator = findViewById(R.id.indicator_repeat_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }

        
        Analytics.init(this);
              
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }
        
        ListView listView = getListView();
        
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio41446_background_image);
        }
        
        // Set when the bundle holds an item whose info was still being fetched.
        boolean pendingLoadTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            
            // These keys must match the ones written in onSaveInstanceState.
            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                pendingLoadTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // A restored status is shown again at once.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        pendingListSync = false;
        // While the manager is loading or expanding, no second request is started; the playlist
        // manager receiver applies its result.
        if (! Audio41446_PlaylistManager.isLoadingOrExpanding(this)) {
            // Check if playlist is expandable.
            playlistExpandable = 
                    Playlist.isExpandable(this, 
                            R.array.Audio41446_track_types, 
                            R.array.Audio41446_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // With the info dialog showing or pending, the saved playlist is requested with a
                // maximum age of 0 instead of one day (86,400,000 ms).
                long maxAge = (showingTrackInfo || pendingLoadTrackInfo)? 0 : DateUtils.DAY_IN_MILLIS;
                loadPlaylist(maxAge);
                
            } else {
                // A playlist that cannot be expanded is built directly from the resource arrays
                // and shown at once.
                playlist = new PlaylistBuilder(this)
                .setId("Audio41446/playlist_352942_214224_41446")        
                .setTracks(this, R.array.Audio41446_track_files, 
                        R.array.Audio41446_track_titles, 
                        R.array.Audio41446_track_descriptions, 
                        R.array.Audio41446_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                updateListAdapter(listView);
            }
        } else {
            // On a fresh start the expandable flag is computed here; on recreation it already came
            // from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = 
                        Playlist.isExpandable(this, 
                                R.array.Audio41446_track_types, 
                                R.array.Audio41446_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Only an expansion shows the refresh spinner; a plain load does not.
            if (Audio41446_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityTracker.onCreate(this);
        ServiceHelper.init(this);
        
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {

        // Add options for the list item that was long pressed

        super.onCreateContextMenu(menu, view, menuInfo);

        
        // Each entry carries the list position as its item id, and onContextItemSelected adds
        // listOffset back. The group ids must match its switch: 6 info, 1 ringtone, 2
        // notification, 3 alarm and 4 share.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        // No entries are added for an index the playlist rejects.
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            // The track-info entry appears only for an item that exists; otherwise the header
            // falls back to the generic title.
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            // The ringtone entry also requires telephony on the device.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareContextEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);   
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder;
        AlertDialog alert;
        Dialog dialog;
        
        dialog = null;
        // The info view is inflated each time this dialog is created, and kept in trackInfoView
        // for onPrepareDialog and onSaveInstanceState.
        if (id == DIALOG_TRACK_INFO) {
            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
                    .setOnCancelListener(new TrackInfoCancelListener41446(this));
            alert = builder.create();
            dialog = alert;
        } else if (id == DIALOG_ABOUT) {
            dialog = AboutDialogs.createAboutDialog(this);
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // An indeterminate progress dialog shows while the task started in onPrepareDialog
            // fetches the info.
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new ProgressDialogCancelListener(this));
        } else {
            dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }
    
    /**
     * Creates the options menu for while this activity is in focus
     * 
     * @param menu
     *            a menu to add items to
     * @return true if the menu was created
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean handled = false;

        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        // The share provider receives its intent once, when the menu is created, and keeps its
        // history in share_history.xml.
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = createShareIntent();
                shareActionProvider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        ActionBarHelper.addMenuItems(inflater, menu);
        
        // refreshItem is kept only when a refresh action is wanted, and a spinner requested
        // earlier is shown now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        
        handled = super.onCreateOptionsMenu(menu);

        if (handled) {
            return true;
        }

        return false;
    }
    
    @Override
    protected void onDestroy() {
        // The blink timer stops before the superclass call. After it, the info task is cancelled
        // with interruption, and the references to the service, the pending item and the
        // background drawables are dropped.
        progressTimer.stop();
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        
        AudioService service = audioService;
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
   
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The clicked position plus listOffset gives the playlist index; a negative result is
        // ignored.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
            
            Analytics.trackEvent("Audio", 
                    "Play", 
                    "Audio41446");
        }
        
        super.onListItemClick(l, v, position, id);
    }

    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        
        // The item id is the list position set in onCreateContextMenu; -1 goes straight to the
        // superclass.
        int index = item.getItemId();
        if (index != -1) {
            index += listOffset;
            
            switch (item.getGroupId()) {
                case 1:
                    // Set the sound as the system ringtone of the phone
                    if (ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                    
                case 2:
                    // Set the sound as the system notification of the phone
                    if (notificationEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                    
                case 3:
                    // Set the sound as the system alarm of the phone
                    if (alarmEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                    
                case 4:
                    // Share the track
                    if (shareContextEnabled) {
                        // intent stays null when there is no playlist or item, after the matching
                        // toast has been shown.
                        Intent intent = null;
                        
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String message = getNowPlayingText(audioItem);
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(this, 
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, 
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                case 6:
                    // Show the track info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            // The item is stored before showDialog, because onPrepareDialog for
                            // DIALOG_GETTING_TRACK_INFO reads it to start the fetch.
                            pendingTrackInfoItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                
                case 14:
                    playTrack(index);
                    
                    Analytics.trackEvent("Audio", 
                            "Play", 
                            "Audio41446");
                    break;
                    
                case 15:
                    playTrack(index);
                    
                    Analytics.trackEvent("Audio", 
                            "Play", 
                            "Audio41446");
                    break;
                    
                case 16:
                    // Pause the current track
                    if (audioService != null && playlist != null) {
                        // Pausing acts only when the service holds this playlist and the chosen
                        // index is its current track; autoplay is switched off first.
                        boolean playAlarmAction = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        
                        if (playAlarmAction) {
                                audioService.setPlayerType(0);
                                audioService.setAutoPlay(false);
                                startService(new Intent(audioService.getPauseAction(),
                                        null, this, audioService.getClass()));
                        }
                    }
                    break;
                    
                case 17:
                    // Stop the current track
                    if (audioService != null && playlist != null) {
                        // Uses the same check as pausing, but sends the stop action.
                        boolean playAlarmAction = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        if (playAlarmAction) {
                                audioService.setPlayerType(0);
                                audioService.setAutoPlay(false);
                                startService(new Intent(audioService.getStopAction(),
                                        null, this, audioService.getClass()));
                        }
                    }
                    break;
                    
                case 18:
                    // Release the cached track
                    if (audioService != null && playlist != null) {
                        // For the current track the service's start position also goes to 0, and
                        // the item always counts as changed. For any other track the cache
                        // progress is reset only when a cache service is present.
                        boolean playAlarmAction = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        boolean changed = false;
                        
                        if (playAlarmAction) {
                                audioService.setPlayerType(0);
                                audioService.setAutoPlay(false);
                                audioService.setStartPosition(0);
                                if (cacheService != null) {
                                    cacheService.setProgress(playlist.getUri(index), 0);
                                }
                                changed = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(index), 0);
                                changed = true;
                            }
                        }
                        
                        // Rows are redrawn only when something changed.
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                    
                    
                case 11:
                    // Download the track and play it
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        // Only downloadable items that are not live streams qualify. A bound cache
                        // service gets the call directly; otherwise a DOWNLOAD intent with
                        // FROM_URI and AUTOPLAY true goes to AudioCacheService.
                        if (audioItem != null && audioItem.isDownloadable() && ! audioItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, true);
                            } else {
                                // Cache service not bound: send the request by intent
                                Intent intent = new Intent(
                                        "com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(
                                        "com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", 
                                        audioItem.getUri());
                                intent.putExtra(
                                        "com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY",
                                        true);
                                startService(intent);
                            }
                            Analytics.trackEvent("Audio", 
                                    "Play", 
                                    "Audio41446");
                        }
                    }
                    break;
                    
                case 12:
                    // Download the track without playing it
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        // Works like group 11 but with AUTOPLAY false and no analytics event.
                        if (audioItem != null && audioItem.isDownloadable() && ! audioItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, false);
                            } else {
                                // Cache service not bound: send the request by intent
                                Intent intent = new Intent(
                                        "com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(
                                        "com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra(
                                        "com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY",
                                        false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                    
                case 13:
                    // Cancel the track download
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                    
                case 19:
                    // Delete the cached track
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // Falls back to a DELETE intent when no cache service is bound.
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(
                                        "com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                    
                default:
                    // Any other group goes to the superclass.
                    handled = super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
        
    }

    
    @Override
    protected void onStop() {
        super.onStop();
        // An expanded playlist is saved before leaving unless the manager is already saving or
        // expanding it.
        if (playlistExpandable && ! Audio41446_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        // Cancelled with interruption and forgotten.
        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }
        
        // Unbinding also covers a bind still pending, and both flags reset so onStart binds again.
        if (serviceBound || bindPending) {
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
        }
        
        // Each receiver is unregistered and set to null, which is what makes onStart register it
        // again.
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        
        // The cached views are dropped, and setTrackTitle and updateSeekBar look them up again
        // later. hideRefreshProgress also clears any pending spinner request.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
        
        Analytics.activityStop(this);
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        if (id == DIALOG_TRACK_INFO) {
            // The info view is filled only while showingTrackInfo is set; an empty or null title
            // shows track_has_no_title.
            if (showingTrackInfo && trackInfoView != null) {

                TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                // Artist, album, year, shoutcast and description follow the same pattern: with a
                // non-empty value the heading, rule and text are visible, otherwise all three are
                // GONE.
                View trackInfoHeading = trackInfoView.findViewById(R.id.artist_heading);
                View trackInfoLine = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (trackInfoHeading != null) {
                        trackInfoHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoLine != null) {
                        trackInfoLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoHeading != null) {
                        trackInfoHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoLine != null) {
                        trackInfoLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                trackInfoHeading = trackInfoView.findViewById(R.id.album_heading);
                trackInfoLine = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (trackInfoHeading != null) {
                        trackInfoHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoLine != null) {
                        trackInfoLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoHeading != null) {
                        trackInfoHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoLine != null) {
                        trackInfoLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                
                trackInfoHeading = trackInfoView.findViewById(R.id.year_heading);
                trackInfoLine = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (trackInfoHeading != null) {
                        trackInfoHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoLine != null) {
                        trackInfoLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoHeading != null) {
                        trackInfoHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoLine != null) {
                        trackInfoLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                
                trackInfoHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                trackInfoLine = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (trackInfoHeading != null) {
                        trackInfoHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoLine != null) {
                        trackInfoLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoHeading != null) {
                        trackInfoHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoLine != null) {
                        trackInfoLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                trackInfoHeading = trackInfoView.findViewById(R.id.description_heading);
                trackInfoLine = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (trackInfoHeading != null) {
                        trackInfoHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoLine != null) {
                        trackInfoLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        
                        // Once the description text is set, a runnable is queued on the scroll
                        // view instead of scrolling inline.
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToEndRunnable41446(this, scrollView));
                        }
                    }
                } else {
                    if (trackInfoHeading != null) {
                        trackInfoHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoLine != null) {
                        trackInfoLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
                
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Live streams use UrlInfoTask on the URI, assets use AssetInfoTask on an opened
            // descriptor, and anything else uses FileInfoTask with the URI as a path; the task is
            // kept in trackInfoLoader.
            AudioItem audioItem = pendingTrackInfoItem;
            if (audioItem != null) {
                if (audioItem.getType().isLiveStream()) {
                    pendingTrackInfoItem = audioItem;
                    AltStreamInfoDialogListener onCompleteListener =  new AltStreamInfoDialogListener(this, audioItem);
                    UrlInfoTask urlInfoLoader = new UrlInfoTask(onCompleteListener);
                    trackInfoLoader = urlInfoLoader;
                    String uriString = audioItem.getUri();
                    urlInfoLoader.execute(uriString);
                } else {
                    pendingTrackInfoItem = audioItem;
                    TrackInfoResultHandler onCompleteListener = new TrackInfoResultHandler(this, audioItem);
                    
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetInfoLoader = new AssetInfoTask(onCompleteListener);
                        trackInfoLoader = assetInfoLoader;
                        AssetFileDescriptor afd;
                        try {
                            // The asset path is prefixed with the playlist folder when one is set;
                            // for example, folder "audio" and URI "track1.mp3" open
                            // "audio/track1.mp3".
                            String filename = audioItem.getUri();
                            // A missing playlist takes the same error path as an asset that cannot
                            // be opened.
                            if (playlist == null)
                                throw new IOException("Playlist not loaded");
                            String trackFolder = playlist.getFolder();
                            if (trackFolder != null && ! "".equals(trackFolder)) {
                                filename = trackFolder + "/" + filename;
                            }
                            afd = getAssets().openFd(filename);
                            assetInfoLoader.execute(afd);
                        } catch (IOException ex) {
                            // On failure the loader and the pending item are cleared, and an error
                            // runnable is posted to run later on the handler's thread.
                            ex.printStackTrace();
                            trackInfoLoader = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnable41446(this, audioItem));
                            }
                        }
                        
                    } else {
                        FileInfoTask fileInfoLoader = new FileInfoTask(onCompleteListener);
                        trackInfoLoader = fileInfoLoader;
                        String filePath = audioItem.getUri();
                        fileInfoLoader.execute(filePath);
                    }
                }
            } else {
                // A null pending item posts NullItemRunnable and logs an analytics error instead
                // of starting a task.
                if (handler != null) {
                    handler.post(new NullItemRunnable(this));
                }
                
                Analytics.logEvent("Audio", 
                        "Show Track Info", 
                        "Error (AudioItem null)");
            }
        } else if (id == DIALOG_ABOUT) {
            AboutDialogs.updateAnalyticsNotice(dialog);
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The submenu item matching the stored shuffle mode is checked each time the menu is
        // shown.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu submenu = shuffleItem.getSubMenu();
            if (submenu != null) {
                PlaylistMode playlistMode = getShuffleMode();
                int itemId = (playlistMode == PlaylistMode.SEQUENTIAL)? 
                        R.id.shuffle_mode_off 
                        : R.id.shuffle_mode_on;
                MenuItem item = submenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu submenu = repeatItem.getSubMenu();
            if (submenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                
                int itemId;
                // Any repeat mode outside the three known ones checks the off item.
                switch (repeatMode) {
                    case OFF:
                        itemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    default:
                        itemId = R.id.repeat_mode_off;
                }
                
                MenuItem item = submenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        
        
        boolean handled = super.onPrepareOptionsMenu(menu); 
        return handled;
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        
        // Only expandable playlists are refreshed: an EXPANDED status runs the expansion again,
        // SAVED reloads with a one-day maximum age, and any other status does nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();

            PlaylistStatus playlistStatus = Audio41446_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Held until onResume, when the list is ready to take it.
        listState = state.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Applied once and then cleared, so later resumes keep the user's scrolling.
        if (listState != null) {
            ListView listView = getListView();
            listView.onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    
    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is killed and
        // restarted.
        
        ListView listView = getListView();
        // The list state is also kept in listState.
        listState = listView.onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        // The pending item is written only when present, so onCreate reads null otherwise.
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is taken only while the info dialog shows; otherwise onCreate falls
        // back to 0.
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
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        ActivityTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);

        playerType = PodcastPreferences.getPlayerType(this);
        
        // Binding is skipped while already bound or pending. The intent carries the START action
        // and player type 0, and BIND_AUTO_CREATE creates the service if needed.
        if (! serviceBound && ! bindPending) {
            bindPending = true;
            Intent intent = new Intent(
                            "com.dalvitix.dev24.swahiliaudiobible.audio.action.START",
                            null, this, AudioService.class);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        
        // The service receiver listens for state, now-playing text, position, track and error
        // broadcasts. Each of the three registrations happens only when its field is null.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio41446$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio41446$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.Audio41446.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41446.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41446.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41446.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41446.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio41446$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        
        // The seek bar is refreshed at once from the service, if one is connected.
        updateSeekBar();

        Analytics.activityStart(this, "Audio");
    }
    
    final void setTrackTitle(String text) {
        // statusText is stored even when no title view exists, so it is still saved and restored
        // with the instance.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }
    
    final void expandPlaylist() {
        Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41446.PlaylistManager.action.EXPAND", 
                null, getApplicationContext(), Audio41446_PlaylistManager.class);
        
        // This local playlist carries only the id, modes and owner. The manager gets it through
        // its static setter, and gets the tracks through the resource ids in the intent.
        Playlist playlist = new PlaylistBuilder(this)
        .setId("Audio41446/playlist_352942_214224_41446")        
        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
        .setPlaylistMode(getShuffleMode())
        .setRepeatMode(getRepeatMode())
        .setOwner(getClass().getName())
        .build();
        
        if (playlist != null) {
            Audio41446_PlaylistManager.setPlaylist(playlist);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Audio41446_track_files);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio41446_track_titles);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio41446_track_descriptions);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio41446_track_types);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", "Audio41446_playlist.json");
            // SAVE_AFTER_EXPANDING is set to true, and the filename matches the one loadPlaylist
            // and savePlaylist use.
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If the builder returns null, the list is rebound to the current playlist instead.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView listView = getListView();
            updateListAdapter(listView);
        }
    }
    
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;

        // The stored name defaults to OFF, and an unknown stored name makes valueOf throw
        // IllegalArgumentException. The playlist, service and OFF fallbacks apply only when no
        // preferences object is returned.
        SharedPreferences prefs = 
            getSharedPreferences(
                    "com.dalvitix.dev24.swahiliaudiobible.AudioActivity", 
                    Context.MODE_PRIVATE);
        if (prefs != null) {
            String modeName = prefs.getString(
                    "REPEAT_MODE",
                    RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(modeName);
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
    
    private void setRepeatMode(RepeatMode repeatMode, String feedback)  {
        // The mode goes to the service, then to this playlist, the indicator and the preferences
        // file that getRepeatMode reads; commit writes it synchronously. Feedback shows only when
        // it is non-empty.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        
        SharedPreferences prefs = 
                getSharedPreferences(
                        "com.dalvitix.dev24.swahiliaudiobible.AudioActivity", 
                        Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (feedback != null && feedback.length() > 0) {
            showToast(feedback);
        }
    }
    
    final PlaylistMode getShuffleMode() {
        PlaylistMode shuffleMode = null;

        // Mirrors getRepeatMode, with the PLAYLIST_MODE key defaulting to SEQUENTIAL.
        SharedPreferences prefs = 
            getSharedPreferences(
                    "com.dalvitix.dev24.swahiliaudiobible.AudioActivity", 
                    Context.MODE_PRIVATE);
        if (prefs != null) {
            String modeName = prefs.getString(
                    "PLAYLIST_MODE", 
                    PlaylistMode.SEQUENTIAL.name());
            shuffleMode = PlaylistMode.valueOf(modeName);
        }
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                shuffleMode = audioService.getPlaylistMode();
            } else {
                shuffleMode = PlaylistMode.SEQUENTIAL;
            }
        }
        
        return shuffleMode;
    }
    
    private void setShuffleMode(PlaylistMode shuffleMode, String feedback)  {
        // Switching to SHUFFLE reshuffles this playlist; switching back to sequential only changes
        // the mode.
        if (playlist != null) {
            playlist.setPlaylistMode(shuffleMode);
            if (shuffleMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = (audioService != null)? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(shuffleMode);
            if (shuffleMode == PlaylistMode.SHUFFLE) {
                // The service's playlist is shuffled on its own only when there is no local
                // playlist or hasSameOrder reports a difference.
                if (playlist == null || ! servicePlaylist.hasSameOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }
        
        updateShuffleIndicator(shuffleMode);
        
        SharedPreferences prefs = 
                getSharedPreferences(
                        "com.dalvitix.dev24.swahiliaudiobible.AudioActivity", 
                        Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (feedback != null && feedback.length() > 0) {
            showToast(feedback);
        }
    }
    
    private void saveListPosition() {
        ListView listView = getListView();
        // Stores the first visible row and its top offset; for example, row 12 scrolled 30 px up
        // gives listIndex 12 and listTop -30, which updateListAdapter passes to
        // setSelectionFromTop. These go to the activity's own preferences, not the AudioActivity
        // file.
        int index = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                // The playback state name and current index are saved only when a playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    private void setTotalTime(String text) {
        // The view is looked up lazily and cached, and a missing view makes the call do nothing;
        // setCurrentTime works the same way.
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }
    
    void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }
    
    final boolean isPlaylistPlaying() {
        boolean isPlaying = false;
        
        // True when the service holds the same playlist as this screen, whatever the playback
        // state; false without a service or a playlist.
        if (audioService != null && playlist != null) {
            isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return isPlaying;
    }
    
    private boolean hasPhoneService() {
        boolean hasPhoneService = true;

        // Only PHONE_TYPE_NONE counts as no phone; a missing TelephonyManager is treated as having
        // one.
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            int phoneType = telephonyManager.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                hasPhoneService = false;
            }
        }
        return hasPhoneService;
    }
    
    private Intent createShareIntent() {
        String sharedText = "";
        
        // With a track in the service, the text is listening_to around the now-playing text,
        // unless that text is empty or the no_track string. The item URI follows after a space
        // when the item is downloadable.
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 
                    && ! trackTitle.equals(getString(R.string.no_track))) {
                sharedText = getString(R.string.listening_to, trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isDownloadable()) {
                 if (sharedText.length() > 0) {
                     sharedText += " ";
                 }
                 sharedText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Otherwise the playlist's current item is described by getNowPlayingText.
            AudioItem item = playlist.getCurrentItem();
            sharedText = getNowPlayingText(item);
        }
        
        // Empty text falls back to listening_to around the app name.
        if (sharedText.length() == 0) {
            sharedText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
        }     

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, sharedText);
        
        return intent;
    }

    private void showRefreshProgress() {
        // With the menu item present the spinner shows and the pending flag clears; without it,
        // the flag waits for onCreateOptionsMenu.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false; 
        } else {
            refreshInProgress = true;
        }
    }
    
    final void hideRefreshProgress() {
        // Clears both the spinner and any pending spinner request.
        if (refreshItem != null) {
            refreshItem.setActionView(null); 
        }
        refreshInProgress = false;
    }
    
    final void updateSeekBar() {
        int maxTime;
        int elapsedTime;
        
        // The seek bar is looked up again on each call, and it is disabled unless the service
        // holds this playlist.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || ! isPlaylistPlaying()) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);
                
                if (audioService.hasTrack()) {
                    maxTime = audioService.getDuration();
                    seekBar.setMax(maxTime);
                    
                    // A null title view, as after onStop or playTrack, triggers a title refresh
                    // from the service.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    
                    elapsedTime = audioService.getPosition();
                    // A position of -1 shows 0:00 and resets the progress; a duration of -1
                    // likewise shows a total of 0:00.
                    if (elapsedTime != -1) {
                        seekBar.setProgress(elapsedTime);
                        setCurrentTime(TimeFormatter.format(elapsedTime));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    
                    maxTime = audioService.getDuration();
                    if (maxTime != -1) {
                        setTotalTime(TimeFormatter.format(maxTime));
                    } else {
                        setTotalTime("0:00");
                    }
                    // progressUpdater is posted one second later, and only while playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, DateUtils.SECOND_IN_MILLIS);
                    }
                    
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener replaces the old one on every call.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener41446(this));
                
                updatePlayPauseButtons(audioService.isPlaying());
           }
         }
    }
    
    private String getNowPlayingText(AudioItem audioItem) {
        String nowPlayingText = "";

        // For title "Track 1", artist "A", no year and album "B", the text becomes "Track 1 (A,
        // B)". The URI is then appended after a space when the item is downloadable.
        if (audioItem != null) {
            nowPlayingText = audioItem.getTitle();
            // With no title, the URI (or an empty string) is used alone, without the details or
            // the appended URI.
            if (nowPlayingText == null || nowPlayingText.length() <= 0) {
                String url = audioItem.getUri();
                if (url != null && url.length() > 0) {
                    nowPlayingText = audioItem.getUri();
                } else {
                    nowPlayingText = "";
                }
            } else {
                // Display the track title plus the track info
                String trackArtist = audioItem.getArtist();
                String trackYear = audioItem.getYear();
                String trackAlbum = audioItem.getAlbum();
                boolean hasArtist = (trackArtist != null && trackArtist.length() > 0)? true : false;
                boolean hasYear = (trackYear != null && trackYear.length() > 0)? true : false;
                boolean hasAlbum = (trackAlbum != null && trackAlbum.length() > 0)? true : false;
                if (hasArtist || hasYear || hasAlbum) {
                    String continuation = " (";
                    if (hasArtist) {
                        continuation += trackArtist;
                        if (hasYear) {
                            continuation += ", " + trackYear;
                        }
                        if (hasAlbum) {
                            continuation += ", " + trackAlbum;
                        }
                    } else if (hasYear) {
                        continuation += trackYear;
                        if (hasAlbum) {
                            continuation += ", " + trackAlbum;
                        }
                    } else if (hasAlbum) {
                        continuation += trackAlbum;
                    }
                    continuation += ")";
                    
                    nowPlayingText += continuation;
                }
                
                if (audioItem.isDownloadable()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += audioItem.getUri();
                }
            }
        }
        // The result is always formatted into listening_to, so even a null item yields that string
        // around an empty text.
        nowPlayingText = getString(R.string.listening_to, nowPlayingText);
        return nowPlayingText;
    }

    private void setAsRingtone(int index, int type) {
        // Checks run in order: external storage mounted, playlist present, valid index, not a live
        // stream, and a phone only for TYPE_RINGTONE. Each failure shows its own toast.
        String sdState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdState)) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(index)? playlist.getItem(index) : null;
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        // Streams cannot be used as ringtones
                        Toast.makeText(this, 
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (! hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, 
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // SetRingtoneService gets the item, the playlist folder and the type; its
                        // RINGTONE_SET and ERROR broadcasts are what SetRingtoneReceiver's filter
                        // accepts.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, 
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, 
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, 
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    private String getRingtoneTypeName(int type) {
        String typeName;
        
        // Only the three RingtoneManager types have names, and any other value throws
        // IllegalArgumentException.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
                
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
                
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
                
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }
    
    private void loadPlaylist(long maxAge) {
        // Asks the manager to load Audio41446_playlist.json with the given maximum age. The
        // playlist manager receiver handles PLAYLIST_LOADED and PLAYLIST_NOT_LOADED, and expands
        // the playlist on the latter.
        Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41446.PlaylistManager.action.LOAD", 
                null, this, Audio41446_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", "Audio41446_playlist.json");
        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }
    
    final void savePlaylist() {
        Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41446.PlaylistManager.action.SAVE", 
                null, this, Audio41446_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", "Audio41446_playlist.json");
        // The playlist is published through the manager's static setter before the SAVE intent is
        // sent, so it is in place when the request is handled.
        Audio41446_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }
    
    void syncPlaylist(Playlist playlist) {
        Playlist syncPlaylist;
        
        // Nothing happens without a service or a playlist, and a service with no playlist simply
        // receives this one.
        if (audioService != null && playlist != null) {
            syncPlaylist = audioService.getPlaylist();
            if (syncPlaylist != null) {
                Playlist.checkState();
                // When the service holds a different object that is not the same playlist, the
                // method returns before any state copy or hand-over, so the service keeps its own
                // playlist.
                if (syncPlaylist != this.playlist) {
                    if (! syncPlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    // The service playlist's index is kept while it still points at the service's
                    // current item. Otherwise the item is looked up in the new playlist by
                    // indexOf, then by URI, giving -1 when there is no item.
                    int currentTrack = syncPlaylist.getCurrentIndex();
                    boolean setIndex = (currentTrack == -1 ||  !  AudioItem.isSame(syncPlaylist.getItem(currentTrack), audioService.getCurrentItem()) );
                    if (setIndex) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentTrack = playlist.indexOf(currentItem);
                            if (currentTrack == -1) {
                                currentTrack = playlist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    // An invalid index such as -1 leaves the new playlist's index unchanged.
                    if (playlist.isValidIndex(currentTrack)) {
                        playlist.setCurrentIndex(currentTrack);
                    }
                }
                // The playback state is copied before the service is handed the playlist.
                playlist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(0);
        }
    }
    
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            // The adapter is created once, and afterwards it is only given the new playlist.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio41446));
                
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)  {
                    adapter.setPlaylist(playlist);
                }
            }
            
            // The saved scroll position, 0 and 0 by default, is applied again after each update.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Runs only with a playlist and a service, and clears pendingListSync after one check,
            // so each request starts track 0 at most once.
            if (pendingListSync && playlist != null && audioService != null) {
                boolean syncToServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                
                // && binds tighter than ||, so an idle service always starts track 0, and a stopped
                // one starts it only when the service holds a different playlist.
                if (audioService.isIdle() || audioService.isStopped() && ! syncToServicePlaylist) {
                    playTrack(0);
                }
                pendingListSync = false;
            }
        }
    }
    
    void playTrack(int index) {
        if (playlist != null) {
            // The playlist's current index is set even when no service is connected.
            playlist.setCurrentIndex(index);
        }
        // The item is read from the list adapter. Playback starts only with both an item and a
        // service, with autoplay off and the index passed as TRACK_INDEX.
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(0);
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the title view makes updateSeekBar refresh the title from the service.
            trackTitleView = null;
            // When not bound, the same intent is used to bind; otherwise the seek bar updates
            // right away.
            if (! serviceBound) {
                bindPending = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }
    
    boolean isTrackCached(String uri) {
        // False without a cache service or with a null or empty URI; otherwise true only when the
        // file at the cache path exists.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }
    
    void updateIndicators() {
        // Both indicators are drawn from the stored modes.
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }
    
    private void updateShuffleIndicator(PlaylistMode shuffleMode) {
        ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            // Any mode other than SHUFFLE shows the off icon.
            switch (shuffleMode) {
                case SEQUENTIAL:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                    
                case SHUFFLE:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                    
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }
    }

    void updatePlayPauseButtons(boolean playing) {
        // A playing state counts only when the service holds this playlist; exactly one of play
        // and pause is visible, when both views exist.
        playing = playing && isPlaylistPlaying();
        
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    // Stops the blinking of the elapsed time and leaves it visible
    void stopTimeBlink() {
        // Both steps are skipped when currentTimeView has not been looked up yet.
        if (progressTimer != null && currentTimeView != null) {
            progressTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    
    // Starts the blinking of the elapsed time
    void startTimeBlink() {
        if (progressTimer != null) {
            progressTimer.start();
        }
    }
    
    void resetProgress() {
        // Unlike updateSeekBar, this reuses the cached seek bar when one is present.
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }
        
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            // Unknown modes show the off icon.
            switch (repeatMode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                    
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                    
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                    
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            }
        }
    }
    
    private void showToast(String feedback) {
        if (feedback != null && feedback.length() > 0) {
            // The toast is created once with empty text and reused for later messages.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(feedback);
                toast.show();
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        // Handles clicks on the music control buttons and mode indicators
        
        if (v != null) {
            if (v.getId() == R.id.play) { 
                // The play button was clicked
                if (audioService != null) {
                    // Play hands this playlist to the service and starts its current index, or 0
                    // when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(0);
                    Intent intent =
                            new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra(
                            "com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX", 
                            (playlist != null)? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    Analytics.trackEvent("Audio", 
                            "Play", 
                            "Audio41446");
                }
                
            } else if (v.getId() == R.id.pause) { 
                // The pause button was clicked
                if (audioService != null) {
                    startService(new Intent(
                            audioService.getPauseAction(),
                            null, this, audioService.getClass()));
                }
                
            } else if (v.getId() == R.id.stop) { 
                // The stop button was clicked
                if (audioService != null) {
                    startService(new Intent(
                            audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
                
            } else if (v.getId() == R.id.prev) { 
                // The prev button was clicked
                if (isPlaylistPlaying()) {
                    // When the service is on this playlist, previous and next go to the service.
                    // Otherwise only the local selection moves and the rows redraw, or a toast
                    // reports that there is no playlist.
                    startService(new Intent(
                            audioService.getPreviousAction(),
                            null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 
                            Toast.LENGTH_LONG).show();
                }
                
            } else if (v.getId() == R.id.next) { 
                // The next button was clicked
                if (isPlaylistPlaying()) {
                    startService(new Intent(
                            audioService.getNextAction(),
                            null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 
                            Toast.LENGTH_LONG).show();
                }
                
            } else if (v.getId() == R.id.indicator_shuffle_box) { 
                // The shuffle mode indicator was clicked: Change shuffle mode
                PlaylistMode shuffleMode = getShuffleMode();
                // The indicator toggles between SEQUENTIAL and SHUFFLE, with a feedback toast.
                if (shuffleMode == PlaylistMode.SEQUENTIAL) {
                    String feedback = getString(R.string.audio_shuffle_is_on);
                    setShuffleMode(PlaylistMode.SHUFFLE, feedback);
                } else {
                    String feedback = getString(R.string.audio_shuffle_is_off);
                    setShuffleMode(PlaylistMode.SEQUENTIAL, feedback);
                }
                
            } else if (v.getId() == R.id.indicator_repeat_box) { 
                // The repeat mode indicator was clicked: Change repeat mode
                RepeatMode repeatMode = getRepeatMode();
                
                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
                // naming each new mode.
                switch (repeatMode) {
                    case OFF:
                        String feedback = getString(R.string.repeating_current_song);
                        setRepeatMode(RepeatMode.ONE_TRACK, feedback);
                        break;
                        
                    case ONE_TRACK:
                        feedback = getString(R.string.repeating_all_songs);
                        setRepeatMode(RepeatMode.ALL_TRACKS, feedback);
                        break;
                        
                    case ALL_TRACKS:
                        feedback = getString(R.string.repeat_is_off);
                        setRepeatMode(RepeatMode.OFF, feedback);
                        break;
                        
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The position (ms) where the service starts the track it is handed on connecting. No position
     * is kept for this screen, so tracks start at the beginning.
     */
    static int getSavedPlaylistIndex() {
        return 0;
    }

    /**
     * Called with no activity at hand, so there is no state to update here.
     */
    static void updatePlaybackViews() {
    }

    /**
     * Only clears pendingListSync, so the next updateListAdapter does not start track 0.
     */
    static void restoreListOffset(Audio41446 audio) {
        audio.pendingListSync = false;
    }

    /**
     * The cache service went away: it is forgotten.
     */
    static void releaseCacheService(Audio41446 audio) {
        // With it null, isTrackCached returns false, and downloads and deletes go out as intents.
        audio.cacheService = null;
    }

    /**
     * Forgets the task that gets the track info (first step of every track info result).
     */
    static void resetTrackInfo(Audio41446 audio) {
        // onDestroy then has no task to cancel.
        audio.trackInfoLoader = null;
    }

    /**
     * A new track info dialog opens scrolled to the top.
     */
    static void applyTrackInfo(Audio41446 audio) {
        // onSaveInstanceState replaces it with the live offset while the dialog shows.
        audio.trackInfoScrollY = 0;
    }

    /**
     * Forgets the item whose track info was requested, so a restore does not fetch it again.
     */
    static void clearTrackInfoFlags(Audio41446 audio) {
        // With it null, onPrepareDialog for DIALOG_GETTING_TRACK_INFO takes the NullItemRunnable
        // path.
        audio.pendingTrackInfoItem = null;
    }
}
