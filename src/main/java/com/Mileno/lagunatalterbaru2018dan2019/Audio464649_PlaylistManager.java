/*
 * Loads, expands and saves one shared Playlist on the IntentService worker thread, and reports
 * each result through local broadcasts. LOAD, EXPAND and SAVE intents, whose actions are built
 * from the action prefix, are queued and handled one at a time in onHandleIntent. A CANCEL intent
 * is caught earlier in onStartCommand on the main thread, where it sets volatile flags that the
 * worker checks. Each step records a PlaylistStatus both in a field and in private
 * SharedPreferences, so static helpers such as isLoading can read progress from any thread. A
 * successful LOAD or EXPAND replaces the static shared playlist, which EXPAND and SAVE then work
 * on.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

import static com.Mileno.lagunatalterbaru2018dan2019.PlaylistStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import com.Mileno.lagunatalterbaru2018dan2019.Playlist.PlaylistExpander;
import com.Mileno.lagunatalterbaru2018dan2019.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Class to manage loading the Playlist off of the UI thread.
 *
 */
public class Audio464649_PlaylistManager extends IntentService {
    /**
     * Mirrors the last value passed to setStatus. It is volatile so that onDestroy, which runs on
     * the main thread, sees what the worker thread last wrote.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by onStartCommand on the main thread when a CANCEL arrives and read by onHandleIntent on
     * the worker thread. Nothing resets it, so it stays set for the rest of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Held in a field so onStartCommand and onDestroy can mark the running load as cancelled.
     * loadPlaylist and savePlaylist each replace it with a new loader.
     */
    private volatile PlaylistLoader playlistLoader;
    /**
     * Held in a field so a CANCEL or onDestroy can call cancel() on it while addTracks is running.
     */
    private volatile PlaylistExpander playlistExpander;
    private LocalBroadcastManager broadcaster;
    /**
     * Static, so it outlives any one service instance and other classes can reach it through
     * getSharedPlaylist. LOAD and EXPAND replace it; EXPAND and SAVE read it.
     */
    static private Playlist sharedPlaylist;

    public Audio464649_PlaylistManager() {
        super("Audio464649_PlaylistManager");
    }

    /**
     * Every action, broadcast and preferences name in this class is built from this prefix. The
     * preferences file name is the prefix with its trailing dot removed.
     */
    static public String getActionPrefix() {
        return "com.example.lagunatalterbaru2018dan2019.Audio464649.PlaylistManager.";
    }

    /**
     * Sets a max age of 0, which turns off the staleness check in loadPlaylist, so a saved
     * playlist of any age is restored.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(getActionPrefix() + "action.LOAD",
                null, context, Audio464649_PlaylistManager.class);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.MAX_AGE_MILLISECS", 0l);
        return intent;
    }

    /**
     * Reads the status that setStatus committed to the private preferences and returns UNKNOWN
     * when none is stored. The stored name must match a PlaylistStatus constant because valueOf is
     * used.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = UNKNOWN;
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                getActionPrefix().substring(0, getActionPrefix().length() - 1), MODE_PRIVATE);
        if ((sharedPreferences != null) && sharedPreferences.contains("STATUS")) {
            String statusName = sharedPreferences.getString("STATUS", UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving, so both return true during
     * an expansion.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == LOADING) || (status == EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == SAVING) || (status == EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance. Every broadcast of this class goes through it, so the
        // broadcasts reach only receivers inside this app's process.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as soon as the intent is delivered, whereas onHandleIntent sees
        // intents only after the running one finishes. Handling CANCEL here lets it reach work
        // that is already under way.
        if ((intent != null) && (getActionPrefix() + "action.CANCEL").equals(intent.getAction())) {
            cancelled = true;
            if (playlistLoader != null) {
                playlistLoader.state = PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still queued by the superclass, so onHandleIntent receives it later
        // and does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((getActionPrefix() + "action.LOAD").equals(action)) {
                setStatus(LOADING);
                String fileName = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME");
                // Falls back to one day when the extra is absent. Intents from createLoadIntent
                // always carry 0 instead.
                long maxAgeInMilliSecs =
                        intent.getLongExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                DateUtils.DAY_IN_MILLIS);
                // A missing or empty name is rejected with ERROR_LOADING before any loader is
                // created. When the name is null, the error broadcast carries no filename extra.
                if ((fileName == null) || "".equals(fileName)) {
                    setStatus(ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                // Returns null for a stale, missing or unreadable file and for a failed or
                // cancelled load. status then holds STALE, NOT_FOUND or ERROR_LOADING as set by
                // loadPlaylist, or still LOADING if the loader failed or was cancelled without
                // throwing.
                Playlist playlist = loadPlaylist(fileName, maxAgeInMilliSecs);
                if (!cancelled &&
                        ((playlistLoader == null) || !playlistLoader.isCancelled()) &&
                        ((playlistExpander == null) || !playlistExpander.isCancelled())) {
                    // Broadcast an intent to notify the status only if there isn't a cancelling request.
                    // Send a different intent broadcast based on whether we successfully loaded the
                    // playlist or not.
                    if (playlist != null) {
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Set the shared playlist for everyone to access.
                            sharedPlaylist = playlist;

                            loadedIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", fileName);
                            loadedIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.PLAYLIST_ID",
                                    playlist.id);
                            broadcaster.sendBroadcast(loadedIntent);
                        }
                    } else {
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status so receivers can tell a stale file from a missing or
                        // unreadable one.
                        notLoadedIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.STATUS", status.name());
                        notLoadedIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", fileName);
                        broadcaster.sendBroadcast(notLoadedIntent);
                    }
                } else {
                    // Reached when any of the three cancel signals is set, even if a playlist was
                    // loaded; that playlist is then neither shared nor broadcast.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                }

            } else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
                setStatus(EXPANDING);
                // Works on the playlist left by an earlier LOAD or EXPAND, or set through
                // setSharedPlaylist. Without one, it reports ERROR_EXPANDING with no filename or
                // id extras.
                Playlist currentPlaylist = getSharedPlaylist();
                if (currentPlaylist == null) {
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String currentPlaylistId = currentPlaylist.id;
                    // The four resource IDs default to 0, so callers must supply each one for
                    // getStringArray below to find a string array.
                    int filesResId = intent.getIntExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TITLES_RES_ID", 0);

                    int descriptionsResId = intent.getIntExtra(
                            "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra(
                            "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME");
                    // Saving needs both the SAVE_AFTER_EXPANDING flag and a filename other than
                    // the empty string. savePlaylist checks again for a null name.
                    boolean save = !"".equals(fileName) &&
                            intent.getBooleanExtra(
                                    "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist expandedPlaylist = null;
                    // A cancel that arrived before expansion started stops here, before any
                    // expander is built.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else {
                        if (currentPlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Stored in the field before addTracks runs, so a CANCEL handled
                                // in onStartCommand can cancel it mid-expansion.
                                playlistExpander = new PlaylistExpander(currentPlaylist.id,
                                        currentPlaylist.name);
                                if (playlistExpander != null) {
                                    String[] fileNames = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    // Copies the header data from the current playlist so the
                                    // expanded playlist keeps the same name, author, description
                                    // and image URL.
                                    playlistExpander.name = currentPlaylist.name;
                                    playlistExpander.author = currentPlaylist.author;
                                    playlistExpander.description = currentPlaylist.description;
                                    playlistExpander.imageUrl = currentPlaylist.imageUrl;
                                    expandedPlaylist = playlistExpander.
                                            addTracks(fileNames, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }

                    // Cancellation wins over the result: even if build() returned a playlist, a
                    // cancelled expander reports CANCELLED_EXPANDING and the shared playlist stays
                    // as it was.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);

                    } else {
                        if (expandedPlaylist == null) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, currentPlaylistId);
                        } else {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService is given the playlist as it was before expansion, while
                            // sharedPlaylist below is replaced by the expanded one.
                            AudioService.onPlaylistExpanded(currentPlaylist);
                            if (expandedPlaylist != null) {
                                Intent expandedIntent = new Intent();
                                expandedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
                                expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Set the shared playlist for everyone to access.
                                sharedPlaylist = expandedPlaylist;

                                expandedIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.PLAYLIST_ID",
                                        expandedPlaylist.id);
                                broadcaster.sendBroadcast(expandedIntent);
                            }

                            // The save runs on this same worker thread after the expanded
                            // broadcast, so receivers get PLAYLIST_EXPANDED before PLAYLIST_SAVED
                            // or a saving error.
                            if (save) {
                                savePlaylist(expandedPlaylist, fileName);
                            }
                        }
                    }
                }

            } else if ((getActionPrefix() + "action.SAVE").equals(action)) {
                setStatus(SAVING);
                // Saves whatever playlist is currently shared; if none has been set, savePlaylist
                // reports ERROR_SAVING.
                Playlist playlist = getSharedPlaylist();
                String fileName = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, fileName);

            } else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                // Do nothing here since this intent gets passed to the onStartCommand() method.
            }
        }
    }

    /**
     * Writes the status to the field, which broadcastError and onDestroy read, and to the private
     * preferences, which getStatus reads.
     */
    private void setStatus(PlaylistStatus status) {
        // Always update the instance variable's state.
        this.status = status;

        // Also write it to the shared preferences to make it easy to access from other threads such
        // as the UI thread.
        SharedPreferences sharedPreferences = getSharedPreferences(
                getActionPrefix().substring(0, getActionPrefix().length() - 1),
                MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit() writes synchronously, so the new status is stored before any following
                // broadcast, and a receiver calling getStatus sees it.
                editor.commit();
            }
        }
    }

    /**
     * Returns a playlist only when the load neither failed nor was cancelled and the saved copy is
     * recent enough. The loader is put in the field first so a CANCEL can mark it cancelled
     * mid-load.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeInMilliSecs) {
        Playlist playlist = null;
        playlistLoader = new PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // Taken before load() so that time spent reading the file does not add to the
                // computed age.
                final long now = System.currentTimeMillis();
                playlistLoader.load(this, fileName);
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    long age = now - playlistLoader.timestamp;
                    // Example: with a max age of one day (86,400,000 ms) and a timestamp two days
                    // before now, age is 172,800,000, which is too old, so the result is STALE and
                    // null is returned. A negative age (timestamp after now) is also stale. A max
                    // age of 0 skips the check.
                    if (maxAgeInMilliSecs > 0 && (age < 0 || age > maxAgeInMilliSecs)) {
                        // The saved playlist is too old to be restored.
                        setStatus(PlaylistStatus.STALE);

                    } else {
                        playlist = playlistLoader.createPlaylist(this);
                        setStatus(FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }

            } catch (FileNotFoundException e) {
                // Caught before IOException because it is a subclass; a missing file is reported
                // as NOT_FOUND rather than ERROR_LOADING.
                setStatus(NOT_FOUND);

            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING. Otherwise it replaces
     * playlistLoader with one built from the playlist, writes it out, and broadcasts
     * PLAYLIST_SAVED or an error.
     */
    private void savePlaylist(Playlist currentPlaylist, String fileName) {
        if ((currentPlaylist == null) || (fileName == null) || "".equals(fileName)) {
            setStatus(ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            // SAVING must stay set while the write runs, because onDestroy leaves the loader alone
            // only in that status.
            setStatus(SAVING);
            playlistLoader = new PlaylistLoader(currentPlaylist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, fileName);
                    setStatus(SAVED);
                    Intent savedIntent = new Intent();
                    savedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", fileName);
                    broadcaster.sendBroadcast(savedIntent);

                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    setStatus(ERROR_SAVING);
                    broadcastError(fileName, null);
                }
            }
        }
    }

    /**
     * Every error broadcast carries the current status name, so callers call setStatus first. The
     * filename and id extras are added only when they are not null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(getActionPrefix() + "broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            errorIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            errorIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcaster.sendBroadcast(errorIntent);
    }

    /**
     * Returns the playlist from the last successful load, expansion or setSharedPlaylist call; it
     * is null until one of these happens.
     */
    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    static void setSharedPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }

    /**
     * A save in progress is left to finish, while a pending or running load is marked cancelled.
     * The expander is cancelled whenever it is pending or running.
     */
    @Override
    public void onDestroy() {
        // Stop loading/saving if really the service is getting destroyed outside the status being
        // in SAVING.
        if ((status != SAVING) &&
                (playlistLoader != null) &&
                (playlistLoader.isPending() || playlistLoader.isRunning())) {
            playlistLoader.state = PlaylistLoader.LoaderState.CANCELLED;
        }

        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }
}
