/*
 * Shows a list of audio tracks with play, pause, previous, next, shuffle and repeat controls.
 * Playback runs through a bound AudioService, and this activity learns the service's state from
 * local broadcasts. The playlist is either built in place from resource arrays or, when
 * expandable, obtained from Audio464653_PlaylistManager, which is asked through service intents to
 * load, expand or save a JSON file and answers with broadcasts handled by PlaylistManagerReceiver.
 * onStart binds the service and registers the receivers, and onStop saves, unbinds and unregisters
 * them, so the two must stay paired. Shuffle and repeat modes live in shared preferences and are
 * copied onto whichever playlist is current, while context menu actions set sounds, share text,
 * show track info or manage cached downloads.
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

public class Audio464653 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
	// saved instance state keys
	static final String LastBad7Html = "LastBad7Html";
	static final String ShowingTrackInfo = "ShowingTrackInfo";
	static final String GettingTrackInfo = "GettingTrackInfo";
	static final String TrackInfoTitle = "TrackInfoTitle";
	static final String TrackInfoAlbum = "TrackInfoAlbum";
	static final String TrackInfoArtist = "TrackInfoArtist";
	static final String TrackInfoYear = "TrackInfoYear";
	static final String TrackInfoShoutcast = "TrackInfoShoutcast";
	static final String TrackInfoDescription = "TrackInfoDescription";
	static final String TrackInfoScrollY = "TrackInfoScrollY";
	static final String StartProgressWhenActionReady = "StartProgressWhenActionReady";
	static final String NeedRefreshAction = "NeedRefreshAction";
	static final String PlaylistIsExpandable = "PlaylistIsExpandable";
	static final String StatusText = "StatusText";

	// request code for the system "modify system settings" screen
	private static final int RequestPermissionWriteSettings = 50;

	private static boolean enabled = true;
	/**
	 * Shared by every instance of this activity; isParentReachable asks it with the "material"
	 * key.
	 */
	private static AndromoActivity.ParentActivityChecker parentChecker = new AndromoActivity.ParentActivityChecker();
	private int toolbarColor;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved
	 * under StatusText, and several places compare it with the no_track string to decide whether
	 * the title may be replaced or blanked.
	 */
	private String statusText;
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	private boolean cacheBound;
	/**
	 * Set only by cacheConnection. While it is null, isCached reports false, cancel does nothing,
	 * and the download and delete actions start AudioCacheService with intents instead.
	 */
	private AudioCacheService cacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager localBroadcast;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private Audio464653.CacheSyncTask cacheTask;
	/**
	 * Inflated when dialog 2 is created and filled in onPrepareDialog; onSaveInstanceState reads
	 * the scroll offset of its ScrollView.
	 */
	private View trackInfoView;

	//these track info variables are only set while the track info dialog is showing
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info is being fetched behind progress dialog 3. A non-null value means a fetch
	 * is pending, and it is saved so a recreated activity knows track info was in progress.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running info fetch, cancelled when progress dialog 3 is cancelled or the activity is
	 * destroyed, and cleared when the info arrives.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Stream URL whose status page last failed with BAD_URL or NOT_A_STATUS_PAGE. It is volatile
	 * because the fetch listener writes it. A live stream with this URL skips the fetch and shows
	 * its info with empty metadata.
	 */
	volatile String lastBadHtml;

	/**
	 * True when the track resource arrays describe a playlist that the playlist manager must
	 * expand. It decides whether loading, refreshing and saving go through that service.
	 */
	private boolean playlistExpandable;

	/**
	 * If this is true and autoPlayTrack is negative, it means the first track should be played
	 */
	private boolean playFirstTrack;

	/**
	 * Indicates whether this activity is temporarily destroyed during a configuration change
	 */
	private boolean retaining;
	/**
	 * Set in onCreate; playTrack, updatePlaybackUi and the receivers read its adapter without a
	 * null check, so it must exist before any of them runs.
	 */
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Refresh action in the options menu; null until the menu is created, and kept null when
	 * refreshing is not offered.
	 */
	private MenuItem refreshItem;
	/**
	 * True when a refresh was requested before refreshItem existed, so onCreateOptionsMenu starts
	 * it. Saved under StartProgressWhenActionReady.
	 */
	private boolean refreshSpinning;
	/**
	 * Whether onCreateOptionsMenu keeps the refresh item; set in onCreate for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * The list this activity shows. isPlaybackActive compares it with the service's playlist to
	 * decide whether the controls follow the service.
	 */
	private Playlist playlist;
	private ActivePlaylistHolder activePlaylistHolder;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView titleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Loaded once in onCreate from ColorNames.getAppLabelId; share text falls back to
	 * ColorNames.getName for it when no track text exists.
	 */
	int appLabelId = -1;

	/**
	 * Indicates the type of sound awaiting permission, or -1 if none
	 */
	private int permissionType = -1;

	/**
	 * Indicates the track on which a request to set a sound is awaiting permission, or -1 if none
	 */
	private int permissionTrack = -1;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One toast reused by showToast, so repeated mode changes replace its text instead of queueing
	 * new toasts.
	 */
	private Toast toast = null;

	// colors for sub-views based on the player color
	private int activeColor = 0xdfffffff;
	private int inactiveColor = 0xdfffffff;
	private boolean serviceBound = false;
	/**
	 * Keeps onStart from binding a second time while a bind is pending. onStop unbinds if either
	 * flag is set and then clears both.
	 */
	private boolean bindRequested = false;
	/**
	 * These flags decide which context menu entries are offered and whether a selection of that
	 * group is acted on.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean blinkOn = false;
	/**
	 * Created with the activity, so the runnables posted to it run on the main thread.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;

	/**
	 * The number of the track to play if the service is not already bound (can be -1 to ignore)
	 */
	private int autoPlayTrack = -1;

	/**
	 * Receives the AudioService instance once binding completes and reconciles its playlist with
	 * the local one.
	 */
	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder)
		{
			// The binder holds a reference to the service; get() may give null, and the checks
			// below allow for that.
			audioService = (AudioService) ((LocalBinder) binder).serviceRef.get();
			serviceBound = true;
			updatePlaybackUi();
			// A track paused from this playlist makes the current time blink.
			if (audioService != null && isPlaybackActive() && audioService.getState() == AudioService.PlaybackState.Paused)
			{
				startBlink();
			}
			if (playlist != null && audioService != null)
			{
				Playlist servicePlaylist = audioService.getPlaylist();
				// When the service already holds a non-empty playlist that isSamePlaylist accepts,
				// the service's copy replaces the local one, so list and service share one object
				// and its current index. A different non-empty playlist is left alone. An empty or
				// missing service playlist is replaced by the local one.
				if (servicePlaylist != null && servicePlaylist.size() != 0)
				{
					if (playlist.isSamePlaylist(servicePlaylist))
					{
						playlist = servicePlaylist;
						audioService.retryCount = 0;
						audioService.setAutoResume(false);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.setPlaylist(servicePlaylist);
						}
					}
				}
				else
				{
					audioService.setPlaylist(playlist);
					audioService.retryCount = 0;
					audioService.setAutoResume(false);
				}
				// A track named by the AutoPlayTrack extra wins over playFirstTrack; both are
				// cleared so the start happens only once.
				if (autoPlayTrack >= 0)
				{
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					playFirstTrack = false;
				}
				else if (playFirstTrack)
				{
					playTrack(0);
					playFirstTrack = false;
				}
			}
			updateModeIndicators();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name)
		{
			// Only the flag is cleared; audioService keeps its last reference until onDestroy.
			serviceBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder)
		{
			cacheService = (AudioCacheService) ((LocalBinder) binder).serviceRef.get();
			cacheBound = true;
			cacheService.selectCache("audio_cache.dat");
			cacheService.mergeCache("Audio464653_cache.dat");
		}

		@Override
		public final void onServiceDisconnected(ComponentName name)
		{
			cacheBound = false;
			activePlaylistHolder = null;
		}
	};

	// blinks the current time while playback is paused
	private Blinker blinker = new Blinker(new Runnable()
	{
		@Override
		public final void run()
		{
			// Each run flips the visibility, so repeated runs make the time flash; stopBlink makes
			// it visible again.
			if (currentTimeView != null)
			{
				currentTimeView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
				blinkOn = !blinkOn;
			}
		}
	});

	// Runnable that updates the progress timer
	private Runnable progressRunnable = new Runnable()
	{
		@Override
		public final void run()
		{
			// Reposts itself every 1000 ms only while the service reports playing, so the loop
			// ends by itself after pause or stop, and also once onStop has cleared seekBar. A
			// position of -1 is shown as 0:00.
			if (audioService != null)
			{
				if (seekBar != null)
				{
					int position = audioService.getPosition();
					if (position != -1)
					{
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else
					{
						seekBar.setProgress(position);
						setCurrentTime("0:00");
					}
					if (audioService.isPlaying())
					{
						seekBar.postDelayed(Audio464653.this.progressRunnable, 1000L);
					}
				}
			}
		}
	};

	/**
	 * Builds share text for one item: the title with any artist, album and year in parentheses,
	 * the uri added for remote items, all wrapped in the listening_to string. Without a title, the
	 * uri alone is used.
	 */
	private String getNowPlayingText(AudioItem item)
	{
		String text = "";
		if (item != null)
		{
			String title = item.title;
			if (title != null && title.length() > 0)
			{
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Parts are joined with ", " in artist, album, year order. For title T, artist A
				// and year Y without album the result is "T (A, Y)"; with only year Y it is "T
				// (Y)"; with album B and year Y it is "T (B, Y)".
				if (hasArtist || hasAlbum || hasYear)
				{
					String details = title + " (";
					if (hasArtist)
					{
						details = details + artist;
						if (hasAlbum)
						{
							details = details + ", " + album;
						}
						if (hasYear)
						{
							details = details + ", " + year;
						}
					}
					else if (!hasAlbum)
					{
						if (hasYear)
						{
							details = details + year;
						}
					}
					else
					{
						details = details + album;
						if (hasYear)
						{
							details = details + ", " + year;
						}
					}
					title = details + ")";
				}
				// Remote items get their uri appended after a space, so listeners see where the
				// stream comes from.
				text = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
			}
			else
			{
				// Without a title, the source URI is shown on its own. With neither, the text
				// stays empty.
				String sourceUri = item.uri;
				if (sourceUri != null && sourceUri.length() > 0)
				{
					text = item.uri;
				}
			}
		}
		// Non-empty text goes through the listening_to format. A null item, or one with neither
		// title nor uri, returns the empty string, which callers replace with a fallback.
		return text.length() > 0 ? getString(R.string.listening_to, text) : text;
	}

	/**
	 * Records the pending type and track, then either asks for WRITE_EXTERNAL_STORAGE or, when it
	 * is granted, sets the sound and clears the pending state. The menu type (1 ringtone, 2
	 * notification, 3 alarm) doubles as the permission request code, which
	 * onRequestPermissionsResult maps back.
	 */
	private void setSoundOrRequest(int type, int track)
	{
		this.permissionType = type;
		this.permissionTrack = track;
		if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
		{
			// When the system says a rationale is due, a dialog explains first; only its OK button
			// requests the permission, and cancel or dismissal clears the pending fields.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
			{
				showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						if (which == DialogInterface.BUTTON_POSITIVE)
						{
							// Reads permissionType from the field, which still holds the type
							// stored above when the button is pressed.
							ActivityCompat.requestPermissions(Audio464653.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionType);
							return;
						}
						permissionType = -1;
						permissionTrack = -1;
					}
				}, new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel(DialogInterface dialog)
					{
						permissionType = -1;
						permissionTrack = -1;
					}
				});
				return;
			}
			ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, type);
			return;
		}
		// Maps menu types to setSound types: 1 and 2 pass through and 3 becomes 4; any other type
		// sets nothing but still clears the pending request.
		switch (type)
		{
			case 1:
				setSound(track, 1);
				break;
			case 2:
				setSound(track, 2);
				break;
			case 3:
				setSound(track, 4);
				break;
			default:
				break;
		}
		this.permissionType = -1;
		this.permissionTrack = -1;
	}

	/**
	 * Asks Audio464653_PlaylistManager to load Audio464653_playlist.json, passing maxAge in
	 * milliseconds. onCreate passes 0 while track info is being restored and one day (86400000)
	 * otherwise. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void requestPlaylistLoad(long maxAge)
	{
		Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.Audio464653.PlaylistManager.action.LOAD", null, this, Audio464653_PlaylistManager.class);
		intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", "Audio464653_playlist.json");
		intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Fills the track info fields for a live stream. Non-empty metadata adds the current song
	 * title under the item title after a blank line and builds one status line each for online
	 * state, current and unique listeners, peak, maximum and bitrate. Artist, album and year are
	 * emptied so onPrepareDialog hides those sections.
	 */
	private void setStreamTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		String shoutcast;
		// StreamMetadata.empty() is compared by reference, so only that exact object counts as
		// empty.
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			String separator = System.getProperty("line.separator");
			trackInfoTitle = metadata.getSongTitle().length() > 0 ? item.title + separator + separator + metadata.getSongTitle() : item.title;
			// A status of 0 shows the offline string; any other value shows online.
			shoutcast = new StringBuilder()
					.append(getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(separator)
					.append(getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners))).append(separator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.peakListeners))).append(separator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.maxListeners))).append(separator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.bitrate))).toString();
		}
		else
		{
			trackInfoTitle = item.title;
			shoutcast = "";
		}
		trackInfoShoutcast = shoutcast;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * Called from the stream metadata listener. It clears the pending fetch and posts to the
	 * handler so the dialogs are swapped on the main thread: progress dialog 3 is removed, the
	 * fields are filled, the scroll is reset to the top and info dialog 2 is shown.
	 */
	private void showTrackInfo(final AudioItem item, final StreamMetadata metadata)
	{
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public final void run()
				{
					removeDialog(3);
					setStreamTrackInfo(item, metadata);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					isNewHtml(item.uri);
				}
			});
		}
	}

	/**
	 * SEQUENTIAL draws the shuffle icon in inactiveColor and SHUFFLE keeps the current drawable in
	 * activeColor; any other mode resets to the inactive icon.
	 */
	private void showShuffleMode(Playlist.ShuffleMode mode)
	{
		ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (button != null)
		{
			int color;
			switch (mode)
			{
				case SEQUENTIAL:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					color = inactiveColor;
					break;
				case SHUFFLE:
					color = activeColor;
					break;
				default:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Applies a shuffle mode to the local playlist and the service's playlist, updates the
	 * indicator, stores the mode under PLAYLIST_MODE and shows the message if one is given.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String message)
	{
		if (playlist != null)
		{
			playlist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE)
			{
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist;
		if (audioService != null)
		{
			servicePlaylist = audioService.getPlaylist();
		}
		else
		{
			servicePlaylist = null;
		}
		if (servicePlaylist != null)
		{
			servicePlaylist.shuffleMode = mode;
			// The service's copy is shuffled on its own only when its order differs from the
			// freshly shuffled local playlist, or there is no local playlist; a list already
			// sharing the local order, such as the same object, is not shuffled twice.
			if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true))
			{
				servicePlaylist.shuffle();
			}
		}
		showShuffleMode(mode);
		SharedPreferences preferences = getPrefs();
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so loadShuffleMode sees the new value at once.
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	/**
	 * OFF shows the plain repeat icon in inactiveColor, ONE_TRACK the repeat-one icon and
	 * ALL_TRACKS the plain icon, both in activeColor.
	 */
	private void showRepeatMode(Playlist.RepeatMode mode)
	{
		ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
		if (view != null)
		{
			int color;
			switch (mode)
			{
				case OFF:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					color = inactiveColor;
					break;
				case ONE_TRACK:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					color = activeColor;
					break;
				case ALL_TRACKS:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					view.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					color = activeColor;
					break;
				default:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Follows the setShuffleMode pattern: the service gets the mode through setRepeatMode, the
	 * local playlist is updated, and the value is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.repeatMode = mode;
		}
		showRepeatMode(mode);
		SharedPreferences preferences = getPrefs();
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
	{
		// Both buttons share clickListener, which tells them apart by its which argument;
		// cancelListener covers back presses and taps outside.
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
	}

	private void updatePlayPauseButtons(boolean playing)
	{
		// Pause is shown only when playing is true and the service plays this activity's playlist;
		// otherwise play is shown. The buttons are looked up lazily and kept.
		boolean showPause = playing && isPlaybackActive();
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (showPause)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (showPause)
			{
				pauseButton.setVisibility(View.VISIBLE);
				return;
			}
			pauseButton.setVisibility(View.GONE);
		}
	}

	private boolean isCached(String fileName)
	{
		// True only with a bound cache service, a non-empty file name and an existing file at the
		// path the service gives for it.
		return cacheService != null && fileName != null && fileName.length() > 0 && new File(cacheService.getCachedFilePath(fileName)).exists();
	}

	private boolean isNewHtml(String url)
	{
		// False for null or for the URL stored in lastBadHtml, so a stream whose status page
		// already failed is not fetched again.
		return url != null && !url.equals(lastBadHtml);
	}

	/**
	 * Stores the pending request and, on OK, opens the system MANAGE_WRITE_SETTINGS screen for
	 * this package; onActivityResult picks the request up again when the activity returns.
	 */
	private void requestWriteSettings(int type, int track)
	{
		this.permissionType = type;
		this.permissionTrack = track;
		showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
		{
			@Override
			public final void onClick(DialogInterface dialog, int which)
			{
				if (which == DialogInterface.BUTTON_POSITIVE)
				{
					Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
					intent.setData(Uri.parse("package:" + getPackageName()));
					startActivityForResult(intent, RequestPermissionWriteSettings);
					return;
				}
				permissionType = -1;
				permissionTrack = -1;
			}
		}, new DialogInterface.OnCancelListener()
		{
			@Override
			public final void onCancel(DialogInterface dialog)
			{
				permissionType = -1;
				permissionTrack = -1;
			}
		});
	}

	// hands a newly loaded playlist to the audio service, keeping its current track if possible
	private void mergePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			// With no service playlist the new one is installed directly.
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.checkConsistency();
				// When the service's playlist does not match the local one, the new playlist
				// replaces it only if isSamePlaylist accepts it; otherwise this returns and the
				// service keeps playing its own list.
				if (!servicePlaylist.matches(playlist))
				{
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}
					// The service's current index is kept while it still points at the service's
					// current item. Otherwise the current item is looked up in the new list, first
					// by item and then by uri, giving -1 if absent; for example an item that moved
					// from row 2 to row 5 in the reloaded list yields 5.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							index = newPlaylist.indexOf(currentItem);
							if (index == -1)
							{
								index = newPlaylist.indexOf(currentItem.uri);
							}
						}
						else
						{
							index = -1;
						}
					}
					// -1 or an out-of-range index leaves the new playlist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(index))
					{
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes over the service's playback state before it is installed.
				newPlaylist.playerState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.retryCount = 0;
		}
	}

	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	private void applyColors(int color)
	{
		// -1 means take the text color of the toolbar theme; without a toolbar_theme attribute
		// activeColor keeps its previous value. inactiveColor starts equal to activeColor and is
		// replaced by ThemeUtils.getInactiveColor when the theme exists. Controls and times use
		// activeColor, the shuffle and repeat indicators start in inactiveColor.
		if (color == -1)
		{
			int theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (theme != 0)
			{
				color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, theme));
				activeColor = color;
			}
		}
		else
		{
			activeColor = color;
		}
		inactiveColor = activeColor;
		int theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (theme != 0)
		{
			inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, theme), activeColor);
		}
		ImageView play = (ImageView) findViewById(R.id.play);
		if (play != null)
		{
			play.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pause = (ImageView) findViewById(R.id.pause);
		if (pause != null)
		{
			pause.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		TextView trackTitle = (TextView) findViewById(R.id.track_title);
		if (trackTitle != null)
		{
			trackTitle.setTextColor(activeColor);
		}
		TextView timeCurrent = (TextView) findViewById(R.id.time_current);
		if (timeCurrent != null)
		{
			timeCurrent.setTextColor(activeColor);
		}
		ImageView prev = (ImageView) findViewById(R.id.prev);
		if (prev != null)
		{
			prev.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView next = (ImageView) findViewById(R.id.next);
		if (next != null)
		{
			next.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffle != null)
		{
			shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeat != null)
		{
			repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}
		TextView timeTotal = (TextView) findViewById(R.id.time_total);
		if (timeTotal != null)
		{
			timeTotal.setTextColor(activeColor);
		}
	}

	// type is 1 for ringtone, 2 for notification sound, 4 for alarm sound
	private void setSound(int track, int type)
	{
		// Checks in order that external storage is mounted, a playlist exists, the index is valid,
		// the item is not a live stream and, for ringtones, that the device has a phone radio;
		// each failure shows its own toast. On success the item, playlist folder and type go to
		// SetRingtoneService.
		if ("mounted".equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem item;
				if (playlist.isValidIndex(track))
				{
					item = playlist.getItem(track);
				}
				else
				{
					item = null;
				}
				if (item != null)
				{
					if (item.type.isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
						return;
					}
					if (!hasPhone() && type == 1)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					intent.putExtra("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
					return;
				}
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
	}

	private void setTotalTime(String time)
	{
		if (totalTimeView == null)
		{
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null)
		{
			totalTimeView.setText(time);
		}
	}

	private void playTrack(int index)
	{
		// Moves the playlist to the index, then, if the adapter has an item there and a service
		// reference exists, hands over the playlist and starts the play action with TRACK_INDEX.
		// Clearing titleView makes updatePlaybackUi take the title from the service.
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		if ((adapter != null ? adapter.getItem(index) : null) != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.retryCount = 0;
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TRACK_INDEX", index);
			startService(intent);
			titleView = null;
			// If the binding was lost, the same intent binds again; onServiceConnected then
			// redraws the controls instead of this method.
			if (!serviceBound)
			{
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				return;
			}
			updatePlaybackUi();
		}
	}

	private void setCurrentTime(String time)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(time);
		}
	}

	private static String getEventName()
	{
		// Returns "audio_event".
		return "Audio".toLowerCase() + "_event";
	}

	private String getSoundTypeName(int type)
	{
		// Takes setSound's codes: 1 ringtone, 2 notification sound and 4 alarm sound; any other
		// value throws IllegalArgumentException, so menu type 3 must become 4 before reaching
		// here.
		int resId;
		if (type != 4)
		{
			switch (type)
			{
				case 1:
					resId = R.string.ringtone;
					break;
				case 2:
					resId = R.string.notification_sound;
					break;
				default:
					throw new IllegalArgumentException("Invalid type: " + type);
			}
		}
		else
		{
			resId = R.string.alarm_sound;
		}
		return getString(resId);
	}

	private void setTrackTitle(String title)
	{
		// statusText is updated even when the view is missing, so saved state and the no_track
		// checks follow the last requested title.
		statusText = title;
		if (titleView == null)
		{
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null)
		{
			titleView.setText(title);
		}
	}

	private void expandPlaylist()
	{
		// Seeds the playlist manager with a playlist built from the id, source, persisted modes
		// and owner class, with no tracks added here, then asks it to expand the track resource
		// arrays and save the result. The refresh spinner runs until a PLAYLIST_EXPANDED or
		// ERROR_EXPANDING broadcast stops it.
		Intent expandIntent = new Intent("com.example.lagunatalterbaru2018dan2019.Audio464653.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio464653_PlaylistManager.class);

		Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
		playlistExpander.id = "Audio464653/playlist_891728_417767_464653";
		playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
		playlistExpander.shuffleMode = loadShuffleMode();
		playlistExpander.repeatMode = loadRepeatMode();
		playlistExpander.ownerClassName = getClass().getName();
		Audio464653_PlaylistManager.setLoadedPlaylist(playlistExpander.build());

		expandIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILES_RES_ID", R.array.Audio464653_track_files);
		expandIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio464653_track_titles);
		expandIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio464653_track_descriptions);
		expandIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio464653_track_types);
		expandIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", "Audio464653_playlist.json");
		expandIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(expandIntent);

		startRefresh();
	}

	private void updateList()
	{
		// Creates the adapter on the first call and afterwards only swaps its playlist, then
		// scrolls to the row saved by savePlaylistState. With a playlist and a service it may
		// start the pending autoplay track or track 0.
		if (recyclerView == null)
		{
			return;
		}
		if (recyclerView.getAdapter() == null)
		{
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audio464653));
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null)
			{
				adapter.setPlaylist(playlist);
			}
		}
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null)
		{
			int listIndex = preferences.getInt("listIndex", 0);
			if (layoutManager != null)
			{
				layoutManager.scrollToPosition(listIndex);
			}
		}
		if (playlist != null && audioService != null)
		{
			if (autoPlayTrack >= 0)
			{
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds before ||, so a pending track starts only if the service is stopped, or
				// paused on a different playlist; playback from this list is not interrupted. The
				// request is dropped either way.
				if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
				{
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			}
			else
			{
				// Without a pending track or playFirstTrack there is nothing to start, and
				// playFirstTrack stays false.
				if (!playFirstTrack)
				{
					return;
				}
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
				{
					playTrack(0);
				}
			}
			playFirstTrack = false;
		}
	}

	private SharedPreferences getPrefs()
	{
		// Modes live in this named preferences file, while list position and player state use the
		// activity's own getPreferences file.
		return getSharedPreferences("com.appmaker.lagunatalterbaru2018dan2019.AudioActivity", MODE_PRIVATE);
	}

	private Playlist.RepeatMode loadRepeatMode()
	{
		// Reads REPEAT_MODE with OFF as default. valueOf throws IllegalArgumentException if the
		// stored string is not a RepeatMode name. The playlist and service fallbacks apply only
		// when no preferences object is returned.
		SharedPreferences preferences = getPrefs();
		Playlist.RepeatMode mode;
		if (preferences != null)
		{
			mode = Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
		}
		else
		{
			mode = null;
		}
		if (mode == null)
		{
			if (playlist != null)
			{
				return playlist.repeatMode;
			}
			if (audioService != null)
			{
				return audioService.getRepeatMode();
			}
			mode = Playlist.RepeatMode.OFF;
		}
		return mode;
	}

	private Playlist.ShuffleMode loadShuffleMode()
	{
		// Reads PLAYLIST_MODE with SEQUENTIAL as default; a stored string that is not a
		// ShuffleMode name makes valueOf throw. The playlist and service fallbacks apply only
		// without preferences.
		SharedPreferences preferences = getPrefs();
		Playlist.ShuffleMode mode;
		if (preferences != null)
		{
			mode = Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
		}
		else
		{
			mode = null;
		}
		if (mode == null)
		{
			if (playlist != null)
			{
				return playlist.shuffleMode;
			}
			if (audioService != null)
			{
				return audioService.getShuffleMode();
			}
			mode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return mode;
	}

	private void savePlaylistState()
	{
		// Stores the first fully visible row, or 0 when no row is fully visible, for updateList to
		// scroll back to, plus the playlist's player state and current index. Nothing is saved
		// before the layout manager exists.
		if (layoutManager != null)
		{
			int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstVisible == -1)
			{
				firstVisible = 0;
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null)
			{
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null)
				{
					editor.putInt("listIndex", firstVisible);
					if (playlist != null)
					{
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	// true when the audio service is playing from this activity's playlist
	private boolean isPlaybackActive()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean canWriteSettings()
	{
		// Before API 23 there is no runtime grant for system settings, so writing them counts as
		// allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			return Settings.System.canWrite(this);
		}
		return true;
	}

	private boolean hasPhone()
	{
		// Counts the device as having a phone both when the telephony service is missing and when
		// its phone type is not PHONE_TYPE_NONE.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	// if the refresh item is not available yet, it is started once the menu is created
	private void startRefresh()
	{
		boolean startWhenReady;
		if (refreshItem != null)
		{
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
			startWhenReady = false;
		}
		else
		{
			startWhenReady = true;
		}
		refreshSpinning = startWhenReady;
	}

	private void resetProgress()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	private void stopRefresh()
	{
		if (refreshItem != null)
		{
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		}
		// Cleared even without a menu item, so a pending refresh does not start when the menu is
		// next created.
		refreshSpinning = false;
	}

	private void updatePlaybackUi()
	{
		// Redraws the seek bar, times, title and buttons from the service. When the service plays
		// this playlist and is prepared, the bar's maximum is the duration and its progress the
		// position, and progressRunnable is scheduled if playing. Otherwise controls are disabled
		// and zeroed, the title becomes no_track and blinking stops.
		this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (this.seekBar != null)
		{
			if (audioService != null && isPlaybackActive())
			{
				this.seekBar.setEnabled(true);
				if (audioService.isPrepared())
				{
					this.seekBar.setMax(audioService.getDuration());
					// The service's now-playing text replaces the title only when no title view is
					// cached or the title is unset or still no_track, so a title set by a
					// broadcast, such as an error message, stays.
					if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
					{
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					String time;
					if (position != -1)
					{
						this.seekBar.setProgress(position);
						time = TimeFormatter.format(position);
					}
					else
					{
						this.seekBar.setProgress(0);
						time = "0:00";
					}
					setCurrentTime(time);
					int duration = audioService.getDuration();
					setTotalTime(duration != -1 ? TimeFormatter.format(duration) : "0:00");
					if (audioService.isPlaying())
					{
						this.seekBar.postDelayed(progressRunnable, 1000L);
					}
				}
				else
				{
					this.seekBar.setProgress(0);
				}
				// The listener seeks only for user drags and only while this playlist is active;
				// the time label follows the drag whenever a service exists.
				this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					@Override
					public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
					{
						if (fromUser && audioService != null)
						{
							if (isPlaybackActive())
							{
								audioService.seekTo(progress);
							}
							setCurrentTime(TimeFormatter.format(progress));
						}
					}

					@Override
					public final void onStartTrackingTouch(SeekBar bar)
					{
					}

					@Override
					public final void onStopTrackingTouch(SeekBar bar)
					{
					}
				});
				updatePlayPauseButtons(audioService.isPlaying());
				return;
			}
			this.seekBar.setEnabled(false);
			this.seekBar.setProgress(0);
			updatePlayPauseButtons(false);
			setCurrentTime("0:00");
			setTotalTime("0:00");
			setTrackTitle(getString(R.string.no_track));
			stopBlink();
			RecyclerView.Adapter adapter = recyclerView.getAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void requestSave()
	{
		// Publishes the current playlist to the manager and asks it to write
		// Audio464653_playlist.json; called after each load and from onStop for expandable
		// playlists.
		Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.Audio464653.PlaylistManager.action.SAVE", null, this, Audio464653_PlaylistManager.class);
		intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", "Audio464653_playlist.json");
		Audio464653_PlaylistManager.setLoadedPlaylist(playlist);
		startService(intent);
	}

	private void startBlink()
	{
		if (blinker != null)
		{
			blinker.start();
		}
	}

	private void stopBlink()
	{
		// Acts only once currentTimeView has been looked up; the view is made visible in case the
		// last blink hid it.
		if (blinker != null && currentTimeView != null)
		{
			blinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void updateModeIndicators()
	{
		// Reads the persisted modes rather than the playlist's fields, so the indicators show what
		// preferences hold.
		showShuffleMode(loadShuffleMode());
		showRepeatMode(loadRepeatMode());
	}

	@Override
	public final void onItemClick(int position)
	{
		// Negative positions, such as RecyclerView.NO_POSITION, are ignored.
		if (position < 0)
		{
			return;
		}
		playTrack(position);
		getEventName();
		getActivityTitleForAnalytics();
	}

	@Override
	public final void onCreateContextMenu(ContextMenu contextMenu, int position)
	{
		// Each entry's id is the row position and its group id the action: 6 track info, 1
		// ringtone, 2 notification, 3 alarm, 4 share. onContextItemSelected dispatches on these;
		// the ringtone entry also needs a phone radio, and track info needs a non-null item.
		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem item = playlist.getItem(position);
			if (item != null)
			{
				contextMenu.setHeaderTitle(item.title);
				contextMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhone())
			{
				contextMenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled)
			{
				contextMenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				contextMenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled)
			{
				contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Audio464653_activity_title);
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
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the write settings screen is handled here. canWriteSettings, not resultCode,
		// decides: with the grant and a pending request, setSoundOrRequest continues to the
		// storage permission step; without it the pending request is dropped.
		if (requestCode == RequestPermissionWriteSettings)
		{
			if (canWriteSettings())
			{
				if (permissionType != -1 && permissionTrack != -1)
				{
					setSoundOrRequest(permissionType, permissionTrack);
				}
			}
			else
			{
				permissionType = -1;
				permissionTrack = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onClick(View view)
	{
		// Dispatches the control buttons by view id; each action needs the service reference
		// except the local previous and next.
		if (view != null)
		{
			int id = view.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					// Play hands the local playlist to the service and starts its current index,
					// or 0 without a playlist, with PLAYER_TYPE 0.
					audioService.setPlaylist(playlist);
					audioService.retryCount = 0;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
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
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev)
			{
				// Previous and next go to the service while it plays this playlist; otherwise only
				// the local selection moves and the list is redrawn, without starting playback.
				if (isPlaybackActive())
				{
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
					return;
				}
				if (playlist != null)
				{
					playlist.previous();
					RecyclerView.Adapter playlistAdapter = recyclerView.getAdapter();
					if (playlistAdapter != null)
					{
						playlistAdapter.notifyDataSetChanged();
					}
					return;
				}
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.next)
			{
				if (isPlaybackActive())
				{
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
					return;
				}
				if (playlist != null)
				{
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter playlistAdapter = recyclerView.getAdapter();
					if (playlistAdapter != null)
					{
						playlistAdapter.notifyDataSetChanged();
					}
					return;
				}
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.indicator_shuffle)
			{
				// Toggles between SEQUENTIAL and SHUFFLE starting from the persisted mode.
				if (loadShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
				{
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					return;
				}
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			else if (id == R.id.indicator_repeat)
			{
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
				Playlist.RepeatMode repeatMode = loadRepeatMode();
				switch (repeatMode)
				{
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
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The item id is the track position, and -1 goes straight to the superclass. Groups 1 to 4
		// and 6 come from onCreateContextMenu; groups 11 to 19 handle cache and playback actions.
		int itemId = item.getItemId();
		if (itemId != -1)
		{
			int groupId = item.getGroupId();
			if (groupId != 6)
			{
				Intent intent = null;
				groups:
				switch (groupId)
				{
					case 1:
						// Ringtone, notification and alarm each need the write settings grant
						// first. With it, setSoundOrRequest goes on to the storage permission;
						// without it, requestWriteSettings asks and the request resumes in
						// onActivityResult.
						if (ringtoneEnabled)
						{
							if (canWriteSettings())
							{
								setSoundOrRequest(1, itemId);
								return true;
							}
							requestWriteSettings(1, itemId);
							return true;
						}
						break;
					case 2:
						if (notificationEnabled)
						{
							if (canWriteSettings())
							{
								setSoundOrRequest(2, itemId);
								return true;
							}
							requestWriteSettings(2, itemId);
							return true;
						}
						break;
					case 3:
						if (alarmEnabled)
						{
							if (canWriteSettings())
							{
								setSoundOrRequest(3, itemId);
								return true;
							}
							requestWriteSettings(3, itemId);
							return true;
						}
						break;
					case 4:
						if (shareEnabled)
						{
							// Share builds plain text from getNowPlayingText, falling back to
							// listening_to with the ColorNames name for appLabelId. A missing
							// playlist or item shows a toast, then the break leads to the final
							// return true.
							if (playlist != null)
							{
								AudioItem selectedItem = playlist.getItem(itemId);
								if (selectedItem != null)
								{
									String nowPlayingText = getNowPlayingText(selectedItem);
									String title = nowPlayingText.length() == 0 ? getString(R.string.listening_to, ColorNames.getName(this, appLabelId)) : nowPlayingText;
									intent = new Intent(Intent.ACTION_SEND);
									intent.setType("text/plain");
									intent.putExtra(Intent.EXTRA_TEXT, title);
								}
								else
								{
									Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								}
							}
							else
							{
								Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							}
							if (intent != null)
							{
								startActivity(intent);
								return true;
							}
						}
						break;
					default:
					{
						switch (groupId)
						{
							case 11:
								// download the track, then play it
								if (playlist != null)
								{
									AudioItem audioItem = playlist.getItem(itemId);
									if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream())
									{
										// The autoplay pending intent is a PLAY for this track
										// handed to the download. It carries the playlist id, the
										// manager's action prefix, the title when non-empty and a
										// pending LOAD intent for the playlist file. Separate
										// request codes from IdGenerator.next() keep the two
										// pending intents distinct.
										int requestCode = IdGenerator.next();
										Playlist currentPlaylist = playlist;
										String title = audioItem.title;
										Intent playIntent = new Intent("com.example.lagunatalterbaru2018dan2019.audio.action.PLAY", null, this, AudioService.class);
										playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TRACK_INDEX", itemId);
										playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);
										if (currentPlaylist != null)
										{
											playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYLIST_ID", currentPlaylist.id);
										}
										playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYLIST_MANAGER_PREFIX", Audio464653_PlaylistManager.getActionPrefix());
										if (title != null && !title.isEmpty())
										{
											playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TITLE", title);
										}
										Intent loadIntent = Audio464653_PlaylistManager.createLoadIntent(this, "Audio464653_playlist.json");
										playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
										PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
										if (autoplayIntent != null)
										{
											// A bound cache service downloads directly; otherwise
											// a DOWNLOAD intent with AUTOPLAY true starts
											// AudioCacheService. Both break out of the inner
											// switch to the analytics calls and return true.
											if (cacheService != null)
											{
												cacheService.downloadFile(audioItem.uri, false, true, autoplayIntent);
												break;
											}
											Intent downloadIntent = new Intent("com.example.lagunatalterbaru2018dan2019.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
											downloadIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI", audioItem.uri);
											downloadIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY", true);
											downloadIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY_INTENT", autoplayIntent);
											startService(downloadIntent);
											break;
										}
										Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
										return true;
									}
								}
								// break groups leaves the outer switch, skipping the analytics
								// calls, and still returns true at the end.
								break groups;
							case 12:
								if (playlist != null)
								{
									AudioItem audioItem = playlist.getItem(itemId);
									// Queues a download without autoplay, either through the bound
									// service or through a DOWNLOAD intent with AUTOPLAY false;
									// live streams and non-cacheable items are skipped.
									if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream())
									{
										if (cacheService != null)
										{
											cacheService.queueDownload(audioItem.uri);
											return true;
										}
										Intent downloadIntent = new Intent("com.example.lagunatalterbaru2018dan2019.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										downloadIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI", audioItem.uri);
										downloadIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY", false);
										startService(downloadIntent);
										return true;
									}
								}
								break groups;
							case 13:
								// Cancelling needs a bound cache service; there is no intent
								// fallback.
								if (playlist != null && cacheService != null)
								{
									AudioItem audioItem = playlist.getItem(itemId);
									if (audioItem != null)
									{
										cacheService.cancelDownload(audioItem.uri);
										return true;
									}
								}
								break groups;
							case 14:
							case 15:
								// Groups 14 and 15 both play the track.
								playTrack(itemId);
								break;
							case 16:
								// Pause (16) and stop (17) act only on the track currently playing
								// from this playlist.
								if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
								{
									audioService.retryCount = 0;
									audioService.setAutoResume(false);
									startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
									return true;
								}
								break groups;
							case 17:
								if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
								{
									audioService.retryCount = 0;
									audioService.setAutoResume(false);
									startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
									return true;
								}
								break groups;
							case 18:
								// rewind the track to its start
								if (audioService != null && playlist != null)
								{
									boolean changed = false;
									// For the playing track the service also seeks to 0; for any
									// other track only the cache's stored progress is reset
									// through setProgress2, which needs a bound cache service.
									if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
									{
										audioService.retryCount = 0;
										audioService.setAutoResume(false);
										audioService.seekTo(0);
										if (cacheService != null)
										{
											cacheService.setProgress2(playlist.getUri(itemId), 0);
										}
										changed = true;
									}
									else if (cacheService != null)
									{
										cacheService.setProgress2(playlist.getUri(itemId), 0);
										changed = true;
									}
									// true is returned here only after a redraw; otherwise break
									// groups still reaches the final return true.
									if (changed)
									{
										RecyclerView.Adapter adapter = recyclerView.getAdapter();
										if (adapter != null)
										{
											adapter.notifyDataSetChanged();
											return true;
										}
									}
								}
								break groups;
							case 19:
								if (playlist != null)
								{
									// Delete goes through the bound cache service or a DELETE
									// intent when none is bound.
									AudioItem audioItem = playlist.getItem(itemId);
									if (audioItem != null)
									{
										if (cacheService != null)
										{
											cacheService.deleteCache(audioItem.uri);
											return true;
										}
										Intent deleteIntent = new Intent("com.example.lagunatalterbaru2018dan2019.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
										deleteIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI", audioItem.uri);
										startService(deleteIntent);
										return true;
									}
								}
								break groups;
							default:
								// Groups not listed are left to the superclass.
								return super.onContextItemSelected(item);
						}
						getEventName();
						getActivityTitleForAnalytics();
						return true;
					}
				}
			}
			else if (playlist != null)
			{
				// Track info stores the item and shows progress dialog 3; onPrepareDialog then
				// starts the fetch for it.
				AudioItem audioItem = playlist.getItem(itemId);
				if (audioItem != null)
				{
					audioItem.type.isLiveStream();
					trackInfoItem = audioItem;
					showDialog(3);
				}
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		localBroadcast = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audio464653_activity_title);

		ViewStub music_controls_stub = (ViewStub) findViewById(R.id.music_controls);
		if (music_controls_stub != null)
		{
			// The controls layout is inflated in the stub's place; NO_ID lets the inflated root
			// keep its own id instead of taking one from the stub. If inflation gives nothing, the
			// stub is hidden.
			music_controls_stub.setLayoutResource(R.layout.music_controls);
			music_controls_stub.setInflatedId(View.NO_ID);
			if (music_controls_stub.inflate() == null)
			{
				music_controls_stub.setVisibility(View.GONE);
			}
		}

		// set click listeners
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
		{
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
		{
			nextButton.setOnClickListener(this);
		}

		ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null)
		{
			shuffleButton.setOnClickListener(this);
		}

		ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeatButton != null)
		{
			repeatButton.setOnClickListener(this);
		}

		// set up RecyclerView and LayoutManager
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (appLabelId == -1)
		{
			appLabelId = ColorNames.getAppLabelId(this);
		}

		boolean haveTrackInfo;
		if (savedInstanceState != null)
		{
			// Restores the track info and refresh state written by onSaveInstanceState. A saved
			// trackInfoItem means a fetch was pending, which also counts as having track info.
			haveTrackInfo = savedInstanceState.getBoolean(ShowingTrackInfo);
			showingTrackInfo = haveTrackInfo;
			lastBadHtml = savedInstanceState.getString(LastBad7Html);
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable(GettingTrackInfo);
			if (trackInfoItem != null)
			{
				haveTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString(TrackInfoTitle);
			trackInfoAlbum = savedInstanceState.getString(TrackInfoAlbum);
			trackInfoArtist = savedInstanceState.getString(TrackInfoArtist);
			trackInfoYear = savedInstanceState.getString(TrackInfoYear);
			trackInfoShoutcast = savedInstanceState.getString(TrackInfoShoutcast);
			trackInfoDescription = savedInstanceState.getString(TrackInfoDescription);
			trackInfoScrollY = savedInstanceState.getInt(TrackInfoScrollY, 0);
			statusText = savedInstanceState.getString(StatusText);
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			refreshSpinning = savedInstanceState.getBoolean(StartProgressWhenActionReady);
			needRefreshAction = savedInstanceState.getBoolean(NeedRefreshAction);
			playlistExpandable = savedInstanceState.getBoolean(PlaylistIsExpandable);
		}
		else
		{
			haveTrackInfo = false;
		}

		Intent intent = getIntent();
		if (intent != null)
		{
			// AutoPlayTrack names a track to start once the service binds and the playlist is
			// ready; -1 means none.
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		playFirstTrack = false;

		// load data
		if (!Audio464653_PlaylistManager.isLoading(this))
		{
			// With the manager idle, an expandable playlist is requested from it and arrives later
			// by broadcast.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio464653_track_types, R.array.Audio464653_track_files);

			if (playlistExpandable)
			{
				// a saved playlist is reused for up to one day unless track info is being shown
				needRefreshAction = true;
				requestPlaylistLoad(!showingTrackInfo && !haveTrackInfo ? 86400000L : 0L);
			}
			else
			{
				// A non-expandable playlist is built synchronously from the four resource arrays
				// with the persisted modes and shown at once.
				Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
				playlistExpander.id = "Audio464653/playlist_891728_417767_464653";
				Playlist.PlaylistExpander trackExpander = playlistExpander.addTracks(this, R.array.Audio464653_track_files, R.array.Audio464653_track_titles, R.array.Audio464653_track_descriptions, R.array.Audio464653_track_types);
				trackExpander.source = Playlist.PlaylistSource.AUTOMATIC;
				trackExpander.shuffleMode = loadShuffleMode();
				trackExpander.repeatMode = loadRepeatMode();
				trackExpander.ownerClassName = getClass().getName();
				playlist = trackExpander.build();
				updateList();
			}
		}
		else
		{
			// The manager is already working and its result will arrive by broadcast. Only a fresh
			// start recomputes the expandable flag, and a running expansion restarts the spinner.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio464653_track_types, R.array.Audio464653_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio464653_PlaylistManager.isExpanding(this))
			{
				startRefresh();
			}
		}

		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}

		// -1 makes applyColors use the toolbar theme's text color until onToolbarSwatchReady
		// supplies one.
		applyColors(-1);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Dialog 2 shows track info in trackInfoView; both its OK button and cancel clear
		// showingTrackInfo. Dialog 3 is an indeterminate progress dialog whose cancel stops a
		// running fetch and removes the dialog so it is rebuilt next time.
		switch (id)
		{
			case 2:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				return new android.support.v7.app.AlertDialog.Builder(this).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						showingTrackInfo = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel(DialogInterface dialog)
					{
						showingTrackInfo = false;
					}
				}).create();
			case 3:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel(DialogInterface dialog)
					{
						if (trackInfoTask != null)
						{
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							trackInfoItem = null;
							removeDialog(3);
						}
					}
				});
				return progressDialog;
			}
			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// Share is either kept as an always-shown icon or removed from the menu.
		if (shareMenuEnabled)
		{
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null)
			{
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareMenuItem != null)
				{
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		// Refresh stays only when the playlist can be refreshed, and a refresh requested before
		// the menu existed is started now.
		if (needRefreshAction)
		{
			this.refreshItem = menu.findItem(R.id.refresh);
			if (this.refreshSpinning)
			{
				startRefresh();
			}
		}
		else
		{
			this.refreshItem = null;
			// remove refresh menu item since the list cannot be refreshed
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	protected void onDestroy()
	{
		// Cancelling the fetch keeps its result from reaching this finished activity. Unbinding
		// happens in onStop; here only the service reference is dropped.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;

		audioService = null;

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;

		switch (item.getItemId())
		{
			case R.id.goto_current_track:
			{
				// This item shows the no_current_track message whatever is playing.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			}
			case R.id.refresh:
			{
				// The list position is saved before expanding so updateList can scroll back to it
				// when the expanded playlist arrives.
				savePlaylistState();
				expandPlaylist();
				getEventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;
			}
			case R.id.repeat_mode_all:
			{
				// Repeat items are handled only with a playlist; without one they pass to the
				// superclass.
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			}
			case R.id.repeat_mode_off:
			{
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			}
			case R.id.repeat_mode_single:
			{
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			}
			case R.id.share:
			{
				String nowPlayingText = "";
				// With a prepared service, the share text comes from the service, plus the item's
				// URI when shareable. Otherwise it comes from the list's current item. An empty
				// result falls back to the ColorNames name for appLabelId.
				if (audioService != null && audioService.isPrepared())
				{
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
					{
						nowPlayingText = getString(R.string.listening_to, title);
					}
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.isRemote())
					{
						if (nowPlayingText.length() > 0)
						{
							nowPlayingText = nowPlayingText + " ";
						}
						nowPlayingText = nowPlayingText + currentItem.uri;
					}
				}
				else if (playlist != null && playlist.getCurrentIndex() != -1)
				{
					nowPlayingText = getNowPlayingText(playlist.getCurrentItem());
				}
				String shareText = nowPlayingText.length() == 0 ? getString(R.string.listening_to, ColorNames.getName(this, appLabelId)) : nowPlayingText;
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(intent);
				handled = true;
				break;
			}
			case R.id.shuffle_mode_off:
			{
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				// Shuffle items report false after changing the mode, so the superclass also
				// receives them.
				handled = false;
				break;
			}
			case R.id.shuffle_mode_on:
			{
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				handled = false;
				break;
			}
			case R.id.stop:
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;
			}
			default:
			{
				handled = false;
				break;
			}
		}

		if (!handled)
		{
			if (super.onOptionsItemSelected(item))
			{
				return true;
			}
			return false;
		}

		return true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Saves list position and player state each time the activity leaves the foreground.
		savePlaylistState();

		retaining = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		// track info dialog
		if (id == 2)
		{
			// Each section (artist, album, year, Shoutcast, description) shows its heading, line
			// and text only when its field is non-empty, so stream info hides artist, album and
			// year. An empty title shows track_has_no_title.
			if (this.showingTrackInfo && this.trackInfoView != null)
			{
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null)
				{
					textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
				}

				// artist
				{
					View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);

					if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0)
					{
						if (artistHeader != null)
						{
							artistHeader.setVisibility(View.VISIBLE);
						}
						if (artistLine != null)
						{
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistTextView != null)
						{
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artistHeader != null)
						{
							artistHeader.setVisibility(View.GONE);
						}
						if (artistLine != null)
						{
							artistLine.setVisibility(View.GONE);
						}
						if (artistTextView != null)
						{
							artistTextView.setVisibility(View.GONE);
						}
					}
				}

				// album
				{
					View albumHeader = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);

					if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0)
					{
						if (albumHeader != null)
						{
							albumHeader.setVisibility(View.VISIBLE);
						}
						if (albumLine != null)
						{
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumTextView != null)
						{
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (albumHeader != null)
						{
							albumHeader.setVisibility(View.GONE);
						}
						if (albumLine != null)
						{
							albumLine.setVisibility(View.GONE);
						}
						if (albumTextView != null)
						{
							albumTextView.setVisibility(View.GONE);
						}
					}
				}

				// year
				{
					View yearHeader = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);

					if (this.trackInfoYear != null && this.trackInfoYear.length() > 0)
					{
						if (yearHeader != null)
						{
							yearHeader.setVisibility(View.VISIBLE);
						}
						if (yearLine != null)
						{
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearTextView != null)
						{
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yearHeader != null)
						{
							yearHeader.setVisibility(View.GONE);
						}
						if (yearLine != null)
						{
							yearLine.setVisibility(View.GONE);
						}
						if (yearTextView != null)
						{
							yearTextView.setVisibility(View.GONE);
						}
					}
				}

				// Shoutcast
				{
					View shoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

					if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0)
					{
						if (shoutcastHeader != null)
						{
							shoutcastHeader.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null)
						{
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastTextView != null)
						{
							shoutcastTextView.setText(trackInfoShoutcast);
							shoutcastTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (shoutcastHeader != null)
						{
							shoutcastHeader.setVisibility(View.GONE);
						}
						if (shoutcastLine != null)
						{
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastTextView != null)
						{
							shoutcastTextView.setVisibility(View.GONE);
						}
					}
				}

				// description
				{
					View descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);

					if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0)
					{
						if (descriptionHeader != null)
						{
							descriptionHeader.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null)
						{
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionTextView != null)
						{
							descriptionTextView.setText(trackInfoDescription);
							descriptionTextView.setVisibility(View.VISIBLE);

							// The scroll is posted so it runs after layout, restoring
							// trackInfoScrollY, which is 0 for a newly shown dialog and the saved
							// offset after recreation.
							final ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scroller != null)
							{
								scroller.post(new Runnable()
								{
									@Override
									public final void run()
									{
										scroller.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					}
					else
					{
						if (descriptionHeader != null)
						{
							descriptionHeader.setVisibility(View.GONE);
						}
						if (descriptionLine != null)
						{
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionTextView != null)
						{
							descriptionTextView.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		// getting track info progress dialog
		else if (id == 3)
		{
			// Starts the fetch for the pending item: live streams use MetadataFetchTask2 unless
			// their URL is in lastBadHtml, assets use AssetMetadataTask on the opened file, and
			// other items use MetadataFetchTask. Without a pending item the dialog is removed.
			final AudioItem audioItem = this.trackInfoItem;
			if (audioItem != null)
			{
				if (audioItem.type.isLiveStream())
				{
					if (isNewHtml(audioItem.uri))
					{
						this.trackInfoItem = audioItem;
						MetadataFetchTask2.DownloadListener streamListener = new MetadataFetchTask2.DownloadListener()
						{
							@Override
							public void onMetadataDownloaded(StreamMetadata metadata)
							{
								showTrackInfo(audioItem, metadata);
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
						MetadataFetchTask2 streamTask = new MetadataFetchTask2(streamListener);
						trackInfoTask = streamTask;
						streamTask.execute(new String[]{audioItem.uri});
						return;
					}
					// A URL that already failed skips the network and shows the info dialog with
					// empty metadata, that is title and description only.
					showTrackInfo(audioItem, StreamMetadata.empty());
					return;
				}
				this.trackInfoItem = audioItem;
				// The callback swaps dialog 3 for dialog 2. A null info or empty title falls back
				// to the item's title, a null info leaves artist, album and year empty, and the
				// description comes from the item.
				TrackInfoCallback trackListener = new TrackInfoCallback()
				{
					@Override
					public void onTrackInfo(TrackInfo info)
					{
						removeDialog(3);
						trackInfoTask = null;
						trackInfoItem = null;
						trackInfoTitle = info != null && info.title != null && info.title.length() > 0 ? info.title : audioItem.title;
						trackInfoArtist = info != null ? info.artist : "";
						trackInfoAlbum = info != null ? info.album : "";
						trackInfoYear = info != null ? info.year : "";
						trackInfoShoutcast = "";
						trackInfoDescription = audioItem.description;
						trackInfoScrollY = 0;
						showingTrackInfo = true;
						showDialog(2);
					}
				};
				if (audioItem.isAsset())
				{
					AssetMetadataTask assetTask = new AssetMetadataTask(trackListener);
					trackInfoTask = assetTask;
					try
					{
						String sourceUri = audioItem.uri;
						String folder = playlist != null ? playlist.folder : null;
						// Asset paths get the playlist folder as prefix when one is set; folder f
						// and uri t.mp3 give f/t.mp3.
						String path = folder != null && !"".equals(folder) ? folder + "/" + sourceUri : sourceUri;
						assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						return;
					}
					catch (IOException e)
					{
						// If the asset cannot be opened the pending state is cleared and dialog 3
						// is removed on a later handler turn, after this onPrepareDialog call
						// returns.
						e.printStackTrace();
						trackInfoTask = null;
						this.trackInfoItem = null;
						if (handler != null)
						{
							handler.post(new Runnable()
							{
								@Override
								public final void run()
								{
									removeDialog(3);
								}
							});
						}
						return;
					}
				}
				MetadataFetchTask fetchTask = new MetadataFetchTask(trackListener);
				trackInfoTask = fetchTask;
				fetchTask.execute(new String[]{audioItem.uri});
				return;
			}
			// No pending item, so the dialog is removed after preparation finishes rather than
			// during it.
			if (handler != null)
			{
				handler.post(new Runnable()
				{
					@Override
					public final void run()
					{
						removeDialog(3);
					}
				});
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// shuffle
		{
			// Checks the submenu item that matches the persisted shuffle mode each time the menu
			// is shown.
			MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
			if (shuffleMenuItem != null)
			{
				SubMenu shuffleModeMenu = shuffleMenuItem.getSubMenu();
				if (shuffleModeMenu != null)
				{
					MenuItem menuItem = shuffleModeMenu.findItem(loadShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
					if (menuItem != null)
					{
						menuItem.setChecked(true);
					}
				}
			}
		}

		// repeat
		{
			MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
			if (repeatMenuItem != null)
			{
				SubMenu repeatModeMenu = repeatMenuItem.getSubMenu();
				if (repeatModeMenu != null)
				{
					// Anything other than ONE_TRACK or ALL_TRACKS checks the off item.
					Playlist.RepeatMode mode = loadRepeatMode();
					int menuItemId = R.id.repeat_mode_off;
					switch (mode)
					{
						case ONE_TRACK:
							menuItemId = R.id.repeat_mode_single;
							break;
						case ALL_TRACKS:
							menuItemId = R.id.repeat_mode_all;
							break;
						default:
							break;
					}
					MenuItem menuItem = repeatModeMenu.findItem(menuItemId);
					if (menuItem != null)
					{
						menuItem.setChecked(true);
					}
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// The request code is the menu type from setSoundOrRequest, so 3 maps to setSound type 4.
		// A denial or empty result sets nothing, and the pending request is cleared in every case.
		switch (requestCode)
		{
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setSound(permissionTrack, 1);
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setSound(permissionTrack, 2);
				}
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setSound(permissionTrack, 4);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		permissionType = -1;
		permissionTrack = -1;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Returning from stopped, an expandable playlist is expanded again if the manager's status
		// is EXPANDED, or reloaded with a one-day maximum age if SAVED; other statuses do nothing.
		if (playlistExpandable)
		{
			AdManager.refresh();
			PlaylistStatus status = Audio464653_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED)
			{
				requestPlaylistLoad(86400000L);
			}
		}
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
	public Object onRetainCustomNonConfigurationInstance()
	{
		// Marks a configuration change in progress; onPause sets it back to false.
		retaining = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Saves the track info fields and flags that onCreate restores. The dialog's scroll offset
		// is read from its ScrollView only while the info dialog is shown.
		super.onSaveInstanceState(outState);

		if (this.trackInfoItem != null)
		{
			outState.putParcelable(GettingTrackInfo, this.trackInfoItem);
		}

		outState.putString(LastBad7Html, this.lastBadHtml);

		outState.putBoolean(ShowingTrackInfo, this.showingTrackInfo);

		if (this.showingTrackInfo && this.trackInfoView != null)
		{
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null)
			{
				this.trackInfoScrollY = scroller.getScrollY();
				outState.putInt(TrackInfoScrollY, trackInfoScrollY);
			}
		}

		outState.putString(TrackInfoTitle, this.trackInfoTitle);
		outState.putString(TrackInfoAlbum, this.trackInfoAlbum);
		outState.putString(TrackInfoArtist, this.trackInfoArtist);
		outState.putString(TrackInfoYear, this.trackInfoYear);
		outState.putString(TrackInfoShoutcast, this.trackInfoShoutcast);
		outState.putString(TrackInfoDescription, this.trackInfoDescription);
		outState.putBoolean(StartProgressWhenActionReady, this.refreshSpinning);
		outState.putBoolean(NeedRefreshAction, this.needRefreshAction);
		outState.putBoolean(PlaylistIsExpandable, this.playlistExpandable);
		outState.putString(StatusText, this.statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		// Binds with a START intent and BIND_AUTO_CREATE, which creates the service if needed;
		// onServiceConnected finishes the setup.
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;

			Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Receivers are registered with the local broadcast manager, so only broadcasts sent
		// inside this app reach them. onStop unregisters and nulls them, so the next onStart
		// registers fresh ones.
		if (audioReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.example.lagunatalterbaru2018dan2019.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null)
			{
				localBroadcast.registerReceiver(audioReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
			{
				localBroadcast.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.example.lagunatalterbaru2018dan2019.Audio464653.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464653.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464653.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464653.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464653.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
			{
				localBroadcast.registerReceiver(playlistReceiver, intentFilter);
			}
		}

		// Redraws the controls from whatever service reference is held; onServiceConnected redraws
		// again once the binding completes.
		updatePlaybackUi();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Expandable playlists are saved unless a save is already running.
		if (playlistExpandable && !Audio464653_PlaylistManager.isSaving(this))
		{
			requestSave();
		}

		if (cacheTask != null)
		{
			cacheTask.cancel(true);
			cacheTask = null;
		}

		// unbind from the service
		if (serviceBound || bindRequested)
		{
			// Unbinding also when only a bind was requested keeps each bindService matched with
			// one unbindService.
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioReceiver != null)
		{
			localBroadcast.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			localBroadcast.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null)
		{
			localBroadcast.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Cached views are dropped so later lookups find them again; progressRunnable stops
		// updating while seekBar is null.
		titleView = null;
		seekBar = null;

		stopRefresh();
	}

	@Override
	protected void onToolbarSwatchReady(int swatchColor, int textColor)
	{
		// -1 means no toolbar colour was found, so the controls keep their background.
		if (swatchColor != -1)
		{
			toolbarColor = swatchColor;
			LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
			if (layout != null)
			{
				layout.setBackgroundColor(toolbarColor);
			}
		}

		// textColor goes to applyColors, where -1 again means the theme's text color.
		applyColors(textColor);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.audio_main);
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

	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		/**
		 * Handles the playlist manager's answers. A loaded or expanded playlist replaces the local
		 * one with the persisted modes, is merged into the service and shown; NOT_LOADED falls
		 * back to expansion; an expansion error stops the spinner.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("com.example.lagunatalterbaru2018dan2019.Audio464653.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// putPlaylist is computed from the old local playlist before it is replaced: the
				// new list is pushed to the service only when a service exists and it had no
				// playlist or played the same one.
				boolean putPlaylist = true;
				if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist))
				{
					putPlaylist = false;
				}

				Playlist.RepeatMode repeatMode = loadRepeatMode();
				Playlist.ShuffleMode shuffleMode = loadShuffleMode();
				Playlist currentPlaylist = Audio464653_PlaylistManager.getLoadedPlaylist();

				if (currentPlaylist != null)
				{
					playlist = currentPlaylist;

					// maintain playback UI settings
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					mergePlaylist(playlist);
					updateList();
					updateModeIndicators();
					// A loaded playlist is written back to the file right away.
					requestSave();

					if (putPlaylist)
					{
						audioService.setPlaylist(playlist);
						audioService.retryCount = 0;
					}

					updatePlaybackUi();

					if (audioService != null && isPlaybackActive() && audioService.getState() == AudioService.PlaybackState.Paused)
					{
						startBlink();
					}
				}
			}
			else if ("com.example.lagunatalterbaru2018dan2019.Audio464653.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// No saved playlist could be loaded, so one is built by expansion instead.
				expandPlaylist();
			}
			else if ("com.example.lagunatalterbaru2018dan2019.Audio464653.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				boolean putPlaylist = true;
				if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist))
				{
					putPlaylist = false;
				}

				Playlist.RepeatMode repeatMode = loadRepeatMode();
				Playlist.ShuffleMode shuffleMode = loadShuffleMode();
				Playlist currentPlaylist = Audio464653_PlaylistManager.getLoadedPlaylist();

				if (currentPlaylist != null)
				{
					playlist = currentPlaylist;

					// maintain playback UI settings
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					mergePlaylist(playlist);
					updateList();
					updateModeIndicators();

					if (putPlaylist)
					{
						audioService.setPlaylist(playlist);
						audioService.retryCount = 0;
					}
				}
				stopRefresh();
			}
			else if ("com.example.lagunatalterbaru2018dan2019.Audio464653.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{

			}
			else if ("com.example.lagunatalterbaru2018dan2019.Audio464653.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String statusString = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.STATUS");
				if (statusString != null)
				{
					// valueOf throws IllegalArgumentException for a status string that is not a
					// PlaylistStatus name.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);

					switch (playlistStatus)
					{
						case ERROR_SAVING:
						case ERROR_LOADING:
							break;
						case ERROR_EXPANDING:
							stopRefresh();
							break;
						default:
							break;
					}
				}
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

	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// Broadcasts are ignored unless the service plays this activity's playlist, so
			// playback of another list never changes these controls.
			if (!isPlaybackActive())
			{
				return;
			}
			else if ("com.example.lagunatalterbaru2018dan2019.broadcast.STATE_CHANGED".equals(action))
			{
				String playerStateName = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.STATE");
				intent.getIntExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);

				// A missing STATE extra or an unknown name makes valueOf throw.
				switch (AudioService.PlaybackState.valueOf(playerStateName))
				{
					// Preparing shows the pause button and resets the time at once, so the
					// controls respond before audio starts.
					case Preparing:
					{
						if (audioService != null)
						{
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						stopBlink();
						if (seekBar != null)
						{
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						break;
					}
					// On stop a real title is blanked, while a no_track title stays.
					case Stopped:
					{
						resetProgress();
						updatePlayPauseButtons(false);
						stopBlink();
						if (statusText != null && !statusText.equals(getString(R.string.no_track)))
						{
							setTrackTitle("");
						}
						break;
					}
					case Playing:
					{
						updatePlaybackUi();
						updatePlayPauseButtons(true);
						stopBlink();
						break;
					}
					case Paused:
					{
						updatePlayPauseButtons(false);
						startBlink();
						break;
					}
					default:
						break;
				}

				// The list is redrawn after every state change.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.example.lagunatalterbaru2018dan2019.broadcast.POSITION_CHANGED".equals(action))
			{
				if (seekBar != null)
				{
					// The bar and the time label move to the position the service reports, in the
					// same units as setMax uses.
					int seekPosition = intent.getIntExtra("com.example.lagunatalterbaru2018dan2019.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setCurrentTime(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.example.lagunatalterbaru2018dan2019.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.NOW_PLAYING_TEXT");
				if (nowPlayingText != null && nowPlayingText.length() != 0)
				{
					// Text arriving while the service is stopped blanks the title unless it shows
					// no_track; empty or missing text becomes no_track.
					if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track)))
					{
						nowPlayingText = "";
					}
				}
				else
				{
					nowPlayingText = getString(R.string.no_track);
				}
				setTrackTitle(nowPlayingText);
			}
			else if ("com.example.lagunatalterbaru2018dan2019.broadcast.TRACK_CHANGED".equals(action))
			{

			}
			else if ("com.example.lagunatalterbaru2018dan2019.broadcast.ERROR".equals(action))
			{
				// Error text from the service replaces the title, and updatePlaybackUi keeps it
				// because it is no longer no_track.
				String errorMessage = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.ERROR_MESSAGE");
				if (errorMessage != null)
				{
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	// brings the cache states of the playlist's tracks in line with the files and the player
	final class CacheSyncTask extends AsyncTask
	{
		/**
		 * Must be set before execute; doInBackground reads the activity's fields directly from the
		 * worker thread.
		 */
		Audio464653 activity;

		@Override
		protected final Object doInBackground(Object[] params)
		{
			Playlist currentPlaylist = activity.playlist;
			boolean result = false;
			// Returns true when any cache state changed, which makes onPostExecute redraw the
			// list. Nothing runs without a playlist and a bound cache service.
			if (currentPlaylist != null && activity.cacheService != null)
			{
				boolean cacheEnable = CacheSettings.isEnabled();
				boolean playThenCacheEnable = CacheSettings.isAutoDownloadEnabled();

				if (activity.audioService != null)
				{
					// With a service, activeItem is its current item when it plays this playlist,
					// otherwise AudioItem.empty(), against which each row is compared with
					// isSameAs.
					boolean active = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
					AudioItem activeItem = active ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int size = activity.playlist.size();

					for (int i = 0; i < size && !isCancelled(); i++)
					{
						AudioItem audioItem = activity.playlist.getItem(i);
						if (audioItem != null)
						{
							String sourceUri = audioItem.uri;
							boolean match = audioItem.isSameAs(activeItem);

							if (activity.cacheService.isTracked(sourceUri))
							{
								CacheItem matchingCacheItem = activity.cacheService.getCacheItem(sourceUri);
								// A cached item whose file is missing, or any cached item while
								// caching is disabled, has auto delete switched off.
								if (matchingCacheItem.cached)
								{
									if (!(cacheEnable && activity.isCached(matchingCacheItem.fileName)))
									{
										activity.cacheService.setAutoDelete(sourceUri, false);
										result = true;
									}
								}
								else if (matchingCacheItem.state == CacheItem.CacheItemState.DOWNLOADED)
								{
									if (cacheEnable && activity.isCached(matchingCacheItem.fileName))
									{
										activity.cacheService.setAutoDelete(sourceUri, true);
									}
									else
									{
										// reset state so it can be queued again
										activity.cacheService.setStatus(sourceUri, CacheItem.CacheItemState.NONE);
									}
									result = true;
								}

								CacheItem.CacheItemState downloadState = matchingCacheItem.state;
								// With auto download on, QUEUED items are queued again if
								// cacheable and not live; a PLAYING or STREAMING state left on an
								// item that is not the active one becomes STOPPED.
								if (playThenCacheEnable && downloadState == CacheItem.CacheItemState.QUEUED)
								{
									if (audioItem.isCacheable() && !audioItem.type.isLiveStream())
									{
										activity.cacheService.queueDownload(audioItem.uri);
									}
								}
								else if ((downloadState == CacheItem.CacheItemState.PLAYING || downloadState == CacheItem.CacheItemState.STREAMING) && (!active || !match))
								{
									activity.cacheService.setStatus(sourceUri, CacheItem.CacheItemState.STOPPED);
									result = true;
								}
							}

							// the active item always reflects the player state
							if (active && match)
							{
								if (activity.audioService.isPlaying())
								{
									if (activity.audioService.isStreaming())
									{
										activity.cacheService.setStatus(sourceUri, CacheItem.CacheItemState.STREAMING);
									}
									else
									{
										activity.cacheService.setStatus(sourceUri, CacheItem.CacheItemState.PLAYING);
									}
									result = true;
								}
								else if (activity.audioService.isPaused())
								{
									activity.cacheService.setStatus(sourceUri, CacheItem.CacheItemState.PAUSED);
									result = true;
								}
							}
						}
					}
				}
				else
				{
					// Without a service only file presence is reconciled; playback states stay
					// untouched.
					int size = activity.playlist.size();
					for (int i = 0; i < size && !isCancelled(); i++)
					{
						AudioItem audioItem = activity.playlist.getItem(i);
						if (audioItem != null)
						{
							String sourceUri = audioItem.uri;

							if (activity.cacheService.isTracked(sourceUri))
							{
								CacheItem matchingCacheItem = activity.cacheService.getCacheItem(sourceUri);
								if (matchingCacheItem.cached)
								{
									if (cacheEnable && activity.isCached(matchingCacheItem.fileName))
									{
										continue;
									}
									activity.cacheService.setAutoDelete(sourceUri, false);
								}
								else
								{
									if (matchingCacheItem.state != CacheItem.CacheItemState.DOWNLOADED)
									{
										continue;
									}
									if (cacheEnable && activity.isCached(matchingCacheItem.fileName))
									{
										activity.cacheService.setAutoDelete(sourceUri, true);
									}
									else
									{
										// reset state so it can be queued again
										activity.cacheService.setStatus(sourceUri, CacheItem.CacheItemState.NONE);
									}
								}
								result = true;
							}
						}
					}
				}
			}

			return new Boolean(result);
		}

		@Override
		protected final void onCancelled()
		{
		}

		@Override
		protected final void onPostExecute(Object result)
		{
			Boolean changedResult = (Boolean) result;
			// Redraws the list only when something changed and the task was not cancelled.
			if (!isCancelled() && changedResult && activity.recyclerView != null)
			{
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
