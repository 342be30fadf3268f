/*
 * Background service that loads, expands and saves one shared playlist, handling LOAD, EXPAND and
 * SAVE intents one at a time on the IntentService worker thread. Each step records a
 * PlaylistStatus in a field and in shared preferences, so other components can poll it through
 * readStatus and the status helpers, while results go out as local broadcasts. The playlist lives
 * in a static field that a successful LOAD or EXPAND replaces and SAVE writes out, so EXPAND and
 * SAVE need an earlier LOAD or setLoadedPlaylist. CANCEL is caught in onStartCommand on the main
 * thread, so it can flag work that is already running.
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

public class Audio464641_PlaylistManager extends IntentService
{
    private static final String PREFIX;
    private static final int NO_FLAGS = 0;
    
    /**
     * Set only by a CANCEL intent and never reset, so once it is set every later LOAD or EXPAND in
     * this service instance ends as cancelled.
     */
    private volatile boolean cancelled;
    
    /**
     * Static, so the playlist outlives the service after it stops; LOAD and EXPAND replace it only
     * on success.
     */
    private static Playlist loadedPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy read these on the main thread while
     * onHandleIntent replaces them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Holds the value that setStatus last wrote to shared preferences; sendError and the
     * PLAYLIST_NOT_LOADED broadcast report it.
     */
    private volatile PlaylistStatus status;
    private LocalBroadcastManager broadcastManager;
    private static final String SHARED_PREFS_NAME;
    private static final String ACTION_CANCEL;
    private static final String ACTION_EXPAND;
    private static final String ACTION_SAVE;
    private static final String ACTION_LOAD;
    /**
     * Preference key under which setStatus stores the enum name and readStatus reads it back.
     */
    private static final String STATUS = "STATUS";
    private static final String BROADCAST_ERROR = "com.example.lagunatalterbaru2018dan2019.Audio464641.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.example.lagunatalterbaru2018dan2019.Audio464641.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.example.lagunatalterbaru2018dan2019.Audio464641.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.example.lagunatalterbaru2018dan2019.Audio464641.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.example.lagunatalterbaru2018dan2019.Audio464641.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    
    static {
        PREFIX = "com.example.lagunatalterbaru2018dan2019.Audio464641.PlaylistManager.";
        SHARED_PREFS_NAME = "com.appmaker.lagunatalterbaru2018dan2019.Audio464641.PlaylistManager";
        // Each action is the prefix plus a suffix; for example ACTION_LOAD is the prefix followed
        // by action.LOAD.
        ACTION_LOAD = Audio464641_PlaylistManager.PREFIX + "action.LOAD";
        ACTION_EXPAND = Audio464641_PlaylistManager.PREFIX + "action.EXPAND";
        ACTION_SAVE = Audio464641_PlaylistManager.PREFIX + "action.SAVE";
        ACTION_CANCEL = Audio464641_PlaylistManager.PREFIX + "action.CANCEL";
    }
    
    public Audio464641_PlaylistManager() {
        // The name labels the IntentService worker thread; the status stays UNKNOWN until the
        // first intent is handled.
        super("Audio464641_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }
    
    public static String getActionPrefix() {
        return "com.example.lagunatalterbaru2018dan2019.Audio464641.PlaylistManager.";
    }
    
    /**
     * The maximum age of 0 turns off the age check in loadPlaylist, which applies only to positive
     * limits, so a file with any timestamp loads.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(Audio464641_PlaylistManager.ACTION_LOAD, null, context, Audio464641_PlaylistManager.class);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }
    
    static Playlist getLoadedPlaylist() {
        return Audio464641_PlaylistManager.loadedPlaylist;
    }
    
    static void setLoadedPlaylist(final Playlist playlist) {
        Audio464641_PlaylistManager.loadedPlaylist = playlist;
    }
    
    /**
     * Returns UNKNOWN when no status has been stored yet; a stored name that is not a
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus value = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(Audio464641_PlaylistManager.SHARED_PREFS_NAME, NO_FLAGS);
        if (sharedPreferences != null && sharedPreferences.contains(Audio464641_PlaylistManager.STATUS)) {
            value = PlaylistStatus.valueOf(sharedPreferences.getString(Audio464641_PlaylistManager.STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return value;
    }
    
    /**
     * These read the persisted value, so they answer for callers outside the service, even after
     * it has stopped; a status stays until the next setStatus overwrites it.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcast manager is created here, so every broadcast from onHandleIntent and its
        // helpers depends on onCreate having run.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    /**
     * Returns the playlist, or null with the reason in status: STALE, NOT_FOUND or ERROR_LOADING,
     * or still LOADING when the loader was cancelled or reported failure without throwing.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // The clock is read before loading, so the age is measured from the start of the
                // request, not from when reading finished.
                final long currentTimeMillis = System.currentTimeMillis();
                this.loader.load(this, filename);
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    // With the default limit of 86,400,000 ms, a file stamped 90,000,000 ms before
                    // the start gives that age and becomes STALE, while one stamped after the
                    // start gives a negative age.
                    final long age = currentTimeMillis - this.loader.timestamp;
                    // A positive maximum age rejects files saved too long ago or in the future
                    if (maxAgeMillisecs > 0L && (age < 0L || age > maxAgeMillisecs)) {
                        this.setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                }
                else {
                    return playlist;
                }
                // The playlist is built, marked FRESH and reported to AudioService only after the
                // checks pass; onHandleIntent sets the static field later.
                playlist = this.loader.createPlaylist(this);
                this.setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
            }
            catch (FileNotFoundException ex) {
                // This catch has to come before the IOException one because FileNotFoundException
                // extends IOException.
                this.setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ex2) {
                ex2.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    
    /**
     * Writes through a new loader and broadcasts PLAYLIST_SAVED with the file name; a null
     * playlist, a null or empty name, or an IOException all end in ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // SAVING is set before the loader is replaced, so onDestroy, which checks this status,
            // does not mark the saving loader cancelled.
            this.setStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) return;
            try {
                this.loader.save(this, filename);
                this.setStatus(PlaylistStatus.SAVED);
                final Intent intent = new Intent();
                intent.setAction(Audio464641_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", filename);
                this.broadcastManager.sendBroadcast(intent);
                return;
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.sendError(filename, null);
    }
    
    /**
     * The status is written with a synchronous commit, so readStatus called from elsewhere sees
     * the new value as soon as this returns.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        final SharedPreferences sharedPreferences = this.getSharedPreferences(Audio464641_PlaylistManager.SHARED_PREFS_NAME, NO_FLAGS);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(Audio464641_PlaylistManager.STATUS, status.name());
                edit.commit();
            }
        }
    }
    
    /**
     * The broadcast carries the current status name, so callers set the status first; file name
     * and playlist id are added only when not null.
     */
    private void sendError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(Audio464641_PlaylistManager.BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }
    
    @Override
    public void onDestroy() {
        // A pending or running loader is cancelled unless a save is under way, while a pending or
        // running expander is always cancelled.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread before the intent is queued, so the cancel reaches a loader or
        // expander already busy on the worker thread; super still queues CANCEL, and
        // onHandleIntent ignores it.
        if (intent != null && Audio464641_PlaylistManager.ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // Stopping the service leads to onDestroy, which repeats the cancellation checks for
            // anything still pending or running.
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    protected void onHandleIntent(final Intent intent) {
        // A null intent is ignored and the status is left as it was.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (Audio464641_PlaylistManager.ACTION_LOAD.equals(action)) {
            this.setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME");
            // When the extra is absent the limit defaults to 86,400,000 ms, that is 24 × 60 × 60 ×
            // 1000, one day.
            final long maxAge = intent.getLongExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            if (filename == null || "".equals(filename)) {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.sendError(filename, null);
                return;
            }
            final Playlist loaded = this.loadPlaylist(filename, maxAge);
            // Cancellation is checked after the load and outranks its outcome, so a playlist
            // loaded just before a cancel is dropped and reported as CANCELLED_LOADING.
            if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                this.sendError(filename, null);
            }
            else if (loaded != null) {
                final Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(Audio464641_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                broadcastIntent.addCategory("android.intent.category.DEFAULT");
                // The static playlist changes only here on success, so a failed or cancelled load
                // leaves the previous one for EXPAND and SAVE.
                Audio464641_PlaylistManager.loadedPlaylist = loaded;
                broadcastIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", filename);
                broadcastIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.PLAYLIST_ID", loaded.id);
                this.broadcastManager.sendBroadcast(broadcastIntent);
            }
            else {
                final Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(Audio464641_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory("android.intent.category.DEFAULT");
                // The status set by loadPlaylist, such as STALE or NOT_FOUND, tells receivers why;
                // a loader that failed without an exception reports LOADING here.
                broadcastIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.STATUS", this.status.name());
                broadcastIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", filename);
                this.broadcastManager.sendBroadcast(broadcastIntent);
            }
        }
        else if (Audio464641_PlaylistManager.ACTION_EXPAND.equals(action)) {
            this.setStatus(PlaylistStatus.EXPANDING);
            // EXPAND works on the playlist from the last successful LOAD or from
            // setLoadedPlaylist; without one it fails at once with ERROR_EXPANDING.
            final Playlist playlist = Audio464641_PlaylistManager.loadedPlaylist;
            if (playlist == null) {
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.sendError(null, null);
                return;
            }
            Playlist expanded = null;
            boolean saveAfterExpanding = false;
            final String playlistId = playlist.id;
            // Each extra names a string-array resource; a missing extra gives 0, which is not a
            // valid resource id, so getStringArray throws Resources.NotFoundException out of this
            // method.
            final int filesResId = intent.getIntExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILES_RES_ID", NO_FLAGS);
            final int titlesResId = intent.getIntExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TITLES_RES_ID", NO_FLAGS);
            final int descriptionsResId = intent.getIntExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID", NO_FLAGS);
            final int trackTypesResId = intent.getIntExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TRACK_TYPES_RES_ID", NO_FLAGS);
            final String filename = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME");
            // An empty name skips reading the flag; a null name still reads it, and savePlaylist
            // then rejects the null with ERROR_SAVING.
            if (!"".equals(filename)) {
                saveAfterExpanding = intent.getBooleanExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            }
            // A cancel that came in before expansion starts ends here with CANCELLED_EXPANDING,
            // before any expander is created.
            if (this.cancelled) {
                this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                this.sendError(null, playlist.id);
                return;
            }
            else if (playlist != null) {
                final Resources resources = this.getResources();
                if (resources != null) {
                    // A new expander takes the id and name and copies settings, player state,
                    // options and extras from the loaded playlist; the tracks from the four arrays
                    // are then added and a new playlist is built.
                    this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                    if (this.expander != null) {
                        final String[] files = resources.getStringArray(filesResId);
                        final String[] titles = resources.getStringArray(titlesResId);
                        final String[] descriptions = resources.getStringArray(descriptionsResId);
                        final String[] trackTypes = resources.getStringArray(trackTypesResId);
                        final Playlist.PlaylistExpander playlistExpander = this.expander;
                        playlistExpander.settings = playlist.settings;
                        playlistExpander.playerState = playlist.playerState;
                        playlistExpander.options = playlist.options;
                        playlistExpander.extras = playlist.extras;
                        expanded = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // A cancel that arrived while the tracks were being added is checked first, so it wins
            // even when build returned a playlist.
            if (this.expander != null && this.expander.isCancelled()) {
                this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                this.sendError(null, playlistId);
            }
            else if (expanded != null) {
                this.setStatus(PlaylistStatus.EXPANDED);
                // AudioService gets the playlist as it was before expansion, while the static
                // field and the broadcast use the expanded one.
                AudioService.onPlaylistExpanded(playlist);
                if (expanded != null) {
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(Audio464641_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory("android.intent.category.DEFAULT");
                    Audio464641_PlaylistManager.loadedPlaylist = expanded;
                    broadcastIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                    this.broadcastManager.sendBroadcast(broadcastIntent);
                }
                // The optional save runs within the same intent after the EXPANDED broadcast and
                // moves the status on to SAVING, then SAVED or ERROR_SAVING.
                if (saveAfterExpanding) {
                    this.savePlaylist(expanded, filename);
                }
            }
            else {
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.sendError(null, playlistId);
            }
        }
        else if (Audio464641_PlaylistManager.ACTION_SAVE.equals(action)) {
            // SAVE writes whatever the static playlist holds; if nothing was loaded, savePlaylist
            // reports ERROR_SAVING.
            this.setStatus(PlaylistStatus.SAVING);
            this.savePlaylist(Audio464641_PlaylistManager.loadedPlaylist, intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME"));
        }
        else if (Audio464641_PlaylistManager.ACTION_CANCEL.equals(action)) {}
    }
}
