/*
 * Runs playlist loading, expanding and saving as requests queued on an IntentService worker
 * thread, one intent at a time, chosen by the intent's action. Each step records a PlaylistStatus
 * in memory and in private SharedPreferences, so the static getStatus, isLoading, isExpanding and
 * isSaving helpers can read progress from any ContextWrapper. Results go out as local broadcasts
 * whose extras carry the filename, playlist ID or status name. The static loadedPlaylist links the
 * requests: a successful load sets it, expand reads it and replaces it on success, and save writes
 * it, so expand and save need an earlier load or setLoadedPlaylist. Cancel requests act in
 * onStartCommand and set flags that the worker checks around loading and expanding.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio464653_PlaylistManager extends IntentService {
    /**
     * Every action name is this prefix plus a suffix, and BROADCAST_PREFIX is built from it as
     * well; extras use the separate EXTRA_PREFIX.
     */
    public static final String PACKAGE_PREFIX = "com.example.lagunatalterbaru2018dan2019.Audio464653.PlaylistManager.";

    public static final String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";
    public static final String ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE";
    public static final String ACTION_EXPAND = PACKAGE_PREFIX + "action.EXPAND";
    public static final String ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL";
    public static final String EXTRA_PREFIX = "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.";

    // Name of the preferences that hold the last status
    private static final String PREFS_NAME = "com.example.lagunatalterbaru2018dan2019.Audio464653.PlaylistManager";

    // Used by intents to hold the filename of a playlist
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

    // Used by ACTION_EXPAND intents to hold the resource ID of an array of
    // filenames
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX
            + "FILES_RES_ID";

    // Used by ACTION_EXPAND intents to hold the resource ID of an array of
    // titles
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
            + "TITLES_RES_ID";

    // Used by ACTION_EXPAND intents to hold the resource ID of an array of
    // descriptions
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
            + "DESCRIPTIONS_RES_ID";

    // Used by ACTION_EXPAND intents to hold the resource ID of an array of
    // track types
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
            + "TRACK_TYPES_RES_ID";

    // Used by intents to hold the maximum age in milliseconds for saved
    // playlists
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
            + "MAX_AGE_MILLISECS";

    // Used by ACTION_EXPAND intents to indicate that the newly-expanded
    // playlist should be saved to EXTRA_FILENAME
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
            + "SAVE_AFTER_EXPANDING";

    // Used by intents to indicate a playlist ID
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX
            + "PLAYLIST_ID";

    // Prefix of the broadcasts that report the status of this service
    public static final String BROADCAST_PREFIX = PACKAGE_PREFIX
            + "broadcast.";

    // Used to indicate that a Playlist was loaded from storage
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX
            + "PLAYLIST_LOADED";

    // Used to indicate that a Playlist was not loaded from storage
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX
            + "PLAYLIST_NOT_LOADED";

    // Used to indicate that a Playlist was expanded
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX
            + "PLAYLIST_EXPANDED";

    // Used to indicate that a Playlist was saved
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX
            + "PLAYLIST_SAVED";

    // Used to indicate that loading, expanding or saving failed or was
    // cancelled
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    /**
     * setStatus stores the enum's name() under this preference key, and EXTRA_STATUS carries the
     * same name in broadcasts.
     */
    private static final String KEY_STATUS = "STATUS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    /**
     * These hold the most recent loader and expander so that onStartCommand and onDestroy, which
     * run on the main thread, can cancel work on the worker thread; volatile makes a newly
     * assigned reference visible across the two threads.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Only an ACTION_CANCEL request sets this, and nothing in this class resets it; load and
     * expand read it to report CANCELLED_LOADING or CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last value passed to setStatus, read by broadcastError and onDestroy;
     * other components read the persisted copy through getStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private android.support.v4.content.LocalBroadcastManager localBroadcastManager;

    /**
     * Static, so it outlives a single service instance; set by a successful load or expand and by
     * setLoadedPlaylist, and read by expand, save and getLoadedPlaylist.
     */
    private static Playlist loadedPlaylist;

    public Audio464653_PlaylistManager() {
        super("Audio464653_PlaylistManager");
    }

    /**
     * The maximum age of 0 makes loadPlaylist skip the age check, whereas a load intent without
     * this extra defaults to one day in onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context,
                                       Audio464653_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    /**
     * Returns the loaded Playlist, or null when the loader was cancelled or failed, or when the
     * file is too old, missing or unreadable. Those last three cases set STALE, NOT_FOUND or
     * ERROR_LOADING; a cancelled or failed loader leaves the LOADING status that onHandleIntent
     * stored. On success it sets FRESH and notifies AudioService before the caller checks for
     * cancellation.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMillisecs) {
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;

        if (loader != null) {
            PlaylistStatus derivedStatus = PlaylistStatus.UNKNOWN;

            try {
                // Taken before the read, so the age is measured from when loading started.
                long now = System.currentTimeMillis();
                loader.load(this, filename);

                if (loader.isCancelled() || loader.hasFailed()) return playlist;

                long ageOfPlaylist = now - loader.timestamp;

                // A limit of 0 or less skips this check. Example: with the default limit of
                // 86,400,000 ms and a file stamped 90,000,000 ms before now, the age exceeds the
                // limit and the result is STALE; a timestamp later than now gives a negative age
                // and is also STALE.
                if (maxAgeInMillisecs > 0L) {
                    if ((ageOfPlaylist < 0L) || (ageOfPlaylist > maxAgeInMillisecs)) {
                        derivedStatus = PlaylistStatus.STALE;
                        playlist = null;
                        setStatus(derivedStatus);
                        return playlist;
                    }
                }

                playlist = loader.createPlaylist(this);
                derivedStatus = PlaylistStatus.FRESH;
                setStatus(derivedStatus);

                AudioService.onPlaylistLoaded(playlist);

            } catch (FileNotFoundException fnf) {
                derivedStatus = PlaylistStatus.NOT_FOUND;
                setStatus(derivedStatus);

            } catch (IOException e) {
                e.printStackTrace();
                derivedStatus = PlaylistStatus.ERROR_LOADING;
                setStatus(derivedStatus);
            }
        }

        return playlist;
    }

    /**
     * Returns UNKNOWN until a status has been stored; setStatus stores the enum's name(), which
     * valueOf maps back to the constant.
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = wrapper.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        if ((preferences != null) && (preferences.contains(KEY_STATUS))) {
            String statusName = preferences.getString(KEY_STATUS,
                    PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }

        return status;
    }

    public static String getActionPrefix() {
        return Audio464653_PlaylistManager.PACKAGE_PREFIX;
    }

    /**
     * Lets other code supply the playlist that ACTION_EXPAND and ACTION_SAVE will use, without a
     * load request.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, gives ERROR_SAVING and an error broadcast
     * without touching storage. Otherwise the status goes to SAVING, then to SAVED with a
     * PLAYLIST_SAVED broadcast, or to ERROR_SAVING if the write throws IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);

        } else {
            setStatus(PlaylistStatus.SAVING);
            // The saver takes over the loader field; onDestroy leaves it alone while the status is
            // SAVING, but an ACTION_CANCEL still marks it CANCELLED.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent savedBroadcast = new Intent();
                    savedBroadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                    savedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    savedBroadcast.putExtra(EXTRA_FILENAME, filename);
                    localBroadcastManager.sendBroadcast(savedBroadcast);

                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * The field is updated first, so a broadcastError call right after reports this status.
     * commit() then writes synchronously, so getStatus sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString(KEY_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The broadcast carries the current status name, so callers set the failing status before
     * calling; filename and playlistId are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorBroadcast = new Intent();
        errorBroadcast.setAction(BROADCAST_ERROR);
        errorBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        errorBroadcast.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            errorBroadcast.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            errorBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        localBroadcastManager.sendBroadcast(errorBroadcast);
    }

    static Playlist getLoadedPlaylist() {

        return loadedPlaylist;
    }

    /**
     * Reads the persisted status, so it works from any ContextWrapper without a reference to the
     * running service.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);

        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, so both helpers report true
     * during an expand.
     */
    static boolean isLoading(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);

        return (status == PlaylistStatus.LOADING)
                || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);

        return (status == PlaylistStatus.SAVING)
                || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Every result path sends through this manager, and onCreate runs before any intent reaches
     * onHandleIntent.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        localBroadcastManager = android.support.v4.content.LocalBroadcastManager
                .getInstance(this);
    }

    @Override
    public void onDestroy() {

        // While the status is SAVING, the loader is not flagged, so a write in progress is left to
        // finish; in any other state a running or pending loader is marked CANCELLED.
        if (status != PlaylistStatus.SAVING) {
            if ((loader != null)
                    && (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

        }

        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the worker thread and dispatches on the action; the load, expand and save branches
     * end by broadcasting their outcome, while ACTION_CANCEL does nothing here.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before validation, so isLoading reports true while the file is
                // read.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DateUtils.DAY_IN_MILLIS);

                if ((filename == null) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                // A cancel request, a cancelled loader, or a cancelled expander left from
                // an earlier expand all override the result as CANCELLED_LOADING. In that case
                // loadedPlaylist is not replaced, even if a playlist was read.
                if (cancelled || ((loader != null) && loader.isCancelled())
                        || ((expander != null) && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // The status sent here is whatever loadPlaylist left: STALE, NOT_FOUND,
                // ERROR_LOADING, or still LOADING when the loader failed.
                if (playlist == null) {
                    Intent notLoadedBroadcast = new Intent();
                    notLoadedBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    notLoadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    notLoadedBroadcast.putExtra(EXTRA_STATUS, status.name());
                    notLoadedBroadcast.putExtra(EXTRA_FILENAME, filename);
                    localBroadcastManager.sendBroadcast(notLoadedBroadcast);
                    return;
                }

                if (playlist != null) {
                    Intent loadedBroadcast = new Intent();
                    loadedBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                    loadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // Set before the broadcast is sent, so receivers that call getLoadedPlaylist
                    // get this playlist.
                    loadedPlaylist = playlist;
                    loadedBroadcast.putExtra(EXTRA_FILENAME, filename);
                    loadedBroadcast.putExtra(EXTRA_PLAYLIST_ID,
                            playlist.id);
                    localBroadcastManager.sendBroadcast(loadedBroadcast);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                // Builds a new playlist from loadedPlaylist plus tracks listed in four
                // string-array resources, so a playlist must already be loaded or set.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist.PlaylistExpander builder = null;

                Playlist playlist = loadedPlaylist;

                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                String playlistId = playlist.id;

                // Each ID must name a string-array resource; a missing extra gives 0, and
                // getStringArray throws Resources.NotFoundException for an ID it cannot find.
                int filesResId = intent
                        .getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descrsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,
                        0);
                int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns saving off. A null filename passes this test, so saving
                // is attempted and savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = (!"".equals(filename))
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                        false);

                Playlist expandedPlaylist = null;

                // A cancel that arrived earlier stops the expand before any resources are read.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;

                } else if (playlist != null) {
                    Resources resources = getResources();

                    if (resources != null) {
                        expander = new Playlist.PlaylistExpander(
                                playlist.id, playlist.name);

                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descrs = resources.getStringArray(descrsResId);
                            String[] types = resources.getStringArray(typesResId);

                            // The source playlist's resource fields are copied onto the expander
                            // before tracks are added and build() is called.
                            expander.resourceName = playlist.resourceName;
                            expander.resourceUri = playlist.resourceUri;
                            expander.resourceType = playlist.resourceType;
                            expander.resourceDate = playlist.resourceDate;

                            builder = expander.addTracks(files, titles, descrs, types);
                            expandedPlaylist = builder.build();
                        }
                    }
                }

                // A cancel that lands while building overrides a finished result, and
                // loadedPlaylist keeps the unexpanded playlist.
                if ((expander != null) && (expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    AudioService.onPlaylistExpanded(playlist);

                    if (expandedPlaylist != null) {
                        Intent expandedBroadcast = new Intent();
                        expandedBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expandedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the loaded one, so a later ACTION_SAVE or
                        // getLoadedPlaylist call uses it.
                        loadedPlaylist = expandedPlaylist;
                        expandedBroadcast.putExtra(EXTRA_PLAYLIST_ID,
                                expandedPlaylist.id);
                        localBroadcastManager.sendBroadcast(expandedBroadcast);
                    }

                    // The status then moves from EXPANDED to SAVING, then to SAVED or
                    // ERROR_SAVING, and a saved or error broadcast follows the expanded one.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever loadedPlaylist holds; if it is null, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(loadedPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, so a cancel takes effect at once instead of
     * waiting behind queued work. The cancel intent is still passed to super, which queues it for
     * onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
