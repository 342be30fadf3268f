/*
 * Shows a playlist of audio tracks with transport buttons, a seek bar, elapsed and total time
 * labels, and shuffle and repeat indicators, while playback itself runs in AudioService. onStart
 * binds the service and registers local broadcast receivers, and onStop undoes both; commands
 * reach the service as startService intents, and its state changes come back as broadcasts that
 * AudioServiceReceiver turns into UI updates. The playlist is either built directly from resource
 * arrays in onCreate or loaded and expanded by Audio464643_PlaylistManager, which hands results
 * back through its static current playlist and PLAYLIST_* broadcasts. Shuffle and repeat choices
 * persist in a private preferences file and are copied onto every new playlist. Each track's
 * context menu leads to track-info dialogs, sharing, caching and setting system sounds, the last
 * through a chain of write-settings and storage permission checks that carry the request in
 * pendingRequestCode and pendingTrackIndex.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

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

/**
 * Serves as the click listener for the transport and mode buttons and as PlaylistAdapter's
 * item-click and context-menu listener; refreshAdapter passes this activity to the adapter for all
 * three roles. The bound service reference is used for queries such as position and state, while
 * commands are sent through startService with the service's own action strings.
 */
public class Audio464643 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener  {


    private static boolean defaultEnabled = true;
    /**
     * Shared checker that isParentReachable consults with the "material" key.
     */
    private static AndromoActivity.ParentActivityChecker parentResolver = new AndromoActivity.ParentActivityChecker();
    /**
     * Resolved once in onCreate through ColorNames.getAppLabelId, with -1 meaning not yet
     * resolved. Share text falls back to the app name looked up with this id when no track text
     * can be built.
     */
    int appLabelId = -1;


    /**
     * Each receiver is created and registered in onStart only while its field is null, then
     * unregistered and nulled in onStop, so every start and stop cycle registers each receiver
     * once and releases it once.
     */
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;


    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Both colors are recomputed by applyThemeColor, first from onCreate and again from
     * onToolbarSwatchReady. primaryColor tints the transport controls, labels and active mode
     * indicators; accentColor tints inactive mode indicators.
     */
    private int primaryColor = 0xDFFFFFFF;
    private int accentColor = 0xDFFFFFFF;


    /**
     * Filled from the binder in onServiceConnected and set to null only in onDestroy. Most code
     * checks it for null because clicks, menu selections and broadcasts can arrive before the bind
     * completes.
     */
    private AudioService audioService;
    private AudioCacheService cacheService;
    /**
     * serviceStarted turns true as soon as bindService is requested, serviceBound only once the
     * connection callback runs. onStart binds only when both are false and onStop unbinds when
     * either is true, so a bind that is still in flight is released as well.
     */
    private boolean serviceBound = false;
    private boolean serviceStarted = false;
    private boolean cacheBound;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private SeekBar seekBar;
    private TextView totalTimeView, currentTimeView;
    private TextView trackTitleView;
    /**
     * Text shown by the track info dialog. showTrackInfo or the TrackInfoCallback fill these,
     * onSaveInstanceState writes them out and onCreate reads them back, so the dialog can be
     * filled again after rotation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog's scroll view. It is captured only while the dialog is
     * showing at save time, reapplied in onPrepareDialog when a description is shown, and reset to
     * 0 whenever new info is loaded.
     */
    int trackInfoScrollY;
    /**
     * Stream URI whose status fetch last failed with BAD_URL or NOT_A_STATUS_PAGE.
     * differsFromLastBad compares against it so a later request for that same stream skips the
     * fetch and shows only the basic info. Declared volatile so a write from the fetch task's
     * error callback is seen by reads on other threads.
     */
    volatile String lastBadHtml;


    /**
     * Item whose info is being fetched; it is non-null while the progress dialog works on it.
     * Saved as a Parcelable so onCreate knows a fetch was under way before rotation, and cleared
     * when a result arrives, the asset cannot be opened, the progress dialog is cancelled or the
     * activity is destroyed.
     */
    AudioItem pendingTrackItem;
    /**
     * The running info task. It is cancelled from the progress dialog's cancel listener and in
     * onDestroy, and every result path sets it back to null.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Last text passed to setTrackTitle. Several paths compare it with the no_track string to
     * decide whether to overwrite or blank the title, and it survives rotation through the
     * StatusText key.
     */
    private String statusText;
    /**
     * True while the info dialog should be on screen; its OK button and cancel clear it.
     * onPrepareDialog leaves the views untouched when it is false, and onCreate picks a zero-age
     * playlist load when it was restored as true.
     */
    boolean showingTrackInfo;
    /**
     * Ids passed to showDialog and removeDialog and dispatched on in onCreateDialog and
     * onPrepareDialog.
     */
    private final int DIALOG_TRACK_INFO = 2;
    private final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Carry a sound request across the write-settings screen and the storage permission prompt:
     * the code is the context-menu group 1, 2 or 3 and the index is the track. -1 in either means
     * nothing is pending, and onActivityResult continues only when both are set.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;


    /**
     * Request code for the system write-settings screen, kept apart from the codes 1 to 3 used for
     * the storage permission request so onActivityResult and onRequestPermissionsResult never
     * confuse the two.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Created with the activity on the main thread, so runnables that task callbacks post to it
     * run on the main thread, where dialogs may be shown and removed.
     */
    private final Handler handler = new Handler();
    /**
     * Cancelled and dropped in onStop so a cache sync does not keep running for a screen that is
     * no longer visible.
     */
    private CacheSyncTask cacheTask;
    private boolean blinkVisible = false;

    // toggles the current time view on every tick while playback is paused
    private Blinker blinkTask = new Blinker(new Runnable()
    {
        @Override
        public void run()
        {
            // The Blinker can tick before the time label has been looked up, hence the null check;
            // each tick flips the label between visible and invisible.
            if (currentTimeView != null)
            {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Keeps the seek bar and elapsed-time label in step with the service once a second. It reposts
     * itself only while the service reports playing, so the loop ends by itself on pause or stop,
     * and refreshPlaybackUi starts it again when playback resumes.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if (audioService == null)
                return;

            if (seekBar != null)
            {
                int position = audioService.getPosition();
                // getPosition returns -1 when no position is known; the label then reads 0:00
                // instead of a formatted time.
                if (position != -1)
                {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
                else
                {
                    seekBar.setProgress(position);
                    setCurrentTimeText("0:00");
                }
                // Posting on the seek bar runs the next tick on the UI thread, one second later.
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000L);
            }
        }
    };

    private ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            // The binder is a LocalBinder whose serviceRef.get() supplies the AudioService; the
            // null checks below cover the case where it yields null.
            audioService = (AudioService)((LocalBinder)binder).serviceRef.get();
            serviceBound = true;
            refreshPlaybackUi();
            // Reconnecting to a service that is paused on this screen's playlist restarts the
            // blinking time label.
            if (audioService != null && isPlaybackActive() && audioService.getState() == AudioService.PlaybackState.Paused)
                startBlink();
            if (playlist != null && audioService != null)
            {
                // Three outcomes: if the service holds a non-empty playlist that is the same
                // playlist, this activity adopts the service's instance so both share one current
                // index and state; if the service holds nothing or an empty list, it receives this
                // one; if it holds a different non-empty playlist, neither side is changed.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0)
                {
                    if (playlist.isSamePlaylist(servicePlaylist))
                    {
                        // After adoption the adapter is pointed at the same object, otherwise the
                        // rows would keep showing the activity's previous instance.
                        playlist = servicePlaylist;
                        audioService.retryCount = 0;
                        audioService.setAutoResume(false);
                        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(servicePlaylist);
                    }
                }
                else
                {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);
                }
                // A track index from the launching intent's AutoPlayTrack extra takes precedence
                // over pendingAutoPlay, which plays the first track. Both are reset so a later
                // reconnection does not start playback a second time.
                if (autoPlayTrack >= 0)
                {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                }
                else if (pendingAutoPlay)
                {
                    playTrack(0);
                    pendingAutoPlay = false;
                }
            }
            updateModeIndicators();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Only the flag changes; audioService keeps its last reference until onDestroy clears
            // it.
            serviceBound = false;
        }
    };

    /**
     * Until this connection delivers the cache service, cacheService is null and the context-menu
     * cache actions fall back to starting AudioCacheService with intents instead of calling it
     * directly.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            cacheService = (AudioCacheService)((LocalBinder)binder).serviceRef.get();
            cacheBound = true;
            cacheService.selectCache("audio_cache.dat");
            cacheService.mergeCache("Audio464643_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            cacheBound = false;
            // trackLoader is cleared together with cacheBound when the cache service goes away.
            trackLoader = null;
        }
    };

    /**
     * The list shown and played. It is built from resource arrays in onCreate, replaced by the
     * playlist manager's result, or replaced by the service's own instance when both describe the
     * same playlist; it stays null until one of these happens.
     */
    private Playlist playlist;
    private ActivePlaylistHolder trackLoader;
    /**
     * A single Toast reused by showToast, so repeated mode toggles update one toast's text instead
     * of creating a new toast for each message.
     */
    private Toast toast = null;


    private int toolbarColor;


    /**
     * Switches that decide which context-menu entries onCreateContextMenu adds and whether
     * onContextItemSelected acts on them; shareActionEnabled instead controls the share item in
     * the options menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;

    /**
     * The options-menu refresh item, or null when the menu has not been created yet or was built
     * without a refresh item. hideRefreshAction and showRefreshAction expand and collapse its
     * action view.
     */
    private MenuItem refreshItem;
    /**
     * Set when hideRefreshAction runs before refreshItem exists; onCreateOptionsMenu applies it
     * once the item is found, and it is saved across rotation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; onCreate sets it for playlists that the
     * playlist manager builds.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;


    /**
     * Read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Track index from the AutoPlayTrack intent extra, -1 when none; refreshAdapter and the
     * service connection consume it and reset it to -1.
     */
    private int autoPlayTrack = -1;
    private boolean pendingAutoPlay;


    /**
     * Set true in onRetainCustomNonConfigurationInstance and back to false in onPause.
     */
    private boolean retainingConfig;


    /**
     * Display rotation captured in onCreate; stays -1 when no default display is returned.
     */
    private int displayRotation = -1;



    /**
     * Turns AudioService broadcasts into UI updates. Every broadcast is ignored unless
     * isPlaybackActive holds, that is, the service is bound and holds this screen's playlist, so
     * playback started from another list does not move these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!isPlaybackActive())
                return;

            if ("com.example.lagunatalterbaru2018dan2019.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.STATE");
                intent.getIntExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);
                // The STATE extra must be the name of a PlaybackState constant; Enum.valueOf
                // throws on a null or unknown name.
                switch (AudioService.PlaybackState.valueOf(state))
                {
                    case Preparing:
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());
                        updatePlayPauseButtons(true);
                        stopBlink();
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        break;
                    // onStop sets seekBar to null, so it is looked up again before being reset.
                    case Stopped:
                        if (seekBar == null)
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopBlink();
                        // On stop the title is blanked unless it already shows the no_track text.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlink();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlink();
                        break;
                    default:
                        break;
                }
                // Every state change redraws all rows of the list.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();

            }
            else if ("com.example.lagunatalterbaru2018dan2019.broadcast.POSITION_CHANGED".equals(action))
            {
                if (seekBar != null)
                {
                    int position = intent.getIntExtra("com.example.lagunatalterbaru2018dan2019.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.example.lagunatalterbaru2018dan2019.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no_track string. Otherwise, when the service
                // is stopped and the title shows something other than no_track, the new text is
                // replaced by an empty title, matching the Stopped branch above.
                if (text == null || text.length() == 0)
                    text = getString(R.string.no_track);
                else
                {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped)
                    {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            text = "";
                    }
                }
                setTrackTitle(text);
            }
            else if ("com.example.lagunatalterbaru2018dan2019.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.example.lagunatalterbaru2018dan2019.broadcast.ERROR".equals(action))
            {
                // A missing message leaves the title as it was.
                String errorMessage = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                    setTrackTitle(errorMessage);
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }


    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }

    /**
     * Handles Audio464643_PlaylistManager results. The manager hands the playlist over through its
     * static getCurrentPlaylist, not through the broadcast intent, so the loaded and expanded
     * branches read it from there.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.example.lagunatalterbaru2018dan2019.Audio464643.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Evaluated before the playlist is replaced: true when the service has no playlist
                // or holds the same one as the current field, false when no service is bound.
                boolean wasPlaying = (audioService != null) ? (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)) : false;
                // The stored shuffle and repeat choices are carried onto the new playlist, so the
                // user's modes win over whatever modes the loaded copy holds.
                Playlist.RepeatMode oldRepeatMode = getRepeatMode();
                Playlist.ShuffleMode oldShuffleMode = getShuffleMode();
                Playlist newPlaylist = Audio464643_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null)
                {
                    playlist = newPlaylist;
                    playlist.repeatMode = oldRepeatMode;
                    playlist.shuffleMode = oldShuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    updateModeIndicators();
                    // The freshly loaded playlist is written back through the manager at once.
                    savePlaylist();

                    if (wasPlaying)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                    refreshPlaybackUi();

                    if (audioService != null && isPlaybackActive() && audioService.getState() == AudioService.PlaybackState.Paused)
                        startBlink();
                }
            }
            else if ("com.example.lagunatalterbaru2018dan2019.Audio464643.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // When loading yields no playlist, it is rebuilt from the resource arrays through
                // expandPlaylist, whose result arrives later as PLAYLIST_EXPANDED.
                expandPlaylist();
            }
            else if ("com.example.lagunatalterbaru2018dan2019.Audio464643.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Mirrors the loaded branch but does not save, since expandPlaylist already asks
                // the manager to save after expanding; the refresh action is restored afterwards
                // even when no playlist came back.
                boolean wasPlaying = (audioService != null) ? (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)) : false;
                Playlist.RepeatMode oldRepeatMode = getRepeatMode();
                Playlist.ShuffleMode oldShuffleMode = getShuffleMode();
                Playlist newPlaylist = Audio464643_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null)
                {
                    playlist = newPlaylist;
                    playlist.repeatMode = oldRepeatMode;
                    playlist.shuffleMode = oldShuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    updateModeIndicators();

                    if (wasPlaying)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }
                showRefreshAction();
            }
            else if ("com.example.lagunatalterbaru2018dan2019.Audio464643.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.example.lagunatalterbaru2018dan2019.Audio464643.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String sStatus = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.STATUS");
                if (sStatus != null)
                {
                    // The STATUS extra must name a PlaylistStatus constant. Only ERROR_EXPANDING
                    // restores the refresh action, ending the progress state that expandPlaylist
                    // started; loading and saving errors change nothing here.
                    PlaylistStatus status = PlaylistStatus.valueOf(sStatus);
                    switch (status)
                    {
                        case ERROR_EXPANDING:
                            showRefreshAction();
                            break;
                        case ERROR_LOADING:
                            break;
                        case ERROR_SAVING:
                            break;
                        default:
                    }
                }
            }
        }
    }




    /**
     * Views are looked up lazily and cached in fields; onStop clears trackTitleView and seekBar so
     * they are found again after a restart, and a view that cannot be found turns the call into a
     * no-op.
     */
    private void setCurrentTimeText(String text)
    {
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    private void setTotalTimeText(String text)
    {
        if (totalTimeView == null)
            totalTimeView = (TextView)findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(text);
    }

    /**
     * statusText is recorded even when the view cannot be found, so later comparisons and
     * onSaveInstanceState still see the intended text.
     */
    private void setTrackTitle(String text)
    {
        statusText = text;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(text);
    }





    //---------------------------------------------------------------------------------------------
    //
    // screen rotation
    //
    //---------------------------------------------------------------------------------------------

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The keys written here are the ones onCreate reads back; the LastBad7Html key is spelled
        // the same way on both sides.
        super.onSaveInstanceState(outState);

        if (pendingTrackItem != null)
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is captured only while the info dialog is showing and its scroll view
        // exists; otherwise no TrackInfoScrollY entry is written and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null)
        {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null)
            {
                trackInfoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The list's scroll position and the player state are stored on every pause;
        // refreshAdapter reads the position back when it next fills the list.
        savePlaylistState();
        retainingConfig = false;
    }


    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Marks that the activity is being recreated for a configuration change; onPause resets
        // the flag.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }






    //---------------------------------------------------------------------------------------------
    //
    // activity lifecycle methods
    //
    //---------------------------------------------------------------------------------------------


    @SuppressWarnings({ "deprecation", "boxing" })
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Builds the controls and list, restores dialog and refresh state after rotation, reads
        // the auto-play request, then either asks the playlist manager for the playlist or builds
        // it directly. The audio service is bound later, in onStart.
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audio464643_activity_title);

        ViewStub musicControlsView = (ViewStub)findViewById(R.id.music_controls);
        if (musicControlsView != null)
        {
            // With the inflated id set to NO_ID, the inflated control bar keeps the id from its
            // own layout.
            musicControlsView.setLayoutResource(R.layout.music_controls);
            musicControlsView.setInflatedId(View.NO_ID);
            if (musicControlsView.inflate() == null)
                musicControlsView.setVisibility(View.GONE);
        }

        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null)
            prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null)
            nextButton.setOnClickListener(this);

        ImageButton indicatorShuffle = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null)
            indicatorShuffle.setOnClickListener(this);
        ImageButton indicatorRepeat = (ImageButton)findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null)
            indicatorRepeat.setOnClickListener(this);

        // recyclerView is used without null checks in many methods, so the layout has to contain
        // R.id.recycler.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appLabelId == -1)
            appLabelId = ColorNames.getAppLabelId(this);

        // True when a track-info fetch was under way before rotation; together with
        // showingTrackInfo it selects a playlist load with max age 0 instead of the usual one.
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null)
                gettingTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);


            statusText = savedInstanceState.getString("StatusText");
            // Restoring the title through setTrackTitle also re-records statusText.
            if (statusText != null)
                setTrackTitle(statusText);
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null)
        {
            // -1 when the launching intent has no AutoPlayTrack extra.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        pendingAutoPlay = false;
        // If the manager is already loading, no new request is made and its broadcast reaches the
        // receiver registered in onStart. Otherwise an expandable playlist is requested from the
        // saved file, and any other playlist is built right here.
        if (!Audio464643_PlaylistManager.isLoading(this))
        {
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Audio464643_track_types,
                R.array.Audio464643_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                // 86400000 ms is 24 hours, passed as the manager's MAX_AGE_MILLISECS. With the
                // info dialog open or its fetch pending, 0 is passed instead.
                if (!(showingTrackInfo || gettingTrackInfo))
                    loadPlaylist(86400000L);
                else
                    loadPlaylist(0L);
            }
            else
            {
                // A playlist that is not expandable is built synchronously from the four resource
                // arrays, with the stored modes and this class as owner, and shown at once.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audio464643/playlist_891728_417767_464643";
                Playlist.PlaylistExpander builder = expander.addTracks(this,
                    R.array.Audio464643_track_files,
                    R.array.Audio464643_track_titles,
                    R.array.Audio464643_track_descriptions,
                    R.array.Audio464643_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.ownerClassName = getClass().getName();
                playlist = builder.build();
                refreshAdapter();
            }
        }
        else
        {
            // On a fresh launch while the manager is busy the flags are derived again; after
            // rotation they were already restored from the bundle above.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio464643_track_types,
                    R.array.Audio464643_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Hiding the refresh action shows its progress state while an expansion is still
            // running.
            if (Audio464643_PlaylistManager.isExpanding(this))
                hideRefreshAction();
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this,
            (LinearLayout)findViewById(R.id.contentAdLayout));

        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d != null)
        {
            displayRotation = d.getRotation();
        }

        // -1 asks applyThemeColor to take the primary color from the toolbar theme.
        applyThemeColor(-1);
    }


    @Override
    protected void onStart()
    {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // Binding with BIND_AUTO_CREATE creates AudioService when needed. serviceStarted is set
        // first, so a second onStart before the connection callback arrives does not bind again.
        if (!serviceBound && !serviceStarted)
        {
            serviceStarted = true;

            Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.audio.action.START",
                null,
                this,
                AudioService.class);
            intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Listens for the five AudioService broadcast actions through LocalBroadcastManager, which
        // delivers only broadcasts sent inside this process.
        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.example.lagunatalterbaru2018dan2019.broadcast.STATE_CHANGED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.POSITION_CHANGED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.TRACK_CHANGED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.example.lagunatalterbaru2018dan2019.Audio464643.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464643.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464643.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464643.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464643.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
        }

        // When the service is not yet connected this shows the idle state; onServiceConnected
        // calls it again once the service arrives.
        refreshPlaybackUi();
    }




    @Override
    protected void onStop()
    {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding it.
        if (playlistExpandable && !Audio464643_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();

        if (cacheTask != null)
        {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbinds even when the connection has not arrived yet, since serviceStarted alone
        // triggers it; both flags are cleared so the next onStart binds again.
        if (serviceBound || serviceStarted)
        {
            unbindService(audioConnection);
            serviceBound = false;
            serviceStarted = false;
        }

        if (audioServiceReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached views are dropped so lookups start fresh after a restart.
        trackTitleView = null;
        seekBar = null;

        // Collapses any running refresh progress and clears startProgressWhenReady.
        showRefreshAction();
    }


    @Override
    protected void onDestroy()
    {
        // The info task is cancelled and the pending item cleared before the activity goes away.
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;

        audioService = null;

        super.onDestroy();
    }




    //---------------------------------------------------------------------------------------------
    //
    // activity overrides
    //
    //---------------------------------------------------------------------------------------------

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // On return to the screen an already expanded playlist is expanded again and a saved one
        // is reloaded with the 24-hour age limit; other manager states trigger nothing.
        if (playlistExpandable)
        {
            AdManager.refresh();
            PlaylistStatus status = Audio464643_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(86400000L);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case REQUEST_WRITE_SETTINGS:
                // Back from the system write-settings screen: if the permission is now granted and
                // a request is pending, it continues with the storage permission check; otherwise
                // the pending request is dropped.
                if (canWriteSettings())
                {
                    if (pendingRequestCode != -1 && pendingTrackIndex != -1)
                        checkStorageThenSet(pendingRequestCode, pendingTrackIndex);
                }
                else
                {
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 1:
                // Request codes 1 to 3 are the context-menu group ids passed through
                // checkStorageThenSet. The track index is read from pendingTrackIndex here,
                // before the fields are reset below.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Cleared whatever the outcome, including for request codes handed on to super.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor)
    {
        // -1 means no background color: the music-controls bar is repainted only for a real color,
        // while the foreground color always goes to applyThemeColor, where -1 again selects the
        // toolbar theme's color.
        if (backgroundColor != -1)
        {
            toolbarColor = backgroundColor;
            LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
            if (musicControls != null)
                musicControls.setBackgroundColor(toolbarColor);
        }
        applyThemeColor(foregroundColor);
    }






    //---------------------------------------------------------------------------------------------
    //
    // dialogs
    //
    //---------------------------------------------------------------------------------------------



    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id)
        {
            case DIALOG_TRACK_INFO:
                // The info view is kept in trackInfoView so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Dismissal clears the flag that onPrepareDialog, onSaveInstanceState
                            // and the load-age choice in onCreate consult.
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            showingTrackInfo = false;
                        }
                    })
                    .create();

            case DIALOG_GETTING_TRACK_INFO:
                // Indeterminate progress shown while track info is fetched; onPrepareDialog starts
                // the fetch each time this dialog is shown.
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // Back cancels the fetch and removes the dialog so the next showDialog
                        // creates and prepares a fresh one; when no task exists, cancelling does
                        // nothing more here.
                        if (trackInfoTask != null)
                        {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;

                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                return dialog;
        }
        return super.onCreateDialog(id);
    }



    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        switch (id)
        {
            case DIALOG_TRACK_INFO:
                // Leaves the views untouched when the dialog is prepared while the flag is off or
                // before the view exists.
                if (!showingTrackInfo || trackInfoView == null)
                    return;

                // Each block below shows its heading, divider and text together only when its
                // value is non-empty and hides all three otherwise; the title alone falls back to
                // track_has_no_title instead of being hidden.
                TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null)
                    titleTextView.setText((trackInfoTitle == null || trackInfoTitle.length() == 0) ?
                        getString(R.string.track_has_no_title) : trackInfoTitle);

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistTextView != null)
                    {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistTextView != null) artistTextView.setVisibility(View.GONE);
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (albumTextView != null)
                    {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumTextView != null) albumTextView.setVisibility(View.GONE);
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearTextView != null)
                    {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearTextView != null) yearTextView.setVisibility(View.GONE);
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastTextView != null)
                    {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastTextView != null)
                        shoutcastTextView.setVisibility(View.GONE);
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionTextView != null)
                    {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        // The restore is posted so it runs after the current layout work; the
                        // saved offset is reapplied only when a description is shown.
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                            scrollView.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (descriptionTextView != null)
                        descriptionTextView.setVisibility(View.GONE);
                }
                return;

            case DIALOG_GETTING_TRACK_INFO:
                // save this so if user presses Back button, we can cancel the async task
                // and pendingTrackItem will be null
                final AudioItem item = pendingTrackItem;
                // Removal is posted so it happens after onPrepareDialog has returned, not while
                // the dialog is being prepared.
                if (item == null)
                {
                    if (handler != null)
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        });
                    return;
                }

                // for a live stream, get track info from the stream's shoutcast metadata
                if (item.type.isLiveStream())
                {
                    // if we're retrying the same bad html file, show the basic info only
                    if (!differsFromLastBad(item.uri))
                    {
                        // StreamMetadata.empty() is the instance showTrackInfo compares by identity to
                        // fall back to the plain title.
                        showTrackInfo(item, StreamMetadata.empty());
                        return;
                    }
                    // The item is stored again so onSaveInstanceState keeps it while the stream
                    // fetch runs.
                    pendingTrackItem = item;

                    MetadataFetchTask2.DownloadListener callback = new MetadataFetchTask2.DownloadListener()
                    {
                        @Override
                        public void onMetadataDownloaded(StreamMetadata metadata)
                        {
                            showTrackInfo(item, metadata);
                        }

                        @Override
                        public void onError(String url, int code)
                        {
                            // BAD_URL and NOT_A_STATUS_PAGE remember the stream URL
                            if (code == MetadataFetchTask2.BAD_URL || code == MetadataFetchTask2.NOT_A_STATUS_PAGE)
                            {
                                lastBadHtml = url;
                            }
                        }
                    };
                    MetadataFetchTask2 task = new MetadataFetchTask2(callback);
                    trackInfoTask = task;
                    task.execute(new String[]{item.uri});
                    return;
                }
                else
                {
                    pendingTrackItem = item;
                    // TrackInfoCallback delivers the parsed tags; a null result leaves artist,
                    // album and year empty, and a blank or missing title falls back to the
                    // playlist item's title.
                    TrackInfoCallback callback = new TrackInfoCallback()
                    {
                        @Override
                        public void onTrackInfo(final TrackInfo trackInfo)
                        {
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            // Dialog changes are posted to the main-thread handler whichever
                            // thread calls onTrackInfo.
                            if (handler != null)
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        if (trackInfo != null && trackInfo.title != null && trackInfo.title.length() > 0)
                                            trackInfoTitle = trackInfo.title;
                                        else
                                            trackInfoTitle = item.title;
                                        trackInfoArtist = trackInfo != null ? trackInfo.artist : "";
                                        trackInfoAlbum = trackInfo != null ? trackInfo.album : "";
                                        trackInfoYear = trackInfo != null ? trackInfo.year : "";
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = item.description;
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(DIALOG_TRACK_INFO);
                                    }
                                });
                        }
                    };

                    // if this is an asset file, get track info from file metadata
                    if (item.isAsset())
                    {
                        AssetMetadataTask task = new AssetMetadataTask(callback);
                        trackInfoTask = task;
                        try
                        {
                            String path = item.uri;
                            // Assets may sit under the playlist's folder: with folder "audio" and
                            // uri "intro.mp3" the path opened is "audio/intro.mp3". A null or
                            // empty folder leaves the uri as it is.
                            String assetFolderName = playlist != null ? playlist.folder : null;
                            if (assetFolderName != null && !"".equals(assetFolderName))
                                path = (assetFolderName + "/" + path);

                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            return;
                        }
                        catch (IOException e)
                        {
                            // If the asset cannot be opened, the fetch is abandoned and the
                            // progress dialog removed without showing any info.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null)
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    }
                                });
                            return;
                        }
                    }
                    else
                    {
                        // otherwise read the track info from the remote file
                        MetadataFetchTask task = new MetadataFetchTask(callback);
                        // Tracks that are neither live streams nor assets are read by
                        // MetadataFetchTask from their uri.
                        trackInfoTask = task;
                        task.execute(new String[]{item.uri});

                        return;
                    }
                }
        }
    }


    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    //---------------------------------------------------------------------------------------------
    //
    // options menu methods
    //
    //---------------------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share item is forced into the toolbar with its share icon.
        if (shareActionEnabled)
        {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null)
                {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
            menu.removeItem(R.id.share);

        // The refresh item stays only for playlists the manager builds; a progress state requested
        // before the menu existed is applied now that the item is found.
        if (needRefreshAction)
        {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
                hideRefreshAction();
        }
        else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }



    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null)
        {
            SubMenu shuffleMenu = item.getSubMenu();
            if (shuffleMenu != null)
            {
                // Any mode other than SEQUENTIAL checks the shuffle_mode_on entry.
                int shuffleId = getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ?
                    R.id.shuffle_mode_off :
                    R.id.shuffle_mode_on;
                MenuItem shuffleItem = shuffleMenu.findItem(shuffleId);
                if (shuffleItem != null)
                    shuffleItem.setChecked(true);
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null)
        {
            SubMenu repeatMenu = item.getSubMenu();
            if (repeatMenu != null)
            {
                // OFF and any mode not listed below check the repeat_mode_off entry.
                int repeatId = R.id.repeat_mode_off;
                switch (getRepeatMode())
                {
                    case ONE_TRACK: repeatId = R.id.repeat_mode_single; break;
                    case ALL_TRACKS: repeatId = R.id.repeat_mode_all; break;
                    default: break;
                }
                MenuItem repeatItem = repeatMenu.findItem(repeatId);
                if (repeatItem != null)
                    repeatItem.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }



    //---------------------------------------------------------------------------------------------
    //
    // options menu selection handler
    //
    //---------------------------------------------------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch (item.getItemId())
        {
            // This entry always shows the no_current_track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.refresh:
                // Refresh stores the list position, then rebuilds the playlist through the
                // manager, which also hides the refresh action until the rebuild finishes.
                savePlaylistState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            // The shuffle entries leave handled false, so the item is also passed on to
            // super.onOptionsItemSelected.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // Repeat changes need a playlist; without one the item falls through to super.
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.stop:
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case R.id.share:
            {
                String text = "";
                // Share text prefers the service's now-playing text when it is prepared, formatted
                // through listening_to and followed by a space and the uri for remote items.
                // Without a prepared service it describes the playlist's current item, and as a
                // last resort names the app.
                if (audioService != null && audioService.isPrepared())
                {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 &&
                        !trackTitle.equals(getString(R.string.no_track)))
                    {
                        text = getString(R.string.listening_to, trackTitle);
                    }

                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote())
                    {
                        if (text.length() > 0)
                            text += " ";
                        text += audioItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1)
                {
                    text = describeItem(playlist.getCurrentItem());
                }

                if (text.length() == 0)
                    text = getString(R.string.listening_to, ColorNames.getName(this, appLabelId));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(shareIntent);
                handled = true;
                break;
            }
        }

        if (!handled)
        {
            if (super.onOptionsItemSelected(item))
                return true;
            return false;
        }
        return true;
    }



    //---------------------------------------------------------------------------------------------
    //
    // context menu methods
    //
    //---------------------------------------------------------------------------------------------

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Item ids are the track indexes set in onCreateContextMenu and group ids select the
        // action; an id of -1 goes straight to super.
        if (id != -1)
        {
            int groupId = item.getGroupId();

            switch (groupId)
            {
                // Ringtone, notification and alarm need write-settings access before the storage
                // permission check; the group id travels as the request code so later callbacks
                // know which sound to set. True is returned even while the permission flow is
                // still pending.
                case 1:		// set ringtone
                    if (ringtoneEnabled)
                    {
                        if (canWriteSettings())
                            checkStorageThenSet(1, id);
                        else
                            requestWriteSettingsPermission(1, id);
                        return true;
                    }
                    break;

                case 2:		// set notification sound
                    if (notificationEnabled)
                    {
                        if (canWriteSettings())
                            checkStorageThenSet(2, id);
                        else
                            requestWriteSettingsPermission(2, id);
                        return true;
                    }
                    break;

                case 3:		// set alarm sound
                    if (alarmEnabled)
                    {
                        if (canWriteSettings())
                            checkStorageThenSet(3, id);
                        else
                            requestWriteSettingsPermission(3, id);
                        return true;
                    }
                    break;

                // Share ends with true from the shared return below, also when a toast reports a
                // missing item or playlist.
                case 4:		// share
                    if (shareEnabled)
                    {
                        Intent intent = null;
                        if (playlist != null)
                        {
                            AudioItem audioItem = playlist.getItem(id);
                            if (audioItem != null)
                            {
                                String text = describeItem(audioItem);
                                if (text.length() == 0)
                                    text = getString(R.string.listening_to, ColorNames.getName(this, appLabelId));
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            }
                            else
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                        else
                            Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();

                        if (intent != null)
                        {
                            startActivity(intent);
                            return true;
                        }
                    }
                    break;

                // The item is parked in pendingTrackItem and the progress dialog shown;
                // onPrepareDialog picks it up and starts the fetch that fits its type.
                case 6:		// get track info
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null)
                        {
                            audioItem.type.isLiveStream();
                            pendingTrackItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;

                // Cache-and-play applies only to cacheable items that are not live streams. A PLAY
                // PendingIntent for AudioService carries the track index, playlist id, manager
                // prefix, optional title and a nested PendingIntent that reloads the playlist
                // file, and is handed to the cache service with the download request.
                case 11:		// cache and play
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream())
                        {
                            int requestCode = IdGenerator.next();
                            Playlist autoPlaylist = playlist;
                            String title = audioItem.title;
                            Intent serviceIntent = new Intent("com.example.lagunatalterbaru2018dan2019.audio.action.PLAY",
                                null,
                                this,
                                AudioService.class);
                            serviceIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TRACK_INDEX", id);
                            serviceIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);
                            if (autoPlaylist != null)
                                serviceIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYLIST_ID",
                                    autoPlaylist.id);
                            serviceIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYLIST_MANAGER_PREFIX",
                                Audio464643_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty())
                                serviceIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TITLE",
                                    title);
                            Intent loadIntent = Audio464643_PlaylistManager.createLoadIntent(this,
                                "Audio464643_playlist.json");
                            PendingIntent pendingLoadIntent = PendingIntent.getService(this,
                                IdGenerator.next(),
                                loadIntent,
                                0);
                            serviceIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYLIST_LOAD_INTENT",
                                pendingLoadIntent);
                            // Each PendingIntent gets its own request code from
                            // IdGenerator. Two PendingIntents with the same action and code
                            // would match, and with flags 0 the earlier extras such as TRACK_INDEX
                            // would be reused.
                            PendingIntent intent = PendingIntent.getService(this,
                                requestCode,
                                serviceIntent,
                                0);
                            // A null PendingIntent ends the action with a toast before any
                            // download is requested.
                            if (intent == null)
                            {
                                Toast.makeText(this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                                return true;
                            }
                            // With the cache service bound the download starts directly; otherwise
                            // a DOWNLOAD intent with AUTOPLAY true and the PendingIntent as
                            // AUTOPLAY_INTENT starts AudioCacheService.
                            if (cacheService != null)
                            {
                                cacheService.downloadFile(audioItem.uri, false, true, intent);
                            }
                            else
                            {
                                Intent downloadIntent = new Intent("com.example.lagunatalterbaru2018dan2019.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                                downloadIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY_INTENT",
                                    intent);
                                startService(downloadIntent);

                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        }
                    }
                    break;

                case 12:		// cache
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream())
                        {
                            // Queues the download without autoplay, either directly or through a
                            // DOWNLOAD intent with AUTOPLAY false.
                            if (cacheService != null)
                            {
                                cacheService.queueDownload(audioItem.uri);
                            }
                            else
                            {
                                Intent downloadIntent = new Intent("com.example.lagunatalterbaru2018dan2019.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                                downloadIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;

                case 13:		// cancel caching
                    // Cancelling needs the bound cache service; there is no intent fallback.
                    if (playlist != null && cacheService != null)
                    {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null)
                        {
                            cacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;

                // Both play groups start the chosen track the same way through playTrack.
                case 14:		// play one track
                case 15:		// play all tracks
                    playTrack(id);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;

                case 16:		// pause
                    if (audioService != null)
                    {
                        // Pause and stop act only when the service holds this playlist and the
                        // chosen track is its current index; otherwise nothing is sent to the
                        // service.
                        boolean matchingItem = playlist != null ?
                            playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id) :
                            false;
                        if (matchingItem)
                        {
                            audioService.retryCount = 0;
                            audioService.setAutoResume(false);
                            Intent pauseIntent = new Intent(audioService.getPauseAction(),
                                null,
                                this,
                                audioService.getClass());
                            startService(pauseIntent);
                            return true;
                        }
                    }
                    break;

                case 17:		// stop
                    if (audioService != null)
                    {
                        boolean matchingItem = playlist != null ?
                            playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id) :
                            false;
                        if (matchingItem)
                        {
                            audioService.retryCount = 0;
                            audioService.setAutoResume(false);
                            Intent stopIntent = new Intent(audioService.getStopAction(),
                                null,
                                this,
                                audioService.getClass());
                            startService(stopIntent);
                            return true;
                        }
                    }
                    break;

                case 18:		// clear resume position
                    if (audioService != null)
                    {
                        // For the current track the player also seeks to 0 and the stored progress
                        // is reset; for other tracks only the stored progress is reset, which
                        // needs the bound cache service. The list is redrawn only when something
                        // was reset.
                        boolean reload = false;
                        if (playlist != null)
                        {
                            boolean matchingItem = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
                            if (matchingItem)
                            {
                                audioService.retryCount = 0;
                                audioService.setAutoResume(false);
                                audioService.seekTo(0);
                                if (cacheService != null)
                                    cacheService.setProgress2(playlist.getUri(id), 0);
                                reload = true;
                            }
                            else if (cacheService != null)
                            {
                                cacheService.setProgress2(playlist.getUri(id), 0);
                                reload = true;
                            }
                        }
                        // refresh list
                        if (reload)
                        {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                                return true;
                            }
                        }
                    }
                    break;

                case 19:		// uncache
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null)
                        {
                            // Uncache deletes the cached copy directly or through a DELETE intent
                            // to AudioCacheService.
                            if (cacheService != null)
                            {
                                cacheService.deleteCache(audioItem.uri);
                                return true;
                            }
                            else
                            {
                                Intent deleteIntent = new Intent("com.example.lagunatalterbaru2018dan2019.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                                deleteIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI", audioItem.uri);
                                startService(deleteIntent);
                                return true;
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }

            // Every listed group that does not return earlier ends here with true, including cases
            // that took no action.
            return true;
        }
        return super.onContextItemSelected(item);
    }






    //---------------------------------------------------------------------------------------------
    //
    // activity stubs for metadata
    //
    //---------------------------------------------------------------------------------------------

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        // Parent reachability is decided by the shared checker using the "material" key.
        return parentResolver.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected void setContentView()
    {
        // audio_main is the layout in which every view id used by this class is looked up.
        setContentView(R.layout.audio_main);
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // Parent activity class names come from the activity_000_classes string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    //---------------------------------------------------------------------------------------------
    //
    // analytics stubs
    //
    //---------------------------------------------------------------------------------------------

    private static String getEventName()
    {
        // Returns "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        // The activity title string doubles as the analytics title.
        return getString(R.string.Audio464643_activity_title);
    }



    //---------------------------------------------------------------------------------------------
    //
    // my utility methods
    //
    //---------------------------------------------------------------------------------------------

    private void applyThemeColor(int color)
    {
        // With color -1 and a toolbar theme attribute that resolves, primaryColor becomes the
        // theme's text color; if the attribute does not resolve, the previous primaryColor stays.
        // Any other value is used as given.
        if (color == -1)
        {
            int toolbarThemeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeId != 0)
            {
                primaryColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarThemeId));
            }
        }
        else
        {
            primaryColor = color;
        }

        // set up default colors to toolbar theme to match nav drawer
        accentColor = primaryColor;
        // accentColor starts equal to primaryColor and becomes ThemeUtils' inactive variant of it
        // when the toolbar theme resolves.
        int toolbarThemeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeId != 0)
        {
            accentColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, toolbarThemeId), primaryColor);
        }

        // Transport buttons, title and time labels take primaryColor; the mode indicators take
        // accentColor until updateShuffleIndicator or updateRepeatIndicator marks an active mode
        // with primaryColor.
        ImageView play = (ImageView)findViewById(R.id.play);
        if (play != null)
            play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        ImageView pause = (ImageView)findViewById(R.id.pause);
        if (pause != null)
            pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        TextView trackTitle = (TextView)findViewById(R.id.track_title);
        if (trackTitle != null)
        {
            trackTitle.setTextColor(primaryColor);
        }
        TextView timeCurrent = (TextView)findViewById(R.id.time_current);
        if (timeCurrent != null)
            timeCurrent.setTextColor(primaryColor);

        ImageView prev = (ImageView)findViewById(R.id.prev);
        if (prev != null)
            prev.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        ImageView next = (ImageView)findViewById(R.id.next);
        if (next != null)
            next.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        ImageView indicatorShuffle = (ImageView)findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null)
            indicatorShuffle.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        ImageView indicatorRepeat = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null)
            indicatorRepeat.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);


        TextView timeTotal = (TextView)findViewById(R.id.time_total);
        if (timeTotal != null)
            timeTotal.setTextColor(primaryColor);

    }

    private boolean differsFromLastBad(String uri)
    {
        // A null uri counts as not different, so such an item gets the basic info without a fetch.
        // With lastBadHtml "x", uri "x" gives false and uri "y" gives true.
        return (uri != null) ? !uri.equals(lastBadHtml) : false;
    }

    private boolean isCachedFileAvailable(String fileName)
    {
        // True only with a bound cache service and a non-empty name whose path from
        // getCachedFilePath exists on disk.
        return cacheService != null && fileName != null && fileName.length() > 0
            && new File(cacheService.getCachedFilePath(fileName)).exists();
    }



    @SuppressWarnings("deprecation")
    private void setShuffleMode(Playlist.ShuffleMode newMode, String message)
    {
        // update it in playlist
        if (playlist != null)
        {
            // The activity's list is shuffled first; the service's list is shuffled only when
            // hasSameOrder reports an order different from the activity's list, or when there is
            // no activity list.
            playlist.shuffleMode = newMode;
            if (newMode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }

        // update it in service
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null)
        {
            servicePlaylist.shuffleMode = newMode;
            if (newMode == Playlist.ShuffleMode.SHUFFLE)
            {
                boolean different = playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true;
                if (different)
                    servicePlaylist.shuffle();
            }
        }

        updateShuffleIndicator(newMode);

        // The mode is stored under PLAYLIST_MODE in the file from getPreferencesStore, which
        // getShuffleMode reads first; commit writes synchronously.
        SharedPreferences settings = getPreferencesStore();
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }

        // Menu selections pass null, so only the indicator button shows a toast.
        if (message != null && message.length() > 0)
            showToast(message);
    }

    @SuppressWarnings("deprecation")
    private void updateShuffleIndicator(Playlist.ShuffleMode mode)
    {
        ImageButton indicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (indicator != null)
        {
            switch (mode)
            {
                // SHUFFLE changes only the tint and keeps the drawable already set; the other
                // modes also reset the drawable to the shuffle icon.
                case SHUFFLE:
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;

                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().
                        getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    indicator.setImageDrawable(getResources().
                        getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void setRepeatMode(Playlist.RepeatMode newMode, String message)
    {
        // The service, the activity's playlist, the indicator and the stored REPEAT_MODE are
        // updated in that order.
        if (audioService != null)
            audioService.setRepeatMode(newMode);
        if (playlist != null)
            playlist.repeatMode = newMode;

        updateRepeatIndicator(newMode);

        SharedPreferences settings = getPreferencesStore();
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    @SuppressWarnings("deprecation")
    private void updateRepeatIndicator(Playlist.RepeatMode mode)
    {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicator != null)
        {
            switch (mode)
            {
                case OFF:
                    indicator.setImageDrawable(getResources().
                        getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;

                // ONE_TRACK swaps in the repeat-one icon; ONE_TRACK and ALL_TRACKS are tinted with
                // primaryColor, OFF and any other value with accentColor.
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().
                        getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().
                        getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    // This setColorFilter call replaces the filter set on the line above, so
                    // primaryColor is the tint that shows.
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    indicator.setImageDrawable(getResources().
                        getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void updateModeIndicators()
    {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * One named file holds both mode keys for this screen, separate from the activity-private
     * preferences used by savePlaylistState and refreshAdapter.
     */
    private SharedPreferences getPreferencesStore()
    {
        return getSharedPreferences("com.Mileno.lagunatalterbaru2018dan2019.AudioActivity", MODE_PRIVATE);
    }

    private Playlist.ShuffleMode getShuffleMode()
    {
        SharedPreferences store = getPreferencesStore();
        // The stored name, defaulting to SEQUENTIAL, is parsed with valueOf, which throws on a
        // name that is not a constant. The playlist, service and SEQUENTIAL fallbacks are used
        // only when no preferences store is returned.
        Playlist.ShuffleMode mode = store != null ? Playlist.ShuffleMode.valueOf(store.getString(
            "PLAYLIST_MODE",
            Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
        if (mode == null)
        {
            if (playlist != null)
                return playlist.shuffleMode;
            if (audioService != null)
                return audioService.getShuffleMode();
            mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    private Playlist.RepeatMode getRepeatMode()
    {
        SharedPreferences store = getPreferencesStore();
        // Same lookup as getShuffleMode, with OFF as the default name and the same fallback order.
        Playlist.RepeatMode mode = store != null ? Playlist.RepeatMode.valueOf(store.getString(
            "REPEAT_MODE",
            Playlist.RepeatMode.OFF.name())) : null;
        if (mode == null)
        {
            if (playlist != null)
                return playlist.repeatMode;
            if (audioService != null)
                return audioService.getRepeatMode();
            mode = Playlist.RepeatMode.OFF;
        }
        return mode;
    }



    /**
     * Asks the manager service to load the playlist file, passing maxAgeMillis as
     * MAX_AGE_MILLISECS; the answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent loadIntent = new Intent("com.example.lagunatalterbaru2018dan2019.Audio464643.PlaylistManager.action.LOAD",
            null,
            this,
            Audio464643_PlaylistManager.class);
        loadIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", "Audio464643_playlist.json");
        loadIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    private void expandPlaylist()
    {
        // Asks the manager to rebuild the playlist from the resource arrays and save it
        // afterwards; PLAYLIST_EXPANDED or an ERROR broadcast follows.
        Intent expandIntent = new Intent("com.example.lagunatalterbaru2018dan2019.Audio464643.PlaylistManager.action.EXPAND",
            null,
            getApplicationContext(),
            Audio464643_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Audio464643/playlist_891728_417767_464643";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        // As in savePlaylist, the empty playlist shell goes through setCurrentPlaylist before the
        // service starts. The track data goes as resource ids in the intent.
        Audio464643_PlaylistManager.setCurrentPlaylist(builder.build());
        expandIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILES_RES_ID", R.array.Audio464643_track_files);
        expandIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio464643_track_titles);
        expandIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Audio464643_track_descriptions);
        expandIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Audio464643_track_types);
        expandIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", "Audio464643_playlist.json");
        expandIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        // The refresh progress stays until the receiver calls showRefreshAction on
        // PLAYLIST_EXPANDED or ERROR_EXPANDING.
        hideRefreshAction();
    }

    private void savePlaylistState()
    {
        if (layoutManager == null)
            return;

        // The first fully visible row is stored, or 0 when no row is fully visible; refreshAdapter
        // scrolls back to it.
        int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (listIndex == RecyclerView.NO_POSITION)
            listIndex = 0;

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", listIndex);
                if (playlist != null)
                {
                    // Player state and current index are stored only when a playlist exists.
                    editor.putString("playerState", playlist.playerState.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    private void refreshAdapter()
    {
        if (recyclerView == null)
            return;

        // The adapter is created once with this activity as context and both listeners; later
        // calls only swap its playlist, so the row layout and listeners stay.
        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new PlaylistAdapter(this,
                this,
                this,
                playlist,
                R.layout.audio_list_row_audio464643));
        }
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }
        // Auto-play requests are handled only once both a playlist and the service exist. A
        // request plays only when the service is stopped or paused on another playlist; with the
        // service paused on this same playlist, autoPlayTrack is discarded and playback stays
        // paused.
        if (playlist != null && audioService != null)
        {
            if (autoPlayTrack >= 0)
            {
                boolean wasPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !wasPlaying))
                    playTrack(autoPlayTrack);
                autoPlayTrack = -1;
            }
            else if (pendingAutoPlay)
            {
                boolean wasPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !wasPlaying))
                    playTrack(0);
            }
            else
                return;
            pendingAutoPlay = false;
        }
    }

    // hands the loaded playlist to the service, keeping the playing track selected when it is the same playlist
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.checkConsistency();
                // Callers have already stored newPlaylist in the playlist field. When the
                // service's list does not match it and is a different playlist, the method returns
                // without handing anything to the service.
                if (!servicePlaylist.matches(playlist))
                {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                        return;
                    // Keeps the service's track selected: its own index if that still points at
                    // the service's current item, otherwise the current item's position in the new
                    // list, found by item first and then by uri. An index the new list does not
                    // hold leaves its selection unchanged.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                                index = newPlaylist.indexOf(currentItem.uri);
                        }
                        else
                            index = -1;
                    }
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // The service's playback state is copied onto the new list before it replaces the
                // service's list.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.retryCount = 0;
        }
    }

    /**
     * Title "Intro", album "Live" and artist "Band" give "Intro (Live, Band)"; with only an
     * artist, "Intro (Band)"; a year is appended after a comma. A remote item adds a space and its
     * uri, and without a title the uri alone is used.
     */
    private String describeItem(AudioItem item)
    {
        String text = "";
        if (item != null)
        {
            String title = item.title;
            if (title != null && title.length() > 0)
            {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                if (haveAlbum || haveArtist || haveYear)
                {
                    title += " (";
                    if (haveAlbum)
                    {
                        title += album;
                        if (haveArtist)
                            title += (", " + artist);
                        if (haveYear)
                            title += (", " + year);
                    }
                    else if (haveArtist)
                    {
                        title += artist;
                        if (haveYear)
                            title += (", " + year);
                    }
                    else if (haveYear)
                    {
                        title += year;
                    }
                    title += ")";
                }
                if (item.isRemote())
                {
                    if (title.length() > 0)
                        title += " ";
                    title += item.uri;
                }
                text = title;
            }
            else
            {
                String path = item.uri;
                if (path != null && path.length() > 0)
                    text = item.uri;
            }
        }
        // A non-empty result goes through the listening_to string; an empty one is returned as is.
        return text.length() > 0 ? getString(R.string.listening_to, text) : text;
    }

    private void playTrack(int itemId)
    {
        // The index is recorded even when the service is not bound, so the selection still moves.
        if (playlist != null)
            playlist.setCurrentIndex(itemId);

        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(itemId) : null;
        if (item != null && audioService != null)
        {
            // The service gets this playlist, a zeroed retry count and auto-resume off before the
            // PLAY intent names the track. trackTitleView is cleared so the next title update
            // looks the view up again; an unbound service is bound with the same intent, a bound
            // one refreshes the UI at once.
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoResume(false);
            Intent serviceIntent = new Intent(audioService.getPlayAction(),
                null,
                this,
                audioService.getClass());
            serviceIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TRACK_INDEX", itemId);
            startService(serviceIntent);
            trackTitleView = null;
            if (!serviceBound)
            {
                serviceStarted = true;
                bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
                refreshPlaybackUi();
        }
    }


    private void setAsRingtone(int curSelection, int type)
    {
        // Checks run in this order: external storage mounted, playlist present, valid index, not a
        // live stream, and for ringtones a phone-capable device. Passing all starts
        // SetRingtoneService with the item, the playlist folder and the ringtone type; each
        // failure shows its own toast.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem item = null;
                if (playlist.isValidIndex(curSelection))
                    item = playlist.getItem(curSelection);
                if (item != null)
                {
                    if (!item.type.isLiveStream())
                    {
                        if (isCellularPhone() || type != RingtoneManager.TYPE_RINGTONE)
                        {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                        else
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                    else
                        Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
                            Toast.LENGTH_LONG).show();
                }
                else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(this, R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)),
                Toast.LENGTH_LONG).show();
        }
    }

    private boolean isCellularPhone()
    {
        boolean result = false;
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as a phone, as does any phone type other than
        // PHONE_TYPE_NONE.
        if (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
            result = true;
        return result;
    }

    private String getTypeLabel(int type)
    {
        String label;
        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                // Callers pass only the three RingtoneManager types; any other value throws.
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    private void checkStorageThenSet(final int requestCode, final int trackIndex)
    {
        // Stores the request, then checks WRITE_EXTERNAL_STORAGE. If it is missing, the code
        // either explains in a dialog first or asks directly, using the group id as request code
        // so onRequestPermissionsResult maps 1, 2 and 3 to ringtone, notification and alarm. If
        // already granted, the sound is set now and the pending fields cleared.
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;

        final String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
            {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // The request code comes from pendingRequestCode, which still
                                    // holds the group id stored above.
                                    ActivityCompat.requestPermissions(Audio464643.this,
                                        new String[]{permission},
                                        pendingRequestCode);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                default:
                                    pendingRequestCode = -1;
                                    pendingTrackIndex = -1;
                                    break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            pendingRequestCode = -1;
                            pendingTrackIndex = -1;
                        }
                    });
            }
            else
            {
                // ask
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        }
        else
        {
            // we have permission
            switch (requestCode)
            {
                case 1:
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    private boolean canWriteSettings()
    {
        // Below API level M there is no runtime write-settings check, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return Settings.System.canWrite(this);
        return true;
    }

    private void requestWriteSettingsPermission(int requestCode, int itemId)
    {
        pendingRequestCode = requestCode;
        // pendingTrackIndex carries the context-menu item id, which is the track index. The
        // ringtone kind travels in pendingRequestCode as group 1, 2 or 3.
        pendingTrackIndex = itemId;
        // OK opens the system write-settings screen for this app, and the answer returns to
        // onActivityResult under REQUEST_WRITE_SETTINGS; Cancel, any other button or dismissal
        // clears the pending request.
        showConfirmDialog(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    switch (which)
                    {
                        case DialogInterface.BUTTON_POSITIVE:
                        {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:com.Mileno.lagunatalterbaru2018dan2019"));
                            startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                            break;
                        }

                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                            pendingRequestCode = -1;
                            pendingTrackIndex = -1;
                            break;
                    }
                }
            },
            new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                }
            });
    }

    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener handler,
                                   DialogInterface.OnCancelListener cancelHandler)
    {
        // One listener serves both buttons and tells them apart by its which argument.
        new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, handler)
            .setNegativeButton(android.R.string.cancel, handler)
            .setOnCancelListener(cancelHandler)
            .create()
            .show();
    }

    private void showToast(String msg)
    {
        // Null or empty messages show nothing.
        if (msg != null && msg.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    private void updatePlayPauseButtons(boolean isPlaying)
    {
        // Pause is shown only when the caller reports playing and the service holds this screen's
        // playlist; otherwise play is shown. Exactly one of the two buttons ends up visible.
        isPlaying = isPlaying && isPlaybackActive();
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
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
            pauseButton = (ImageButton)findViewById(R.id.pause);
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

    private void hideRefreshAction()
    {
        // Expands the refresh item's action view; when the item does not exist yet, the request is
        // remembered in startProgressWhenReady for onCreateOptionsMenu.
        if (refreshItem != null)
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        startProgressWhenReady = (refreshItem == null);
    }

    private void showRefreshAction()
    {
        // Collapses the action view and drops any remembered request.
        if (refreshItem != null)
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        startProgressWhenReady = false;
    }



    private boolean isPlaybackActive()
    {
        // True only when the service is bound, a playlist exists and the service holds the same
        // playlist.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private void showTrackInfo(final AudioItem item, final StreamMetadata metadata)
    {
        // Task fields are cleared at once, and the dialog work is posted to the main thread.
        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler != null)
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    String title;
                    String shoutcast = "";

                    // Compared by identity with StreamMetadata.empty(); any other instance, even with
                    // empty fields, builds the metadata summary.
                    if (metadata == null || metadata == StreamMetadata.empty())
                    {
                        title = item.title;
                    }
                    else
                    {
                        final String crlf = System.getProperty("line.separator");
                        // A non-empty song title is added after a blank line. The status text
                        // lists online or offline, current and unique listeners, peak, maximum and
                        // bitrate, one per line with the platform line separator; a status of 0
                        // reads as offline.
                        if (metadata.getSongTitle().length() > 0)
                            title = item.title + crlf + crlf + metadata.getSongTitle();
                        else
                            title = item.title;
                        shoutcast += (getString(metadata.status != 0 ?
                            R.string.metadata_status_online :
                            R.string.metadata_status_offline)
                            + crlf);
                        shoutcast += (getString(R.string.metadata_current_listeners,
                            metadata.currentListeners, metadata.uniqueListeners) + crlf);
                        shoutcast += (getString(R.string.metadata_peak_listeners,
                            metadata.peakListeners) + crlf);
                        shoutcast += (getString(R.string.metadata_max_listeners,
                            metadata.maxListeners) + crlf);
                        shoutcast += getString(R.string.metadata_bitrate, metadata.bitrate);
                    }
                    trackInfoTitle = title;
                    trackInfoShoutcast = shoutcast;
                    // Stream info has no artist, album or year, so those sections are hidden.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    differsFromLastBad(item.uri);
                }
            });
    }

    private void refreshPlaybackUi()
    {
        // The seek bar is looked up again on every call, since onStop clears the field.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            if (audioService != null && isPlaybackActive())
            {
                seekBar.setEnabled(true);
                // Before the service is prepared the bar only resets to 0; once prepared, its
                // maximum is the track duration and the title is filled only when none is shown
                // yet or it still shows no_track.
                if (audioService.isPrepared())
                {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null || statusText == null ||
                        statusText.equals(getString(R.string.no_track)))
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getPosition();
                    String positionText;
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        positionText = TimeFormatter.format(position);
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        positionText = "0:00";
                    }
                    setCurrentTimeText(positionText);
                    // A duration of -1 shows 0:00 as the total.
                    int duration = audioService.getDuration();
                    if (duration != -1)
                        positionText = TimeFormatter.format(duration);
                    else
                        positionText = "0:00";
                    setTotalTimeText(positionText);
                    // Restarts the once-a-second updater while playing.
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000L);
                }
                else
                    seekBar.setProgress(0);
                // A fresh listener is set on each call. A user drag seeks only while this playlist
                // is active, but the elapsed label follows the drag whenever a service is bound.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                    @Override
                    public void onProgressChanged(
                        SeekBar seekBar,
                        int progress,
                        boolean fromUser)
                    {
                        if (fromUser)
                        {
                            if (audioService != null)
                            {
                                if (isPlaybackActive())
                                {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTimeText(TimeFormatter.format(progress));
                            }
                        }
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
            {
                // Idle state: controls reset, no_track shown, blinking stopped and all rows
                // redrawn.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    private void startBlink()
    {
        if (blinkTask != null)
            blinkTask.start();
    }

    private void stopBlink()
    {
        // Stopping happens only once the time label is known; the label is then forced visible so
        // a blink stopped in its hidden phase does not leave it invisible.
        if (blinkTask != null)
        {
            if (currentTimeView != null)
            {
                blinkTask.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }


    private void savePlaylist()
    {
        // Asks the manager to write the playlist to Audio464643_playlist.json.
        Intent saveIntent = new Intent("com.example.lagunatalterbaru2018dan2019.Audio464643.PlaylistManager.action.SAVE",
            null,
            this,
            Audio464643_PlaylistManager.class);
        saveIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", "Audio464643_playlist.json");
        // The playlist travels through setCurrentPlaylist, not the intent, so it is set before the
        // service starts.
        Audio464643_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }



    //---------------------------------------------------------------------------------------------
    //
    // click handlers
    //
    //---------------------------------------------------------------------------------------------

    @Override
    public void onClick(View v)
    {
        if (v == null)
            return;

        switch (v.getId())
        {
            case R.id.play:

                // Play hands this screen's playlist to the service and plays its current index, or
                // 0 without a playlist, even when the service was playing another list.
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    serviceIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);
                    startService(serviceIntent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
                return;

            case R.id.pause:
                // Pause and stop send the service's own action strings; nothing happens while the
                // service is unbound.
                if (audioService != null)
                {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
                return;

            case R.id.stop:
                if (audioService != null)
                {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                return;

            case R.id.prev:
                if (isPlaybackActive()) // if playlist PLAYING or PAUSED
                {
                    Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                else if (playlist != null)
                {
                    // When the service is not playing this list, previous and next only move the
                    // selection in the local playlist and redraw the rows; without a playlist a
                    // toast appears.
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
                return;

            case R.id.next:
                if (isPlaybackActive()) // if playlist PLAYING or PAUSED
                {
                    Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                else if (playlist != null)
                {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
                return;

            case R.id.indicator_shuffle:
            {
                // The button toggles between SEQUENTIAL and SHUFFLE and shows a toast for the new
                // state.
                Playlist.ShuffleMode mode = getShuffleMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL)
                {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
                }
                break;
            }

            case R.id.indicator_repeat:
            {
                final Playlist.RepeatMode mode = getRepeatMode();
                // The repeat button cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each
                // step with its own toast.
                switch (mode)
                {
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;

                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                        break;

                    default:
                        break;
                }
                break;
            }
        }

    }



    //---------------------------------------------------------------------------------------------
    //
    // playlist adapter callbacks
    //
    //---------------------------------------------------------------------------------------------


    @Override
    public void onItemClick(int pos)
    {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (pos < 0) return;
        playTrack(pos);
        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, int itemId)
    {
        // Invalid indexes get no menu entries. Every entry uses the track index as its item id and
        // the action as its group id, which onContextItemSelected reads back.
        if (playlist == null || !playlist.isValidIndex(itemId))
            return;

        AudioItem item = playlist.getItem(itemId);
        if (item != null)
        {
            menu.setHeaderTitle(item.title);
            menu.add(6, itemId, 0, R.string.audio_context_menu_track_info);
        }
        else
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        // The ringtone entry appears only on devices isCellularPhone accepts; the track info entry
        // appears only when the item exists.
        if (ringtoneEnabled && isCellularPhone())
            menu.add(1, itemId, 0, R.string.audio_context_menu_ringtone);
        if (notificationEnabled)
            menu.add(2, itemId, 0, R.string.audio_context_menu_notification_sound);
        if (alarmEnabled)
            menu.add(3, itemId, 0, R.string.audio_context_menu_alarm_sound);
        if (shareEnabled)
            menu.add(4, itemId, 0, R.string.audio_context_menu_share);
    }



    // brings the cache state of every playlist item in line with the cached files and the player
    final class CacheSyncTask extends AsyncTask
    {
        Audio464643 activity;

        @Override
        protected final Object doInBackground(Object[] params)
        {
            // Reconciles each track's cache record with the files on disk and, when the service is
            // bound, with what the player is doing; returns whether anything changed so
            // onPostExecute can redraw.
            Playlist playlist = activity.playlist;
            boolean changed = false;
            if (playlist != null && activity.cacheService != null)
            {
                // storageReady and networkReady come from CacheSettings' enabled and auto-download
                // switches.
                boolean storageReady = CacheSettings.isEnabled();
                boolean networkReady = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null)
                {
                    boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service plays another playlist, AudioItem.empty() stands in so no
                    // track counts as current.
                    AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null)
                        {
                            String uri = track.uri;
                            boolean isCurrent = track.isSameAs(currentItem);
                            if (activity.cacheService.isTracked(uri))
                            {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
                                // A record marked cached whose file is gone, or whose storage is
                                // disabled, loses auto-delete. A DOWNLOADED record not marked
                                // cached gets auto-delete when its file is present; otherwise its
                                // status drops to NONE.
                                if (cacheItem.cached)
                                {
                                    if (!(storageReady && activity.isCachedFileAvailable(cacheItem.fileName)))
                                    {
                                        activity.cacheService.setAutoDelete(uri, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheItemState.DOWNLOADED)
                                {
                                    if (storageReady && activity.isCachedFileAvailable(cacheItem.fileName))
                                        activity.cacheService.setAutoDelete(uri, true);
                                    else
                                        activity.cacheService.setStatus(uri, CacheItem.CacheItemState.NONE);
                                    changed = true;
                                }
                                CacheItem.CacheItemState state = cacheItem.state;
                                // Queued records are queued again when auto-download is enabled; a
                                // PLAYING or STREAMING record that is not the current track of
                                // this playlist becomes STOPPED.
                                if (networkReady && state == CacheItem.CacheItemState.QUEUED)
                                {
                                    if (track.isCacheable() && !track.type.isLiveStream())
                                        activity.cacheService.queueDownload(track.uri);
                                }
                                else if ((state == CacheItem.CacheItemState.PLAYING || state == CacheItem.CacheItemState.STREAMING) && (!samePlaylist || !isCurrent))
                                {
                                    activity.cacheService.setStatus(uri, CacheItem.CacheItemState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track's status follows the player: STREAMING or PLAYING
                            // while playing, PAUSED when paused; in any other state the track is
                            // skipped.
                            if (samePlaylist && isCurrent)
                            {
                                CacheItem.CacheItemState newState;
                                if (activity.audioService.isPlaying())
                                {
                                    if (activity.audioService.isStreaming())
                                        newState = CacheItem.CacheItemState.STREAMING;
                                    else
                                        newState = CacheItem.CacheItemState.PLAYING;
                                }
                                else
                                {
                                    if (!activity.audioService.isPaused())
                                        continue;
                                    newState = CacheItem.CacheItemState.PAUSED;
                                }
                                activity.cacheService.setStatus(uri, newState);
                                changed = true;
                            }
                        }
                    }
                }
                else
                {
                    // Without the service only the file checks run; untracked records, available
                    // cached files and records not marked DOWNLOADED are skipped without counting
                    // as changes.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null)
                        {
                            String uri = track.uri;
                            if (activity.cacheService.isTracked(uri))
                            {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
                                if (cacheItem.cached)
                                {
                                    if (storageReady && activity.isCachedFileAvailable(cacheItem.fileName))
                                        continue;
                                    activity.cacheService.setAutoDelete(uri, false);
                                }
                                else
                                {
                                    if (cacheItem.state != CacheItem.CacheItemState.DOWNLOADED)
                                        continue;
                                    if (storageReady && activity.isCachedFileAvailable(cacheItem.fileName))
                                        activity.cacheService.setAutoDelete(uri, true);
                                    else
                                        activity.cacheService.setStatus(uri, CacheItem.CacheItemState.NONE);
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            return Boolean.valueOf(changed);
        }

        @Override
        protected final void onCancelled() {}

        @Override
        protected final void onPostExecute(Object result)
        {
            Boolean changed = (Boolean)result;
            // Rows are redrawn only when the task was not cancelled and something changed.
            if (!isCancelled() && changed && activity.recyclerView != null)
            {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

}
