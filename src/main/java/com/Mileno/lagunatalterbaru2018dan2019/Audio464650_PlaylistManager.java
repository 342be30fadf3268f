/*
 * Runs playlist work on the IntentService worker thread, one queued Intent at a time: the action
 * picks loading a playlist file, expanding the current playlist with tracks from string array
 * resources, or saving it. Each step records a PlaylistStatus both in the volatile status field
 * and in a private SharedPreferences file, so readStatus and the isLoading, isSaving and
 * isExpanding helpers can query progress from any ContextWrapper. A loaded or expanded playlist
 * becomes the static currentPlaylist and is announced by a local broadcast carrying the filename
 * or playlist id, while failures go out as BCAST_ERROR with the status name. Cancel requests are
 * caught in onStartCommand on the calling thread, where they flag the running loader or expander.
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
 * This class loads, expands and saves the playlist asynchronously.
 * Action commands are received via Intent objects.
 * ACTION_LOAD starts loading. EXTRA_FILENAME names the playlist file, and
 *   EXTRA_MAX_AGE_MILLISECS gives the oldest file age that will be accepted
 *   (one day when omitted; zero accepts any age).
 * ACTION_EXPAND expands the current playlist with the string array resources
 *   named by the *_RES_ID extras, and saves it afterwards when
 *   EXTRA_SAVE_AFTER_EXPANDING is set.
 * ACTION_SAVE saves the current playlist to EXTRA_FILENAME.
 * ACTION_CANCEL cancels a running load or expansion.
 * Static function createLoadIntent composes and returns an Intent that
 *   loads the playlist regardless of its age.
 * The last status is kept in SharedPreferences and read with readStatus,
 *   isLoading, isSaving and isExpanding.
 * Results and failures are sent as local broadcasts.
 */
@SuppressWarnings({ "unused", "WeakerAccess" })
public class Audio464650_PlaylistManager extends IntentService {
    // Prefix shared by every action and broadcast name below; getActionPrefix returns it to other
    // classes.
    @SuppressWarnings("WeakerAccess")
    final static String BROADCAST_NAMESPACE = "com.example.lagunatalterbaru2018dan2019.Audio464650.PlaylistManager.";

    // Namespace for extras:

    private final static String EXTRA_NAMESPACE = "com.example.lagunatalterbaru2018dan2019.PlaylistManager.";

    // Name of the preferences file and key of the stored status:

    private final static String PREFS_NAMESPACE = "com.example.lagunatalterbaru2018dan2019.Audio464650.PlaylistManager";

    // Key under which setStatus stores the PlaylistStatus name and readStatus reads it back
    // through valueOf.
    private final static String PREF_STATUS = "STATUS";

    // Actions:

    @SuppressWarnings("WeakerAccess")
    final static String ACTION_LOAD = BROADCAST_NAMESPACE + "action.LOAD";

    @SuppressWarnings("WeakerAccess")
    final static String ACTION_EXPAND = BROADCAST_NAMESPACE + "action.EXPAND";

    @SuppressWarnings("WeakerAccess")
    final static String ACTION_SAVE = BROADCAST_NAMESPACE + "action.SAVE";

    @SuppressWarnings("WeakerAccess")
    final static String ACTION_CANCEL = BROADCAST_NAMESPACE + "action.CANCEL";

    // Extras:

    // Desired path to playlist file (LOAD, EXPAND and SAVE)

    final static String EXTRA_FILENAME = EXTRA_NAMESPACE + "extra.FILENAME";

    // Maximum file age, in milliseconds; when the value is positive and
    // the file is older, the status is set to STALE and the playlist is
    // not returned; otherwise the status is set to FRESH.

    final static String EXTRA_MAX_AGE_MILLISECS =
                    EXTRA_NAMESPACE + "extra.MAX_AGE_MILLISECS";

    // Resource id of the string array with the files of the expanded tracks.

    final static String EXTRA_FILES_RES_ID =
            EXTRA_NAMESPACE + "extra.FILES_RES_ID";

    // Resource id of the string array with the titles of the expanded tracks.

    final static String EXTRA_TITLES_RES_ID =
            EXTRA_NAMESPACE + "extra.TITLES_RES_ID";

    // Resource id of the string array with the descriptions of the expanded
    // tracks.

    final static String EXTRA_DESCRIPTIONS_RES_ID =
            EXTRA_NAMESPACE + "extra.DESCRIPTIONS_RES_ID";

    // Resource id of the string array with the track types of the expanded
    // tracks.

    final static String EXTRA_TRACK_TYPES_RES_ID =
            EXTRA_NAMESPACE + "extra.TRACK_TYPES_RES_ID";

    // Indicates whether to save the playlist to EXTRA_FILENAME after
    // expanding it.

    final static String EXTRA_SAVE_AFTER_EXPANDING =
            EXTRA_NAMESPACE + "extra.SAVE_AFTER_EXPANDING";

    // Status:

    private final static String EXTRA_STATUS =
            EXTRA_NAMESPACE + "extra.STATUS";

    // Carries the playlist id in loaded and expanded broadcasts, and in error broadcasts when an
    // id is known.
    final static String EXTRA_PLAYLIST_ID =
            EXTRA_NAMESPACE + "extra.PLAYLIST_ID";

    // Broadcasts:

    final static String BCAST_PLAYLIST_LOADED =
            BROADCAST_NAMESPACE + "broadcast.PLAYLIST_LOADED";

    // Sent when a load finished without being cancelled but produced no playlist; its EXTRA_STATUS
    // holds whatever status loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING.
    final static String BCAST_PLAYLIST_NOT_LOADED =
                    BROADCAST_NAMESPACE + "broadcast.PLAYLIST_NOT_LOADED";

    final static String BCAST_PLAYLIST_EXPANDED =
            BROADCAST_NAMESPACE + "broadcast.PLAYLIST_EXPANDED";

    final static String BCAST_PLAYLIST_SAVED =
            BROADCAST_NAMESPACE + "broadcast.PLAYLIST_SAVED";

    // Built by broadcastError, which always adds the current status name and adds filename and
    // playlist id only when they are non-null.
    final static String BCAST_ERROR =
            BROADCAST_NAMESPACE + "broadcast.ERROR";

    // Attributes:

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // Set in onCreate; every broadcast this service sends goes through it.
    private LocalBroadcastManager broadcastManager;
    // Static, so it is shared by all instances and the static accessors and is kept for as long as
    // the process lives, even after the service stops; ACTION_EXPAND and ACTION_SAVE both work on
    // it.
    private static Playlist currentPlaylist;
    // Loader of the latest load or save. It is volatile because onStartCommand and onDestroy flag
    // it on the main thread while onHandleIntent uses it on the worker thread.
    private volatile Playlist.PlaylistLoader store;
    // Expander of the latest ACTION_EXPAND, volatile for the same cross-thread cancelling as
    // store.
    private volatile Playlist.PlaylistExpander expander;
    // Set by ACTION_CANCEL in onStartCommand; read after a load and before an expansion starts.
    private volatile boolean cancelled;

    // Builds an explicit ACTION_LOAD Intent for this service to pass to startService.
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(Audio464650_PlaylistManager.ACTION_LOAD,
                null, context,
                Audio464650_PlaylistManager.class);
        intent.putExtra(Audio464650_PlaylistManager.EXTRA_FILENAME, filename);
        // The value must be a long: getLongExtra does not find an int extra and would fall back to
        // the one-day default. Zero turns off the age check in loadPlaylist.
        intent.putExtra(Audio464650_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    // Loads the playlist from the specified file:

    private Playlist loadPlaylist(String filename, long maxAge) {
        // Stays null when the file is missing or unreadable, when it is stale, or when the loader
        // reports cancelled or failed. The status records the first three cases; in the last one
        // it is left as LOADING.
        Playlist result = null;
        store = new Playlist.PlaylistLoader();
        if (store != null) {
            try {
                final long start = System.currentTimeMillis();
                store.load(this, filename);
                // A playlist is built only when the loader reports neither cancelled nor failed
                // after load returns.
                if (!store.isCancelled() && !store.hasFailed()) {
                    // Age of the loaded data measured from the start of this load. Example: maxAge
                    // 86400000 (one day) and a timestamp 90000000 ms before start gives elapsed
                    // 90000000, which is above maxAge, so the status becomes STALE.
                    final long elapsed = start - store.timestamp;
                    boolean ok = true;
                    // A maxAge of zero or below skips the check, so any age is accepted. With a
                    // positive maxAge a negative elapsed (timestamp after start) also counts as
                    // stale.
                    if (maxAge > 0) {
                        if (elapsed < 0 || elapsed > maxAge)
                            ok = false;
                    }
                    if (ok) {
                        result = store.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears about the playlist here, before onHandleIntent stores
                        // it as currentPlaylist and broadcasts it.
                        AudioService.onPlaylistLoaded(result);
                    } else
                        setStatus(PlaylistStatus.STALE);
                }
            }
            catch (FileNotFoundException ignored) {
                // FileNotFoundException is a subclass of IOException, so this handler has to come
                // first for a missing file to give NOT_FOUND and not ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    // Returns UNKNOWN when no status has been stored yet. A stored name that matches no
    // PlaylistStatus constant makes valueOf throw IllegalArgumentException.
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                context.getSharedPreferences(
                        Audio464650_PlaylistManager.PREFS_NAMESPACE,
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(Audio464650_PlaylistManager.PREF_STATUS))
            result =
                    PlaylistStatus.valueOf
                            (prefs.getString(Audio464650_PlaylistManager.PREF_STATUS,
                                    PlaylistStatus.UNKNOWN.name()));
        return result;
    }

    public static String getActionPrefix() {
        return BROADCAST_NAMESPACE;
    }

    // Replaces the playlist that later expand and save actions use.
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    // A null playlist or a null or empty filename skips writing and reports ERROR_SAVING with
    // BCAST_ERROR. Otherwise the playlist is written through a new loader, and the result is SAVED
    // with BCAST_PLAYLIST_SAVED or, on IOException, ERROR_SAVING with BCAST_ERROR.
    private void savePlaylist(Playlist playlist, String filename) {
        boolean success = true;
        if (playlist == null || filename == null || "".equals(filename))
            success = false;
        else {
            // Set here as well as in ACTION_SAVE so that a save after expanding also shows as
            // SAVING. While this status holds, onDestroy does not mark store cancelled.
            setStatus(PlaylistStatus.SAVING);
            // Kept in store so that onDestroy and ACTION_CANCEL see this saver.
            store = new Playlist.PlaylistLoader(playlist);
            if (store == null)
                return;
            try {
                store.save(this, filename);
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
        }
        if (success) {
            setStatus(PlaylistStatus.SAVED);
            final Intent intent = new Intent();
            intent.setAction(Audio464650_PlaylistManager.BCAST_PLAYLIST_SAVED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(Audio464650_PlaylistManager.EXTRA_FILENAME, filename);
            broadcastManager.sendBroadcast(intent);
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    // The field is updated first, and broadcastError reads it later. commit writes synchronously,
    // so once this returns, readStatus in any component sees the new value.
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs =
                getSharedPreferences(Audio464650_PlaylistManager.PREFS_NAMESPACE,
                        Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(Audio464650_PlaylistManager.PREF_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }

    // Sends the value of the status field, so callers set the failure status before calling this.
    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(Audio464650_PlaylistManager.BCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Audio464650_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(Audio464650_PlaylistManager.EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(Audio464650_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    // Null until a load succeeds or setCurrentPlaylist is called.
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    // EXPANDING also counts as loading.
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    // EXPANDING also counts as saving, since an expansion can end with savePlaylist.
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    // Constructor:

    public Audio464650_PlaylistManager() {
        // The name given to super names the IntentService worker thread.
        super("Audio464650_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained here, before any onHandleIntent runs.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While SAVING, store holds a saver and is not marked cancelled. Otherwise a pending or
        // running loader is set to CANCELLED.
        if (status != PlaylistStatus.SAVING) {
            if (store != null && (store.isPending() || store.isRunning()))
                store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // A pending or running expander is cancelled whatever the status is.
        if (expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            if (Audio464650_PlaylistManager.ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(Audio464650_PlaylistManager.EXTRA_FILENAME);
                // Without the extra, the limit is one day: 24*60*60*1000 = 86400000 ms, computed
                // in int and widened to long.
                long maxAge = intent.getLongExtra(Audio464650_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
                        24 * 60 * 60 * 1000);
                // A null or empty filename goes straight to ERROR_LOADING without reading any
                // file.
                boolean ok = filename != null && !"".equals(filename);
                if (ok) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // A cancel that arrives while loading makes this CANCELLED_LOADING, and any
                    // loaded playlist is dropped without being stored.
                    ok = !cancelled &&
                            (store == null || !store.isCancelled()) &&
                            (expander == null || !expander.isCancelled());
                    if (ok) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent newI = new Intent();
                                newI.setAction(Audio464650_PlaylistManager.BCAST_PLAYLIST_LOADED);
                                newI.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist changes only on a successful load; any failure
                                // keeps the previous playlist.
                                currentPlaylist = playlist;
                                newI.putExtra(Audio464650_PlaylistManager.EXTRA_FILENAME, filename);
                                newI.putExtra(Audio464650_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(newI);
                            }
                        } else {
                            // not loaded: broadcast failure

                            final Intent failI = new Intent();
                            failI.setAction(Audio464650_PlaylistManager.BCAST_PLAYLIST_NOT_LOADED);
                            failI.addCategory(Intent.CATEGORY_DEFAULT);
                            failI.putExtra(Audio464650_PlaylistManager.EXTRA_STATUS, status.name());
                            failI.putExtra(Audio464650_PlaylistManager.EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(failI);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (Audio464650_PlaylistManager.ACTION_EXPAND.equals(action)) {
                // EXPANDING is set even when there is no current playlist; that case ends in
                // ERROR_EXPANDING below.
                setStatus(PlaylistStatus.EXPANDING);
                // A local copy keeps the expansion working on one playlist even if
                // setCurrentPlaylist is called during it.
                final Playlist originalPlaylist = currentPlaylist;
                if (originalPlaylist != null) {
                    final String originalPlaylistId = originalPlaylist.id;
                    // All four array ids are needed: a missing extra reads as 0, which
                    // getStringArray cannot resolve and throws Resources.NotFoundException.
                    final int filesId = intent.getIntExtra(Audio464650_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                    final int titlesId = intent.getIntExtra(Audio464650_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsId = intent.getIntExtra(Audio464650_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int typesId = intent.getIntExtra(Audio464650_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(Audio464650_PlaylistManager.EXTRA_FILENAME);
                    // Saving needs the flag and a non-empty filename. A null filename passes this
                    // test, but savePlaylist then reports ERROR_SAVING.
                    final boolean save =
                            !"".equals(filename) &&
                                    intent.getBooleanExtra(Audio464650_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING,
                                    false);
                    Playlist expansion = null;
                    // A cancel received before the expansion starts ends it here with
                    // CANCELLED_EXPANDING.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                        return;
                    } else {
                        if (originalPlaylist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                expander =
                                        new Playlist.PlaylistExpander(
                                                originalPlaylist.id,
                                                originalPlaylist.name);
                                if (expander != null) {
                                    String[] files =
                                            res.getStringArray(filesId);
                                    String[] titles =
                                            res.getStringArray(titlesId);
                                    String[] descriptions =
                                            res.getStringArray(descriptionsId);
                                    String[] typeArray =
                                            res.getStringArray(typesId);
                                    // The expander takes folder, files, description and source
                                    // from the original playlist. addTracks then adds tracks from
                                    // the four arrays, and build returns a new playlist.
                                    expander.folder = originalPlaylist.folder;
                                    expander.files = originalPlaylist.files;
                                    expander.description = originalPlaylist.description;
                                    expander.source = originalPlaylist.source;
                                    expansion =
                                            expander.addTracks(files, titles, descriptions,
                                                    typeArray).build();
                                }
                            }
                        }
                    }
                    // A cancel during the expansion wins over any result it produced.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    } else {
                        if (expansion != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService is given the original playlist, before currentPlaylist
                            // is replaced.
                            AudioService.onPlaylistExpanded(originalPlaylist);
                            if (expansion != null) {
                                Intent newI = new Intent();
                                newI.setAction(Audio464650_PlaylistManager.BCAST_PLAYLIST_EXPANDED);
                                newI.addCategory(Intent.CATEGORY_DEFAULT);
                                // From here on, ACTION_SAVE and later expansions use the expanded
                                // playlist.
                                currentPlaylist = expansion;
                                newI.putExtra(Audio464650_PlaylistManager.EXTRA_PLAYLIST_ID, expansion.id);
                                broadcastManager.sendBroadcast(newI);
                            }
                            // Runs after the expanded broadcast; savePlaylist sends its own saved
                            // or error broadcast.
                            if (save)
                                savePlaylist(expansion, filename);
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, originalPlaylistId);
                        }
                    }
                } else {
                    // No current playlist to expand; the error broadcast carries neither filename
                    // nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (Audio464650_PlaylistManager.ACTION_SAVE.equals(action)) {
                // Saves currentPlaylist, which may be the result of a load, an expansion or
                // setCurrentPlaylist.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(Audio464650_PlaylistManager.EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            }
            else if (Audio464650_PlaylistManager.ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            // Cancel is handled here, on the calling thread, because onHandleIntent runs queued
            // Intents one after another and would reach a cancel only after the work it should
            // stop. super still queues the Intent, and onHandleIntent ignores it.
            if (Audio464650_PlaylistManager.ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (store != null)
                    store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
