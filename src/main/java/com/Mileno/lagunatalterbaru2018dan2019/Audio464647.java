/*
 * Shows one audio playlist in a RecyclerView and drives its playback through AudioService, which
 * is bound in onStart and reached through a LocalBinder reference. The playlist is built straight
 * from resource arrays, or for expandable lists is loaded, expanded and saved through
 * Audio464647_PlaylistManager service intents whose answers come back as local broadcasts to
 * PlaylistManagerReceiver. Playback changes reach the control panel through AudioServiceReceiver
 * broadcasts, the once-a-second progressUpdater and refreshPlaybackUi, which rebuilds the panel
 * from the service state. Shuffle and repeat modes live in a shared preferences file and are
 * pushed to both the activity's playlist and the service's playlist. Row context menus set
 * ringtones after write-settings and storage permission steps, share track text, show a track info
 * dialog fed by background metadata tasks, and drive AudioCacheService downloads.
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

public class Audio464647 extends AndromoActivity
                          implements View.OnClickListener,
                                     PlaylistAdapter.ItemClickListener,
                                     PlaylistAdapter.ContextMenuListener
{
  /**
   * Value -1 means the label id has not been looked up yet; onCreate fills it from
   * ColorNames.getAppLabelId, and the share actions pass it to ColorNames.getName when no track
   * text can be built.
   */
  int appLabelId = -1;
  private static boolean defaultEnabled = true;

  /**
   * Request codes for the three tone kinds. The same value is passed as the permission request
   * code to ActivityCompat.requestPermissions and comes back in onRequestPermissionsResult, where
   * each one picks a RingtoneManager type.
   */
  private static final int PERMISSION_FOR_RINGTONE = 1;
  private static final int PERMISSION_FOR_NOTIFICATION = 2;
  private static final int PERMISSION_FOR_ALARM = 3;
  /**
   * Request code for the system write-settings screen; onActivityResult matches it to go on with
   * the pending tone request.
   */
  private static final int PERMISSION_REQUEST_WRITE_SETTINGS = 50;

  /**
   * Pending tone request that has to survive a permission dialog, a system permission prompt or
   * the settings screen. Both fields hold -1 when nothing is pending, and the callbacks that
   * finish or decline a request set them back to -1.
   */
  private int permissionRequestCode = -1;
  private int pendingTrackIndex = -1;

  private PlayerType playerType = PlayerType.STREAM;
  private Toast toast = null;
  /**
   * Translucent white until applyThemeColors resolves real colors. accentColor tints the active
   * controls and an enabled shuffle or repeat mode, while iconColor tints the indicators when a
   * mode is off.
   */
  private int accentColor = 0xdfffffff;
  private int iconColor = 0xdfffffff;
  private int toolbarColor;
  /**
   * playerBindRequested is set before bindService so that onStart and playTrack do not bind a
   * second time while a connection is pending; playerBound turns true only in onServiceConnected.
   * onStop clears both after unbinding.
   */
  private boolean playerBound = false;
  private boolean playerBindRequested = false;
  /**
   * These flags gate both the entries added in onCreateContextMenu and the matching actions in
   * onContextItemSelected, so an action is refused even if its entry shows up.
   */
  private boolean ringtoneMenuEnabled = true;
  private boolean notificationMenuEnabled = true;
  private boolean alarmMenuEnabled = true;
  private boolean shareMenuEnabled = true;
  private boolean shareIconEnabled = true;
  /**
   * Flipped by the blinker runnable so the current-time view alternates between visible and
   * invisible while playback is paused.
   */
  private boolean blinkOn = false;
  /**
   * refreshNeeded decides whether the refresh menu item is kept. refreshAnimating records a
   * spinner request made before the menu item existed, so onCreateOptionsMenu can start it later.
   * Both are saved and restored across recreation.
   */
  private boolean refreshNeeded;
  private boolean refreshAnimating;
  private MenuItem refreshMenuItem;
  private boolean playlistExpandable;

  /**
   * Track info dialog state. The fields are filled by applyTrackMetadata or
   * AssetMetadataFetchCompleteHandler, read by onPrepareDialog, and written to the saved-instance
   * bundle so the dialog content can be rebuilt after recreation.
   */
  int trackInfoScrollY;
  String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
  /**
   * gettingTrackItem is the track whose info is being fetched while the progress dialog shows, and
   * trackInfoTask is the running fetch, cancelled when that dialog is cancelled or the activity is
   * destroyed.
   */
  AudioItem gettingTrackItem;
  TrackInfoTask trackInfoTask;
  /**
   * Stream URL of the last status-page fetch that failed with BAD_URL or NOT_A_STATUS_PAGE. A
   * later info request for that same URL skips the fetch and shows the dialog without stream
   * metadata.
   */
  volatile String lastBadHtml;
  boolean showingTrackInfo;
  private View trackInfoView;

  private AudioCacheService cacheService;
  private AudioServiceReceiver audioServiceReceiver;
  private SetRingtoneReceiver setRingtoneReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;
  private LocalBroadcastManager localBroadcastManager;
  private AudioService audioService;
  private boolean cacheServiceBound;
  private CacheRefreshTask cacheTask;
  private String statusText;
  private ActivePlaylistHolder cacheClient;

  private static AndromoActivity.ParentActivityChecker parentActivityChecker =
    new AndromoActivity.ParentActivityChecker();
  private boolean resumePending;
  private boolean configChanging;
  private int displayRotation = -1;

  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  /**
   * The activity's own playlist. It can be replaced by the service's instance in
   * onServiceConnected or by the manager's current playlist when a load or expand broadcast
   * arrives, so code reads the field fresh rather than caching it.
   */
  private Playlist playlist;
  private SeekBar seekBar;
  private TextView currentTimeView, totalTimeView, titleView;
  private ImageButton playButton, pauseButton;

  // Toggles the current time between visible and invisible while paused
  private Blinker blinker = new Blinker(new Runnable()
  {
    @Override
    public final void run()
    {
      if (currentTimeView != null)
      {
        // Each run shows the view when blinkOn is true and hides it otherwise, then flips the
        // flag, so two runs make one full blink.
        if (blinkOn)
          currentTimeView.setVisibility(View.VISIBLE);
        else
          currentTimeView.setVisibility(View.INVISIBLE);

        blinkOn = !blinkOn;
      }
    }
  });

  /**
   * Gives "audio_event": the lower-cased activity type followed by the "_event" suffix.
   */
  private static String getEventName()
  {
    return "Audio".toLowerCase() + "_event";
  }

  /**
   * Stores the list scroll position, the player state name and the current track index in the
   * activity's private preferences; refreshList reads listIndex back to restore the scroll. Runs
   * from onPause and before a manual refresh.
   */
  private void savePlaylistState()
  {
    if (layoutManager != null)
    {
      // Falls back to row 0 when no row is completely visible, which the layout manager reports as
      // -1; for example a row taller than the screen gives -1 and restores to the top.
      int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();

      if (listIndex == -1)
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
            editor.putString("playerState", playlist.playerState.name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
          }

          // commit writes synchronously, so the values are stored before onPause returns.
          editor.commit();
        }
      }
    }
  }

  /**
   * statusText keeps the last title even when the view is not found; refreshPlaybackUi and the
   * service receiver compare it with the no_track text to decide whether to replace it, and it is
   * saved across recreation.
   */
  private void setTrackTitle(String text)
  {
    // The view is looked up lazily because onStop and playTrack set titleView to null to force a
    // fresh lookup.
    statusText = text;

    if (titleView == null)
      titleView = (TextView)findViewById(R.id.track_title);

    if (titleView != null)
      titleView.setText(text);
  }

  /**
   * Both time setters look up their view lazily and do nothing if the layout has no such view.
   */
  private void setCurrentTime(String text)
  {
    if (currentTimeView == null)
      currentTimeView = (TextView)findViewById(R.id.time_current);

    if (currentTimeView != null)
      currentTimeView.setText(text);
  }

  private void setTotalTime(String text)
  {
    if (totalTimeView == null)
      totalTimeView = (TextView)findViewById(R.id.time_total);

    if (totalTimeView != null)
      totalTimeView.setText(text);
  }

  /**
   * A single Toast is reused, so a new message updates the one already on screen instead of
   * queuing another; null or empty text shows nothing.
   */
  private void showToast(String text)
  {
    if (text != null && text.length() > 0)
    {
      if (toast == null)
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

      if (toast != null)
      {
        toast.setText(text);
        toast.show();
      }
    }
  }

  /**
   * True only while the service is connected and its playlist is the same playlist as this
   * activity's by Playlist.isSamePlaylist. Receivers and controls use it so that playback of
   * another list does not drive this screen.
   */
  private boolean isPlayingThisPlaylist()
  {
    return (audioService != null) &&
           (playlist != null) &&
           playlist.isSamePlaylist(audioService.getPlaylist());
  }

  /**
   * Pause shows only when playing is true and the service plays this list. For example, while the
   * service plays another activity's list, the play button stays visible here.
   */
  private void updatePlayButtons(boolean playing)
  {
    boolean nowShowPause = playing ? isPlayingThisPlaylist() : false;

    if (playButton == null)
      playButton = (ImageButton)findViewById(R.id.play);

    if (playButton != null)
    {
      if (nowShowPause)
        playButton.setVisibility(View.GONE);
      else
        playButton.setVisibility(View.VISIBLE);
    }

    if (pauseButton == null)
      pauseButton = (ImageButton)findViewById(R.id.pause);

    if (pauseButton != null)
    {
      if (nowShowPause)
        pauseButton.setVisibility(View.VISIBLE);
      else
        pauseButton.setVisibility(View.GONE);
    }
  }

  /**
   * Named preferences file holding PLAYLIST_MODE and REPEAT_MODE, separate from the activity
   * preferences that savePlaylistState writes.
   */
  private SharedPreferences getPrefs()
  {
    final String PREFS_NAME = "com.Mileno.lagunatalterbaru2018dan2019.AudioActivity";
    return getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
  }

  /**
   * Reads the stored mode name, defaulting to SEQUENTIAL when nothing is stored. Enum valueOf
   * throws IllegalArgumentException for a name that is no ShuffleMode constant.
   */
  private Playlist.ShuffleMode getShuffleMode()
  {
    SharedPreferences prefs = getPrefs();
    final String PLAYLIST_MODE = "PLAYLIST_MODE";
    Playlist.ShuffleMode mode = prefs != null ?
      Playlist.ShuffleMode.valueOf(prefs.getString(PLAYLIST_MODE,
                                                   Playlist.ShuffleMode.SEQUENTIAL.name())) :
      null;

    // Reached only when no preferences object is returned: the activity list's mode comes first,
    // then the service's, then SEQUENTIAL.
    if (mode == null)
    {
      if (playlist != null)
        mode = playlist.shuffleMode;
      else if (audioService != null)
        mode = audioService.getShuffleMode();
      else
        mode = Playlist.ShuffleMode.SEQUENTIAL;
    }

    return mode;
  }

  /**
   * SEQUENTIAL and any other mode reset the shuffle icon and tint it with iconColor, while SHUFFLE
   * keeps the current drawable and tints it with accentColor.
   */
  private void updateShuffleIndicator(Playlist.ShuffleMode mode)
  {
    ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);

    if (shuffleButton != null)
    {
      switch (mode)
      {
      case SEQUENTIAL:
        shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
        shuffleButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        break;

      // Only the tint changes here, so the icon set by an earlier case stays in place.
      case SHUFFLE:
        shuffleButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        break;

      default:
        shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
        shuffleButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        break;
      }
    }
  }

  /**
   * Applies the mode to the activity list and to the service's list, shuffling each when SHUFFLE
   * is chosen. It then updates the indicator, stores the mode name and shows the optional toast.
   */
  private void setShuffleMode(Playlist.ShuffleMode mode, String toastText)
  {
    if (playlist != null)
    {
      playlist.shuffleMode = mode;

      if (mode == Playlist.ShuffleMode.SHUFFLE)
        playlist.shuffle();
    }

    Playlist playerPlaylist = audioService != null ? audioService.getPlaylist() : null;

    if (playerPlaylist != null)
    {
      playerPlaylist.shuffleMode = mode;

      // The service's list is shuffled only when there is no activity list or hasSameOrder reports
      // a different order, so a list the service shares with this activity is not reordered twice.
      if (mode == Playlist.ShuffleMode.SHUFFLE)
        if (playlist == null || !playerPlaylist.hasSameOrder(playlist))
          playerPlaylist.shuffle();
    }

    updateShuffleIndicator(mode);

    // The stored name is what getShuffleMode returns from then on, and the load and expand
    // handlers copy it onto newly arrived playlists.
    SharedPreferences prefs = getPrefs();
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        final String PLAYLIST_MODE = "PLAYLIST_MODE";
        editor.putString(PLAYLIST_MODE, mode.name());
        editor.commit();
      }
    }

    if (toastText != null && toastText.length() > 0)
      showToast(toastText);
  }

  /**
   * Same pattern as getShuffleMode: stored name first with OFF as the default, and the field or
   * service fallbacks only when no preferences object is returned.
   */
  private Playlist.RepeatMode getRepeatMode()
  {
    SharedPreferences prefs = getPrefs();
    final String REPEAT_MODE = "REPEAT_MODE";
    Playlist.RepeatMode mode = prefs != null ?
      Playlist.RepeatMode.valueOf(prefs.getString(REPEAT_MODE,
                                                  Playlist.RepeatMode.OFF.name())) :
      null;

    if (mode == null)
    {
      if (playlist != null)
        mode = playlist.repeatMode;
      else if (audioService != null)
        mode = audioService.getRepeatMode();
      else
        mode = Playlist.RepeatMode.OFF;
    }

    return mode;
  }

  /**
   * Only ONE_TRACK switches to the repeat-one icon. ONE_TRACK and ALL_TRACKS end with the accent
   * tint, and OFF and any other mode use iconColor.
   */
  private void updateRepeatIndicator(Playlist.RepeatMode mode)
  {
    ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);

    if (repeatIndicator != null)
    {
      switch (mode)
      {
      case OFF:
        repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        repeatIndicator.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        break;

      // For example, cycling from OFF to ONE_TRACK swaps the drawable and changes the tint from
      // iconColor to accentColor.
      case ONE_TRACK:
        repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
        repeatIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        break;

      case ALL_TRACKS:
        repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        repeatIndicator.setColorFilter(ThemeUtils.resolveColor(Audio464647.this, R.attr.colorPrimary));
        repeatIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        break;

      default:
        repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        repeatIndicator.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        break;
      }
    }
  }

  /**
   * The service is told first, then the activity list, the indicator and the stored preference,
   * and the toast comes last. Unlike setShuffleMode, the service's playlist field is not touched
   * directly.
   */
  private void setRepeatMode(Playlist.RepeatMode mode, String toastText)
  {
    if (audioService != null)
      audioService.setRepeatMode(mode);

    if (playlist != null)
      playlist.repeatMode = mode;

    updateRepeatIndicator(mode);

    SharedPreferences prefs = getPrefs();
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        final String REPEAT_MODE = "REPEAT_MODE";
        editor.putString(REPEAT_MODE, mode.name());
        editor.commit();
      }
    }

    if (toastText != null && toastText.length() > 0)
      showToast(toastText);
  }

  /**
   * Handles the playlist manager's broadcasts. LOADED and EXPANDED adopt the manager's current
   * playlist, reapply the stored modes, resync the service and redraw the list. NOT_LOADED starts
   * an expansion from the resource arrays, and an ERROR with ERROR_EXPANDING stops the refresh
   * spinner.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();

      if ("com.example.lagunatalterbaru2018dan2019.Audio464647.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
        // Computed before the field is replaced, so it compares the service's list with the old
        // activity list. It is true when the service holds no playlist or holds this one, and
        // false when the service is not connected or plays a different list.
        boolean playlistRefreshed = (audioService != null) &&
                                   ((audioService.getPlaylist() == null) ?
                                      true :
                                      audioService.getPlaylist().isSamePlaylist(playlist));
        // The stored modes override whatever modes the loaded playlist carries, so the user's last
        // choice survives a reload.
        Playlist.RepeatMode repeatMode = getRepeatMode();
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        Playlist newPlaylist = Audio464647_PlaylistManager.getCurrentPlaylist();

        if (newPlaylist != null)
        {
          playlist = newPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncPlayerPlaylist(playlist);
          refreshList();
          updateShuffleIndicator(getShuffleMode());
          updateRepeatIndicator(getRepeatMode());
          // The adopted list is written back through the manager's SAVE action, which sends the
          // same file name used for loading.
          savePlaylist();

          // Example: the service was playing this list before the reload, so it receives the
          // reloaded copy and its retry counter starts again from 0.
          if (playlistRefreshed)
          {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
          }

          refreshPlaybackUi();

          // A reload while this list is paused restarts the blinking time display, which
          // refreshPlaybackUi does not do on its own.
          if ((audioService != null) &&
              isPlayingThisPlaylist() &&
              audioService.getState() == AudioService.PlaybackState.Paused)
          {
            if (blinker != null)
              blinker.start();
          }
        }
      }
      else if ("com.example.lagunatalterbaru2018dan2019.Audio464647.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        expandPlaylist();
      else if ("com.example.lagunatalterbaru2018dan2019.Audio464647.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
        // Same adoption as for LOADED, except the list is not saved here, because the EXPAND
        // request already asked the manager to save after expanding, and the blinker is not
        // restarted.
        boolean playlistRefreshed = (audioService != null) &&
                                   ((audioService.getPlaylist() == null) ?
                                      true :
                                      audioService.getPlaylist().isSamePlaylist(playlist));
        Playlist.RepeatMode repeatMode = getRepeatMode();
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        Playlist newPlaylist = Audio464647_PlaylistManager.getCurrentPlaylist();

        if (newPlaylist != null)
        {
          playlist = newPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncPlayerPlaylist(playlist);
          refreshList();
          updateShuffleIndicator(getShuffleMode());
          updateRepeatIndicator(getRepeatMode());

          if (playlistRefreshed)
          {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
          }
        }

        // The spinner stops even when no new playlist arrived, so a failed expansion does not
        // leave it running.
        stopRefreshSpinner();
      }
      else if ("com.example.lagunatalterbaru2018dan2019.Audio464647.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
      {
      }
      else if ("com.example.lagunatalterbaru2018dan2019.Audio464647.PlaylistManager.broadcast.ERROR".equals(action))
      {
        // The status travels as an enum name; PlaylistStatus.valueOf throws
        // IllegalArgumentException for a name it does not know.
        String statusValue = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.STATUS");
        if (statusValue != null)
        {
          PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
          switch (status)
          {
          case ERROR_LOADING:
          case ERROR_SAVING:
            break;

          case ERROR_EXPANDING:
            stopRefreshSpinner();
            break;

          default:
            break;
          }
        }
      }
    }
  }

  /**
   * On connect, the service reference is taken from the binder, the UI is refreshed and the two
   * playlists are reconciled. An empty service receives this list, and a service already holding
   * this playlist lends its instance to the activity and adapter. A pending auto-play or resume
   * then starts.
   */
  private ServiceConnection playerConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
      // serviceRef is read with get(), so audioService may come back null, which the later null
      // checks allow for.
      audioService = (AudioService)((LocalBinder)service).serviceRef.get();
      playerBound = true;

      refreshPlaybackUi();

      if ((audioService != null) &&
          isPlayingThisPlaylist() &&
          audioService.getState() == AudioService.PlaybackState.Paused)
      {
        if (blinker != null)
          blinker.start();
      }

      if (playlist != null)
      {
        if (audioService != null)
        {
          Playlist servicePlaylist = audioService.getPlaylist();
          // A service with no playlist or an empty one takes this list. Auto-resume is switched
          // off so it does not start playing by itself.
          if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
          {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoResume(false);
          }
          else if (playlist.isSamePlaylist(servicePlaylist))
          {
            // From here the activity, the adapter and the service share one Playlist object, so
            // current-index and order changes made by either side show up in both.
            playlist = servicePlaylist;
            audioService.retryCount = 0;
            audioService.setAutoResume(false);

            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null)
              adapter.setPlaylist(servicePlaylist);
          }

          // autoPlayTrack comes from the launch intent's AutoPlayTrack extra. It is set to -1 once
          // used, so a later reconnect does not start the track again.
          if (autoPlayTrack >= 0)
          {
            playTrack(autoPlayTrack);
            autoPlayTrack = -1;
            resumePending = false;
          }
          else if (resumePending)
          {
            playTrack(0);
            resumePending = false;
          }
        }
      }

      updateShuffleIndicator(getShuffleMode());
      updateRepeatIndicator(getRepeatMode());
    }

    // Only the bound flag is cleared; audioService keeps its old reference until onDestroy.
    @Override
    public final void onServiceDisconnected(ComponentName arg0)
    {
      playerBound = false;
    }
  };

  /**
   * Connection for the cache service: on connect it keeps the service reference, and on disconnect
   * it drops the bound flag and cacheClient.
   */
  private ServiceConnection cacheConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
      cacheService = (AudioCacheService)((LocalBinder)service).serviceRef.get();
      cacheServiceBound = true;

      // audio_cache.dat is selected as the active cache before this activity's own cache file is
      // merged into it.
      cacheService.selectCache("audio_cache.dat");
      cacheService.mergeCache("Audio464647_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0)
    {
      cacheServiceBound = false;
      cacheClient = null;
    }
  };

  /**
   * Builds the share text for one track. The title gets the non-empty parts among album, artist
   * and year in parentheses, and remote items also get their URI; a track without a title falls
   * back to its URI alone. The result is wrapped in the listening_to string, and an empty result
   * is returned as an empty string.
   */
  private String describeTrack(AudioItem item)
  {
    String trackName = "";

    if (item != null)
    {
      String title = item.title;

      if ((title != null) && title.length() > 0)
      {
        String album = item.album;
        String artist = item.artist;
        String year = item.year;
        boolean haveAlbum = ((album != null) && (album.length() > 0));
        boolean haveArtist = ((artist != null) && (artist.length() > 0));
        boolean haveYear = ((year != null) && (year.length() > 0));

        // Example: title "Song", no album, artist "A", year "1999" becomes "Song (A, 1999)"; with
        // only a year it becomes "Song (1999)".
        if (haveAlbum || haveArtist || haveYear)
        {
          title += " (";
 
          if (haveAlbum)
          {
            title += album;

            if (haveArtist)
              title += ", " + artist;

            if (haveYear)
              title += ", " + year;
          }
          else if (haveArtist)
          {
            title += artist;

            if (haveYear)
              title += ", " + year;
          }
          else if (haveYear)
            title += year;
 
          title += ")";
        }

        trackName = title;

        // Remote items get their URI after a space, so a titled stream reads "Song (A) " followed
        // by its URI.
        if (item.isRemote())
        {
          if (trackName.length() > 0)
            trackName += " ";

          trackName += item.uri;
        }
      }
      else
      {
        // With no title the URI becomes the whole name, and the remote-item suffix is not added
        // again.
        String source = item.uri;
        if ((source != null) && source.length() > 0)
          trackName = item.uri;
      }
    }

    // Callers test for length 0 to choose the app-name fallback, so the empty result must stay
    // unformatted.
    return trackName.length() > 0 ? getString(R.string.listening_to, trackName) : trackName;
  }

  /**
   * Maps the three RingtoneManager types to their display strings; any other type throws
   * IllegalArgumentException.
   */
  private String getRingtoneTypeName(int type)
  {
    String name;

    switch (type)
    {
      case RingtoneManager.TYPE_RINGTONE:
        name = getString(R.string.ringtone);
        break;

      case RingtoneManager.TYPE_NOTIFICATION:
        name = getString(R.string.notification_sound);
        break;

      case RingtoneManager.TYPE_ALARM:
        name = getString(R.string.alarm_sound);
        break;

      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    return name;
  }

  /**
   * Checks run in order: external storage must be mounted, the row must exist, live streams are
   * refused, and the ringtone type needs a phone radio. Only then is SetRingtoneService started
   * with the item, the playlist folder and the tone type, and each refusal shows its own toast.
   */
  private void setRingtone(int position, final int ringtoneType)
  {
    String externalStorageState = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(externalStorageState))
    {
      // A local copy keeps the index check and getItem on the same list even if the field is
      // replaced meanwhile.
      Playlist currentPlaylist = playlist;
      AudioItem item = ((currentPlaylist != null) && currentPlaylist.isValidIndex(position))
                     ? currentPlaylist.getItem(position)
                     : null;
      if (item != null)
      {
        if (item.type.isLiveStream())
          Toast.makeText(Audio464647.this,
                         getString(R.string.unable_to_set_live_stream,
                                   getRingtoneTypeName(ringtoneType)),
                         Toast.LENGTH_LONG).show();
        else
        {
          // Notification and alarm sounds are still allowed on devices without telephony; only the
          // ringtone type is refused there.
          if (!hasPhone() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
            Toast.makeText(Audio464647.this,
                          R.string.unable_to_set_ringtone_on_wifi,
                          Toast.LENGTH_LONG).show();
          else
          {
            // The result is announced with the RINGTONE_SET or ERROR action that
            // SetRingtoneReceiver is registered for.
            Intent intent = new Intent(Audio464647.this, SetRingtoneService.class);

            intent.putExtra("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
            intent.putExtra("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

            startService(intent);
          }
        }
      }
      else if (currentPlaylist == null)
        Toast.makeText(Audio464647.this,
                       R.string.error_no_playlist,
                       Toast.LENGTH_LONG).show();
      else
        Toast.makeText(Audio464647.this,
                       R.string.error_could_not_get_selected_item,
                       Toast.LENGTH_LONG).show();
    }
    else
      Toast.makeText(Audio464647.this,
                     getString(R.string.unable_to_set_no_external_storage,
                               getRingtoneTypeName(ringtoneType)),
                         Toast.LENGTH_LONG).show();
  }

  /**
   * Stores the request first so the asynchronous paths can finish it later. With storage
   * permission already granted it sets the tone at once and clears the pending state. Otherwise it
   * shows the rationale dialog or asks directly, and onRequestPermissionsResult completes the
   * request.
   */
  private void ensureStorageAndSetTone(int permissionRequestCode, int trackIndex)
  {
    // The same value serves as the tone selector and as the Android permission request code, so it
    // has to stay one of the PERMISSION_FOR_ constants.
    this.permissionRequestCode = permissionRequestCode;
    pendingTrackIndex = trackIndex;

    final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    int status = android.support.v4.content.ContextCompat.checkSelfPermission(this,
                                                               WRITE_EXTERNAL_STORAGE);
    // Example: PERMISSION_FOR_ALARM with row 4 and storage already granted calls setRingtone(4,
    // TYPE_ALARM), then both pending fields go back to -1.
    if (status == PackageManager.PERMISSION_GRANTED)
    {
      switch (permissionRequestCode)
      {
      case PERMISSION_FOR_RINGTONE:
        setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
        break;

      case PERMISSION_FOR_NOTIFICATION:
        setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
        break;

      case PERMISSION_FOR_ALARM:
        setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
        break;
      }

      this.permissionRequestCode = -1;
      pendingTrackIndex = -1;
    }
    else
    {
      // The explanation dialog appears only when Android reports a rationale should be shown; its
      // OK button then makes the same permission request.
      if (ActivityCompat.shouldShowRequestPermissionRationale(Audio464647.this,
                                           WRITE_EXTERNAL_STORAGE))
      {
        String message = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface dialog, int which)
          {
            // OK asks for storage permission with the stored request code. Any other button clears
            // the pending request, so the tone is not set later.
            switch (which)
            {
            case DialogInterface.BUTTON_POSITIVE:
              ActivityCompat.requestPermissions(Audio464647.this,
                new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                Audio464647.this.permissionRequestCode);
              break;

            default:
              Audio464647.this.permissionRequestCode = -1;
              pendingTrackIndex = -1;
              break;

            case DialogInterface.BUTTON_NEGATIVE:
              Audio464647.this.permissionRequestCode = -1;
              pendingTrackIndex = -1;
              break;
            }
          }
        };

        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener()
        {
          @Override
          public final void onCancel(DialogInterface dialog)
          {
            Audio464647.this.permissionRequestCode = -1;
            pendingTrackIndex = -1;
          }
        };

        showPermissionDialog(message, onClickListener, onCancelListener);
      }
      else
      {
        // The code passed here comes back in onRequestPermissionsResult, which uses
        // pendingTrackIndex to choose the row.
        ActivityCompat.requestPermissions(Audio464647.this,
          new String[] { WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
      }
    }
  }

  /**
   * Before API 23 writing system settings needs no runtime grant, so this reports true there.
   */
  private boolean canWriteSettings()
  {
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
            Settings.System.canWrite(this) :
            true;
  }

  /**
   * Stores the pending request, then asks through a dialog. OK opens the system write-settings
   * screen for this app, and onActivityResult rechecks the grant and continues with the storage
   * step.
   */
  private void requestWriteSettingsPermission(int permissionRequestCode, int trackIndex)
  {
    this.permissionRequestCode = permissionRequestCode;
    pendingTrackIndex = trackIndex;

    String message = getString(R.string.write_settings_permission_request);
    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
    {
      @Override
      public final void onClick(DialogInterface dialog, int which)
      {
        switch (which)
        {
        case DialogInterface.BUTTON_POSITIVE:
          {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // The package: URI makes the settings screen show this app directly rather than the
            // full app list.
            intent.setData(Uri.parse("package:com.Mileno.lagunatalterbaru2018dan2019"));
            startActivityForResult(intent, PERMISSION_REQUEST_WRITE_SETTINGS);
          }
          break;

        default:
          Audio464647.this.permissionRequestCode = -1;
          pendingTrackIndex = -1;
          break;

        case DialogInterface.BUTTON_NEGATIVE:
          Audio464647.this.permissionRequestCode = -1;
          pendingTrackIndex = -1;
          break;
        }
      }
    };

    DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener()
    {
      @Override
      public final void onCancel(DialogInterface dialog)
      {
        Audio464647.this.permissionRequestCode = -1;
        pendingTrackIndex = -1;
      }
    };

    showPermissionDialog(message, onClickListener, onCancelListener);
  }

  /**
   * Both buttons share one click listener that tells them apart by which; dismissing the dialog
   * without a button goes to the cancel listener instead.
   */
  private void showPermissionDialog(String message,
                                    DialogInterface.OnClickListener onClickListener,
                                    DialogInterface.OnCancelListener onCancelListener)
  {
    new android.support.v7.app.AlertDialog.Builder(this)
      .setMessage(message)
      .setPositiveButton(android.R.string.ok, onClickListener)
      .setNegativeButton(android.R.string.cancel, onClickListener)
      .setOnCancelListener(onCancelListener)
      .create()
      .show();
  }

  /**
   * A missing telephony service counts as having a phone; only PHONE_TYPE_NONE counts as no phone,
   * and that hides and blocks the ringtone option.
   */
  private boolean hasPhone()
  {
    TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

    return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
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
   * Turns AudioService broadcasts into UI updates, but only while the service plays this list.
   * STATE_CHANGED sets the buttons, seek bar, time and title for each playback state, then redraws
   * every row.
   */
  public class AudioServiceReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      // Broadcasts about another list's playback are dropped before any field is read, so this
      // screen's controls stay as they are.
      if (!isPlayingThisPlaylist())
        return;

      if ("com.example.lagunatalterbaru2018dan2019.broadcast.STATE_CHANGED".equals(action))
      {
        String stateName = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.STATE");
        intent.getIntExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);
        AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);

        switch (state)
        {
        case Playing:
          refreshPlaybackUi();
          updatePlayButtons(true);
          stopTitleBlink();
          break;

        // Pause is shown while a track prepares, and the seek bar and current time go back to zero
        // before the new track's position arrives.
        case Preparing:
          if (audioService != null)
            setTrackTitle(audioService.getNowPlayingText());
          updatePlayButtons(true);
          stopTitleBlink();
 
          if (seekBar != null)
            seekBar.setProgress(0);
 
          setCurrentTime("0:00");
          break;

        case Paused:
          updatePlayButtons(false);
          if (blinker != null)
            blinker.start();
          break;

        // The seek bar is looked up again here because onStop sets it to null.
        case Stopped:
          if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);

          if (seekBar != null)
            seekBar.setProgress(0);
          setCurrentTime("0:00");
          updatePlayButtons(false);
          stopTitleBlink();
          // A stopped player blanks the title unless it already shows the no_track text, which is
          // kept.
          if ((statusText != null) &&
              !statusText.equals(getString(R.string.no_track)))
            setTrackTitle("");
          break;

        default:
          break;
        }

        // Row appearance depends on the playback state, so every row is redrawn after any state
        // change.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
      else if ("com.example.lagunatalterbaru2018dan2019.broadcast.POSITION_CHANGED".equals(action))
      {
        // Position updates are skipped until refreshPlaybackUi or the Stopped case has looked up
        // the seek bar.
        if (seekBar != null)
        {
          int position = intent.getIntExtra("com.example.lagunatalterbaru2018dan2019.extra.SEEK_POSITION", 0);
          seekBar.setProgress(position);
          setCurrentTime(TimeFormatter.format(position));
        }
      }
      else if ("com.example.lagunatalterbaru2018dan2019.broadcast.TRACK_CHANGED".equals(action))
      {
      }
      else if ("com.example.lagunatalterbaru2018dan2019.broadcast.ERROR".equals(action))
      {
        String text = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.ERROR_MESSAGE");
        if (text != null)
          setTrackTitle(text);
      }
      else if ("com.example.lagunatalterbaru2018dan2019.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String nowPlayingText = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.NOW_PLAYING_TEXT");
        // Empty text becomes the no_track message. When the service is stopped and the title is
        // not already no_track, the new text is replaced by an empty title, keeping the blank left
        // by the Stopped case.
        if (nowPlayingText == null || nowPlayingText.length() == 0)
          nowPlayingText = getString(R.string.no_track);
        else if ((audioService != null) &&
                 (audioService.getState() == AudioService.PlaybackState.Stopped) &&
                 (statusText != null) && !statusText.equals(getString(R.string.no_track)))
          nowPlayingText = "";
        setTrackTitle(nowPlayingText);
      }
    }
  }

  /**
   * Polls the service position into the seek bar and current time. It reposts itself every 1000 ms
   * only while the service reports playing, so it ends on its own after a pause or stop.
   */
  private Runnable progressUpdater = new Runnable()
  {
    @Override
    public final void run()
    {
      if (audioService != null)
      {
        if (seekBar != null)
        {
          int currentPosition = audioService.getPosition();
          // A position of -1 shows 0:00 instead of a formatted time.
          if (currentPosition != -1)
          {
            seekBar.setProgress(currentPosition);
            setCurrentTime(TimeFormatter.format(currentPosition));
          }
          else
          {
            seekBar.setProgress(currentPosition);
            setCurrentTime("0:00");
          }

          // Posting through the seek bar ties the next run to that view; when onStop drops the
          // field, a later run does nothing.
          if (audioService.isPlaying())
            seekBar.postDelayed(progressUpdater, 1000);
        }
      }
    }
  };

  /**
   * With the menu item present, expanding its action view shows the spinner now. Otherwise
   * refreshAnimating records the request so onCreateOptionsMenu can start it once the item exists.
   */
  private void startRefreshSpinner()
  {
    if (refreshMenuItem != null)
    {
      android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
      refreshAnimating = false;
    }
    else
      refreshAnimating = true;
  }

  /**
   * Collapses the action view if there is one and always clears the pending request, so a spinner
   * stopped before the menu exists is not started later.
   */
  private void stopRefreshSpinner()
  {
    if (refreshMenuItem != null)
      android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);

    refreshAnimating = false;
  }

  /**
   * Track index from the launch intent's AutoPlayTrack extra; -1 means no automatic start. Read by
   * onServiceConnected and refreshList, each of which resets it after use.
   */
  private int autoPlayTrack = -1;

  /**
   * Publishes a new playlist, built without adding tracks here, as the manager's current playlist
   * with the fixed id, stored modes and owner class. It then asks the manager to EXPAND the four
   * resource arrays into the JSON file. The answer comes back as PLAYLIST_EXPANDED or ERROR, and
   * the refresh spinner runs until then.
   */
  private void expandPlaylist()
  {
    Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.Audio464647.PlaylistManager.action.EXPAND",
                               null,
                               getApplicationContext(),
                               Audio464647_PlaylistManager.class);
    Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
    // The same id is given to the list built directly from resources in onCreate.
    expander.id = "Audio464647/playlist_891728_417767_464647";
    expander.source = Playlist.PlaylistSource.AUTOMATIC;
    expander.shuffleMode = getShuffleMode();
    expander.repeatMode = getRepeatMode();
    expander.ownerClassName = getClass().getName();
    Audio464647_PlaylistManager.setCurrentPlaylist(expander.build());
    intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio464647_track_files);
    intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio464647_track_titles);
    intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio464647_track_descriptions);
    intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio464647_track_types);
    intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME",
                    "Audio464647_playlist.json");
    // Asks the manager to save after expanding, which is why the EXPANDED branch of the receiver
    // does not save again.
    intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);

    startRefreshSpinner();
  }

  /**
   * Asks the manager to LOAD the saved JSON file, passing maxAgeMillis as the MAX_AGE_MILLISECS
   * extra. onCreate passes 0 when a dialog was showing and 86400000 (24 × 60 × 60 × 1000, one day)
   * otherwise. A NOT_LOADED answer makes the receiver expand from resources instead.
   */
  private void loadPlaylist(long maxAgeMillis)
  {
    Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.Audio464647.PlaylistManager.action.LOAD",
                               null,
                               this,
                               Audio464647_PlaylistManager.class);
    intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME",
                    "Audio464647_playlist.json");
    intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }

  /**
   * Points the adapter at the current list, creating it on the first call with this activity as
   * click and context listener, and scrolls to the saved row. Then, with a connected service, it
   * plays a pending autoPlayTrack or resume.
   */
  private void refreshList()
  {
    if (recyclerView == null)
      return;

    // The adapter is built once; later calls only swap its playlist, which keeps the existing
    // adapter on the RecyclerView.
    if (recyclerView.getAdapter() == null)
      recyclerView.setAdapter(
        new PlaylistAdapter(
          this,
          this,
          this,
          playlist,
          R.layout.audio_list_row_audio464647));
    else
    {
      PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
      if (adapter != null)
        adapter.setPlaylist(playlist);
    }

    // listIndex comes from savePlaylistState and defaults to row 0.
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null)
    {
      int listIndex = prefs.getInt("listIndex", 0);

      if (layoutManager != null)
        layoutManager.scrollToPosition(listIndex);
    }

    // Without a connected service the pending auto-play stays set for onServiceConnected to
    // handle.
    if ((playlist != null) && (audioService != null))
    {
      if (autoPlayTrack >= 0)
      {
        boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

        // Playback starts only if the service is stopped, or paused on a different list. Example:
        // paused on this same list, the pending track is dropped without playing, so the paused
        // track is kept.
        if (audioService.isStopped() ||
            (audioService.isPaused() && !samePlaylist))
          playTrack(autoPlayTrack);

        autoPlayTrack = -1;
      }
      else if (resumePending)
      {
        boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

        if (audioService.isStopped() ||
            (audioService.isPaused() && !samePlaylist))
          playTrack(0);
      }
      else
        return;

      resumePending = false;
    }
  }

  /**
   * Hands a reloaded playlist to the service. First it moves the service's current track onto the
   * new copy and copies the service's playback state, so the UI keeps showing the right row. With
   * no service playlist the new list is handed over as it is.
   */
  private void syncPlayerPlaylist(Playlist newPlaylist)
  {
    if (audioService != null)
    {
      if (newPlaylist != null)
      {
        Playlist servicePlaylist = audioService.getPlaylist();

        if (servicePlaylist != null)
        {
          Playlist.checkConsistency();

          // `playlist` here is the field, and callers pass that same field as `newPlaylist`. When
          // the service's list doesn't match it but is the same playlist, the service's current
          // track is carried over to the reloaded copy. A different playlist in the service is left
          // alone: the early return skips setPlaylist.
          if (!servicePlaylist.matches(playlist))
          {
            if (!servicePlaylist.isSamePlaylist(newPlaylist))
              return;

            // The service list's own index is kept when it still points at the item the service
            // plays; otherwise the item is looked up in the new list.
            int selectedIndex = servicePlaylist.getCurrentIndex();

            if ((selectedIndex == -1) ||
                !AudioItem.areSame(servicePlaylist.getItem(selectedIndex),
                                        audioService.getCurrentItem()))
            {
              // Lookup tries the item itself first, then its URI. Example: the playing item moved
              // from row 3 to row 5 in the reloaded list, so indexOf returns 5 and row 5 becomes
              // current.
              AudioItem item = audioService.getCurrentItem();

              if (item != null)
              {
                selectedIndex = newPlaylist.indexOf(item);
                if (selectedIndex == -1)
                  selectedIndex = newPlaylist.indexOf(item.uri);
              }
              else
                selectedIndex = -1;
            }

            if (newPlaylist.isValidIndex(selectedIndex))
              newPlaylist.setCurrentIndex(selectedIndex);
          }

          // Copies the service state so the state that savePlaylistState stores matches what is
          // actually playing.
          newPlaylist.playerState = audioService.getState();
        }

        // Reached whenever the service is connected and the list is not null, including when the
        // service held no playlist.
        audioService.setPlaylist(newPlaylist);
        audioService.retryCount = 0;
      }
    }
  }

  /**
   * Saves the current playlist to the JSON file through the manager's SAVE action.
   */
  private void savePlaylist()
  {
    Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.Audio464647.PlaylistManager.action.SAVE",
                               null,
                               this,
                               Audio464647_PlaylistManager.class);
    intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME",
                    "Audio464647_playlist.json");
    // The intent carries only the file name, so the list itself is handed over through
    // setCurrentPlaylist before the service starts.
    Audio464647_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  /**
   * A null URL counts as not different, so no fetch starts for it.
   */
  private boolean differsFromLastHtml(String url)
  {
    return ((url != null) && !url.equals(lastBadHtml));
  }

  /**
   * Cached files are checked on disk at the path the cache service gives; a missing service or an
   * empty file name counts as no file.
   */
  private boolean cachedFileExists(String fileName)
  {
    return (cacheService != null) &&
           (fileName != null) &&
           (fileName.length() > 0) &&
           new File(cacheService.getCachedFilePath(fileName)).exists();
  }

  /**
   * Fills the track info fields for a stream. With real metadata the current song is appended to
   * the title after a blank line and a block of status lines is built; otherwise only the title is
   * used. Artist, album and year are always cleared.
   */
  private void applyTrackMetadata(AudioItem track, StreamMetadata metadata)
  {
    // This local is separate from the statusText field, so building status lines here never
    // changes the control panel title.
    String statusText;
 
    // StreamMetadata.empty() is compared by reference; a metadata object equal to that shared
    // instance is treated as none.
    if ((metadata != null) && (metadata != StreamMetadata.empty()))
    {
      String newLine = System.getProperty("line.separator");

      trackInfoTitle = (metadata.getSongTitle().length() > 0) ?
                         track.title + newLine + newLine + metadata.getSongTitle() :
                         track.title;
      // A non-zero status is shown as online.
      statusText = getString((metadata.status != 0) ?
                               R.string.metadata_status_online :
                               R.string.metadata_status_offline) + newLine;
      statusText += getString(R.string.metadata_current_listeners,
                              metadata.currentListeners, metadata.uniqueListeners) + newLine;
      statusText += getString(R.string.metadata_peak_listeners, metadata.peakListeners) + newLine;
      statusText += getString(R.string.metadata_max_listeners, metadata.maxListeners) + newLine;
      statusText += getString(R.string.metadata_bitrate, metadata.bitrate);
    }
    else
    {
      trackInfoTitle = track.title;
      statusText = "";
    }

    // Example: track "Radio X" with current song "Tune" gives the title "Radio X", two line
    // separators, then "Tune", followed by the status block of five lines.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoShoutcast = statusText;
    trackInfoDescription = track.description;
  }

  /**
   * Clears the fetch state first so a late cancel of the progress dialog finds no task. It then
   * swaps the progress dialog for the info dialog with the scroll reset to the top.
   */
  private void showTrackInfo(final AudioItem track, final StreamMetadata metadata)
  {
    trackInfoTask = null;
    gettingTrackItem = null;

    // The handler was created with the activity, so the dialog calls run on the main thread
    // whichever thread calls this method.
    if (handler != null)
      handler.post(new Runnable()
      {
        @Override
        public final void run()
        {
          removeDialog(DIALOG_GETTING_STREAM_METADATA);
          applyTrackMetadata(track, metadata);
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(DIALOG_TRACK_INFO);
          differsFromLastHtml(track.uri);
        }
      });
  }

  private final Handler handler = new Handler();

  /**
   * Completion listener for a stream status fetch: success opens the info dialog for the stored
   * track.
   */
  private class MetadataFetchCompleteHandler implements MetadataFetchTask2.DownloadListener
  {
    private AudioItem track;
 
    MetadataFetchCompleteHandler(AudioItem track)
    {
      this.track = track;
    }

    @Override
    public void onMetadataDownloaded(StreamMetadata metadata)
    {
      showTrackInfo(track, metadata);
    }

    @Override
    public void onError(String url, int code)
    {
      // Only BAD_URL and NOT_A_STATUS_PAGE keep the stream URL in lastBadHtml. Every other code
      // is ignored.
      switch (code)
      {
      case MetadataFetchTask2.BAD_URL:
      case MetadataFetchTask2.NOT_A_STATUS_PAGE:
        lastBadHtml = url;
        break;
      }
    }
  }

  /**
   * Receives the album, artist and year tags for an asset or remote file. Null tags leave those
   * fields empty.
   */
  private class AssetMetadataFetchCompleteHandler
    implements TrackInfoCallback
  {
    private AudioItem track;

    AssetMetadataFetchCompleteHandler(AudioItem track)
    {
      this.track = track;
    }

    /**
     * Clears the fetch state at once, then posts the dialog work to the main thread.
     */
    @Override
    public void onTrackInfo(final TrackInfo info)
    {
      trackInfoTask = null;
      gettingTrackItem = null;

      if (handler != null)
        handler.post(new Runnable()
        {
          @Override
          public final void run()
          {
            removeDialog(DIALOG_GETTING_STREAM_METADATA);

            // The stream status text is emptied so onPrepareDialog hides that section for files.
            trackInfoTitle = track.title;
            trackInfoAlbum = (info != null) ? info.album : null;
            trackInfoArtist = (info != null) ? info.artist : null;
            trackInfoYear = (info != null) ? info.year : null;
            trackInfoShoutcast = "";
            trackInfoDescription = track.description;

            trackInfoScrollY = 0;
            showingTrackInfo = true;
            showDialog(DIALOG_TRACK_INFO);
          }
        });
    }
  }

  /**
   * Forces the time visible so stopping never leaves it hidden mid-blink; it does nothing until
   * the time view has been looked up.
   */
  private void stopTitleBlink()
  {
    if ((blinker != null) &&
        (currentTimeView != null))
    {
      blinker.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Marks the row current, hands the list to the service and sends its play action with
   * TRACK_INDEX through startService. If not yet bound, it binds with the same intent and leaves
   * the UI refresh to onServiceConnected.
   */
  private void playTrack(int index)
  {
    if (playlist != null)
      playlist.setCurrentIndex(index);

    // The track comes from the adapter at the same index; a missing adapter or item means nothing
    // is sent.
    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
    AudioItem track = adapter != null ? adapter.getItem(index)
                                      : null;

    if ((track != null) && (audioService != null))
    {
      audioService.setPlaylist(playlist);
      audioService.retryCount = 0;
      audioService.setAutoResume(false);
      // The action comes from the service itself, so the play intent targets whatever service
      // class is connected.
      Intent intent = new Intent(audioService.getPlayAction(),
                                 null,
                                 this,
                                 audioService.getClass());
      intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TRACK_INDEX", index);
      startService(intent);

      // Dropping the cached view makes the next setTrackTitle look it up again.
      titleView = null;

      // audioService can still be set after onStop unbinds, so the bind is renewed here and
      // onServiceConnected refreshes the UI.
      if (!playerBound)
      {
        playerBindRequested = true;
        bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        return;
      }

      refreshPlaybackUi();
    }
  }

  // PlaylistAdapter.ItemClickListener
  @Override
  public final void onItemClick(int index)
  {
    // Negative indexes, such as a RecyclerView no-position value, are ignored.
    if (index < 0)
      return;

    playTrack(index);

    getEventName();
    getActivityTitleForAnalytics();
  }

  // PlaylistAdapter.ContextMenuListener
  final static int MENU_RINGTONE = 1;
  final static int MENU_NOTIFICATION = 2;
  final static int MENU_ALARM = 3;
  final static int MENU_SHARE = 4;
  final static int MENU_INFO = 6;
  /**
   * Groups 1 to 4 and 6 are the ones onCreateContextMenu adds here; the groups from 11 upward are
   * still handled by onContextItemSelected.
   */
  final static int MENU_PLAY_1 = 11;
  final static int MENU_DOWNLOAD_1 = 12;
  final static int MENU_STOP_DOWNLOAD_1 = 13;
  final static int MENU_PLAY_2 = 14;
  final static int MENU_DOWNLOAD_2 = 15;
  final static int MENU_PAUSE = 16;
  final static int MENU_STOP = 17;
  final static int MENU_RESET_AND_RESUME = 18;
  final static int MENU_DELETE = 19;

  /**
   * Managed dialog ids used with showDialog, onCreateDialog and onPrepareDialog.
   */
  final static int DIALOG_TRACK_INFO = 2;
  final static int DIALOG_GETTING_STREAM_METADATA = 3;

  /**
   * Each entry puts its action in the group id and the row position in the item id, which
   * onContextItemSelected decodes.
   */
  @Override
  public final void onCreateContextMenu(ContextMenu menu, int position)
  {
    Playlist currentPlaylist = playlist;

    // A position outside the list leaves the menu empty.
    if ((currentPlaylist != null) && currentPlaylist.isValidIndex(position))
    {
      AudioItem item = currentPlaylist.getItem(position);

      if (item != null)
      {
        menu.setHeaderTitle(item.title);
        menu.add(MENU_INFO, position, 0, R.string.audio_context_menu_track_info);
      }
      else
        menu.setHeaderTitle(R.string.audio_context_menu_title);

      // The ringtone entry needs both the flag and a phone radio, matching the refusal in
      // setRingtone.
      if (ringtoneMenuEnabled && hasPhone())
        menu.add(MENU_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);

      if (notificationMenuEnabled)
        menu.add(MENU_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);

      if (alarmMenuEnabled)
        menu.add(MENU_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);

      if (shareMenuEnabled)
        menu.add(MENU_SHARE, position, 0, R.string.audio_context_menu_share);
    }
  }

  @Override
  public boolean onContextItemSelected(final MenuItem item)
  {
    // The item id is the row position set in onCreateContextMenu, and -1 means no row. The group
    // id picks the action.
    int index = item.getItemId();

    if (index != RecyclerView.NO_POSITION)
    {
      switch (item.getGroupId())
      {
      // Tone items go through the write-settings grant first (needed from API 23), then storage
      // permission, then setRingtone. Each step may pause for a dialog and resumes in
      // onActivityResult or onRequestPermissionsResult.
      case MENU_RINGTONE:
        if (ringtoneMenuEnabled)
        {
          if (canWriteSettings())
            ensureStorageAndSetTone(PERMISSION_FOR_RINGTONE, index);
          else
            requestWriteSettingsPermission(PERMISSION_FOR_RINGTONE, index);
        }

        break;

      case MENU_NOTIFICATION:
        if (notificationMenuEnabled)
        {
          if (canWriteSettings())
            ensureStorageAndSetTone(PERMISSION_FOR_NOTIFICATION, index);
          else
            requestWriteSettingsPermission(PERMISSION_FOR_NOTIFICATION, index);
        }

        break;

      case MENU_ALARM:
        if (alarmMenuEnabled)
        {
          if (canWriteSettings())
            ensureStorageAndSetTone(PERMISSION_FOR_ALARM, index);
          else
            requestWriteSettingsPermission(PERMISSION_FOR_ALARM, index);
        }

        break;

      case MENU_SHARE:
        if (shareMenuEnabled)
        {
          Intent intent = null;

          if (playlist != null)
          {
            AudioItem selectedTrack = playlist.getItem(index);

            if (selectedTrack != null)
            {
              // describeTrack returns an empty string for a track with neither title nor URI, and
              // then the app name is used instead.
              String trackName = describeTrack(selectedTrack);

              if (trackName.length() == 0)
                trackName = getString(R.string.listening_to,
                  ColorNames.getName(this, appLabelId));

              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, trackName);
            }
            else
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
          }
          else
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

          if (intent != null)
          {
            startActivity(intent);
            return true;
          }
        }

        break;

      case MENU_INFO:
        if (playlist != null)
        {
          AudioItem selectedTrack = playlist.getItem(index);
          if (selectedTrack != null)
          {
            selectedTrack.type.isLiveStream();

            // Showing the progress dialog makes onPrepareDialog start the fetch for this stored
            // track.
            gettingTrackItem = selectedTrack;
            showDialog(DIALOG_GETTING_STREAM_METADATA);
          }
        }
        break;

      // For cacheable, non-live tracks, a play PendingIntent for AudioService is built and handed
      // to the cache download so playback starts once the file is ready. The intent carries the
      // row, the playlist id, the manager prefix, the title and a PendingIntent that can reload
      // the playlist file.
      case MENU_PLAY_1:
        if (playlist != null)
        {
          AudioItem track = playlist.getItem(index);
          if ((track != null) &&
              track.isCacheable() &&
              !track.type.isLiveStream())
          {
            // PendingIntents whose intents differ only in extras match each other, so each one
            // gets a fresh request code from IdGenerator to stay distinct.
            int rc = IdGenerator.next();
            Playlist currentPlaylist = playlist;
            String title = track.title;
            Intent playIntent = new Intent("com.example.lagunatalterbaru2018dan2019.audio.action.PLAY",
                                           null,
                                           this,
                                           AudioService.class);
            playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TRACK_INDEX", index);
            playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);

            if (currentPlaylist != null)
              playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYLIST_ID",
                                  currentPlaylist.id);

            playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYLIST_MANAGER_PREFIX",
                                Audio464647_PlaylistManager.getActionPrefix());

            if ((title != null) && !title.isEmpty())
              playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TITLE", title);

            // The reload intent is wrapped in its own PendingIntent with another fresh request
            // code.
            Intent loadIntent = Audio464647_PlaylistManager.createLoadIntent(this,
                                                                             "Audio464647_playlist.json");
            playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));

            // A null PendingIntent means playback could not be arranged, so a toast explains it
            // and nothing is downloaded.
            PendingIntent pendingIntent = PendingIntent.getService(this, rc, playIntent, 0);
            if (pendingIntent != null)
            {
              if (cacheService != null)
                cacheService.downloadFile(track.uri, false, true, pendingIntent);
              else
              {
                // Without a connected cache service the same download goes out as an intent with
                // AUTOPLAY set and the play PendingIntent attached.
                Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI", track.uri);
                intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY", true);
                intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY_INTENT", pendingIntent);

                startService(intent);
              }
            }
            else
            {
              Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                             Toast.LENGTH_LONG).show();
              return true;
            }

            getEventName();
            getActivityTitleForAnalytics();
            return true;
          }
        }

        break;
 
      // Queues the file without playback; the intent fallback sets AUTOPLAY to false.
      case MENU_DOWNLOAD_1:
        if (playlist != null)
        {
          AudioItem track = playlist.getItem(index);
          if ((track != null) &&
              track.isCacheable() &&
              !track.type.isLiveStream())
          {
            if (cacheService != null)
              cacheService.queueDownload(track.uri);
            else
            {
              Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.AudioCache.action.DOWNLOAD", null,
                getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI", track.uri);
              intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY", false);
              startService(intent);
            }

            return true;
          }
        }
 
        break;

      // Cancelling needs the connected cache service; without it the case breaks, and the method
      // still reports the item as handled below.
      case MENU_STOP_DOWNLOAD_1:
        if ((playlist != null) &&
            (cacheService != null))
        {
          AudioItem track = playlist.getItem(index);
          if (track != null)
          {
            cacheService.cancelDownload(track.uri);
            return true;
          }
        }
 
        break;

      // Both groups play the row through the service rather than through the cache.
      case MENU_PLAY_2:
      case MENU_DOWNLOAD_2:
        playTrack(index);
        getEventName();
        getActivityTitleForAnalytics();
        return true;

      // Pause and stop act only on the current row of the list the service plays; for any other
      // row the case breaks without sending anything.
      case MENU_PAUSE:
        if ((audioService != null) &&
            (playlist != null) &&
            playlist.isSamePlaylist(audioService.getPlaylist()) &&
            playlist.isCurrentIndex(index))
        {
          audioService.retryCount = 0;
          audioService.setAutoResume(false);
          Intent intent = new Intent(audioService.getPauseAction(),
                                     null,
                                     this,
                                     audioService.getClass());
          startService(intent);
          return true;
        }

        break;

      case MENU_STOP:
        if ((audioService != null) &&
            (playlist != null) &&
            playlist.isSamePlaylist(audioService.getPlaylist()) &&
            playlist.isCurrentIndex(index))
        {
          audioService.retryCount = 0;
          audioService.setAutoResume(false);
          Intent intent = new Intent(audioService.getStopAction(),
                                     null,
                                     this,
                                     audioService.getClass());
          startService(intent);
          return true;
        }

        break;

      // For the current row of the service's list this seeks to 0 and clears the stored progress.
      // For another row only the stored progress is cleared, which needs the cache service. Rows
      // are redrawn in both cases.
      case MENU_RESET_AND_RESUME:
        if ((audioService != null) && (playlist != null))
        {
          boolean shouldResume = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                 playlist.isCurrentIndex(index);

          if (shouldResume)
          {
            audioService.retryCount = 0;
            audioService.setAutoResume(false);
            audioService.seekTo(0);

            if (cacheService != null)
              cacheService.setProgress2(playlist.getUri(index), 0);
          }
          else if (cacheService != null)
          {
            // Example: row 2 while row 5 plays, with a cache service: row 2's progress becomes 0
            // and the rows redraw, and playback is untouched.
            cacheService.setProgress2(playlist.getUri(index), 0);
            shouldResume = true;
          }

          // Returns from here only when an adapter exists; otherwise control reaches the common
          // return below.
          if (shouldResume)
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

      // Deletes the cached file directly or through a DELETE intent when the cache service is not
      // connected.
      case MENU_DELETE:
        if (playlist != null)
        {
          AudioItem track = playlist.getItem(index);
          if (track != null)
          {
            if (cacheService != null)
            {
              cacheService.deleteCache(track.uri);
              return true;
            }
            else
            {
              Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.AudioCache.action.DELETE", null,
                getApplicationContext(), AudioCacheService.class);

              intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI", track.uri);
              startService(intent);
              return true;
            }
          }
        }

        break;

      default:
        return super.onContextItemSelected(item);
      }

      // Cases that break instead of returning still end here, so the menu item counts as handled.
      return true;
    }

    return super.onContextItemSelected(item);
  }

  @Override
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  /**
   * Reachability is checked by the shared static checker with the "material" argument.
   */
  @Override
  protected boolean isParentReachable()
  {
    return parentActivityChecker.isReachable(this, "material");
  }

  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Audio464647_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Audio";
  }

  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  @Override
  protected boolean isDetailActivity()
  {
    return false;
  }

  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }

  @Override
  protected void setContentView()
  {
    setContentView(R.layout.audio_main);
  }

  /**
   * Sets up the views and listeners, restores dialog and refresh state, then gets a playlist. It
   * waits for a running manager job, loads the saved JSON for expandable lists, or builds the list
   * directly from resources, then applies volume and theme settings.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    localBroadcastManager = LocalBroadcastManager.getInstance(this);
    setToolbarTitle(R.string.Audio464647_activity_title);

    // The controls layout is inflated into the stub; if inflation yields nothing, the stub is
    // hidden.
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.music_controls);
      // NO_ID keeps the inflated root's own id instead of giving it the stub's id.
      stub.setInflatedId(View.NO_ID);
      View inflated = stub.inflate();
      if (inflated == null) stub.setVisibility(View.GONE);
    }

    // The control lookups come after inflation so buttons from the controls layout can be found.
    if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
    if (playButton != null) playButton.setOnClickListener(this);
    if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
    if (pauseButton != null) pauseButton.setOnClickListener(this);

    ImageButton prev = (ImageButton)findViewById(R.id.prev);

    if (prev != null)
      prev.setOnClickListener(this);

    ImageButton next = (ImageButton)findViewById(R.id.next);

    if (next != null)
      next.setOnClickListener(this);

    ImageButton shuffle = (ImageButton)findViewById(R.id.indicator_shuffle);

    if (shuffle != null)
      shuffle.setOnClickListener(this);

    ImageButton repeat = (ImageButton)findViewById(R.id.indicator_repeat);

    if (repeat != null)
      repeat.setOnClickListener(this);

    recyclerView = (RecyclerView)findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    // The label id is looked up only if no earlier lookup has set it.
    if (appLabelId == -1)
      appLabelId = ColorNames.getAppLabelId(this);

    boolean showingDialog = false;

    // Info dialog state is restored first because showingDialog later decides how old a saved
    // playlist may be.
    if (savedInstanceState != null)
    {
      showingTrackInfo = showingDialog =
        savedInstanceState.getBoolean("ShowingTrackInfo");
      lastBadHtml = savedInstanceState.getString("LastBad7Html");
      gettingTrackItem =
         (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");

      // An info fetch that was in progress also counts as a dialog being shown.
      if (gettingTrackItem != null)
        showingDialog = true;

      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null)
        setTrackTitle(statusText);
      refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    Intent intent = getIntent();

    if (intent != null)
    {
      // -1 when the extra is missing, which means no automatic playback.
      autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
      intent.getBooleanExtra("fromNotification", false);
    }

    resumePending = false;

    // When the manager is already loading or expanding, no new request is sent; only the flags and
    // the spinner are set up.
    if (Audio464647_PlaylistManager.isLoadingOrExpanding(this))
    {
      // After recreation these flags come from the bundle, so they are recomputed only on a fresh
      // start.
      if (savedInstanceState == null)
        refreshNeeded = playlistExpandable =
          Playlist.isExpandable(this, R.array.Audio464647_track_types,
                                R.array.Audio464647_track_files);

      if (Audio464647_PlaylistManager.isExpanding(this))
        startRefreshSpinner();
    }
    else
    {
      playlistExpandable = Playlist.isExpandable(this,
                                                 R.array.Audio464647_track_types,
                                                 R.array.Audio464647_track_files);

      // Expandable lists are loaded from the saved JSON file, while the rest are built from the
      // resource arrays and shown at once.
      if (playlistExpandable)
      {
        refreshNeeded = true;
        // Example: recreated with the info dialog open gives 0; a fresh open passes one day.
        long maxAge = showingDialog ? 0
                                    : 86400000L;
        loadPlaylist(maxAge);
      }
      else
      {
        // Built with the same id as in expandPlaylist, together with the four resource arrays and
        // the stored modes.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audio464647/playlist_891728_417767_464647";
        Playlist.PlaylistExpander resourceExpander = expander.addTracks(this,
          R.array.Audio464647_track_files,
          R.array.Audio464647_track_titles,
          R.array.Audio464647_track_descriptions,
          R.array.Audio464647_track_types);
        resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
        resourceExpander.shuffleMode = getShuffleMode();
        resourceExpander.repeatMode = getRepeatMode();
        resourceExpander.ownerClassName = getClass().getName();
        playlist = resourceExpander.build();

        refreshList();
      }
    }

    // The volume keys then control the music stream on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

    Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null)
      displayRotation = display.getRotation();

    // -1 makes applyThemeColors derive colors from the toolbar theme until onToolbarSwatchReady
    // provides real ones.
    applyThemeColors(-1);
  }

  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  }

  /**
   * Reconciles the cache service's records with the files on disk and the current playback for
   * each row of the list, running in the background. It reports whether anything changed, and
   * onPostExecute then redraws the rows. The loops stop early once the task is cancelled.
   */
  final class CacheRefreshTask extends AsyncTask<Void,
                                                 Void,
                                                 Boolean>
  {
    @Override
    protected final Boolean doInBackground(Void... unused)
    {
      boolean changed = false;

      if ((playlist != null) && (cacheService != null))
      {
        boolean cacheEnabled = CacheSettings.isEnabled();
        boolean queueEnabled = CacheSettings.isAutoDownloadEnabled();

        if (audioService != null)
        {
          // When the service plays another list, selectedItem is AudioItem.empty(), and the
          // isCurrentPlaylist check below keeps every row from being treated as playing.
          boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
          AudioItem selectedItem = isCurrentPlaylist ?
              audioService.getCurrentItem() : AudioItem.empty();
          int n1 = playlist.size();

          for (int j = 0;
               !isCancelled() && (j < n1);
               j++)
          {
            AudioItem item = playlist.getItem(j);

            if (item != null)
            {
              String uri = item.uri;
              boolean isAudioItemSelected = item.isSameAs(selectedItem);

              if (cacheService.isTracked(uri))
              {
                CacheItem cacheItem = cacheService.getCacheItem(uri);
                CacheItem.CacheItemState state;

                // An entry marked cached whose file is gone, or whose cache is disabled, loses
                // auto-delete. A DOWNLOADED entry without the cached flag gains auto-delete if its
                // file exists, or falls back to NONE.
                if (cacheItem.cached)
                {
                  boolean fileExists = cacheEnabled &&
                                       cachedFileExists(cacheItem.fileName);
                  if (!fileExists)
                  {
                    cacheService.setAutoDelete(uri, false);
                    changed = true;
                  }
                }
                else if (cacheItem.state == CacheItem.CacheItemState.DOWNLOADED)
                {
                  // Example: DOWNLOADED with the cache disabled counts as having no file, so the
                  // entry becomes NONE.
                  boolean fileExists = cacheEnabled &&
                                       cachedFileExists(cacheItem.fileName);
                  if (fileExists)
                    cacheService.setAutoDelete(uri, true);
                  else
                    cacheService.setStatus(uri, CacheItem.CacheItemState.NONE);
                  changed = true;
                }

                state = cacheItem.state;

                // PLAYING or STREAMING marks left on rows that are not playing here become
                // STOPPED. A QUEUED row with auto-download on is queued again when it is cacheable
                // and not a live stream.
                if (!queueEnabled || (state != CacheItem.CacheItemState.QUEUED))
                {
                  if ((state == CacheItem.CacheItemState.PLAYING) ||
                      (state == CacheItem.CacheItemState.STREAMING))
                  {
                    if (!isCurrentPlaylist || !isAudioItemSelected)
                    {
                      cacheService.setStatus(uri, CacheItem.CacheItemState.STOPPED);
                      changed = true;
                    }
                  }
                }
                else if (item.isCacheable() &&
                         !item.type.isLiveStream())
                  cacheService.queueDownload(item.uri);
              }

              // The playing row gets its live state: STREAMING or PLAYING while playing, PAUSED
              // while paused, and no change otherwise.
              if (isCurrentPlaylist && isAudioItemSelected)
              {
                CacheItem.CacheItemState state;

                if (audioService.isPlaying())
                  state = audioService.isStreaming() ?
                    CacheItem.CacheItemState.STREAMING :
                    CacheItem.CacheItemState.PLAYING;
                else if (audioService.isPaused())
                  state = CacheItem.CacheItemState.PAUSED;
                else
                  continue;

                cacheService.setStatus(uri, state);
                changed = true;
              }
            }
          }
        }
        else
        {
          // Without a service only the file checks run; playback states are left as they are.
          int n = playlist.size();

          for (int i = 0;
               !isCancelled() && (i < n);
               i++)
          {
            AudioItem item = playlist.getItem(i);
            if (item != null)
            {
              String uri = item.uri;

              if (cacheService.isTracked(uri))
              {
                CacheItem cacheItem = cacheService.getCacheItem(uri);
                boolean fileExists;

                if (cacheItem.cached)
                {
                  fileExists = cacheEnabled &&
                               cachedFileExists(cacheItem.fileName);

                  // A cached entry whose file still exists needs no change and is skipped.
                  if (fileExists)
                    continue;

                  cacheService.setAutoDelete(uri, false);
                }
                else if (cacheItem.state == CacheItem.CacheItemState.DOWNLOADED)
                {
                  fileExists = cacheEnabled &&
                               cachedFileExists(cacheItem.fileName);

                  if (fileExists)
                    cacheService.setAutoDelete(uri, true);
                  else
                    cacheService.setStatus(uri, CacheItem.CacheItemState.NONE);
                }
                else
                  continue;

                changed = true;
              }
            }
          }
        }
      }
      else if (playlist != null)
      {
        AudioCacheService service = cacheService;
      }

      return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Boolean changed)
    {
      // A cancelled task does not touch the list, which may already have been torn down.
      if (!isCancelled())
      {
        if (changed && (recyclerView != null))
        {
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null)
            adapter.notifyDataSetChanged();
        }
      }
    }
  }

  @Override
  protected void onUserLeaveHint()
  {
  }

  /**
   * Binds AudioService with its START action unless a bind exists or is pending. Each of the three
   * local receivers is registered only if not already registered, and onStop unregisters and
   * clears them. The panel shows the no-track state until the service connects.
   */
  @Override
  protected void onStart()
  {
    super.onStart();

    playerType = PodcastPreferences.getPlayerType(Audio464647.this);

    // The flag is set before binding so a second onStart or playTrack during the pending
    // connection does not bind again.
    if (!playerBound && !playerBindRequested)
    {
      playerBindRequested = true;
      Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.audio.action.START",
                                 null,
                                 Audio464647.this,
                                 AudioService.class);
      intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);
      bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
    }

    // Each receiver is created only while its field is null, so repeated starts never register
    // twice.
    if (audioServiceReceiver == null)
    {
      IntentFilter audioServiceFilter = new IntentFilter("com.example.lagunatalterbaru2018dan2019.broadcast.STATE_CHANGED");
      audioServiceFilter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.NOW_PLAYING_TEXT_CHANGED");
      audioServiceFilter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.POSITION_CHANGED");
      audioServiceFilter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.TRACK_CHANGED");
      audioServiceFilter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.ERROR");
      audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null)
        localBroadcastManager.registerReceiver(audioServiceReceiver, audioServiceFilter);
    }

    if (setRingtoneReceiver == null)
    {
      IntentFilter setRingtoneFilter = new IntentFilter(
        "com.example.lagunatalterbaru2018dan2019.SetRingtoneService.RINGTONE_SET");
      setRingtoneFilter.addAction("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.ERROR");
      setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new SetRingtoneReceiver();
      if (setRingtoneReceiver != null)
        localBroadcastManager.registerReceiver(setRingtoneReceiver, setRingtoneFilter);
    }

    if (playlistManagerReceiver == null)
    {
      IntentFilter playlistManagerFilter = new IntentFilter(
        "com.example.lagunatalterbaru2018dan2019.Audio464647.PlaylistManager.broadcast.PLAYLIST_LOADED");
      playlistManagerFilter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464647.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      playlistManagerFilter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464647.PlaylistManager.broadcast.PLAYLIST_SAVED");
      playlistManagerFilter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464647.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      playlistManagerFilter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464647.PlaylistManager.broadcast.ERROR");
      playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new PlaylistManagerReceiver();
      if (playlistManagerReceiver != null)
        localBroadcastManager.registerReceiver(
          playlistManagerReceiver,
          playlistManagerFilter);
    }

    // Before the service connects this shows the disabled, no-track panel.
    refreshPlaybackUi();
  }

  /**
   * Rebuilds the control panel from the service. When the service plays this list it sets the seek
   * range, the time texts and a user-only seek listener, and starts the progress poller while
   * playing. Otherwise the panel is reset to a disabled no-track state and the rows are redrawn.
   */
  private void refreshPlaybackUi()
  {
    seekBar = (SeekBar)findViewById(R.id.seekbar);

    if (seekBar != null)
    {
      if ((audioService != null) &&
          isPlayingThisPlaylist())
      {
        seekBar.setEnabled(true);
        if (audioService.isPrepared())
        {
          seekBar.setMax(audioService.getDuration());

          // The service's text replaces the title only when there is no title view, no title yet,
          // or the no_track text, so an error message shown earlier stays.
          boolean showTitle = (titleView == null) ||
                              (statusText == null) ||
                              statusText.equals(getString(R.string.no_track));
          if (showTitle)
            setTrackTitle(audioService.getNowPlayingText());

          String text;
          int time = audioService.getPosition();
          // -1 from getPosition or getDuration means unknown and shows 0:00.
          if (time != -1)
          {
            seekBar.setProgress(time);
            text = TimeFormatter.format(time);
          }
          else
          {
            seekBar.setProgress(0);
            text = "0:00";
          }

          setCurrentTime(text);

          int totalTime = audioService.getDuration();

          if (totalTime != -1)
            text = TimeFormatter.format(totalTime);
          else
            text = "0:00";

          setTotalTime(text);

          // Progress polling starts only while playing; progressUpdater then reposts itself each
          // second.
          if (audioService.isPlaying())
            seekBar.postDelayed(progressUpdater, 1000);
        }
        else
          seekBar.setProgress(0);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
          {
            // Programmatic progress changes are ignored, and user drags seek only while the
            // service still plays this list, though the time text follows the thumb either way.
            if (fromUser)
            {
              if (audioService != null)
              {
                if (isPlayingThisPlaylist())
                  audioService.seekTo(progress);

                setCurrentTime(TimeFormatter.format(progress));
              }
            }
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar)
          {
          }

          @Override
          public void onStopTrackingTouch(SeekBar seekBar)
          {
          }
        });
        updatePlayButtons(audioService.isPlaying());
      }
      else
      {
        // Reached when the service is missing or plays another list; the title then shows
        // no_track.
        seekBar.setEnabled(false);
        seekBar.setProgress(0);
        updatePlayButtons(false);
        setCurrentTime("0:00");
        setTotalTime("0:00");

        setTrackTitle(getString(R.string.no_track));

        stopTitleBlink();

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Saves an expandable list unless the manager is already saving or expanding it, cancels the
   * cache task and unbinds the player. It unregisters the receivers and drops the cached views, so
   * onStart and refreshPlaybackUi must look everything up again.
   */
  @Override
  protected void onStop()
  {
    super.onStop();

    // Skipping the save during a manager save or expansion avoids overlapping writes of the JSON
    // file from two requests.
    if (playlistExpandable &&
        !Audio464647_PlaylistManager.isSavingOrExpanding(this))
      savePlaylist();

    if (cacheTask != null)
    {
      cacheTask.cancel(true);
      cacheTask = null;
    }

    // A bind still pending is also undone, since bindService registered the connection as soon as
    // it was called.
    if (playerBound || playerBindRequested)
    {
      unbindService(playerConnection);
      playerBound = false;
      playerBindRequested = false;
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

    // audioService itself is kept; only the view references and the spinner are reset here.
    titleView = null;
    seekBar = null;
    stopRefreshSpinner();
  }

  /**
   * Creates the managed dialogs. The info dialog inflates a view kept in trackInfoView for
   * onPrepareDialog to fill, and the progress dialog cancels the running fetch when dismissed.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;

    switch (id)
    {
    case DIALOG_TRACK_INFO:
      {
        // The inflated layout is created once per dialog instance and filled again on each
        // onPrepareDialog.
        trackInfoView = LayoutInflater.from(
          this).inflate(R.layout.audio_track_info, null);
        dialog = new android.support.v7.app.AlertDialog.Builder(this)
          .setView(trackInfoView)
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
          {
            @Override
            public final void onClick(DialogInterface dialog, int which)
            {
              // Clearing the flag keeps onSaveInstanceState from recording the dialog as open.
              showingTrackInfo = false;
            }
          })
          .setOnCancelListener(new DialogInterface.OnCancelListener()
          {
            @Override
            public final void onCancel(DialogInterface dialog)
            {
              showingTrackInfo = false;
            }
          })
          .create();
      }
      break;

    case DIALOG_GETTING_STREAM_METADATA:
      ProgressDialog progressDialog;
      {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(
                R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        // Cancelling stops the fetch and removes the managed dialog, so the next showDialog builds
        // a fresh one.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          @Override
          public final void onCancel(DialogInterface dialog)
          {
            if (trackInfoTask != null)
            {
              trackInfoTask.cancel(true);
              trackInfoTask = null;
              gettingTrackItem = null;
              // Removal happens only while a task exists, so a cancel after the fetch finished
              // leaves the dialog to the completion handlers.
              removeDialog(DIALOG_GETTING_STREAM_METADATA);
            }
          }
        });
        dialog = progressDialog;
      }
      break;

    default:
      dialog = super.onCreateDialog(id);
      break;
    }

    return dialog;
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }

  /**
   * -1 for the background means no swatch color, so the panel keeps its color; the text color goes
   * on to applyThemeColors.
   */
  @Override
  protected void onToolbarSwatchReady(int backgroundColor,
                                      int textColor)
  {
    if (backgroundColor != -1)
    {
      toolbarColor = backgroundColor;
      LinearLayout controlpanel = (LinearLayout)findViewById(R.id.music_controls);
      if (controlpanel != null)
        controlpanel.setBackgroundColor(toolbarColor);
    }

    applyThemeColors(textColor);
  }

  /**
   * Resolves accentColor from the given text color, or from the toolbar theme's text color when
   * given -1, and derives iconColor as its inactive shade. Playback controls and time texts get
   * the accent and the shuffle and repeat indicators get iconColor.
   */
  private void applyThemeColors(int textColor)
  {
    if (textColor == -1)
    {
      int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);

      if (toolbarTheme != 0)
      {
        textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
        accentColor = textColor;
      }
    }
    else
      accentColor = textColor;

    // If the theme attribute is not found, iconColor simply equals accentColor.
    iconColor = accentColor;

    int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);

    if (toolbarTheme != 0)
      iconColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, toolbarTheme), accentColor);

    ImageView play = (ImageView)findViewById(R.id.play);

    if (play != null)
      play.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

    ImageView pause = (ImageView)findViewById(R.id.pause);

    if (pause != null)
      pause.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

    TextView title = (TextView)findViewById(R.id.track_title);

    if (title != null)
      title.setTextColor(accentColor);

    TextView currentTime = (TextView)findViewById(R.id.time_current);

    if (currentTime != null)
      currentTime.setTextColor(accentColor);

    ImageView prev = (ImageView)findViewById(R.id.prev);

    if (prev != null)
      prev.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

    ImageView next = (ImageView)findViewById(R.id.next);

    if (next != null)
      next.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

    ImageView shuffle = (ImageView)findViewById(R.id.indicator_shuffle);

    if (shuffle != null)
      shuffle.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);

    ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);

    if (repeat != null)
      repeat.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);

    TextView totalTime = (TextView)findViewById(R.id.time_total);

    if (totalTime != null)
      totalTime.setTextColor(accentColor);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
  }

  /**
   * On return from the write-settings screen the grant is checked again, ignoring the result code.
   * With permission and a pending request it goes on to the storage step; without permission the
   * request is dropped.
   */
  @Override
  protected void onActivityResult(int requestCode,
                                  int resultCode,
                                  Intent data)
  {
    if (requestCode == PERMISSION_REQUEST_WRITE_SETTINGS)
    {
      // Both pending fields must be set; otherwise nothing further happens.
      if (canWriteSettings())
      {
        if (permissionRequestCode != -1)
          if (pendingTrackIndex != -1)
            ensureStorageAndSetTone(permissionRequestCode, pendingTrackIndex);
      }
      else
      {
        permissionRequestCode = -1;
        pendingTrackIndex = -1;
      }
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Fills the info dialog from the trackInfo fields, hiding the heading, separator and text of
   * every empty section. For the progress dialog it starts the fetch that fits gettingTrackItem: a
   * stream status fetch, an asset tag read, or a remote tag fetch.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);

    if (id == DIALOG_TRACK_INFO)
    {
      if (showingTrackInfo &&
          (trackInfoView != null))
      {
        View titleView = trackInfoView.findViewById(R.id.title_text);
        if (titleView != null)
          ((TextView)titleView).setText(
            ((trackInfoTitle != null) &&
            (trackInfoTitle.length() > 0)) ?
              trackInfoTitle :
              getString(R.string.track_has_no_title));

        View artistLabel = trackInfoView.findViewById(R.id.artist_heading);
        View artistSeparator = trackInfoView.findViewById(R.id.artist_line);
        View artistText = trackInfoView.findViewById(R.id.artist_text);
        // Artist, album, year, stream status and description all follow the same rule: show the
        // three views with the text, or hide all three when it is null or empty.
        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
        {
          if (artistLabel != null)
            artistLabel.setVisibility(View.VISIBLE);
          if (artistSeparator != null)
            artistSeparator.setVisibility(View.VISIBLE);
          if (artistText != null)
          {
            ((TextView)artistText).setText(trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (artistLabel != null)
            artistLabel.setVisibility(View.GONE);
          if (artistSeparator != null)
            artistSeparator.setVisibility(View.GONE);
          if (artistText != null)
            artistText.setVisibility(View.GONE);
        }

        View albumLabel = trackInfoView.findViewById(R.id.album_heading);
        View albumSeparator = trackInfoView.findViewById(R.id.album_line);
        View albumText = trackInfoView.findViewById(R.id.album_text);
        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
        {
          if (albumLabel != null)
            albumLabel.setVisibility(View.VISIBLE);
          if (albumSeparator != null)
            albumSeparator.setVisibility(View.VISIBLE);
          if (albumText != null)
          {
            ((TextView)albumText).setText(trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (albumLabel != null)
            albumLabel.setVisibility(View.GONE);
          if (albumSeparator != null)
            albumSeparator.setVisibility(View.GONE);
          if (albumText != null)
            albumText.setVisibility(View.GONE);
        }

        View yearLabel = trackInfoView.findViewById(R.id.year_heading);
        View yearSeparator = trackInfoView.findViewById(R.id.year_line);
        View yearText = trackInfoView.findViewById(R.id.year_text);
        if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
        {
          if (yearLabel != null)
            yearLabel.setVisibility(View.VISIBLE);
          if (yearSeparator != null)
            yearSeparator.setVisibility(View.VISIBLE);
          if (yearText != null)
          {
            ((TextView)yearText).setText(trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (yearLabel != null)
            yearLabel.setVisibility(View.GONE);
          if (yearSeparator != null)
            yearSeparator.setVisibility(View.GONE);
          if (yearText != null)
            yearText.setVisibility(View.GONE);
        }

        View shoutcastLabel = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastSeparator = trackInfoView.findViewById(R.id.shoutcast_line);
        View shoutcastText = trackInfoView.findViewById(R.id.shoutcast_text);
        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
        {
          if (shoutcastLabel != null)
            shoutcastLabel.setVisibility(View.VISIBLE);
          if (shoutcastSeparator != null)
            shoutcastSeparator.setVisibility(View.VISIBLE);
          if (shoutcastText != null)
          {
            ((TextView)shoutcastText).setText(trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (shoutcastLabel != null)
            shoutcastLabel.setVisibility(View.GONE);
          if (shoutcastSeparator != null)
            shoutcastSeparator.setVisibility(View.GONE);
          if (shoutcastText != null)
            shoutcastText.setVisibility(View.GONE);
        }

        View descriptionLabel = trackInfoView.findViewById(R.id.description_heading);
        View descriptionSeparator = trackInfoView.findViewById(R.id.description_line);
        View descriptionText = trackInfoView.findViewById(R.id.description_text);
        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
        {
          if ((descriptionLabel != null))
            descriptionLabel.setVisibility(View.VISIBLE);
          if (descriptionSeparator != null)
            descriptionSeparator.setVisibility(View.VISIBLE);
          if (descriptionText != null)
          {
            ((TextView)descriptionText).setText(trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);

            final ScrollView scrollView = (ScrollView)
              trackInfoView.findViewById(R.id.scrollview);

            // The scroll is posted so it runs after the new text is laid out; scrolling before
            // layout would not reach the saved offset.
            if (scrollView != null)
              scrollView.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  scrollView.scrollTo(0, trackInfoScrollY);
                }
              });
          }
        }
        else
        {
          if (descriptionLabel != null)
            descriptionLabel.setVisibility(View.GONE);
          if (descriptionSeparator != null)
            descriptionSeparator.setVisibility(View.GONE);
          if (descriptionText != null)
            descriptionText.setVisibility(View.GONE);
        }
      }
    }
    else if (id == DIALOG_GETTING_STREAM_METADATA)
    {
      // The field is read once into a final local because the handlers it starts clear the field
      // again.
      final AudioItem trackItem = gettingTrackItem;

      if (trackItem != null)
      {
        if (trackItem.type.isLiveStream())
        {
          // Fetch only if the URL differs from the last one that failed
          if (differsFromLastHtml(trackItem.uri))
          {
            gettingTrackItem = trackItem;
            MetadataFetchCompleteHandler handler =
              new MetadataFetchCompleteHandler(trackItem);
            MetadataFetchTask2 mft = new MetadataFetchTask2(handler);
            trackInfoTask = mft;
            mft.execute(trackItem.uri);
          }
          else
            showTrackInfo(trackItem, StreamMetadata.empty());
        }
        else
        {
          gettingTrackItem = trackItem;
          AssetMetadataFetchCompleteHandler assetReceiver =
            new AssetMetadataFetchCompleteHandler(trackItem);

          // Asset tracks are read from the APK's assets as a file descriptor; other files go
          // through MetadataFetchTask by URI.
          if (trackItem.isAsset())
          {
            AssetMetadataTask assetTask = new AssetMetadataTask(assetReceiver);

            trackInfoTask = assetTask;

            try
            {
              String fromUri = trackItem.uri;
              // A non-empty playlist folder is prefixed, so folder "music" and URI "a.mp3" open
              // "music/a.mp3".
              String filepath = playlist != null ? playlist.folder : null;
              if ((filepath != null) && !"".equals(filepath))
                fromUri = filepath + "/" + fromUri;
              assetTask.execute(getAssets().openFd(fromUri));
            }
            catch (IOException ioe)
            {
              // On failure the progress dialog is removed, and the info dialog shows the title and
              // description.
              ioe.printStackTrace();
              trackInfoTask = null;
              gettingTrackItem = null;
              if (handler != null)
                handler.post(new Runnable()
                {
                  @Override
                  public final void run()
                  {
                    removeDialog(DIALOG_GETTING_STREAM_METADATA);

                    applyTrackMetadata(trackItem, StreamMetadata.empty());
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                  }
                });
            }
          }
          else
          {
            // Remote files use the same completion handler as assets, so both show album, artist
            // and year.
            MetadataFetchTask mft = new MetadataFetchTask(assetReceiver);
            trackInfoTask = mft;
            mft.execute(trackItem.uri);
          }
        }
      }
      else
      {
        // Reaching this dialog with no stored track removes it and shows a generic error toast.
        if (handler != null)
          handler.post(new Runnable()
          {
            @Override
            public final void run()
            {
              removeDialog(DIALOG_GETTING_STREAM_METADATA);

              Toast.makeText(
                Audio464647.this,
                getString(R.string.error_unable_to_get_metadata_unknown_error),
                Toast.LENGTH_LONG).show();
            }
          });
      }
    }
  }

  /**
   * Keys written here are the ones onCreate reads. The scroll offset is taken from the live view
   * only while the info dialog is open, and the last recorded value is saved otherwise.
   */
  @Override
  public void onSaveInstanceState(final Bundle bundle)
  {
    super.onSaveInstanceState(bundle);

    if (gettingTrackItem != null)
      bundle.putParcelable("GettingTrackInfo", gettingTrackItem);

    bundle.putString("LastBad7Html", lastBadHtml);

    bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);

    // Without the dialog open the trackInfoView scroll is not read, so no TrackInfoScrollY key is
    // written and onCreate restores 0.
    if (showingTrackInfo && (trackInfoView != null))
    {
      View scrollview = trackInfoView.findViewById(R.id.scrollview);

      if (scrollview != null)
      {
        trackInfoScrollY = scrollview.getScrollY();
        bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }

    bundle.putString("TrackInfoTitle", trackInfoTitle);
    bundle.putString("TrackInfoAlbum", trackInfoAlbum);
    bundle.putString("TrackInfoArtist", trackInfoArtist);
    bundle.putString("TrackInfoYear", trackInfoYear);
    bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
    bundle.putString("TrackInfoDescription", trackInfoDescription);
    bundle.putBoolean("StartProgressWhenActionReady", refreshAnimating);
    bundle.putBoolean("NeedRefreshAction", refreshNeeded);
    bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
    bundle.putString("StatusText", statusText);
  }

  @Override
  protected void onRestoreInstanceState(Bundle bundle)
  {
    super.onRestoreInstanceState(bundle);
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance()
  {
    configChanging = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  /**
   * Stores the list position and player state each time the activity leaves the foreground.
   */
  @Override
  protected void onPause()
  {
    super.onPause();
    savePlaylistState();
    configChanging = false;
  }

  /**
   * For expandable lists this reacts to the manager's last status. EXPANDED triggers a fresh
   * expansion, SAVED reloads the file with a one-day limit, and any other status does nothing.
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();

    if (playlistExpandable)
    {
      AdManager.refresh();

      PlaylistStatus status = Audio464647_PlaylistManager.readStatus(
        this);

      // Example: a list last expanded and not yet loaded is expanded again, which shows the
      // spinner until PLAYLIST_EXPANDED arrives.
      if (status == PlaylistStatus.EXPANDED)
        expandPlaylist();
      else if (status == PlaylistStatus.SAVED)
      {
        final long MILLISECS_PER_DAY = 86400000L;
        loadPlaylist(MILLISECS_PER_DAY);
      }
    }
  }

  /**
   * Inflates the options menu, then removes the share item or forces it into the action bar. The
   * refresh item is kept only when refreshNeeded and remembered for the spinner.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);

    // Without the share icon flag the item is removed altogether; otherwise it always shows as an
    // action with the share icon.
    if (!shareIconEnabled)
      menu.removeItem(R.id.share);
    else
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

    // A spinner requested before the menu existed starts now that the item can be expanded.
    if (refreshNeeded)
    {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (refreshAnimating)
        startRefreshSpinner();
    }
    else
    {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    boolean regionRestricted = false;

    return super.onCreateOptionsMenu(inflater, menu, regionRestricted);
  }

  /**
   * Checks the submenu entry matching the stored shuffle and repeat modes; the id arrays are in
   * the same order as the index chosen for each mode.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    final int shuffleMenuItemIds[] = new int[] {
      R.id.shuffle_mode_off,
      R.id.shuffle_mode_on };

    MenuItem item = menu.findItem(R.id.shuffle_mode);
    if (item != null)
    {
      SubMenu submenu = item.getSubMenu();
      if (submenu != null)
      {
        // SEQUENTIAL checks shuffle_mode_off at index 0; any other mode checks shuffle_mode_on.
        int selectedIndex = getShuffleMode() ==
                              Playlist.ShuffleMode.SEQUENTIAL ?
                              0 : 1;
        item = submenu.findItem(shuffleMenuItemIds[selectedIndex]);
        if (item != null)
          item.setChecked(true);
      }
    }

    final int repeatMenuItemIds[] = new int[] {
      R.id.repeat_mode_off,
      R.id.repeat_mode_single,
      R.id.repeat_mode_all };

    item = menu.findItem(R.id.repeat_mode);
    if (item != null)
    {
      SubMenu submenu = item.getSubMenu();
      if (submenu != null)
      {
        int selectedIndex = 0;
        Playlist.RepeatMode repeatMode = getRepeatMode();

        // Example: ONE_TRACK gives index 1, which checks repeat_mode_single.
        switch (repeatMode)
        {
        case OFF:
          selectedIndex = 0;
          break;
        case ONE_TRACK:
          selectedIndex = 1;
          break;
        case ALL_TRACKS:
          selectedIndex = 2;
          break;
        }

        item = submenu.findItem(repeatMenuItemIds[selectedIndex]);
        if (item != null)
          item.setChecked(true);
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Handles stop, refresh, mode choices and share here; items not marked handled go to the base
   * class.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    String toastText = null;
    boolean handled = false;
    int id = item.getItemId();

    switch (id)
    {
    // This entry always answers with the no_current_track toast.
    case R.id.goto_current_track:
      handled = true;
      Toast.makeText(this,
        R.string.no_current_track,
        Toast.LENGTH_LONG).show();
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

    case R.id.refresh:
      savePlaylistState();
      expandPlaylist();
      getEventName();
      getActivityTitleForAnalytics();
      handled = true;
      break;

    case R.id.shuffle_mode_off:
    case R.id.shuffle_mode_on:
      // toastText stays null, so mode changes from the menu show no toast, unlike the indicator
      // buttons.
      setShuffleMode(id == R.id.shuffle_mode_off ?
                       Playlist.ShuffleMode.SEQUENTIAL :
                       Playlist.ShuffleMode.SHUFFLE,
                     toastText);
      break;

    case R.id.repeat_mode_off:
    case R.id.repeat_mode_single:
    case R.id.repeat_mode_all:
      // Repeat choices need a playlist; without one the item is left for the base class.
      if (playlist != null)
      {
        Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;

        switch (id)
        {
        case R.id.repeat_mode_off:
          mode = Playlist.RepeatMode.OFF;
          break;
        case R.id.repeat_mode_single:
          mode = Playlist.RepeatMode.ONE_TRACK;
          break;
        case R.id.repeat_mode_all:
          mode = Playlist.RepeatMode.ALL_TRACKS;
          break;
        }

        setRepeatMode(mode, toastText);
        handled = true;
      }

      break;

    case R.id.share:
      String trackName = "";

      // The service's now-playing text wins even when it plays another list. Otherwise the current
      // row of this list is described. The final fallback formats listening_to with
      // ColorNames.getName for appLabelId.
      if ((audioService != null) && audioService.isPrepared())
      {
        String serviceTrackName = audioService.getNowPlayingText();
        if ((serviceTrackName != null) && (serviceTrackName.length() > 0) &&
            !serviceTrackName.equals(getString(R.string.no_track)))
          trackName = getString(R.string.listening_to, serviceTrackName);

        AudioItem selectedTrack = audioService.getCurrentItem();
        if (selectedTrack != null)
        {
          if (selectedTrack.isRemote())
          {
            if (trackName.length() > 0)
              trackName += " ";
            trackName += selectedTrack.uri;
          }
        }
      }
      else if (playlist != null)
      {
        int selectedIndex = playlist.getCurrentIndex();
        if (selectedIndex != -1)
        {
          AudioItem selectedTrack = playlist.getCurrentItem();
          trackName = describeTrack(selectedTrack);
        }
      }

      if (trackName.length() == 0)
        trackName = getString(R.string.listening_to,
          ColorNames.getName(this, appLabelId));

      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, trackName);
      startActivity(intent);
      handled = true;
      break;
   }

   // Items this method did not handle, including the shuffle entries, are offered to the base
   // class.
   if (!handled)
   {
     if (!super.onOptionsItemSelected(item))
       handled = false;
     else
       handled = true;
   }

    return handled;
  }

  /**
   * Cancels a pending info fetch so its callbacks find no task, and drops the service reference.
   */
  @Override
  protected void onDestroy()
  {
    if (trackInfoTask != null)
    {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }

    gettingTrackItem = null;
    audioService = null;
    super.onDestroy();
  }

  /**
   * Play hands this list to the service and plays its current row. Prev and next go to the service
   * only while it plays this list; otherwise they just move this list's selection and redraw. The
   * shuffle indicator toggles, and the repeat indicator cycles OFF, ONE_TRACK, ALL_TRACKS and back
   * to OFF.
   */
  @Override
  public void onClick(View view)
  {
    if (view == null)
      return;

    int id = view.getId();

    if (id == R.id.play)
    {
      if (audioService != null)
      {
        audioService.setPlaylist(playlist);
        audioService.retryCount = 0;
        Intent intent = new Intent(audioService.getPlayAction(),
                                   null,
                                   this,
                                   audioService.getClass());
        // With no playlist the index sent is 0.
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);
        startService(intent);

        getEventName();
        getActivityTitleForAnalytics();
      }
    }
    else if (id == R.id.pause)
    {
      if (audioService != null)
      {
        Intent intent = new Intent(audioService.getPauseAction(),
                                   null,
                                   this,
                                   audioService.getClass());

        startService(intent);
      }
    }
    else if (id == R.id.stop)
    {
      if (audioService != null)
      {
        Intent intent = new Intent(audioService.getStopAction(),
                                   null,
                                   this,
                                   audioService.getClass());

        startService(intent);
      }
    }
    else if (id == R.id.prev)
    {
      // isPlayingThisPlaylist also ensures audioService is not null before it is used here.
      if (isPlayingThisPlaylist())
      {
        Intent intent = new Intent(audioService.getPreviousAction(),
                                   null,
                                   this,
                                   audioService.getClass());

        startService(intent);
      }
      else
      {
        // The selection moves without starting playback, so the play button then starts the newly
        // selected row.
        if (playlist != null)
        {
          playlist.previous();
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null)
            adapter.notifyDataSetChanged();
        }
        else
          Toast.makeText(this,
                         R.string.error_no_playlist,
                         Toast.LENGTH_LONG).show();
      }
    }
    else if (id == R.id.next)
    {
      if (isPlayingThisPlaylist())
      {
        Intent intent = new Intent(audioService.getNextAction(),
                                   null,
                                   this,
                                   audioService.getClass());

        startService(intent);
      }
      else
      {
        if (playlist != null)
        {
          playlist.next(Playlist.AdvanceReason.MANUAL);
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null)
            adapter.notifyDataSetChanged();
        }
        else
          Toast.makeText(this,
                         R.string.error_no_playlist,
                         Toast.LENGTH_LONG).show();
      }
    }
    else if (id == R.id.indicator_shuffle)
    {
      // Example: SHUFFLE switches back to SEQUENTIAL and shows the audio_shuffle_is_off toast.
      if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
          getString(R.string.audio_shuffle_is_on));
      else
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
          getString(R.string.audio_shuffle_is_off));
    }
    else if (id == R.id.indicator_repeat)
    {
      Playlist.RepeatMode repeatMode = getRepeatMode();

      // Each tap moves to the next mode and shows a toast naming it.
      switch (repeatMode)
      {
      case OFF:
        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
          getString(R.string.repeating_current_song));
        break;

      case ONE_TRACK:
        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
          getString(R.string.repeating_all_songs));
        break;

      case ALL_TRACKS:
        setRepeatMode(Playlist.RepeatMode.OFF,
          getString(R.string.repeat_is_off));
        break;
      }
    }
  }

  /**
   * For the three tone request codes the tone is set when the first result is granted, using the
   * stored row; a denial ends silently. Other codes go to the base class.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String[] permissions,
                                         int[] grantResults)
  {
    switch (requestCode)
    {
    case PERMISSION_FOR_RINGTONE:
      if ((grantResults.length > 0) &&
          (grantResults[0] == PackageManager.PERMISSION_GRANTED))
        setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
      break;

    case PERMISSION_FOR_NOTIFICATION:
      if ((grantResults.length > 0) &&
          (grantResults[0] == PackageManager.PERMISSION_GRANTED))
        setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
      break;

    case PERMISSION_FOR_ALARM:
      if ((grantResults.length > 0) &&
          (grantResults[0] == PackageManager.PERMISSION_GRANTED))
        setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
      break;

    default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      break;
    }

    // Every result, granted or not, clears the pending request, so a later result cannot reuse a
    // stale row.
    permissionRequestCode = -1;
    pendingTrackIndex = -1;
  }
}
