/*
 * Runs an Android service that keeps one in-memory audio cache map for the selected cache file and
 * drives helper services that download audio and load, save and update cache files. Requests
 * arrive as onStartCommand actions or as direct calls such as downloadFile, selectCache and
 * mergeCache. Four inner receivers turn the helpers' local broadcasts back into map state changes
 * and into this service's own broadcasts. Each download raises a foreground notification and is
 * counted in activeDownloads, and URLs in flight are held in a pending set. A public static
 * registry maps cache file names to maps, and change and save timestamps decide whether the map
 * still needs saving.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Works both as a started service and as a bound one. onBind returns a LocalBinder wrapping this
 * instance. onUnbind returns true, so the system calls onRebind for later binds instead of onBind.
 */
public class AudioCacheService extends Service implements ActivePlaylistHolder
{
    /**
     * Assigned in onCreate. Every broadcast helper and receiver sends through it, so none of them
     * may run before onCreate.
     */
    LocalBroadcastManager localBroadcastManager;

    /**
     * Name of the cache file whose load is in flight, or "" when none. startLoader refuses a
     * second request for the same name, and the loader receiver ignores CANCELLED and error
     * replies for any other name.
     */
    private String loadingFilename;
    /**
     * Name of the cache file whose save is in flight, or "" when none. startSaver refuses the same
     * name again. A save for a different name replaces it, and after that the first save's reply
     * no longer matches and is ignored.
     */
    private String savingFilename;

    /**
     * Name under which cacheMap is registered. "" means no file has been selected yet, and
     * selectCache then opens the first file with merging so that earlier entries are kept.
     */
    private String currentFile = "";
    /**
     * File to load once the save in flight finishes. The saver receiver starts it on any outcome,
     * and it is cleared when a load for it starts.
     */
    private String nextFile = "";

    private NotificationManager notificationManager;
    /**
     * Number of downloads keeping the service in the foreground. downloadFile raises it before any
     * check, and finishDownload lowers it. For example, two downloads bring it to 2; the first to
     * end leaves 1 and keeps the notification, and the second brings it to 0 and stops the
     * foreground.
     */
    private int activeDownloads;

    /**
     * Optional callback told of each status change after the STATUS_CHANGE broadcast has been
     * sent; null skips it.
     */
    private ActivePlaylistHolder.StatusCallback listener;

    /**
     * Static, so it is shared by every instance of the service in the process. It is created
     * lazily as a ConcurrentHashMap. That map type accepts no null values, which is why
     * putCacheMap removes the entry when given a null map.
     */
    private static Map<String, AudioCacheMap> caches;

    /**
     * Builds the notification once and reuses it, so progress updates change the same builder. The
     * "audio_cache" channel id must match the channel that onCreate creates on Android O and
     * later.
     */
    private NotificationCompat.Builder getNotificationBuilder()
    {
        if (notificationBuilder == null)
        {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(),
                "audio_cache")
                .setContentTitle(getString(R.string.status_downloading))
                .setCategory(Notification.CATEGORY_SERVICE)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker("")
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setShowWhen(false);
        }
        return(notificationBuilder);
    }

    /**
     * Creates the set on first use. A URL that is already present is not added twice.
     */
    private void addPending(String fromURL)
    {
        if (pendingUrls == null)
            pendingUrls = new ArraySet<>();
        pendingUrls.add(fromURL);
    }

    /**
     * Sets the set back to null once it is empty, so a null set always means nothing is pending.
     */
    private void removePending(String fromURL)
    {
        if (pendingUrls != null)
        {
            pendingUrls.remove(fromURL);
            if (pendingUrls.isEmpty())
                pendingUrls = null;
        }
    }

    /**
     * True only when the set exists, the URL is non-null and the set contains it. downloadFile
     * uses it to treat a repeated request for the same URL as already handled.
     */
    final boolean isPending(String fromURL)
    {
        return((pendingUrls != null) && (fromURL != null) && (pendingUrls.contains(fromURL)));
    }

    /**
     * URLs whose downloads were started here or reported as DOWNLOADING and have not yet finished,
     * been cancelled or failed. The field is null rather than empty when nothing is pending.
     */
    private Set<String> pendingUrls;

    /**
     * Clamps the count at zero, so an extra call, for example a late CANCELLED arriving when the
     * count is 0, leaves it at 0 rather than -1. When the count reaches zero, the map is saved if
     * it changed, and then stopForeground(true) removes the download notification.
     */
    private void finishDownload()
    {
        activeDownloads--;
        if (activeDownloads <= 0)
        {
            activeDownloads = 0;
            saveIfChanged();
            stopForeground(true);
        }
    }

    /**
     * Keeps only the part after the last separator. It tries '/' first and looks for '\\' only
     * when no '/' is found. For example, "/data/cache/a.mp3" gives "a.mp3", "dir\\b.mp3" gives
     * "b.mp3", "c.mp3" is returned unchanged and null gives "".
     */
    private static String fileNameOf(String path)
    {
        if (path == null)
            return("");
        int last = path.lastIndexOf('/');
        if (last < 0)
            last = path.lastIndexOf('\\');
        if (last >= 0)
            path = path.substring(last + 1);
        return(path);
    }

    private long lastChangedTime;
    private long lastSavedTime;
    private long savingTime;

    /**
     * lastChangedTime is bumped by every status change and by loads and merges. lastSavedTime is
     * set only when the saver confirms the file being saved.
     * It takes the time that save started, so changes made meanwhile still count as unsaved.
     */
    private boolean hasChanged()
    {
        // Example: a change at 1000 and a save started at 1500 that is confirmed after a change at
        // 1700 leave lastSavedTime at 1500, which is below 1700, so the map still counts as
        // changed.
        return((lastChangedTime > lastSavedTime));
    }

    /**
     * Saves cacheMap under the given name whether or not anything changed. Empty names, and a name
     * already being saved, are dropped by startSaver.
     */
    private void saveCache(String filename)
    {
        startSaver(filename, cacheMap);
    }

    /**
     * Records a finished download in a cache file other than the current one by starting the
     * updater service in the foreground. The updater's reply comes back through
     * AudioCacheUpdaterReceiver. The call returns silently when any argument is null or empty.
     */
    private void updateDownloaded(String filename, String fromURL, String toPath, Intent autoplayIntent)
    {
        if ((filename == null) || (filename.isEmpty()) || (fromURL == null) || fromURL.isEmpty() || (toPath == null) ||
            (toPath.isEmpty()))
            return;

        Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.AudioCacheUpdater.action.SET_DOWNLOADED",
            null, getApplicationContext(), AudioCacheUpdater.class);
        // Extras of the downloader's reply, such as the autoplay flag and PendingIntent, are
        // copied first. The explicit extras below are put afterwards, so they replace any keys
        // with the same name.
        if (autoplayIntent != null)
            intent.putExtras(autoplayIntent.getExtras());
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.AUDIO_CACHE_FILENAME", filename);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.KEY", fromURL);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PATH", toPath);

        ContextCompat.startForegroundService(this, intent);
    }

    /**
     * Ignores null or empty names. A null map removes the name's entry instead of storing it.
     */
    public static void putCacheMap(String filename, AudioCacheMap map)
    {
        if ((filename != null) && (filename.length() > 0))
        {
            if (caches == null)
                caches = new ConcurrentHashMap<>();
            if (caches != null)
            {
                if (map != null)
                    caches.put(filename, map);
                else
                    caches.remove(filename);
            }
        }
    }

    public static AudioCacheMap getCacheMap(String filename)
    {
        // Returns null for an empty name, before the registry exists, or when nothing is
        // registered under the name.
        return(((filename != null) && (filename.length() > 0) && (caches != null)) ? caches.get(filename) : null);
    }

    /**
     * Stores a flag under "notfound_" plus the file name in this service's private preferences.
     * mergeCache checks it, so a file that is missing or already merged is not loaded again.
     * apply() writes the change in the background.
     */
    private static void markNotFound(Context context, String filename)
    {
        if ((filename == null) || (filename.length() <= 0))
            return;

        SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putBoolean("notfound_" + filename, true);
                editor.apply();
            }
        }
    }

    /**
     * With no map registered for the file, a fresh map (or, when merging, the current map) is
     * registered and a load is started. When
     * LOADED arrives this method runs again with merge true. If the registry then holds a
     * different map, the current in-memory entries are merged into it and it is adopted.
     */
    private void openCache(String filename, boolean merge)
    {
        AudioCacheMap map = getCacheMap(filename);
        if (map == null)
        {
            // Without merging, a fresh map replaces the current one, so entries of the previously
            // selected file do not carry over. With merging, the current map and its entries are
            // kept and registered under the new name while the load runs.
            if (!merge || (cacheMap == null))
                cacheMap = new AudioCacheMap(cacheListener);
            cacheMap.statusListener = statusListener;
            putCacheMap(filename, cacheMap);
            // The loader's LOADED reply brings control back here through the loader receiver, with
            // merge set to true.
            startLoader(filename);
        }
        else
        {
            map.cacheListener = cacheListener;
            map.statusListener = statusListener;
            if (merge && (cacheMap != null) && (map != cacheMap))
                map.mergeFrom(cacheMap);
            cacheMap = map;
        }
        // Set even while the load is still pending, so that the loader receiver's check against
        // currentFile matches when LOADED arrives.
        currentFile = filename;
    }

    /**
     * Handles a LOADED reply that was requested by mergeCache. The other file's loaded map takes
     * in the current entries and becomes the current map under currentFile's name. The other file
     * is then deleted, flagged as not found and dropped from the registry. For example, with "a"
     * current and "b" merged: map b merges map a, the registry maps "a" to map b, and "b" is
     * deleted and removed. Returns false when the name is empty, equals currentFile, or has no
     * registered map.
     */
    private boolean mergeAndDelete(String filename)
    {
        if ((filename != null) && (filename.length() > 0) && !filename.equals(currentFile))
        {
            AudioCacheMap map = getCacheMap(filename);
            if (map != null)
            {
                if (map != null)
                {
                    map.cacheListener = cacheListener;
                    map.statusListener = statusListener;
                    if ((map != cacheMap) && (cacheMap != null))
                        map.mergeFrom(cacheMap);
                    cacheMap = map;
                    putCacheMap(currentFile, cacheMap);
                }

                File cacheFile = getFileStreamPath(filename);
                String path = cacheFile.getAbsolutePath();

                // The deletion runs as a background task, and its result is ignored.
                if (cacheFile.exists())
                    new DeleteFileTask((deleted -> {})).execute(path);

                markNotFound(this, filename);

                if ((filename != null) && (filename.length() > 0) && (caches != null))
                    caches.remove(filename);

                return(true);
            }
        }
        return(false);
    }

    /**
     * The four receiver fields are null while unregistered. onCreate registers a receiver only
     * when its field is null, and onDestroy unregisters it and clears the field.
     */
    private FileDownloaderReceiver downloaderReceiver;

    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    private NotificationCompat.Builder notificationBuilder;

    /**
     * Attached to each map the service adopts. A successful file deletion becomes a DELETED
     * broadcast, and a failure becomes an ERROR broadcast naming the path. onDestroy detaches it.
     */
    private AudioCacheMap.CacheListener cacheListener = new AudioCacheMap.CacheListener()
    {
        @Override
        public final void onFileDeleted(String url, String path, boolean success)
        {
            if (success)
                broadcastDeleted(url, path);
            else
                broadcastErrorMessage(url, getString(R.string.unable_to_delete_file, path));
        }
    };

    /**
     * Created when the service object is constructed. onCreate replaces it if it is null or is the
     * shared EMPTY_MAP.
     */
    AudioCacheMap cacheMap = new AudioCacheMap(cacheListener);

    /**
     * Like the other delegating accessors, this does nothing once onDestroy has set cacheMap to
     * null.
     */
    public final void setStatus(String url, CacheItem.CacheItemState status)
    {
        if (cacheMap != null)
            cacheMap.setState(url, status);
    }

    public final void setProgress2(String url, int progress)
    {
        if (cacheMap != null)
            cacheMap.setProgress(url, progress);
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process receive it.
     * The same holds for every broadcast below.
     */
    final void broadcastDownloaded(String fromURL, String toPath)
    {
        Intent intent = new Intent();
        intent.setAction("com.example.lagunatalterbaru2018dan2019.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI", fromURL);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromURL, String toPath)
    {
        Intent intent = new Intent();
        intent.setAction("com.example.lagunatalterbaru2018dan2019.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI", fromURL);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Used for cancelled saves and cancelled loads alike, and carries only the file name.
     */
    final void broadcastCancelled(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.example.lagunatalterbaru2018dan2019.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.example.lagunatalterbaru2018dan2019.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    public final void setAutoDelete(String fromURL, boolean autoDelete)
    {
        if (cacheMap != null)
            cacheMap.setAutoDelete(fromURL, autoDelete);
    }

    /**
     * Unlike broadcastErrorMessage, this sends an empty FILE extra and no message.
     */
    final void broadcastError()
    {
        Intent intent = new Intent();
        intent.setAction("com.example.lagunatalterbaru2018dan2019.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FILE", "");
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String filename, String errorMessage)
    {
        Intent intent = new Intent();
        intent.setAction("com.example.lagunatalterbaru2018dan2019.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FILE", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns true for a URL that is already pending, for a cached file that still exists, and for
     * a started download. It returns false when there is no map, the URL is empty or caching is
     * disabled. Every path that does not leave a download running calls finishDownload, which
     * balances the increment below. The pending case returns before the increment.
     */
    public final boolean downloadFile(String fromURL, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent)
    {
        if (isPending(fromURL))
            return(true);

        Notification notification = getNotificationBuilder()
            .setContentText("")
            .build();
        // The count is raised before startForeground, so a finishDownload on any early exit takes
        // the service out of the foreground again.
        activeDownloads++;
        startForeground(R.id.audio_download_notification, notification);

        if (cacheMap != null)
        {
            if ((fromURL != null) && (fromURL.length() > 0))
            {
                // With overwrite false, a cached entry whose file still exists is marked READY and
                // announced as ALREADY_IN_CACHE instead of being fetched again. If the file is
                // gone, the code falls through and downloads it again.
                if (!overwrite && cacheMap.isCached(fromURL))
                {
                    String path = cacheMap.getPath(fromURL);
                    if ((new File(path)).exists())
                    {
                        cacheMap.setState(fromURL, CacheItem.CacheItemState.READY);

                        Intent intent = new Intent();
                        intent.setAction("com.example.lagunatalterbaru2018dan2019.AudioCache.broadcast.ALREADY_IN_CACHE");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI", fromURL);
                        intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TO_PATH", path);
                        localBroadcastManager.sendBroadcast(intent);

                        finishDownload();
                        return(true);
                    }
                }
                if (CacheSettings.isEnabled())
                {
                    cacheMap.setState(fromURL, CacheItem.CacheItemState.QUEUED);

                    (new File(cacheMap.getCacheDir())).mkdirs();
                    String toPath = cacheMap.getTempPath(fromURL);
                    // The temporary path is stored in the map before the downloader starts, so the
                    // TO_PATH extra read back from the map is that temporary path.
                    cacheMap.setPath(fromURL, toPath);

                    Intent intent = new Intent(AudioCacheService.this, FileDownloader.class);
                    intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI", fromURL);
                    intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TO_PATH", cacheMap.getPath(fromURL));
                    intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.ACCEPT_HEADER", "audio/*");
                    intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY", autoplay);
                    // Records which cache file was current when the request was made. The
                    // downloader receiver compares it with currentFile, and if the selection has
                    // changed since then, it routes the result through updateDownloaded.
                    intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.AUDIO_CACHE_FILENAME", currentFile);
                    intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TIMESTAMP", System.currentTimeMillis());
                    if (autoplayIntent != null)
                        intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY_INTENT", autoplayIntent);
                    intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.OVERWRITE", overwrite);
                    ArrayList<String> list = new ArrayList<>();
                    list.add("text/html");
                    intent.putStringArrayListExtra("com.example.lagunatalterbaru2018dan2019.extra.UNACCEPTABLE_MIME_TYPES", list);

                    startService(intent);

                    // Marked pending after the downloader starts, so a repeated call before any
                    // reply returns true at once without counting a second download.
                    addPending(fromURL);

                    return(true);
                }
            }
        }
        finishDownload();
        return(false);
    }

    /**
     * Same as downloadFile with no overwrite, no autoplay and no PendingIntent.
     */
    public final boolean queueDownload(String fromURL)
    {
        return(downloadFile(fromURL, false, false, null));
    }

    /**
     * Returns false when there is no map, the URL is empty, caching is disabled or the URL is not
     * cached. Otherwise it returns true, even for an empty path or a deletion that later fails; a
     * failure is reported only by an ERROR broadcast.
     */
    public final boolean deleteCache(final String fromURL)
    {
        if ((cacheMap == null) || (fromURL == null) || (fromURL.length() <= 0) || !CacheSettings.isEnabled() || !cacheMap.isCached(fromURL))
            return(false);

        final String path = cacheMap.getPath(fromURL);
        if ((path != null) && (path.length() > 0))
        {
            File cachedFile = new File(path);
            if (cachedFile.exists())
            {
                // On success, auto-delete is cleared, the state is set to READY and DELETED is
                // broadcast. The callback uses cacheMap as it is when the task finishes.
                new DeleteFileTask(good ->
                {
                    if (good)
                    {
                        cacheMap.setAutoDelete(fromURL, false);
                        cacheMap.setState(fromURL, CacheItem.CacheItemState.READY);
                        broadcastDeleted(fromURL, path);
                    }
                    else
                        broadcastErrorMessage(fromURL, getString(R.string.unable_to_delete_file, path));
                }).execute(path);
            }
            else
            {
                // The file is already gone, so the same state change is made without a broadcast.
                cacheMap.setAutoDelete(fromURL, false);
                cacheMap.setState(fromURL, CacheItem.CacheItemState.READY);
            }
        }
        return(true);
    }

    /**
     * Sends CANCEL only for QUEUED or DOWNLOADING items. The state changes and the download count
     * drops only when the downloader answers with CANCELLED.
     */
    public final void cancelDownload(final String fromURL)
    {
        if ((cacheMap != null) && (fromURL != null) && (fromURL.length() > 0))
        {
            CacheItem.CacheItemState state = cacheMap.getState(fromURL);
            if ((state == CacheItem.CacheItemState.QUEUED) || (state == CacheItem.CacheItemState.DOWNLOADING))
            {
                Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.FileDownloader.action.CANCEL", null,
                    getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI", fromURL);
                intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.AUDIO_CACHE_FILENAME", currentFile);
                startService(intent);
            }
        }
    }

    public final CacheItem getCacheItem(String fromURL)
    {
        // Returns CacheItem.empty() when the map is gone, instead of null.
        return((cacheMap != null) ? cacheMap.getItem(fromURL) : CacheItem.empty());
    }

    public final boolean isTracked(String fromURL)
    {
        return((cacheMap != null) && cacheMap.isTracked(fromURL));
    }

    public final boolean isCached(String fromURL)
    {
        return((cacheMap != null) && cacheMap.isCached(fromURL));
    }

    public final String getCachePath(String fromURL)
    {
        // Returns "" when the map is gone.
        return((cacheMap != null) ? cacheMap.getPath(fromURL) : "");
    }

    /**
     * A cached file's path as a CacheItem holds it: an absolute path is returned as it is, a bare
     * file name is resolved against the cache directory.
     */
    public final String getCachedFilePath(String fileName)
    {
        if ((cacheMap == null) || (new File(fileName)).isAbsolute())
            return(fileName);
        return((new File(cacheMap.getCacheDir(), fileName)).getAbsolutePath());
    }

    /**
     * Saves the current map under currentFile only if something changed since the last confirmed
     * save. startSaver ignores an empty currentFile.
     */
    private void saveIfChanged()
    {
        if (hasChanged())
        {
            long changedBy = System.currentTimeMillis();
            startSaver(currentFile, cacheMap);
        }
    }

    /**
     * The file name must be non-null, because its length is read first. The same name does
     * nothing. With no file selected yet, the current entries are kept under the new name.
     * Otherwise the current map is registered and saved under the old name, and the new file is
     * opened without merging. After onDestroy, with cacheMap null, the new file is simply opened.
     */
    public final void selectCache(String filename)
    {
        if (filename.length() > 0)
        {
            if (cacheMap != null)
            {
                if (filename.equals(currentFile))
                    return;
                if ((currentFile == null) || (currentFile.length() <= 0))
                {
                    openCache(filename, true);
                    return;
                }
                putCacheMap(currentFile, cacheMap);
                saveCache(currentFile);
            }
            openCache(filename, false);
        }
    }

    /**
     * Asks the loader for the named file with MERGE_AND_DELETE set; the loader receiver then calls
     * mergeAndDelete. The request is skipped for the current file and for any file flagged earlier
     * by markNotFound.
     */
    public final void mergeCache(String filename)
    {
        if (filename.length() > 0)
        {
            boolean notFound = false;
            if (filename.length() > 0)
            {
                SharedPreferences prefs = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
                if (prefs != null)
                    notFound = prefs.getBoolean("notfound_" + filename, false);
            }

            if (!notFound && !filename.equals(currentFile))
            {
                Intent intent = new Intent(AudioCacheService.this, AudioCacheLoader.class);
                intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FILENAME", filename);
                intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.MERGE_AND_DELETE", true);

                startService(intent);
            }
        }
    }

    /**
     * The map is registered under the file name before the saver starts, because the intent
     * carries only the name. The start time is stored so that the SAVED reply can mark changes up
     * to that moment as saved.
     */
    private void startSaver(String filename, AudioCacheMap map)
    {
        if ((filename == null) || (filename.length() <= 0) || (map == null) || (filename.equals(savingFilename)))
            return;

        Intent intent = new Intent(this, AudioCacheSaver.class);
        putCacheMap(filename, map);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FILENAME", filename);
        savingFilename = filename;
        savingTime = System.currentTimeMillis();
        ContextCompat.startForegroundService(this, intent);
    }

    /**
     * Refuses an empty name or one whose load is already in flight. A load for the queued nextFile
     * clears it, so the file is not loaded twice.
     */
    final void startLoader(String filename)
    {
        if ((filename == null) || (filename.length() <= 0) || filename.equals(loadingFilename))
            return;

        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FILENAME", filename);
        loadingFilename = filename;

        startService(intent);

        if (filename.equals(nextFile))
            nextFile = "";
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O. This one is low importance, shows no
        // badge, lights or vibration, and is hidden on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel("audio_cache",
                getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // EMPTY_MAP is shared and stays empty, so the service always works on its own map.
        if ((cacheMap == null) || (cacheMap == AudioCacheMap.EMPTY_MAP))
            cacheMap = new AudioCacheMap(cacheListener);
        cacheMap.statusListener = statusListener;

        // Set up the messages that the background service will send to us.
        if (downloaderReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.example.lagunatalterbaru2018dan2019.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null)
                localBroadcastManager.registerReceiver(downloaderReceiver, filter);
        }
        if (saverReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.example.lagunatalterbaru2018dan2019.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null)
            {
                localBroadcastManager.registerReceiver(saverReceiver, filter);
                // Cleared when the saver receiver is registered, so that no stale name blocks a
                // save.
                savingFilename = "";
            }
        }
        if (loaderReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.example.lagunatalterbaru2018dan2019.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null)
            {
                localBroadcastManager.registerReceiver(loaderReceiver, filter);
                // Cleared when the loader receiver is registered, so that no stale name blocks a
                // load.
                loadingFilename = "";
            }
        }
        if (updaterReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.example.lagunatalterbaru2018dan2019.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null)
                localBroadcastManager.registerReceiver(updaterReceiver, filter);
        }
    }

    @Override
    public void onDestroy()
    {
        // Receivers are unregistered first, so no reply can change the map during teardown. As a
        // result, no reply to the save started below reaches this instance.
        if (downloaderReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }
        if (loaderReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if (updaterReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        // Any unsaved changes are written before the map is detached.
        saveIfChanged();
        if (cacheMap != null)
        {
            // The map may stay in the static registry, so its listeners are cleared to stop it
            // calling into this destroyed service.
            cacheMap.statusListener = null;
            cacheMap.cacheListener = null;
        }
        cacheMap = null;

        super.onDestroy();
    }

    /**
     * Handles the downloader's replies. Each action is acted on only when the URL is non-empty and
     * either the reply names the current cache file or the map tracks the URL.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            String audioCacheFile = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.AUDIO_CACHE_FILENAME");
            // The downloader echoes back the file name sent with the request. A mismatch means the
            // selection changed while the download was running.
            boolean isCurrentFile = ((audioCacheFile != null) && audioCacheFile.equals(currentFile));

            if ("com.example.lagunatalterbaru2018dan2019.FileDownloader.broadcast.DOWNLOADING".equals(action))
            {
                String fromURL = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI");
                if ((fromURL != null) && (fromURL.length() > 0) &&
                    (isCurrentFile || cacheMap.isTracked(fromURL)))
                {
                    String path = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.TO_PATH");
                    cacheMap.setState(fromURL, CacheItem.CacheItemState.DOWNLOADING);
                    // Marks the URL pending even if this instance did not start the download, so
                    // its later end can be matched up.
                    addPending(fromURL);

                    Intent downloadingIntent = new Intent();
                    downloadingIntent.setAction("com.example.lagunatalterbaru2018dan2019.AudioCache.broadcast.DOWNLOADING");
                    downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    downloadingIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI", fromURL);
                    downloadingIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TO_PATH", path);
                    localBroadcastManager.sendBroadcast(downloadingIntent);
                }
            }

            if ("com.example.lagunatalterbaru2018dan2019.FileDownloader.broadcast.DOWNLOADED".equals(action))
            {
                String fromURL = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI");
                if ((fromURL != null) && (fromURL.length() > 0))
                {
                    if (isCurrentFile || cacheMap.isTracked(fromURL))
                    {
                        String path = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.TO_PATH");
                        // A finished download is set to be deleted automatically and marked
                        // DOWNLOADED before the autoplay PendingIntent is sent. A cancelled
                        // PendingIntent is ignored.
                        cacheMap.setAutoDelete(fromURL, true);
                        cacheMap.setState(fromURL, CacheItem.CacheItemState.DOWNLOADED);

                        if (intent.getBooleanExtra("com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY", false))
                        {
                            PendingIntent autoplayIntent = intent.getParcelableExtra("com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null)
                            {
                                try
                                {
                                    autoplayIntent.send();
                                }
                                catch (PendingIntent.CanceledException e)
                                {
                                }
                            }
                        }

                        // Read before removePending clears the URL. The count drops only for
                        // downloads that belong to the current file or were pending here, so
                        // downloads this instance never counted leave activeDownloads alone.
                        boolean isFileTracked = isCurrentFile || isPending(fromURL);
                        removePending(fromURL);
                        broadcastDownloaded(fromURL, path);
                        if (isFileTracked)
                            finishDownload();
                    }

                    // Downloads for another cache file are recorded in that file instead.
                    if (!isCurrentFile)
                    {
                        String path = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.TO_PATH");
                        // Runs even when the URL is also tracked here, so the other file gets its
                        // own record.
                        updateDownloaded(audioCacheFile, fromURL, path, intent);
                    }
                }
            }

            if ("com.example.lagunatalterbaru2018dan2019.FileDownloader.broadcast.PROGRESS".equals(action))
            {
                String fromURL = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI");
                if ((fromURL != null) && (fromURL.length() > 0) &&
                    (isCurrentFile || cacheMap.isTracked(fromURL)))
                {
                    // Missing byte counts default to 0. Both counts are narrowed to int for
                    // setProgress.
                    long progressBytes = intent.getLongExtra("com.example.lagunatalterbaru2018dan2019.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("com.example.lagunatalterbaru2018dan2019.extra.TOTAL_BYTES", 0);
                    String path = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.TO_PATH");
                    String fileName = (path != null) ? fileNameOf(path) : "";
                    Notification notification = getNotificationBuilder()
                        .setContentText(fileName)
                        .setProgress((int)totalBytes, (int)progressBytes, false)
                        .build();
                    // Reposts the same notification id as startForeground, so the foreground
                    // notification shows the file name and progress.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            }

            if ("com.example.lagunatalterbaru2018dan2019.FileDownloader.broadcast.CANCELLED".equals(action))
            {
                String fromURL = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI");
                if ((fromURL != null) && (fromURL.length() > 0) && (isCurrentFile || cacheMap.isTracked(fromURL)))
                {
                    // Marked CANCELLED whenever it applies, but the pending entry and count are
                    // settled only for downloads that were counted here.
                    cacheMap.setState(fromURL, CacheItem.CacheItemState.CANCELLED);

                    if (isCurrentFile || isPending(fromURL))
                    {
                        removePending(fromURL);
                        finishDownload();
                    }
                }
            }

            if ("com.example.lagunatalterbaru2018dan2019.FileDownloader.broadcast.ERROR".equals(action))
            {
                String fromURL = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI");
                if ((fromURL != null) && (fromURL.length() > 0) && (isCurrentFile || cacheMap.isTracked(fromURL)))
                {
                    // A message from the downloader is forwarded with the URL as FILE. Without
                    // one, the generic error is broadcast.
                    cacheMap.setState(fromURL, CacheItem.CacheItemState.ERROR);
                    String errorMessage = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.ERROR_MESSAGE");
                    if ((errorMessage != null) && (errorMessage.length() > 0))
                    {
                        Intent errorIntent = new Intent();
                        errorIntent.setAction("com.example.lagunatalterbaru2018dan2019.AudioCache.broadcast.ERROR");
                        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        errorIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.ERROR_MESSAGE", errorMessage);
                        errorIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FILE", fromURL);
                        localBroadcastManager.sendBroadcast(errorIntent);
                    }
                    else
                        broadcastError();

                    if (isCurrentFile || isPending(fromURL))
                    {
                        removePending(fromURL);
                        finishDownload();
                    }
                }
            }
        }
    }
    /**
     * Handles replies for records written by updateDownloaded. Only SAVED sends autoplay and
     * broadcasts DOWNLOADED. Any outcome for a pending URL removes it and lowers the download
     * count.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.example.lagunatalterbaru2018dan2019.AudioCacheUpdater.broadcast.SAVED".equals(action))
            {
                String fromURL = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.KEY");
                if ((fromURL != null) && (fromURL.length() > 0))
                {
                    String path = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.PATH");

                    if (intent.getBooleanExtra("com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY", false))
                    {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null)
                        {
                            try
                            {
                                autoplayIntent.send();
                            }
                            catch (PendingIntent.CanceledException e)
                            {
                            }
                        }
                    }

                    if (isPending(fromURL))
                    {
                        removePending(fromURL);
                        broadcastDownloaded(fromURL, path);
                        finishDownload();
                    }
                    else
                        broadcastDownloaded(fromURL, path);
                }
                return;
            }

            if ("com.example.lagunatalterbaru2018dan2019.AudioCacheUpdater.broadcast.CANCELLED".equals(action))
            {
                String fromURL = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.KEY");
                if ((fromURL != null) && (fromURL.length() > 0) && isPending(fromURL))
                {
                    removePending(fromURL);
                    finishDownload();
                }
                return;
            }

            if ("com.example.lagunatalterbaru2018dan2019.AudioCacheUpdater.broadcast.ERROR".equals(action))
            {
                String fromURL = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.KEY");
                if ((fromURL != null) && (fromURL.length() > 0) && isPending(fromURL))
                {
                    removePending(fromURL);
                    finishDownload();
                }
            }
        }
    }

    /**
     * Handles replies from the saver. A reply for any name other than savingFilename is ignored.
     * Each matching outcome clears savingFilename and starts any queued nextFile load.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.example.lagunatalterbaru2018dan2019.AudioCacheSaver.broadcast.SAVED".equals(action))
            {
                String filename = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.FILENAME");
                if ((filename != null) && filename.equals(savingFilename))
                {
                    // Uses the time the save started, not the time of this reply, as the saved
                    // mark.
                    lastSavedTime = savingTime;

                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.example.lagunatalterbaru2018dan2019.AudioCache.broadcast.SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FILENAME", filename);
                    localBroadcastManager.sendBroadcast(savedIntent);

                    savingFilename = "";
                    if ((nextFile != null) && (nextFile.length() > 0))
                    {
                        startLoader(nextFile);
                        nextFile = "";
                    }
                }
                return;
            }

            if ("com.example.lagunatalterbaru2018dan2019.AudioCacheSaver.broadcast.CANCELLED".equals(action))
            {
                String filename = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.FILENAME");
                if ((filename != null) && filename.equals(savingFilename))
                {
                    broadcastCancelled(filename);
                    savingFilename = "";
                    if ((nextFile != null) && (nextFile.length() > 0))
                    {
                        startLoader(nextFile);
                        nextFile = "";
                    }
                }
                return;
            }

            if ("com.example.lagunatalterbaru2018dan2019.AudioCacheSaver.broadcast.ERROR".equals(action))
            {
                String filename = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.FILENAME");
                if ((filename != null) && filename.equals(savingFilename))
                {
                    broadcastError();
                    savingFilename = "";
                    if ((nextFile != null) && (nextFile.length() > 0))
                    {
                        startLoader(nextFile);
                        nextFile = "";
                    }
                }
            }
        }
    }

    /**
     * Handles replies from the loader, for normal loads and for merges requested by mergeCache. A
     * normal LOADED is used only while the file is still current. A load for a file that has been
     * deselected in the meantime is dropped, and loadingFilename keeps its name.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.example.lagunatalterbaru2018dan2019.AudioCacheLoader.broadcast.LOADED".equals(action))
            {
                String filename = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.FILENAME");
                if ((filename != null) && (filename.length() > 0))
                {
                    if (intent.getBooleanExtra("com.example.lagunatalterbaru2018dan2019.extra.MERGE_AND_DELETE", false))
                    {
                        if (mergeAndDelete(filename))
                        {
                            // The merge changed the map, so the change time is updated to make the
                            // next saveIfChanged write it.
                            lastChangedTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                        }
                    }
                    else if (filename.equals(currentFile))
                    {
                        // Adopts the loaded map, merging in entries made while the load ran.
                        // Updating the change time then marks the merged result as unsaved.
                        openCache(filename, true);
                        if (filename.equals(nextFile))
                            nextFile = "";

                        lastChangedTime = System.currentTimeMillis();

                        broadcastLoaded(filename);
                        loadingFilename = "";
                    }
                }
                return;
            }

            if ("com.example.lagunatalterbaru2018dan2019.AudioCacheLoader.broadcast.CANCELLED".equals(action))
            {
                String filename = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.FILENAME");
                if ((filename != null) && filename.equals(loadingFilename))
                {
                    broadcastCancelled(filename);
                    loadingFilename = "";
                }
                return;
            }

            if ("com.example.lagunatalterbaru2018dan2019.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action))
            {
                String filename = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.FILENAME");
                if (intent.getBooleanExtra("com.example.lagunatalterbaru2018dan2019.extra.MERGE_AND_DELETE", false))
                {
                    // A file that is missing for a merge is flagged, so mergeCache skips it from
                    // then on. Errors for merges are not broadcast.
                    markNotFound(AudioCacheService.this, filename);
                }
                else if ((filename != null) && filename.equals(loadingFilename))
                {
                    broadcastError();
                    loadingFilename = "";
                }
                return;
            }

            if ("com.example.lagunatalterbaru2018dan2019.AudioCacheLoader.broadcast.ERROR".equals(action))
            {
                String filename = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.FILENAME");
                if (!intent.getBooleanExtra("com.example.lagunatalterbaru2018dan2019.extra.MERGE_AND_DELETE", false))
                {
                    if ((filename != null) && filename.equals(loadingFilename))
                    {
                        broadcastError();
                        loadingFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Reads the action without a null check. START and SET_ITEM only start the service. SAVE_CACHE
     * and LOAD_CACHE fall back to currentFile when no name is given. SAVE_CACHE with
     * ONLY_IF_CHANGED saves only when hasChanged is true.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        final String action = intent.getAction();

        if (action.equals("com.example.lagunatalterbaru2018dan2019.AudioCache.action.START"))
            ;
        else if (action.equals("com.example.lagunatalterbaru2018dan2019.AudioCache.action.SAVE_CACHE"))
        {
            String filename = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.FILENAME");
            if (((filename == null) || (filename.length() == 0)) && ((currentFile != null) && (currentFile.length() > 0)))
                filename = currentFile;
            if (!intent.getBooleanExtra("com.example.lagunatalterbaru2018dan2019.extra.ONLY_IF_CHANGED", false) || hasChanged())
                saveCache(filename);
        }
        else if (action.equals("com.example.lagunatalterbaru2018dan2019.AudioCache.action.LOAD_CACHE"))
        {
            String filename = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.FILENAME");
            if (((filename == null) || (filename.length() == 0)) && ((currentFile != null) && (currentFile.length() > 0)))
                filename = currentFile;
            startLoader(filename);
        }
        else if (action.equals("com.example.lagunatalterbaru2018dan2019.AudioCache.action.SET_ITEM"))
            ;
        else if (action.equals("com.example.lagunatalterbaru2018dan2019.AudioCache.action.DOWNLOAD"))
        {
            String url = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.example.lagunatalterbaru2018dan2019.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY", false);
            PendingIntent autoplayIntent = intent.getParcelableExtra("com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY_INTENT");
            downloadFile(url, overwrite, autoplay, autoplayIntent);
        }
        else if (action.equals("com.example.lagunatalterbaru2018dan2019.AudioCache.action.DELETE"))
        {
            String fromURL = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI");
            deleteCache(fromURL);
        }

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // with a null intent.
        return(START_NOT_STICKY);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return(true);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return(new LocalBinder<>(this));
    }

    /**
     * Called by the map on each status change. It updates the change time, which makes hasChanged
     * true until a later save covers it. It then broadcasts STATUS_CHANGE with the state name and
     * file and forwards the change to listener.
     */
    private AudioCacheService.StatusCallback statusListener = (audioCacheFilename, state) ->
    {
        lastChangedTime = System.currentTimeMillis();
        final Intent intent = new Intent();
        intent.setAction("com.example.lagunatalterbaru2018dan2019.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.STATUS", state.name());
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FILE", audioCacheFilename);
        localBroadcastManager.sendBroadcast(intent);
        if (listener != null)
            listener.onStatusChanged(audioCacheFilename, state);
    };
}
