/*
 * Runs a screen that lists an audio playlist and drives a bound AudioService with play, pause,
 * stop, previous and next intents, keeping the seek bar, time labels, title and play/pause buttons
 * in step with the service's local broadcasts. The playlist is either built at once from resource
 * arrays or, when expandable, loaded or expanded by a separate playlist manager service that
 * answers through broadcasts handled by PlaylistManagerReceiver, which then merges the result into
 * the player service. Binding and receiver registration happen in onStart and are undone in
 * onStop, and the code tests audioService for null before using it. A context menu on each row
 * sets a track as ringtone, notification or alarm sound after storage and write-settings
 * permissions, shares it, controls its cache entry, or opens a track info dialog filled by
 * background metadata tasks.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class Audio464645 extends AndromoActivity implements
		View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	/**
	 * Resource id of the app label, passed to ColorNames.getName when share text falls back to
	 * naming the app.
	 */
	int appLabelId = -1;
	private boolean retained;
	/**
	 * When true, onCreateOptionsMenu keeps the refresh action and stores it in refreshItem; it is
	 * saved and restored across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the track resource arrays describe a playlist that the playlist manager must
	 * expand; it gates saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the first track is started once both a playlist and a service are present;
	 * onCreate sets it false.
	 */
	private boolean autoPlayFirst;
	/**
	 * These four flags decide which entries onCreateContextMenu adds and which groups
	 * onContextItemSelected acts on.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * Last text given to setTrackTitle, kept even while no title view is found; compared with the
	 * no_track string to decide whether a new title may replace it.
	 */
	private String statusText;
    private int toolbarColor;
    /**
     * Null while the menu is not yet created or has no refresh action; updateRefreshItem then
     * records the request in startProgressWhenActionReady instead.
     */
    private MenuItem refreshItem;
	private Playlist playlist;
	/**
	 * Reposts itself every 1000 ms while the service is playing, so a single post from
	 * refreshPlayerState keeps the seek bar moving until playback stops or seekBar is cleared.
	 */
	private Runnable progressRunnable;
	
	/**
	 * Reloaded from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private boolean showShareAction = true;
	/**
	 * Menu group and row of a sound-setting request that waits for a permission answer; -1 in
	 * either means nothing is pending. They carry the request across the trip to the system
	 * settings screen and back through onActivityResult.
	 */
	private int pendingType = -1;
	private int pendingIndex = -1;
	private Toast toast = null;
    /**
     * Tint for active controls; replaced in applyToolbarTheme whenever a text color is passed or
     * the toolbar theme attribute resolves.
     */
    private int accentColor = -536870913;
	/**
	 * Tint for the shuffle and repeat icons in their inactive state, derived from accentColor in
	 * applyToolbarTheme.
	 */
	private int iconColor = -536870913;
	private int displayRotation = -1;

	/**
	 * Each receiver field is null until onStart registers it and is set back to null after onStop
	 * unregisters it, so a receiver is never registered twice.
	 */
	private LocalBroadcastManager localBroadcastManager;
	private AudioServiceReceiver audioServiceReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Toggles the current-time label on and off while playback is paused.
	 */
	private Blinker blinker;
	
	/**
	 * serviceBinding is set as soon as bindService is called, before onServiceConnected sets
	 * serviceBound; onStop unbinds when either is true, so a bind still in flight is released too.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
    private boolean cacheBound;
    /**
     * Stays null until cacheConnection connects; the context menu cache actions then fall back to
     * starting AudioCacheService with explicit intents.
     */
    private AudioCacheService cacheService;
    private AudioService audioService;
    private CacheUpdateTask cacheUpdateTask;
	/**
	 * Shared by every instance, since isParentReachable asks it on each call.
	 */
	private static AndromoActivity.ParentActivityChecker parentChecker = new AndromoActivity.ParentActivityChecker();
	private static boolean firstRun = true;

	private TextView titleView; 
	private TextView currentTimeView;
	private TextView totalTimeView;
	private SeekBar seekBar;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
    private ActivePlaylistHolder activePlaylistHolder;
	/**
	 * Remembers a refresh animation requested before the menu existed; onCreateOptionsMenu replays
	 * it, and it is saved in the instance state.
	 */
	private boolean startProgressWhenActionReady;
	/**
	 * Visibility the next blinker tick gives to the current-time label.
	 */
	private boolean blinkVisible = false;
	/**
	 * Row index from the AutoPlayTrack extra, or -1; consumed once by onServiceConnected or
	 * refreshList and then reset to -1.
	 */
	private int autoPlayTrack = -1;
	
	/**
	 * Context menu group ids. Groups 1 to 3 equal the permission request codes below, so
	 * setSoundWithPermission can pass the group straight to requestPermissions as its request
	 * code.
	 */
	private static final int MENU_SET_RINGTONE = 1;
	private static final int MENU_SET_NOTIFICATION_SOUND = 2;
	private static final int MENU_SET_ALARM_SOUND = 3;
	private static final int MENU_SHARE = 4;
	private static final int MENU_TRACK_INFO = 6;
	
	/**
	 * Ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * These must stay equal to the matching MENU_SET_ constants, because the menu group arrives
     * here as the request code in onRequestPermissionsResult.
     */
    private static final int PERMISSION_RINGTONE_REQUEST = 1;
    private static final int PERMISSION_NOTIFICATION_SOUND_REQUEST = 2;
    private static final int PERMISSION_ALARM_SOUND_REQUEST = 3;
    /**
     * Request code for the system write-settings screen, checked in onActivityResult.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Created on the main thread, so posts from metadata task callbacks run their dialog work
     * there.
     */
    private final Handler mHandler = new Handler();
	/**
	 * Contents of the track info dialog; they are set just before showDialog(DIALOG_TRACK_INFO)
	 * and saved in the instance state so the dialog can be refilled after recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Stream URL whose metadata fetch ended with BAD_URL or NOT_A_STATUS_PAGE; volatile so a write
	 * from a task callback is seen by other threads.
	 */
	volatile String lastBadHtml;
	TrackInfoTask trackInfoTask;
	private View trackInfoView;
	/**
	 * Item whose info is being fetched; onPrepareDialog reads it to start the fetch, and a saved
	 * non-null value reopens the info flow after recreation.
	 */
	AudioItem gettingTrackInfoItem;
	/**
	 * True while the info dialog is showing; cleared by its OK button or by cancelling it.
	 */
	boolean showingTrackInfo;


	/**
	 * Builds the screen, restores saved state, decides how the playlist is obtained and prepares
	 * the progress and blink runnables; the service itself is bound later in onStart.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audio464645_activity_title);

        // The controls layout is inflated into the stub; with setInflatedId(View.NO_ID) the
        // inflated root keeps the id from its own layout, and a null inflation result hides the
        // stub.
        ViewStub controls = (ViewStub)findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            controls.setInflatedId(View.NO_ID);
            if (controls.inflate() == null) {
                controls.setVisibility(View.GONE);
            }
        }

		// Each control lookup is null-checked because a layout may omit it; all their clicks are
		// handled in onClick.
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);

		ImageButton button = (ImageButton)findViewById(R.id.prev);
		if (button != null) button.setOnClickListener(this);

		button = (ImageButton)findViewById(R.id.next);
		if (button != null) button.setOnClickListener(this);

        button = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (button != null) button.setOnClickListener(this);
        button = (ImageButton)findViewById(R.id.indicator_repeat);
        if (button != null) button.setOnClickListener(this);
		
        // The recycler view is used without a null check here and in many handlers, so the layout
        // must contain R.id.recycler.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// The label id is looked up only once, and is kept while appLabelId is not -1.
		if (appLabelId == -1) {
			appLabelId = ColorNames.getAppLabelId(this);
		}

        // showTrackInfo ends up true when the info dialog was open or a fetch was still running,
        // which makes the playlist load below ask for a maximum age of 0 instead of one day.
        boolean showTrackInfo = false;
        if (savedInstanceState != null) {
            showTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = showTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfoItem != null) showTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Restores the title text at once, before any service is bound.
            if (statusText != null) setTrackTitle(statusText);

            startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        if (intent != null) {
            // A row to start playing, passed by the launching intent; -1 when absent.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayFirst = false;
		
		// When the playlist manager is not already loading, the screen either loads an expandable
		// playlist from its saved JSON file or builds a fixed one right here from the resource
		// arrays.
		if (!Audio464645_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio464645_track_types, R.array.Audio464645_track_files);
			if (playlistExpandable) {

				needRefreshAction = true;
				// The maximum age is one day, 1000 * 60 * 60 * 24 = 86,400,000 ms, or 0 when track
				// info must be shown again after recreation.
				loadPlaylist(showTrackInfo ? 0 : 1000 * 60 * 60 * 24);
			} else {
                // Uses the same id string, source, modes and owner class as expandPlaylist, so
                // both paths produce playlists tagged alike.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audio464645/playlist_891728_417767_464645";
                Playlist.PlaylistExpander tracks = expander.addTracks(this, R.array.Audio464645_track_files, R.array.Audio464645_track_titles,
                        R.array.Audio464645_track_descriptions, R.array.Audio464645_track_types);
                tracks.source = Playlist.PlaylistSource.AUTOMATIC;
                tracks.shuffleMode = getShuffleMode();
                tracks.repeatMode = getRepeatMode();
                tracks.ownerClassName = getClass().getName();
                // A fixed playlist is ready now, so the list is filled at once; expandable
                // playlists reach refreshList later through PlaylistManagerReceiver.
                playlist = tracks.build();
				refreshList();
			}
		} else {

			// A load is already running, so only the flags are restored on a fresh start and the
			// refresh animation resumes if an expansion is under way; the result arrives through
			// PlaylistManagerReceiver.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio464645_track_types, R.array.Audio464645_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio464645_PlaylistManager.isExpanding(this)) {
				updateRefreshItem();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
		

        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) displayRotation = display.getRotation();
        
		// -1 asks applyToolbarTheme to take its text color from the toolbar theme;
		// onToolbarSwatchReady may apply a real color later.
		applyToolbarTheme(-1);
		
		// Runs from the seek bar's message queue and does nothing once audioService is null; it
		// only reposts while the seek bar is present and the service is playing.
		progressRunnable = new Runnable() {
			@Override
			public void run() {
				if (audioService == null) return;
				
				if (seekBar != null) {
					int position = audioService.getPosition();
					// A position of -1 means the service has no position, so the label shows 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(position);
						setCurrentTime("0:00");
					}
		            
		            // Schedule next update
		            if (audioService.isPlaying())
		            	seekBar.postDelayed(progressRunnable, 1000);
				}
			}
		};
		

        // Each tick flips the current-time label between visible and invisible; stopBlinking
        // leaves it visible again.
        blinker = new Blinker(new Runnable() {

            @Override
            public void run() {

                if (currentTimeView != null) {
                    currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                    blinkVisible = !blinkVisible;
                }
            }});

	}
	
	/**
	 * On connect the UI is synced first, then the playlists are reconciled: an empty service gets
	 * this screen's list, a matching one replaces the local copy so both share one object, and any
	 * other list is left playing untouched.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {
	    @Override
	    public void onServiceConnected(ComponentName className, IBinder service) {
	        LocalBinder binder = (LocalBinder)service;
	        audioService = (AudioService)binder.serviceRef.get();   
	    	serviceBound = true;
	        
	        refreshPlayerState();
	    	if (audioService != null) {
	    		if (isPlayingPlaylist()) {
	    			// A paused service playing this playlist makes the current time blink as soon
	    			// as the screen connects.
	    			if (audioService.getState() == AudioService.PlaybackState.Paused) {
	        			startBlinking();
	    			}
	    		}
	    	}

            if (playlist != null && audioService != null) {

                Playlist currentPlaylist = audioService.getPlaylist();
                // The service has nothing to play, so it receives this screen's playlist with
                // retries reset and auto-resume off.
                if (currentPlaylist == null || currentPlaylist.size() == 0) {

                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);
                } else {
                    // Adopting the service's own object means later index and mode changes on
                    // playlist act on the list that is actually playing, and the adapter is
                    // pointed at it too.
                    if (playlist.isSamePlaylist(currentPlaylist)) {
                        playlist = currentPlaylist;
                        audioService.retryCount = 0;
                        audioService.setAutoResume(false);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        PlaylistAdapter listAdapter;
                        if (adapter != null) {
                            listAdapter = (PlaylistAdapter)adapter;
                            listAdapter.setPlaylist(currentPlaylist);
                        }
                    }
                }

                // An explicit AutoPlayTrack index wins over autoPlayFirst; both are cleared so the
                // start happens once per launch.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    playTrack(0);
                    autoPlayFirst = false;
                }
            }
            updatePlaybackModeIcons();

	    }

	    @Override
	    public void onServiceDisconnected(ComponentName arg0) {
	    	serviceBound = false;
	    }
	};

    /**
     * On connect, keeps the cache service and points it at the shared audio cache file before
     * merging this screen's cache file into it.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            LocalBinder binder = (LocalBinder)service;
            cacheService = (AudioCacheService)binder.serviceRef.get();
            cacheBound = true;

            cacheService.selectCache("audio_cache.dat");
            cacheService.mergeCache("Audio464645_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            activePlaylistHolder = null;
        }
    };

    /**
     * "Audio".toLowerCase() gives "audio", so the result is "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * False when no cache service is held or the name is null or empty; otherwise checks whether
     * the path the cache service gives for that name exists on disk.
     */
    private boolean cachedFileExists(String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getCachedFilePath(fileName)).exists();
    }

    /**
     * Walks the activity's playlist off the main thread and brings each tracked cache entry's
     * flags and status in line with the files on disk and the service's playback, returning
     * whether anything changed so onPostExecute can redraw the list. The activity field must be
     * set before execute, since doInBackground dereferences it.
     */
    final class CacheUpdateTask extends AsyncTask {
        Audio464645 activity;

        @Override
        protected Object doInBackground(Object[] params) {
            // Nothing to reconcile without a playlist and a cache service, so the list is reported
            // unchanged.
            if (activity.playlist == null || activity.cacheService == null) return new Boolean(false);

            // When isEnabled() is false, the "file still exists" branch can never be
            // taken, so every downloaded flag below is dropped.
            boolean deleteDownloads = CacheSettings.isEnabled();
            // When auto download is on, entries still in QUEUED state are queued again, skipping
            // items that are not cacheable or are live streams.
            boolean keepQueued = CacheSettings.isAutoDownloadEnabled();
            boolean changed = false;
            if (activity.audioService != null) {
                // isTrackItem below marks the row the service is currently on, and only counts
                // when the service plays this same playlist.
                boolean isPlayingPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem trackItem;
                if (isPlayingPlaylist) {
                    trackItem = activity.audioService.getCurrentItem();
                } else {
                    trackItem = AudioItem.empty();
                }
                int itemCount = activity.playlist.size();
                for (int i = 0; i < itemCount; i++) {
                    // Checked on every pass so cancel(true) from onStop ends the walk early, still
                    // reporting whatever was changed so far.
                    if (isCancelled()) return new Boolean(changed);

                    AudioItem item = activity.playlist.getItem(i);
                    if (item == null) continue;

                    String fromUri = item.uri;
                    boolean isTrackItem = item.isSameAs(trackItem);
                    if (activity.cacheService.isTracked(fromUri)) {
                        CacheItem info = activity.cacheService.getCacheItem(fromUri);
                        if (info.cached) {
                            // Drop the downloaded flag when the cached file is gone
                            if (!(deleteDownloads && activity.cachedFileExists(info.fileName))) {
                                activity.cacheService.setAutoDelete(fromUri, false);
                                changed = true;
                            }
                        } else if (info.state == CacheItem.CacheItemState.DOWNLOADED) {
                            if (deleteDownloads && activity.cachedFileExists(info.fileName)) {
                                activity.cacheService.setAutoDelete(fromUri, true);
                            } else {
                                activity.cacheService.setStatus(fromUri, CacheItem.CacheItemState.NONE);
                            }
                            changed = true;
                        }
                        CacheItem.CacheItemState state = info.state;

                        if (keepQueued && state == CacheItem.CacheItemState.QUEUED) {
                            if (item.isCacheable() && !item.type.isLiveStream()) {
                                activity.cacheService.queueDownload(item.uri);
                            }
                        } else if (state == CacheItem.CacheItemState.PLAYING || state == CacheItem.CacheItemState.STREAMING) {
                            if (!isPlayingPlaylist || !isTrackItem) {
                                activity.cacheService.setStatus(fromUri, CacheItem.CacheItemState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // The current track's status follows the service: STREAMING or PLAYING while
                    // playing, PAUSED while paused; in any other state it is left as set above.
                    if (isPlayingPlaylist && isTrackItem) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.cacheService.setStatus(fromUri, CacheItem.CacheItemState.STREAMING);
                            } else {
                                activity.cacheService.setStatus(fromUri, CacheItem.CacheItemState.PLAYING);
                            }
                            changed = true;
                        } else if (activity.audioService.isPaused()) {
                            activity.cacheService.setStatus(fromUri, CacheItem.CacheItemState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // Without a player service only the downloaded flags are reconciled; rows that are
                // neither cached nor DOWNLOADED are skipped without counting a change.
                int itemCount = activity.playlist.size();
                for (int i = 0; i < itemCount; i++) {
                    if (isCancelled()) return new Boolean(changed);

                    AudioItem item = activity.playlist.getItem(i);
                    if (item == null) continue;

                    String fromUri = item.uri;
                    if (activity.cacheService.isTracked(fromUri)) {
                        CacheItem info = activity.cacheService.getCacheItem(fromUri);
                        if (info.cached) {
                            // A cached row whose file is still present needs no change and is
                            // skipped.
                            if (deleteDownloads && activity.cachedFileExists(info.fileName)) continue;

                            activity.cacheService.setAutoDelete(fromUri, false);
                        } else if (info.state == CacheItem.CacheItemState.DOWNLOADED) {
                            if (deleteDownloads && activity.cachedFileExists(info.fileName)) {
                                activity.cacheService.setAutoDelete(fromUri, true);
                            } else {
                                activity.cacheService.setStatus(fromUri, CacheItem.CacheItemState.NONE);
                            }
                        } else {
                            continue;
                        }
                        changed = true;
                    }
                }
            }

            return new Boolean(changed);
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onPostExecute(Object obj) {
            Boolean changed = (Boolean)obj;
            if (isCancelled()) return;

            if (changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }
	
	/**
	 * Binds the player service with a START action and player type 0 unless a bind is live or
	 * pending, then registers the three local receivers for player, ringtone and playlist manager
	 * broadcasts.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && ! serviceBinding) {
			serviceBinding = true;

			// serviceBinding is raised before bindService so a second onStart, or onStop, sees the
			// bind as pending.
			Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.audio.action.START",
					null, this, AudioService.class);
            intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			// Player broadcasts: state, now-playing text, position, track change and error;
			// AudioServiceReceiver ignores them unless this playlist is playing.
			IntentFilter filter = new IntentFilter("com.example.lagunatalterbaru2018dan2019.broadcast.STATE_CHANGED");
			filter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.POSITION_CHANGED");
			filter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.TRACK_CHANGED");
			filter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
		}
		


		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
		}
		

		if (playlistReceiver == null) {
			// Playlist manager results for this screen: loaded, not loaded, saved, expanded and
			// error.
			IntentFilter filter = new IntentFilter("com.example.lagunatalterbaru2018dan2019.Audio464645.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464645.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464645.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464645.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464645.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) localBroadcastManager.registerReceiver(playlistReceiver, filter);
		}
		
	    // Refreshes the controls from whatever service reference is held now; onServiceConnected
	    // refreshes again once the bind completes.
	    refreshPlayerState();
	}
	
	/**
	 * Undoes onStart: saves an expandable playlist unless a save is already running, cancels the
	 * cache task, unbinds, unregisters the receivers and drops view references.
	 */
	@Override
	protected void onStop() {
        super.onStop();
        if (playlistExpandable &&
                !Audio464645_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (cacheUpdateTask != null) {
            cacheUpdateTask.cancel(true);
            cacheUpdateTask = null;
        }
        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Clearing seekBar stops progressRunnable from reposting, and clearing titleView makes
        // refreshPlayerState take the title from the service again.
        titleView = null;
        seekBar = null;
        stopRefreshAnimation();
	}

	/**
	 * Cancels a running metadata task and drops the service reference, which onStop keeps.
	 */
	@Override
	protected void onDestroy() {
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		gettingTrackInfoItem = null;
		audioService = null;

        super.onDestroy();
	}
	
	/**
	 * The keys written here must match those read in onCreate exactly, or the values come back as
	 * null, false or 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		if (gettingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The info dialog's scroll position is captured only while it is showing, so
		// onPrepareDialog can scroll back to it.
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

		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
    }
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retained = true;
	    return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
    protected void onResume() {
        super.onResume();
    }
	
	/**
	 * Stores the list scroll position and the current track on every pause, since the activity may
	 * be killed after this point.
	 */
	@Override
    protected void onPause() {
        super.onPause();

        savePreferences();
        
    	retained = false;
    }
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audio464645_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * Asks the shared checker with the "material" key whether a parent screen can be reached.
	 */
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
    protected void onUserLeaveHint() {

	}
	
	/**
	 * Reloads the content ad into the same container onCreate used.
	 */
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}
	
	/**
	 * Inflates the list menu, shows share as an always-visible action or removes it, and keeps the
	 * refresh item only when needRefreshAction; a refresh requested before the menu existed is
	 * replayed here through updateRefreshItem.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (showShareAction) {
	        MenuItem shareItem = menu.findItem(R.id.share);
	        if (shareItem != null) {
	        	shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
			
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		// Keeping the item in refreshItem lets updateRefreshItem and stopRefreshAnimation expand
		// and collapse it later.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenActionReady) {
				updateRefreshItem();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		boolean result = super.onCreateOptionsMenu(inflater, menu, false);
		
		return result;
	}
	
	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
	 * opens; any repeat mode other than ONE_TRACK or ALL_TRACKS checks repeat_mode_off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null) {
			SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();
			if (shuffleMenu != null) {
				int id = getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem shuffleModeItem = shuffleMenu.findItem(id);
				if (shuffleModeItem != null) shuffleModeItem.setChecked(true);
			}
		}
		
		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			SubMenu repeatMenu = repeatMenuItem.getSubMenu();
			if (repeatMenu != null) {
				Playlist.RepeatMode mode = getRepeatMode();
				int id = R.id.repeat_mode_off;
				switch (mode) {
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				default:
					break;
				}
				MenuItem repeatModeItem = repeatMenu.findItem(id);
				if (repeatModeItem != null) repeatModeItem.setChecked(true);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Handled entries set result to true; anything else falls through to the superclass. The
	 * shuffle entries leave result false, so the superclass also receives them after the mode is
	 * changed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		boolean result = false;
		switch (id) {
		// The scroll position is saved before expandPlaylist rebuilds the list and starts the
		// refresh animation.
		case R.id.refresh:
            savePreferences();

            expandPlaylist();
            getEventName();
            getActivityTitleForAnalytics();
			result = true;
			break;
            // This entry only shows a message and never moves the list.
            case R.id.goto_current_track:

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
		// Prefers the service's now-playing text when it is prepared, adding the URI for remote
		// tracks; otherwise uses buildTrackText on the playlist's current item. For example,
		// now-playing "Song" on a remote item with URI u gives listening_to("Song") followed by a
		// space and u.
		case R.id.share: {
	        String text = "";
			if (audioService != null && audioService.isPrepared()) {
				String trackTitle = audioService.getNowPlayingText();
				// The no_track text is not worth sharing, so it is skipped and the URI or the
				// app-name fallback is used.
				if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
					text = getString(R.string.listening_to, trackTitle);
				}
				AudioItem currentTrack = audioService.getCurrentItem();
				if (currentTrack != null && currentTrack.isRemote()) {
					if (text.length() > 0) text += " ";
					text += currentTrack.uri;
				}
			} else if (playlist != null) {
				int currentIndex = playlist.getCurrentIndex();
				if (currentIndex != -1) {
					AudioItem currentItem = playlist.getCurrentItem();
					text = buildTrackText(currentItem);
				}
			}
			// With nothing to share, the text names the app instead, so the share intent always
			// carries some text.
			if (text.length() == 0) {
				text = getString(R.string.listening_to, ColorNames.getName(this, appLabelId));
			}
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
			startActivity(sharingIntent);
			result = true;
			break;
		}
		case R.id.shuffle_mode_off:
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			break;
		case R.id.shuffle_mode_on:
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat entries need a playlist; without one result stays false and the superclass
			// handles the entry.
			if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
            // Sends the service's stop action as a started-service intent rather than calling the
            // service directly.
            case R.id.stop:
                result = true;
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
		}
		
		if (!result) {
			if (super.onOptionsItemSelected(item)) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Routes the control bar buttons. Play hands the whole playlist to the service and starts it
	 * at the playlist's current index; previous and next go through the service only while it
	 * plays this playlist, otherwise they move the local current index and redraw.
	 */
	@Override
	public void onClick(View view) {
		if (view == null) return;

		int id = view.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.retryCount = 0;
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// Without a playlist the service is asked to start at index 0.
				intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);
				startService(intent);
				getEventName();
				getActivityTitleForAnalytics();
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
		} else if (id == R.id.prev) {
			if (isPlayingPlaylist()) {
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.previous();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isPlayingPlaylist()) {
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.next(Playlist.AdvanceReason.MANUAL);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle) {
			// The shuffle button toggles between SEQUENTIAL and SHUFFLE and shows a toast naming
			// the new state.
			if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat) {
			// The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
			switch (getRepeatMode()) {
			case OFF:
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Each entry carries the row index as its item id and the action as its group id, which
	 * onContextItemSelected switches on. Track info is offered only when the row has an item, and
	 * ringtone only on devices with a phone.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, int itemId) {
		if (playlist == null)
			return;

        // Invalid rows get no menu at all.
        if (!playlist.isValidIndex(itemId)) return;
		
		AudioItem item = playlist.getItem(itemId);
		if (item != null) {
        	menu.setHeaderTitle(item.title);
            menu.add(Audio464645.MENU_TRACK_INFO, itemId, 0, R.string.audio_context_menu_track_info);
		} else {
        	menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		if (ringtoneEnabled && hasPhone()) menu.add(Audio464645.MENU_SET_RINGTONE, itemId, 0, R.string.audio_context_menu_ringtone);
		if (notificationEnabled) menu.add(Audio464645.MENU_SET_NOTIFICATION_SOUND, itemId, 0, R.string.audio_context_menu_notification_sound);
		if (alarmEnabled) menu.add(Audio464645.MENU_SET_ALARM_SOUND, itemId, 0, R.string.audio_context_menu_alarm_sound);
		if (shareEnabled) menu.add(Audio464645.MENU_SHARE, itemId, 0, R.string.audio_context_menu_share);
	}
	
	/**
	 * Dispatches on the group id with the row index in itemId; an item id of -1 goes straight to
	 * the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AudioItem audioItem;
        int groupId = item.getGroupId();
        Intent intent;
        int itemId = item.getItemId();

        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }

		switch (groupId) {
		case MENU_SET_RINGTONE:
			// Setting a sound needs write-settings permission first; without it
			// requestWriteSettingsPermission stores the request and onActivityResult resumes it.
			if (ringtoneEnabled) {
                if (canWriteSettings()) {
                    setSoundWithPermission(MENU_SET_RINGTONE, itemId);
                    return true;
                }
                requestWriteSettingsPermission(MENU_SET_RINGTONE, itemId);
                return true;
			}
			break;
		case MENU_SET_NOTIFICATION_SOUND:
			if (notificationEnabled) {
                if (canWriteSettings()) {
                    setSoundWithPermission(MENU_SET_NOTIFICATION_SOUND, itemId);
                    return true;
                }
                requestWriteSettingsPermission(MENU_SET_NOTIFICATION_SOUND, itemId);
                return true;
			}
			break;
		case MENU_SET_ALARM_SOUND:
			if (alarmEnabled) {
                if (canWriteSettings()) {
                    setSoundWithPermission(MENU_SET_ALARM_SOUND, itemId);
                    return true;
                }
                requestWriteSettingsPermission(MENU_SET_ALARM_SOUND, itemId);
                return true;
			}
			break;
		// Shares one row's text built by buildTrackText, or the app-name text when that comes out
		// empty; a missing item or playlist only shows a toast.
		case MENU_SHARE: {
			if (shareEnabled) {
		        Intent shareIntent = null;
				if (playlist != null) {
					audioItem = playlist.getItem(itemId);
					if (audioItem != null) {
				        String shareText = buildTrackText(audioItem);
				        if (shareText.length() == 0) {
				        	shareText = this.getString(R.string.listening_to, ColorNames.getName(this, appLabelId));
				        }
					    shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					    shareIntent.setType("text/plain");
					    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				if (shareIntent != null) {
					startActivity(shareIntent);
					return true;
				}
			}
			break;
		}
        // Setting gettingTrackInfoItem before showDialog matters, because onPrepareDialog reads it
        // to start the fetch.
        case MENU_TRACK_INFO:
			if (playlist != null) {
				audioItem = playlist.getItem(itemId);
				if (audioItem != null) {
					audioItem.type.isLiveStream();
					gettingTrackInfoItem = audioItem;
					showDialog(DIALOG_GETTING_TRACK_INFO);
				}
			}
			return true;
        case 11: {
            // Download the track and play it when the download is ready
            if (playlist == null) return true;

            audioItem = playlist.getItem(itemId);
            if (audioItem == null || !audioItem.isCacheable() || audioItem.type.isLiveStream()) return true;

            // Separate request codes from IdGenerator keep the play and load PendingIntents apart,
            // since PendingIntents whose request codes and intents match are shared by the system.
            int requestCode = IdGenerator.next();
            Playlist playlist = this.playlist;

            String trackTitle = audioItem.title;
            intent = new Intent("com.example.lagunatalterbaru2018dan2019.audio.action.PLAY",
                    null, this, AudioService.class);

            intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TRACK_INDEX", itemId);
            intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);

            // The playlist id and manager prefix let the service find and reload this playlist
            // when the delayed play intent fires.
            if (playlist != null) {
                intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYLIST_ID", playlist.id);
            }
            intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYLIST_MANAGER_PREFIX",
                    Audio464645_PlaylistManager.getActionPrefix());

            if (trackTitle != null && !trackTitle.isEmpty()) {
                intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TITLE", trackTitle);
            }

            String loadFileName = "Audio464645_playlist.json";
            Intent loadIntent = Audio464645_PlaylistManager.createLoadIntent(this, loadFileName);
            intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYLIST_LOAD_INTENT",
                    PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));

            PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, intent, 0);
            if (autoPlayIntent != null) {
                if (cacheService != null) {
                    // The bound cache service takes the PendingIntent directly; otherwise the same
                    // request is sent as a DOWNLOAD intent with the AUTOPLAY extras.
                    cacheService.downloadFile(audioItem.uri, false, true, autoPlayIntent);
                } else {
                    intent = new Intent("com.example.lagunatalterbaru2018dan2019.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(), AudioCacheService.class);

                    intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI", audioItem.uri);
                    intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY", true);
                    intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY_INTENT", autoPlayIntent);
                    startService(intent);
                }
                getEventName();
                getActivityTitleForAnalytics();
                return true;
            } else {
                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                return true;
            }
        }
        // Queues a download without autoplay, only for cacheable items that are not live streams.
        case 12:
            if (playlist != null) {
                audioItem = playlist.getItem(itemId);
                if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                    if (cacheService != null) {
                        cacheService.queueDownload(audioItem.uri);
                        return true;
                    }
                    intent = new Intent("com.example.lagunatalterbaru2018dan2019.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI", audioItem.uri);
                    intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY", false);
                    startService(intent);
                    return true;
                }
            }
            return true;
        // Cancelling needs a bound cache service; without one nothing happens.
        case 13:
            if (playlist != null && cacheService != null) {
                audioItem = playlist.getItem(itemId);
                if (audioItem != null) {
                    cacheService.cancelDownload(audioItem.uri);
                    return true;
                }
            }
            return true;
		// Both groups start playback of the chosen row.
		case 14:
        case 15:
            playTrack(itemId);
            getEventName();
            getActivityTitleForAnalytics();
            return true;
            // Pause and stop are sent only when the row is the service's current track of this
            // same playlist, with retries reset and auto-resume off.
            case 16:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                    return true;
                }
                return true;
            case 17:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                    return true;
                }
                return true;
            // Rewinds a row: seeks the service to 0 when this row is playing, and in both branches
            // sets the cached progress for the row's URI to 0, then redraws the list.
            case 18: {
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.retryCount = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress2(playlist.getUri(itemId), 0);
                        }
                        changed = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress2(playlist.getUri(itemId), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            return true;
                        }
                    }
                }
                return true;
            }
            // Deletes the row's cache entry through the bound service, or through a DELETE intent
            // when none is bound.
            case 19: {
                if (playlist != null) {
                    audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteCache(audioItem.uri);
                            return true;
                        }
                        intent = new Intent("com.example.lagunatalterbaru2018dan2019.AudioCache.action.DELETE",
                                null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI", audioItem.uri);
                        startService(intent);
                        return true;
                    }
                }
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }

        // Reached by break when the chosen entry is disabled or sharing produced no intent; the
        // item still counts as handled.
        return true;

	}
	
	/**
	 * Negative ids are ignored; any other row starts playing through playTrack.
	 */
	@Override
	public void onItemClick(int itemId) {
		if (itemId < 0) return;

        playTrack(itemId);
		
		getEventName();
		getActivityTitleForAnalytics();
	}
	
    /**
     * Records the pending request, then sets the sound at once if storage writing is granted;
     * otherwise asks for it, first through a rationale dialog when the system says one should be
     * shown. type doubles as the request code, so MENU_SET_ALARM_SOUND (3) comes back as
     * PERMISSION_ALARM_SOUND_REQUEST (3).
     */
    private void setSoundWithPermission(int type, int index) {
        pendingType = type;
        pendingIndex = index;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            // Maps the menu group to the RingtoneManager type that setRingtone expects.
            int soundType = 0;
            switch (type) {
                case MENU_SET_RINGTONE:
                    soundType = RingtoneManager.TYPE_RINGTONE;
                    setRingtone(index, soundType);
                    break;
                case MENU_SET_NOTIFICATION_SOUND:
                    soundType = RingtoneManager.TYPE_NOTIFICATION;
                    setRingtone(index, soundType);
                    break;
                case MENU_SET_ALARM_SOUND:
                    soundType = RingtoneManager.TYPE_ALARM;
                    setRingtone(index, soundType);
                    break;
            }

            // Done at once, so nothing remains pending.
            pendingType = -1;
            pendingIndex = -1;
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            showPermissionDialog(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Audio464645.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            pendingType);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                default:
                                    // Declining the rationale drops the request.
                                    pendingType = -1;
                                    pendingIndex = -1;
                                    break;
                            }
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pendingType = -1;
                            pendingIndex = -1;
                        }
                    });
        } else {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    type);

        }

    }

    /**
     * Moves the playlist's current index, then starts playback only when the adapter has an item
     * at that index and a service is held: the whole playlist goes to the service and a PLAY
     * intent carries the index.
     */
    private void playTrack(int index) {

        if (playlist != null) playlist.setCurrentIndex(index);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            PlaylistAdapter listAdapter = (PlaylistAdapter)adapter;
            item = listAdapter.getItem(index);
        }
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.retryCount = 0;
                audioService.setAutoResume(false);
                Intent playIntent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TRACK_INDEX", index);
                startService(playIntent);
                // Clearing titleView makes refreshPlayerState take the new track's title from the
                // service.
                titleView = null;
                // When not yet bound, binding with the same intent makes onServiceConnected
                // refresh the UI once the service is ready.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlayerState();
                }
            }
        }
    }

	/**
	 * Looks the seek bar up again on each call, since onStop clears it. When the service plays
	 * this playlist it enables seeking, sets max to the duration, shows position and duration, and
	 * starts progressRunnable if playing; otherwise everything resets to 0:00 with the no_track
	 * title.
	 */
	private void refreshPlayerState() {

		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					// The title is taken from the service only when none is shown yet or it still
					// reads no_track, so a custom status such as an error message is kept.
					if (titleView == null || statusText == null ||
							statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int pos = audioService.getPosition();
					String currentTime;
					if (pos != -1) {
						seekBar.setProgress(pos);
						currentTime = TimeFormatter.format(pos);
					} else {
						seekBar.setProgress(0);
						currentTime = "0:00";
					}
					setCurrentTime(currentTime);
					int totalTime = audioService.getDuration();
					String displayTime;
					// A duration of -1 means the service does not know it, shown as 0:00.
					if (totalTime != -1) {
						displayTime = TimeFormatter.format(totalTime);
					} else {
						displayTime = "0:00";
					}
					setTotalTime(displayTime);
					if (audioService.isPlaying()) {
				    	seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// Only drags by the user seek, and only while the service plays this playlist; the
				// time label follows the drag either way.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Nothing to do
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// Nothing to do
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						if (fromUser && audioService != null) {
							if (isPlayingPlaylist()) {
								audioService.seekTo(progress);
							}
							String time = TimeFormatter.format(progress);
							setCurrentTime(time);
						}
					}
				});
		        
		        updatePlayPauseButtons(audioService.isPlaying());
				
			} else {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(R.string.no_track));
				
				stopBlinking();

				// The list is redrawn so no row keeps showing playback state from another
				// playlist.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			

		}
	}
	
	/**
	 * statusText is set even when no title view is found, so the text is saved and restored with
	 * the instance state.
	 */
	private void setTrackTitle(String title) {
		statusText = title;

		if (titleView == null) {
	    	titleView = (TextView)findViewById(R.id.track_title);
	    }
		
	    if (titleView != null) {
	    	titleView.setText(title);
	    }
	}
	
	private void setCurrentTime(String time) {
		if (currentTimeView == null) {
	    	currentTimeView = (TextView)findViewById(R.id.time_current);
	    }
		
	    if (currentTimeView != null) {
	    	currentTimeView.setText(time);
	    }
	}

	/**
	 * Looks the seek bar up when onStop has cleared it, then zeroes it and the time label.
	 */
	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	private void startBlinking() {
		if (blinker != null) {
			blinker.start();
		}
	}
	
	/**
	 * Does nothing until setCurrentTime has found currentTimeView; otherwise stops the ticks and
	 * leaves the label visible.
	 */
	private void stopBlinking() {
		if (blinker != null && currentTimeView != null) {
			blinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	private void setTotalTime(String time) {
		if (totalTimeView == null) {
	    	totalTimeView = (TextView)findViewById(R.id.time_total);
	    }
		
	    if (totalTimeView != null) {
	    	totalTimeView.setText(time);
	    }
	}
	
	/**
	 * True only when a service is held and its playlist is the same as this screen's by
	 * isSamePlaylist; handlers use it to ignore playback of another screen's playlist.
	 */
	private boolean isPlayingPlaylist() {
    	if (audioService != null && playlist != null &&
    			playlist.isSamePlaylist(audioService.getPlaylist())) {
    		return true;
    	}

    	return false;
    }

    /**
     * Shows exactly one of the two buttons: pause only when playing is true and the service plays
     * this playlist, play in every other case.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean visible = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (visible) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (visible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }

        }
    }

	/**
	 * Asks the playlist manager to load the saved JSON file, passing maxAgeMs as the allowed age;
	 * the answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which starts an expansion.
	 */
	private void loadPlaylist(long maxAgeMs) {
		Intent intent = new Intent(
	    		"com.example.lagunatalterbaru2018dan2019.Audio464645.PlaylistManager.action.LOAD",
	            null, this, Audio464645_PlaylistManager.class);
	    intent.putExtra(
	    		"com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME",
	    		"Audio464645_playlist.json");
	    intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
	    startService(intent);
	}
	
	/**
	 * Registers a playlist carrying only id, source, modes and owner as the manager's current
	 * playlist, then asks the manager to fill it from the resource arrays and save it afterwards.
	 * The result returns as PLAYLIST_EXPANDED; the refresh animation starts here and stops in the
	 * receiver.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent(
	    		"com.example.lagunatalterbaru2018dan2019.Audio464645.PlaylistManager.action.EXPAND",
	            null, getApplicationContext(), Audio464645_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audio464645/playlist_891728_417767_464645";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();
        Audio464645_PlaylistManager.setCurrentPlaylist(expander.build());
	    intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILES_RES_ID", R.array.Audio464645_track_files);
	    intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio464645_track_titles);
	    intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio464645_track_descriptions);
	    intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio464645_track_types);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", "Audio464645_playlist.json");
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	    startService(intent);
		
	    updateRefreshItem();
	}
	
	/**
	 * setCurrentPlaylist runs before startService so the playlist is in place when the SAVE
	 * request is handled.
	 */
	private void savePlaylist() {
		Intent intent = new Intent(
	    		"com.example.lagunatalterbaru2018dan2019.Audio464645.PlaylistManager.action.SAVE",
	            null, this, Audio464645_PlaylistManager.class);
	    intent.putExtra(
	    		"com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME",
	    		"Audio464645_playlist.json");
	    Audio464645_PlaylistManager.setCurrentPlaylist(playlist);
	    startService(intent);
	}

	// Hands the new playlist to the service, keeping the position of the track it is playing
	private void mergeTracks(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.checkConsistency();
				// When the service holds a list other than the old local one but the same playlist
				// as the new one, the new list's current index is moved to the service's current
				// item: the service list's own index if it still points at that item, else a
				// search of the new list by item and then by URI. For example, if index 4 no
				// longer holds the playing item and the new list has it at 2, the current index
				// becomes 2.
				if (!current.matches(playlist)) {
					if (!current.isSamePlaylist(newPlaylist)) {
						// A different playlist is playing, so the service keeps it.
						return;
					}
					int index = current.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(current.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOf(currentItem.uri);
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Carries the service's playback state over to the new list before the service
				// receives it.
				newPlaylist.playerState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.retryCount = 0;
		}
	}
	
	/**
	 * Creates the adapter on the first call or swaps its playlist, scrolls back to the saved
	 * listIndex, then performs a pending auto-play when a service is held.
	 */
	private void refreshList() {
		if (recyclerView == null) return;
		
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(
					this, this, this, playlist, R.layout.audio_list_row_audio464645));
		} else {
			RecyclerView.Adapter adapter = recyclerView.getAdapter();
			PlaylistAdapter listAdapter;
			if (adapter != null) {
				listAdapter = (PlaylistAdapter)adapter;
				listAdapter.setPlaylist(playlist);
			}
		}
		
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }

        if (playlist != null && audioService != null) {

            if (autoPlayTrack >= 0) {
                Playlist currentPlaylist = audioService.getPlaylist();
                boolean same = playlist.isSamePlaylist(currentPlaylist);
                // && binds tighter than ||, so a stopped service always gets the track, while a
                // paused one gets it only when paused on another playlist.
                if (audioService.isStopped() || audioService.isPaused() && !same) playTrack(autoPlayTrack);
                autoPlayTrack = -1;
            } else if (autoPlayFirst) {
                Playlist currentPlaylist = audioService.getPlaylist();
                boolean same = playlist.isSamePlaylist(currentPlaylist);
                if (audioService.isStopped() || audioService.isPaused() && !same) playTrack(0);
            } else {
                // With no auto-play pending, autoPlayFirst is left as it is.
                return;
            }
            autoPlayFirst = false;
        }
	}

    /**
     * Reads the stored REPEAT_MODE name, defaulting to OFF; valueOf throws
     * IllegalArgumentException for a name that is not a RepeatMode constant. The playlist, service
     * and OFF fallbacks apply only when getPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String modeName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            mode = Playlist.RepeatMode.valueOf(modeName);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same scheme as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String modeName = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            mode = Playlist.ShuffleMode.valueOf(modeName);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Applies the mode to the local playlist and the service's playlist; the service's list is
     * shuffled only when its order differs from the freshly shuffled local list. Then the icon is
     * updated, the mode stored and the message shown.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist currentPlaylist = null;
        if (audioService != null) {
            currentPlaylist = audioService.getPlaylist();
        }
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                boolean reOrder = true;
                if (playlist != null) {
                    reOrder = !currentPlaylist.hasSameOrder(playlist);
                }
                if (reOrder) {
                    currentPlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so getShuffleMode reads the new value right away.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets the repeat mode on the service and the local playlist, updates the icon, stores the
     * mode name and shows the message when one is given.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Draws both indicators from the stored modes.
     */
    private void updatePlaybackModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    /**
     * SHUFFLE keeps the current drawable and only tints it with accentColor; SEQUENTIAL and any
     * other mode set the shuffle drawable and tint it with iconColor.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton button = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (button != null) {
            switch (mode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    button.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one drawable; ONE_TRACK and ALL_TRACKS end tinted with
     * accentColor, OFF and other modes with iconColor.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView view = (ImageView)findViewById(R.id.indicator_repeat);
        if (view != null) {
            switch (mode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_one_black_24dp));
                    view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

	/**
	 * Stores the first fully visible row, or 0 when none is, for refreshList to scroll back to,
	 * plus the playlist's player state and current index.
	 */
	private void savePreferences() {
		if (layoutManager != null) {

			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == -1) {
				listIndex = 0;
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	        if (prefs != null) {
		        SharedPreferences.Editor editor = prefs.edit();
		        if (editor != null) {
		        	editor.putInt("listIndex", listIndex);
					if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
		        	editor.commit();
		        }
	        }
		}
	}
	
	/**
	 * Shuffle and repeat modes live in this named file, while the scroll position uses
	 * getPreferences, which is private to this activity.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.Mileno.lagunatalterbaru2018dan2019.AudioActivity", MODE_PRIVATE);
	}

	/**
	 * Before Android M (API 23) no runtime write-settings check exists, so writing counts as
	 * allowed.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		}
        return true;
	}
	
	/**
	 * After the system write-settings screen, resumes the pending sound request if permission was
	 * granted, or drops it if not; the storage permission check in setSoundWithPermission still
	 * follows.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingType != -1 && pendingIndex != -1) {
                    setSoundWithPermission(pendingType, pendingIndex);
                }
            } else {
                pendingType = -1;
                pendingIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Stores the request, then on OK opens the system write-settings screen for this app's
     * package; the answer returns to onActivityResult with REQUEST_WRITE_SETTINGS.
     */
    private void requestWriteSettingsPermission(int type, int index) {
        pendingType = type;
        pendingIndex = index;

        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.Mileno.lagunatalterbaru2018dan2019"));
                                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingType = -1;
                                pendingIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingType = -1;
                        pendingIndex = -1;
                    }
                });
    }

    /**
     * Request codes 1 to 3 are the menu groups passed by setSoundWithPermission; a grant sets that
     * kind of sound for pendingIndex. Pending state is cleared afterwards whatever the outcome,
     * including codes passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_RINGTONE_REQUEST: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setRingtone(pendingIndex, RingtoneManager.TYPE_RINGTONE);
                }
            } break;
            case PERMISSION_NOTIFICATION_SOUND_REQUEST: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setRingtone(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
            } break;
            case PERMISSION_ALARM_SOUND_REQUEST: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setRingtone(pendingIndex, RingtoneManager.TYPE_ALARM);
                }
            } break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingType = -1;
        pendingIndex = -1;
    }

    /**
     * OK and Cancel share one listener, which tells them apart by its which argument; dismissing
     * the dialog goes to cancelListener.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {

        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Maps a RingtoneManager type to its display name; any type other than ringtone, notification
     * or alarm throws IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        int resId;
        if (type != RingtoneManager.TYPE_ALARM) {
            switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                    resId = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    resId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: " + type);
            }
        } else {
            resId = R.string.alarm_sound;
        }
        return getString(resId);
    }
    
    /**
     * Checks mounted external storage, a playlist, a valid index, a non-live item and, for
     * ringtones, a phone, stopping with a toast at the first failure; then hands the item, the
     * playlist folder and the type to SetRingtoneService.
     */
    private void setRingtone(int index, int type) {
    	if (! Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		String message = getString(R.string.unable_to_set_no_external_storage,
    				getSoundTypeName(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    		return;
    	}
    	if (playlist != null) {
			AudioItem audioItem = null;
			if (playlist.isValidIndex(index)) {
				audioItem = playlist.getItem(index);
			}
			if (audioItem != null) {
		    	if (audioItem.type.isLiveStream()) {
		    		String message = getString(R.string.unable_to_set_live_stream,
		    				getSoundTypeName(type));
		            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		        	return;
		    	}
		    	if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
		            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		            return;
		    	}
		    	Intent intent = new Intent(
		    			this, SetRingtoneService.class);
		        intent.putExtra("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.AUDIO_ITEM", audioItem);
		        intent.putExtra("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
		        intent.putExtra("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.RINGTONE_TYPE", type);
			    startService(intent);
			} else {
	            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
    	} else {
    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    	}
    }
    
    /**
     * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE means no phone.
     */
    private boolean hasPhone() {
    	TelephonyManager telephonyManager =
				((TelephonyManager)getSystemService(TELEPHONY_SERVICE));

		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    /**
     * Expanding the refresh item's action view shows the refresh progress while the manager works.
     */
    private void updateRefreshItem() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
			startProgressWhenActionReady = false;
		} else {
			// The menu is not ready yet; start once it is created
			startProgressWhenActionReady = true;
		}
	}
	
	/**
	 * Collapses the refresh action and drops any replay still waiting for the menu.
	 */
	private void stopRefreshAnimation() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		}
		startProgressWhenActionReady = false;
	}
	
	public class SetRingtoneReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	String action = intent.getAction();
	    	if ("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.RINGTONE_SET".equals(action)) {
	    		return;
	    	} else if ("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.ERROR".equals(action)) {
	    	}
	    }
	}
	
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    }
	}
	
	/**
	 * LOADED and EXPANDED both adopt the manager's current playlist with the stored modes, merge
	 * it into the service and refresh the list; LOADED also saves it back and refreshes the
	 * player, while EXPANDED stops the refresh animation. NOT_LOADED falls back to an expansion,
	 * and an ERROR with status ERROR_EXPANDING stops the animation.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if ("com.example.lagunatalterbaru2018dan2019.Audio464645.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced, so it compares the service against the old
                // list; a service with no playlist also counts as a match.
                boolean playlistIsPlaying = false;
                boolean serviceMatches = audioService != null;
                Playlist current;
                if (serviceMatches) {
                    current = audioService.getPlaylist();
                    serviceMatches = current == null || current.isSamePlaylist(playlist);
                }
                if (serviceMatches) playlistIsPlaying = true;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audio464645_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;

                    // The stored modes override whatever the loaded file held.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    mergeTracks(playlist);
					refreshList();
					updatePlaybackModeIcons();
					savePlaylist();
					// Handing the list over again after mergeTracks also resets the retry count.
					if (playlistIsPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
					}

					refreshPlayerState();
	            	if (audioService != null) {
	                	if (isPlayingPlaylist()) {
	                		if (audioService.getState() == AudioService.PlaybackState.Paused) {
			                	startBlinking();
	                		}
	            		}
	            	}
				}
			} else if ("com.example.lagunatalterbaru2018dan2019.Audio464645.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) { 

	            // No usable saved file, so the playlist is rebuilt from the resource arrays.
	            expandPlaylist();
	        } else if ("com.example.lagunatalterbaru2018dan2019.Audio464645.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playlistIsPlaying = false;
                boolean serviceMatches = audioService != null;
                Playlist current;
                if (serviceMatches) {
                    current = audioService.getPlaylist();
                    serviceMatches = current == null || current.isSamePlaylist(playlist);
                }
                if (serviceMatches) playlistIsPlaying = true;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audio464645_PlaylistManager.getCurrentPlaylist();
    			if (newPlaylist != null) {
					playlist = newPlaylist;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    mergeTracks(playlist);
    				refreshList();
					updatePlaybackModeIcons();
                    if (playlistIsPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
    			}
	        	

                stopRefreshAnimation();
	        } else if ("com.example.lagunatalterbaru2018dan2019.Audio464645.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
	        } else if ("com.example.lagunatalterbaru2018dan2019.Audio464645.PlaylistManager.broadcast.ERROR".equals(action)) {
	        	String status = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.STATUS");
	        	if (status != null) {
		        	// valueOf throws IllegalArgumentException for a status name that is not a
		        	// PlaylistStatus constant.
		        	PlaylistStatus errorStatus = PlaylistStatus.valueOf(status);
		            switch (errorStatus) {
		            case ERROR_EXPANDING:
                        stopRefreshAnimation();
		                break;
		            case ERROR_LOADING:

		                break;
		            case ERROR_SAVING:
                        break;
		            default:
		                break;
		            }
	        	}
	        }
		}
	}

	/**
	 * Ignores every broadcast unless the service plays this screen's playlist. STATE_CHANGED sets
	 * buttons, blinking and title for the new state and redraws the list; POSITION_CHANGED moves
	 * the seek bar; NOW_PLAYING_TEXT_CHANGED sets the title; ERROR shows its message as the title.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        
	        if (! isPlayingPlaylist()) {
	        	return;
	        }

	        if ("com.example.lagunatalterbaru2018dan2019.broadcast.STATE_CHANGED".equals(action)) {

	        	String stateName = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.STATE");

				intent.getIntExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);
	            // valueOf throws for a missing or unknown state name.
	            AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
		        switch (state) {
		        // While preparing, the pause button already shows and progress resets to 0:00.
		        case Preparing:

                    if (audioService != null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    updatePlayPauseButtons(true);
	        		stopBlinking();
	        		if (seekBar != null) {
	        			seekBar.setProgress(0);
	        		}
	        		setCurrentTime("0:00");
		        	break;
		        case Stopped:

		        	resetProgress();
                    updatePlayPauseButtons(false);
	        		stopBlinking();
	        		// A stopped player blanks the title, except when it already reads no_track.
	        		if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
	        			setTrackTitle("");
	        		}
		        	break;
		        case Playing:

                    // refreshPlayerState restarts progressRunnable and reads the duration now that
                    // playback runs.
                    refreshPlayerState();
                    updatePlayPauseButtons(true);
		        	stopBlinking();
		        	break;
		        case Paused:

                    updatePlayPauseButtons(false);
					// Paused playback makes the current time blink until another state stops it.
					startBlinking();
		        	break;
		        default:
		        	break;
		        }
		        RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
	        } else if ("com.example.lagunatalterbaru2018dan2019.broadcast.POSITION_CHANGED".equals(action)) {
	        	if (seekBar != null) {
					int position = intent.getIntExtra("com.example.lagunatalterbaru2018dan2019.extra.SEEK_POSITION", 0);
    	            seekBar.setProgress(position);
    	            setCurrentTime(TimeFormatter.format(position));
	            }
	        } else if ("com.example.lagunatalterbaru2018dan2019.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.NOW_PLAYING_TEXT");
                // Missing or empty text shows no_track; text that arrives while stopped is blanked
                // unless the title already reads no_track.
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = getString(R.string.no_track);
                }
	        	setTrackTitle(nowPlaying);
            } else if ("com.example.lagunatalterbaru2018dan2019.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.example.lagunatalterbaru2018dan2019.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.ERROR_MESSAGE");
                // An error without a message leaves the title as it is.
                if (message == null) return;

                setTrackTitle(message);
			}

	    }
	}
	
    /**
     * Reuses one Toast, so quick mode changes replace the shown message instead of queueing new
     * toasts.
     */
    private void showToast(String message) {
    	if (message == null || message.length() == 0) return;
    	
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast == null) return;

        toast.setText(message);
        toast.show();
    }
    
    /**
     * Only for expandable playlists: refreshes ads, then continues from the manager's saved
     * status, expanding again after EXPANDED or reloading the file with the one-day age after
     * SAVED.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        
		if (!playlistExpandable) {
			return;
		} else {
			AdManager.refresh();
			
			PlaylistStatus status = Audio464645_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {

				loadPlaylist(1000 * 60 * 60 * 24);
			}
		}

    }
    
	/**
	 * Builds the two managed dialogs. Cancelling the progress dialog cancels the fetch and removes
	 * the dialog so it is rebuilt next time; the info dialog's view is kept in trackInfoView for
	 * onPrepareDialog and onSaveInstanceState.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
		switch (id) {
		case DIALOG_GETTING_TRACK_INFO: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						gettingTrackInfoItem = null;
						removeDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
			});
			dialog = progressDialog;
			break;
		}
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

			dialog = new android.support.v7.app.AlertDialog.Builder(this).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					showingTrackInfo = false;
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
		        	   showingTrackInfo = false;
				}
			}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
    }
	
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	
    	if (id == DIALOG_TRACK_INFO) {
    		if (showingTrackInfo && trackInfoView != null) {

    			TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
    			if (textView != null) {
	    			String value = trackInfoTitle;
	    			// An empty title falls back to the track_has_no_title text.
	    			if (value == null || value.length() == 0) {
	    				value = getString(R.string.track_has_no_title);
	    			}
	    			textView.setText(value);
    			}

    			View headingView = trackInfoView.findViewById(R.id.artist_heading);
				View dividerView = trackInfoView.findViewById(R.id.artist_line);
    			TextView valueView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				// Each section hides its heading, divider and value when its text is null or
				// empty, and shows all three otherwise.
				if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (dividerView != null) dividerView.setVisibility(View.GONE);
					if (valueView != null) valueView.setVisibility(View.GONE);
				} else {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (dividerView != null) dividerView.setVisibility(View.VISIBLE);
					if (valueView != null) {
						valueView.setText(trackInfoArtist);
						valueView.setVisibility(View.VISIBLE);
					}
				}
    			headingView = trackInfoView.findViewById(R.id.album_heading);
				dividerView = trackInfoView.findViewById(R.id.album_line);
    			valueView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (dividerView != null) dividerView.setVisibility(View.GONE);
					if (valueView != null) valueView.setVisibility(View.GONE);
				} else {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (dividerView != null) dividerView.setVisibility(View.VISIBLE);
					if (valueView != null) {
						valueView.setText(trackInfoAlbum);
						valueView.setVisibility(View.VISIBLE);
					}
				}
    			headingView = trackInfoView.findViewById(R.id.year_heading);
				dividerView = trackInfoView.findViewById(R.id.year_line);
    			valueView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() == 0) {
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (dividerView != null) dividerView.setVisibility(View.GONE);
					if (valueView != null) valueView.setVisibility(View.GONE);
				} else {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (dividerView != null) dividerView.setVisibility(View.VISIBLE);
					if (valueView != null) {
						valueView.setText(trackInfoYear);
						valueView.setVisibility(View.VISIBLE);
					}
				}
    			headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				dividerView = trackInfoView.findViewById(R.id.shoutcast_line);
    			valueView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (dividerView != null) dividerView.setVisibility(View.GONE);
					if (valueView != null) valueView.setVisibility(View.GONE);
				} else {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (dividerView != null) dividerView.setVisibility(View.VISIBLE);
					if (valueView != null) {
						valueView.setText(trackInfoShoutcast);
						valueView.setVisibility(View.VISIBLE);
					}
				}
    			headingView = trackInfoView.findViewById(R.id.description_heading);
				dividerView = trackInfoView.findViewById(R.id.description_line);
    			valueView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (dividerView != null) dividerView.setVisibility(View.GONE);
					if (valueView != null) valueView.setVisibility(View.GONE);
				} else {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (dividerView != null) dividerView.setVisibility(View.VISIBLE);
					if (valueView != null) {
						valueView.setText(trackInfoDescription);
						valueView.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posting waits for layout, so scrollTo can reach the saved offset; it
							// runs only when a description is shown.
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
    		}
    	} else if (id == DIALOG_GETTING_TRACK_INFO) {
    		final AudioItem item = gettingTrackInfoItem;
    		if (item != null) {
		    	// Live streams fetch stream metadata unless their URL matches lastBadHtml, in
		    	// which case the dialog opens at once with empty metadata.
		    	boolean shoutcast = item.type.isLiveStream();
				if (shoutcast) {
			        if (isDifferentFromLastBad(item.uri)) {
			        	gettingTrackInfoItem = item;
			        	MetadataFetchTask2.DownloadListener handler =
			        			new MetadataFetchTask2.DownloadListener() {
									@Override
									public void onMetadataDownloaded(StreamMetadata trackInfo) {
										showTrackInfo(item, trackInfo);
									}
									@Override
									public void onError(String url, int code) {
										// BAD_URL and NOT_A_STATUS_PAGE keep the
										// stream URL in lastBadHtml, so it is not fetched again.
										if (code == MetadataFetchTask2.BAD_URL || code == MetadataFetchTask2.NOT_A_STATUS_PAGE) {
											lastBadHtml = url;
										}
									}
			        	};
			        	MetadataFetchTask2 task = new MetadataFetchTask2(handler);
			        	trackInfoTask = task;
						task.execute(new String[]{item.uri});
					} else {
						showTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					gettingTrackInfoItem = item;
					// Runs the result on the main thread: removes the progress dialog, fills
					// artist, album and year from trackInfo or empty strings, keeps the item's
					// title and description, and shows the info dialog.
					TrackInfoCallback handler =
		        			new TrackInfoCallback() {
						@Override
						public void onTrackInfo(final TrackInfo trackInfo) {
	        				gettingTrackInfoItem = null;
	        				trackInfoTask = null;
	        				if (mHandler == null) return;
	        				
	        				mHandler.post(new Runnable() {
	        		    		@Override
	        		    		public void run() {
	        		    			Audio464645.this.removeDialog(DIALOG_GETTING_TRACK_INFO);

	    		    				trackInfoTitle = item.title;
	    			    			trackInfoShoutcast = "";
			        		    	trackInfoArtist = trackInfo != null ? trackInfo.artist : "";
			        		    	trackInfoAlbum = trackInfo != null ? trackInfo.album : "";
			        		    	trackInfoYear = trackInfo != null ? trackInfo.year : "";
                                    trackInfoDescription = item.description;
									trackInfoScrollY = 0;
			        		    	showingTrackInfo = true;
			        		    			
			        		    	showDialog(DIALOG_TRACK_INFO);
	        		    		}}
		        		    );
						}};
		        	// Assets are read through a file descriptor; the playlist folder is prefixed,
		        	// so folder "music" and URI "a.mp3" open "music/a.mp3".
		        	if (item.isAsset()) {
			        	AssetMetadataTask task = new AssetMetadataTask(handler);
			        	trackInfoTask = task;
			        	
			        	try {
			        		String fileName = item.uri;
			    	        String folder = playlist != null ? playlist.folder : null;
			    	        if (folder != null && !"".equals(folder)) {
			    	        	fileName = folder + "/" + fileName;
			    	        }
	            	        AssetFileDescriptor fd = getAssets().openFd(fileName);
							task.execute(new AssetFileDescriptor[]{fd});
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
                            gettingTrackInfoItem = null;
				        	if (mHandler == null) return;

				        	mHandler.post(new Runnable() {
        		    		@Override
        		    		public void run() {
        		    			Audio464645.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
        		    			
     		    				trackInfoTitle = item.title;
     			    			trackInfoShoutcast = "";
			        		    trackInfoArtist = "";
			        		    trackInfoAlbum = "";
			        		    trackInfoYear = "";
                                trackInfoDescription = item.description;
								trackInfoScrollY = 0;
			        		    showingTrackInfo = true;
			        		    			
			        		    showDialog(DIALOG_TRACK_INFO);

	        				}});
						}
		        	} else {
		        		// Other items fetch their metadata from the URI.
		        		MetadataFetchTask task = new MetadataFetchTask(handler);
		        		trackInfoTask = task;
						task.execute(new String[]{item.uri});
		        	}
				}
    		} else {
	        	// No item to describe: the progress dialog is removed and an error toast shown,
	        	// both posted to the main thread.
	        	if (mHandler == null) return;

	        	mHandler.post(new Runnable() {
		    		@Override
		    		public void run() {
			    		Audio464645.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
			    		Toast.makeText(Audio464645.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	    		}});
    		}
    	}
    }
	
    /**
     * A null URL counts as known-bad, so no fetch is attempted for it.
     */
    private boolean isDifferentFromLastBad(String url) {
    	if (url == null) return false;
    	
    	return ! url.equals(lastBadHtml);
    }

    /**
     * A swatch of -1 means none was found, leaving the controls background unchanged; the text
     * color is applied either way.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int textColor) {
        if (swatchColor != -1) {
            toolbarColor = swatchColor;
            LinearLayout buttons = (LinearLayout)findViewById(R.id.music_controls);
            if (buttons != null) {
                buttons.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarTheme(textColor);
    }

    /**
     * A textColor of -1 takes the toolbar theme's text color as accentColor; if that theme does
     * not resolve, accentColor keeps its previous value. Play, pause, previous, next, title and
     * time labels get accentColor, while shuffle and repeat get iconColor, the theme's inactive
     * variant of it.
     */
    private void applyToolbarTheme(int textColor) {
        if (textColor == -1) {

            int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
                accentColor = textColor;
            }
        } else {
            accentColor = textColor;
        }
        iconColor = accentColor;

        int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            iconColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, themeId), accentColor);
        }
        ImageView graphic = (ImageView)findViewById(R.id.play);
        if (graphic != null) {
            graphic.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        graphic = (ImageView)findViewById(R.id.pause);
        if (graphic != null) {
            graphic.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView)findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(accentColor);
        }
        textView = (TextView)findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(accentColor);
        }
        graphic = (ImageView)findViewById(R.id.prev);
        if (graphic != null) {
            graphic.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        graphic = (ImageView)findViewById(R.id.next);
        if (graphic != null) {
            graphic.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        graphic = (ImageView)findViewById(R.id.indicator_shuffle);
        if (graphic != null) {
            graphic.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        graphic = (ImageView)findViewById(R.id.indicator_repeat);
        if (graphic != null) {
            graphic.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView)findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(accentColor);
        }
    }

    /**
     * Clears the pending fetch and posts dialog setup to the main thread, where the info fields
     * are filled from the item and the stream metadata.
     */
    private void showTrackInfo(final AudioItem item, final StreamMetadata trackInfo) {

        gettingTrackInfoItem = null;
        trackInfoTask = null;
        if (mHandler == null) return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Audio464645.this.removeDialog(
                        Audio464645.DIALOG_GETTING_TRACK_INFO);

                String fullTitle;
                String html = null;
                // The comparison is by reference, so only the exact object from
                // StreamMetadata.empty() counts as no metadata.
                if (trackInfo == null || trackInfo == StreamMetadata.empty()) {
                    fullTitle = item.title;
                } else {
                    String br = System.getProperty("line.separator");
                    fullTitle = trackInfo.getSongTitle();
                    if (fullTitle.length() > 0) {
                        // For item "Radio" playing song "Tune", the title is "Radio", two line
                        // separators, then "Tune".
                        fullTitle = item.title + br + br + trackInfo.getSongTitle();
                    } else {
                        fullTitle = item.title;
                    }
                    // The status block lists online state, current and unique listeners, peak,
                    // maximum and bitrate, one per line; a status of 0 reads as offline.
                    html =
                            getString(
                                    trackInfo.status == 0 ?
                                            R.string.metadata_status_offline :
                                            R.string.metadata_status_online) +
                                    br +
                                    getString(R.string.metadata_current_listeners, trackInfo.currentListeners, trackInfo.uniqueListeners) +
                                    br +
                                    getString(R.string.metadata_peak_listeners, trackInfo.peakListeners) +
                                    br +
                                    getString(R.string.metadata_max_listeners, trackInfo.maxListeners) +
                                    br +
                                    getString(R.string.metadata_bitrate, trackInfo.bitrate);

                }

                trackInfoTitle = fullTitle;
                trackInfoShoutcast = html == null ? "" : html;
                trackInfoArtist = "";
                trackInfoAlbum = "";
                trackInfoYear = "";
                trackInfoDescription = item.description;
                trackInfoScrollY = 0;
                showingTrackInfo = true;

                Audio464645.this.showDialog(Audio464645.DIALOG_TRACK_INFO);

                isDifferentFromLastBad(item.uri);
            }
        });

    }

    /**
     * Builds the share text from title, album, artist and year. For example, title "Song", album
     * "A" and year "1999" give "Song (A, 1999)". Missing parts are left out, and a non-empty
     * result is wrapped in listening_to.
     */
    private String buildTrackText(AudioItem item) {
        String portion;
        String text = "";
        if (item != null) {
            String trackTitle = item.title;
            // With no title, the URI alone is used, without album, artist or year parts and
            // without the remote-URI suffix.
            if (trackTitle == null || trackTitle.length() <= 0) {
                portion = item.uri;
                if (portion != null && portion.length() > 0) {
                    text = item.uri;
                }
            } else {
                text = trackTitle;
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Parts are joined with ", " in album, artist, year order; artist "B" alone gives
                // "Song (B)".
                if (hasAlbum || hasArtist || hasYear) {
                    text = text + " (";
                    if (hasAlbum) {
                        text = text + album;
                        if (hasArtist) {
                            text = text + ", " + artist;
                        }
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasArtist) {
                        text = text + artist;
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasYear) {
                        text = text + year;
                    }
                    text = text + ")";
                }
                // Remote items also get their URI after a space, so title "Song", artist "B" and
                // URI u give "Song (B) u".
                if (item.isRemote()) {
                    if (text.length() > 0) text += " ";
                    text += item.uri;
                }
            }
        }

        portion = text.length() > 0 ? getString(R.string.listening_to, text) : text;
        return portion;
    }

}
