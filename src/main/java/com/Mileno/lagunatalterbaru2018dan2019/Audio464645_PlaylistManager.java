/*
 * Runs playlist work as an IntentService. onHandleIntent takes LOAD, EXPAND and SAVE intents one
 * at a time on a worker thread, while onStartCommand handles CANCEL on the main thread so it can
 * flag the job already running. Each step records a PlaylistStatus through setStatus, both in a
 * volatile field and in private shared preferences, so readStatus and the is* helpers can report
 * progress to other components. Results go out as local broadcasts. EXPAND and SAVE work on the
 * static current playlist, so they depend on an earlier successful LOAD or setCurrentPlaylist in
 * the same process.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves playlists on a worker thread and reports the
 * results through local broadcasts.
 */
public class Audio464645_PlaylistManager extends IntentService {
    /**
     * Created in onCreate; every result and error broadcast goes through it, so receivers must
     * register with LocalBroadcastManager, not the system.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread;
     * broadcastError and the not-loaded broadcast send its name as EXTRA_STATUS.
     */
    private volatile PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    /**
     * Volatile so that a CANCELLED state set from onStartCommand or onDestroy on the main thread
     * is seen by the worker using the same loader.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set by CANCEL and never cleared, so every later LOAD or EXPAND handled by this service
     * instance ends as cancelled.
     */
    private volatile boolean stopPlaylistManagerService;
    /**
     * Static, so it outlives this service instance while the process lives; the worker sets it
     * after a successful load or expand, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;

    public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    /**
     * Shared by the action and broadcast names only; the extra keys below use their own literal
     * prefix.
     */
    public static String getActionPrefix() {
        return "com.example.lagunatalterbaru2018dan2019.Audio464645.PlaylistManager.";
    }

    public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

    public static final String EXTRA_FILENAME = "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Resource ids of four string arrays that EXPAND reads as parallel lists of files, titles,
     * descriptions and track types.
     */
    public static final String EXTRA_FILES_RES_ID = "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Requests a save to EXPAND's EXTRA_FILENAME once the expanded playlist has been broadcast.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public Audio464645_PlaylistManager() {
        super(Audio464645_PlaylistManager.class.getSimpleName());
    }

    /**
     * Builds a LOAD request; max age 0 turns off the age check in load, so any successfully read
     * file is accepted rather than falling back to the 24-hour default in onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audio464645_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // set to 0 to always load A PLAYLIST;
        return intent;
    }

    /**
     * Returns a playlist only when the loader neither was cancelled nor failed and the file's
     * timestamp passes the age check; otherwise returns null with the status left as STALE,
     * NOT_FOUND, ERROR_LOADING, or still LOADING when the loader stopped without an exception.
     * Example: maxAgeMillis 3600000 and a timestamp 7200000 ms before now give age 7200000 >
     * 3600000, so STALE and null.
     */
    private Playlist load(String filename, long maxAgeMillis) {
        Context context = this;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // Taken before loading, so the age is measured from the start of the request.
                long now = System.currentTimeMillis();
                playlistLoader.load(context, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    long lastModified = playlistLoader.timestamp;
                    long ageMillis = now - lastModified;
                    // maxAgeMillis of zero or less accepts any age; otherwise a negative age
                    // (timestamp later than now) is rejected just like an old one.
                    if (maxAgeMillis <= 0 || ((ageMillis >= 0) && (ageMillis <= maxAgeMillis))) {
                        Playlist playlist = playlistLoader.createPlaylist(context);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before the caller broadcasts or stores the
                        // playlist.
                        AudioService.onPlaylistLoaded(playlist);
                        return playlist;
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is an IOException, so it must be caught first to report
                // NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    /**
     * Reads the status persisted by setStatus, giving UNKNOWN when none has been stored; a stored
     * string that names no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // The preference file name and the "STATUS" key must match setStatus.
        final SharedPreferences settings = contextWrapper.getSharedPreferences("com.Sardova.lagunatalterbaru2018dan2019.Audio464645.PlaylistManager", MODE_PRIVATE);
        if ((settings != null) && settings.contains("STATUS")) {
            result = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, since an expand request can end
     * in a save.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; only a loader that is still loading is forced to
        // CANCELLED, while the expander is cancelled in any state.
        if (playlistStatus != PlaylistStatus.SAVING) {
            if ((playlistLoader != null) && (playlistLoader.isPending() || playlistLoader.isRunning())) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; // stop loading PLAYLIST forcibly
            }
        }
        if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL reaches the job already
     * running instead of waiting behind it; the CANCEL intent is still passed to super and later
     * reaches onHandleIntent, which does nothing with it.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            stopPlaylistManagerService = true;
            if (playlistLoader != null) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Stored first so isLoading reports true for the whole request.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the maximum age is 86400000 ms, that is 24 hours.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty filename never reaches load and ends as ERROR_LOADING.
                if ((filename != null) && !"".equals(filename)) {
                    final Playlist playlist = load(filename, maxAgeMillisecs);
                    // Checked after load returns, so a cancel that arrives while loading wins even
                    // if a playlist was built: the error is broadcast and the current playlist is
                    // not replaced.
                    if (stopPlaylistManagerService || ((playlistLoader != null) && playlistLoader.isCancelled()) || ((playlistExpander != null) && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (playlist != null) {
                        if (playlist != null) {
                            final Intent playlistIntent = new Intent();
                            playlistIntent.setAction(Audio464645_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                            playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before broadcasting so a receiver calling getCurrentPlaylist
                            // gets the new playlist.
                            setCurrentPlaylist(playlist);
                            playlistIntent.putExtra(EXTRA_FILENAME, filename);
                            playlistIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(playlistIntent);
                        }
                    } else {
                        final Intent playlistIntent = new Intent();
                        playlistIntent.setAction(Audio464645_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                        playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status name tells receivers why nothing loaded: STALE, NOT_FOUND,
                        // ERROR_LOADING, or LOADING when the loader failed without throwing.
                        playlistIntent.putExtra(EXTRA_STATUS, playlistStatus.name());
                        playlistIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(playlistIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                Playlist expandedPlaylist = null;
                // Stays empty until a current playlist is found; the error broadcasts below send
                // it as the playlist id.
                String playlistId = "";
                if (playlist != null) {
                    playlistId = playlist.id;
                    // A missing id extra leaves 0, which getStringArray cannot resolve, so all
                    // four ids are needed for the expand to run.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still passes this test, and save then ends in ERROR_SAVING.
                    final boolean saveWhenReady = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) ? true : false;
                    if (stopPlaylistManagerService) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        if (playlist != null) {
                            final Resources rs = getResources();
                            if (rs != null) {
                                // The expander takes the current playlist's id, name and metadata,
                                // then addTracks pairs the four arrays entry by entry before build
                                // creates the new playlist.
                                playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                                if (playlistExpander != null) {
                                    final String[] files = rs.getStringArray(filesResId);
                                    final String[] titles = rs.getStringArray(titlesResId);
                                    final String[] descriptions = rs.getStringArray(descriptionsResId);
                                    final String[] trackTypes = rs.getStringArray(trackTypesResId);
                                    playlistExpander.description = playlist.description;
                                    playlistExpander.imageUrl = playlist.imageUrl;
                                    playlistExpander.category = playlist.category;
                                    playlistExpander.settings = playlist.settings;
                                    expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    // A cancel that arrives during expansion is reported even when a playlist was
                    // built, and the current playlist stays as it was.
                    if ((playlistExpander != null) && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService receives the playlist as it was before expansion; the
                            // expanded one replaces it as current just below.
                            AudioService.onPlaylistExpanded(playlist);
                            if (expandedPlaylist != null) {
                                final Intent playlistIntent = new Intent();
                                playlistIntent.setAction(Audio464645_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                                playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                setCurrentPlaylist(expandedPlaylist);
                                playlistIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                broadcastManager.sendBroadcast(playlistIntent);
                            }
                            // Runs after the EXPANDED broadcast, so receivers get EXPANDED before
                            // SAVED or the save error.
                            if (saveWhenReady) {
                                save(expandedPlaylist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    // Reached when no playlist is current, so the error carries neither filename
                    // nor playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Writes whatever playlist is current when the request is handled, including one
                // set by an earlier LOAD or EXPAND.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                save(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING; otherwise writes the
     * playlist and broadcasts SAVED, and an IOException falls through to the same error path.
     * playlistLoader is replaced by one wrapping the playlist, so CANCEL and onDestroy then act on
     * this save, and onDestroy leaves it alone while the status is SAVING.
     */
    private void save(final Playlist playlist, final String filename) {
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) {
                return;
            }
            try {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                final Intent playlistIntent = new Intent();
                playlistIntent.setAction(Audio464645_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
                playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                playlistIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(playlistIntent);
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the field and the stored copy in step; commit writes synchronously, so a readStatus
     * call made right after sees the new value.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        playlistStatus = newStatus;
        final SharedPreferences settings = getSharedPreferences("com.Sardova.lagunatalterbaru2018dan2019.Audio464645.PlaylistManager", MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the status from playlistStatus, so callers must call setStatus first; filename and
     * playlist id are added only when not null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(Audio464645_PlaylistManager.BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, playlistStatus.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(errorIntent);
    }
}
