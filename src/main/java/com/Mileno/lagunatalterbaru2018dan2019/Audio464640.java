/*
 * Shows a fixed list of audio tracks in a RecyclerView and drives playback through a bound
 * AudioService, with a control bar of play, pause, previous, next, shuffle and repeat buttons, a
 * seek bar and time labels. The playlist is either built directly from resource arrays or, when
 * those arrays mark it as expandable, loaded and expanded by Audio464640_PlaylistManager, which
 * reports back through local broadcasts. onStart binds the player service and registers three
 * local receivers, and onStop unbinds and unregisters them, so service state reaches the screen
 * only between those calls. Shuffle and repeat modes persist in shared preferences and are pushed
 * to both the local and the service playlist. A per-track context menu sets sounds after
 * permission checks, shares a track, controls caching and playback, or opens a track-info dialog
 * filled by background metadata tasks.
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

/**
 * The activity is the click listener for its own control buttons and the item-click and
 * context-menu listener of the PlaylistAdapter it creates, so all user input on the list and the
 * control bar comes back into this class.
 */
public class Audio464640 extends AndromoActivity implements
		View.OnClickListener,
		PlaylistAdapter.ItemClickListener,
		PlaylistAdapter.ContextMenuListener {
	// ---------------------------------------------------------------------------------------------

	private static boolean initialized = true;

	/**
	 * Shared by all instances; isParentReachable asks it whether the parent screen can be reached,
	 * passing the "material" key.
	 */
	private static AndromoActivity.ParentActivityChecker parentChecker =
			new AndromoActivity.ParentActivityChecker();

	/**
	 * -1 means not looked up yet; onCreate fills it from ColorNames.getAppLabelId, and both share
	 * actions use it for the fallback text when a track gives no label.
	 */
	int appLabelId = -1;

	/**
	 * Background color of the music controls
	 */
	private int toolbarColor;

	/**
	 * The color to use for colored icons
	 */
	private int primaryColor = -536870913;

	/**
	 * Color to use for grayed out icons
	 */
	private int iconColor = -536870913;

	// ---------------------------------------------------------------------------------------------

	protected RecyclerView recyclerView;
	/**
	 * refreshPlaylistAdapter scrolls it to the row saved by savePlaylistPosition, which records
	 * the first fully visible row from it.
	 */
	protected LinearLayoutManager layoutManager;

	/**
	 * Last text passed to setTrackTitle, kept even when the view is missing; it is compared
	 * against R.string.no_track to decide whether a new title may overwrite it, and it survives
	 * recreation through the saved-state bundle.
	 */
	private String statusText;

	/**
	 * Null until onCreateOptionsMenu finds the refresh item while needRefresh is set;
	 * updateRefreshMenuItem and stopRefreshAnimation expand and collapse its action view.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * True when a refresh animation was requested before the menu item existed, so
	 * onCreateOptionsMenu can replay it; saved across recreation under
	 * "StartProgressWhenActionReady".
	 */
	private boolean refreshAnimating;

	/**
	 * Controls whether onCreateOptionsMenu keeps the refresh item; set when the playlist is
	 * expandable.
	 */
	private boolean needRefresh;

	/**
	 * The playlist shown in the list. It is replaced by the service's instance in
	 * onServiceConnected when both are the same playlist, and by the manager's playlist on load
	 * and expand broadcasts, so other code must not hold on to an older reference.
	 */
	private Playlist playlist;

	/**
	 * Reset to null when the cache service disconnects.
	 */
	private ActivePlaylistHolder loadTask;

	/**
	 * Set and cleared by cacheConnection.
	 */
	private boolean cacheBound;

	/**
	 * These views are looked up lazily with findViewById; onStop clears seekBar and
	 * trackTitleView, and playTrackAt clears trackTitleView, so the next use looks them up again.
	 */
	private SeekBar seekBar;

	private TextView currentTimeView;

	private TextView totalTimeView;

	private TextView trackTitleView;

	private ImageButton playButton;

	private ImageButton pauseButton;

	/**
	 * These flags decide which context-menu entries onCreateContextMenu adds and whether
	 * onContextItemSelected acts on the matching groups; all start enabled.
	 */
	private boolean ringtoneMenuEnabled = true;

	private boolean notificationMenuEnabled = true;

	private boolean alarmMenuEnabled = true;

	private boolean shareMenuEnabled = true;

	/**
	 * When true the share item is pinned to the toolbar as an always-shown icon; when false it is
	 * removed from the menu.
	 */
	private boolean showShareAction = true;

	/**
	 * True when the resource arrays mark the playlist as expandable; it chooses between loading
	 * through the playlist manager and building the playlist directly, and makes onStop and
	 * onRestart save or reload the playlist file.
	 */
	private boolean playlistExpandable;

	/**
	 * autoPlayPending asks for track 0 and autoPlayTrack (from the launching intent's
	 * "AutoPlayTrack" extra, -1 for none) asks for a given track; whichever of onServiceConnected
	 * or refreshPlaylistAdapter runs first with both playlist and service present consumes them
	 * and resets both.
	 */
	private boolean autoPlayPending;

	private int autoPlayTrack = -1;

	// ---------------------------------------------------------------------------------------------

	private static final int DIALOG_TRACK_INFO = 2;

	/**
	 * Id of the indeterminate progress dialog; onPrepareDialog for this id is where the metadata
	 * fetch for pendingTrackItem is started.
	 */
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * True while the track-info dialog is meant to be visible; its OK and cancel handlers clear
	 * it, and onCreate uses the saved value to load the playlist with a max age of 0.
	 */
	boolean showingTrackInfo;

	/**
	 * Vertical scroll of the description area, captured in onSaveInstanceState and reapplied in
	 * onPrepareDialog; reset to 0 for each newly shown track.
	 */
	int trackInfoScrollY;

	/**
	 * Inflated by onCreateDialog for DIALOG_TRACK_INFO and read back by onPrepareDialog and
	 * onSaveInstanceState.
	 */
	private View trackInfoView;

	/**
	 * The trackInfo fields hold the text of the track-info dialog; fillTrackInfoFields and the
	 * metadata callbacks set them, onPrepareDialog shows each section only when its text is
	 * non-empty, and they are saved across recreation.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	// ---------------------------------------------------------------------------------------------

	/**
	 * An item in the playlist, currently selected via the context menu
	 */
	AudioItem pendingTrackItem;

	/**
	 * 1, 2 or 3 (ringtone, notification, alarm) while a permission flow is pending, -1 otherwise;
	 * the same value is used as the permission request code so onRequestPermissionsResult can map
	 * it back.
	 */
	private int pendingRingtoneType = -1;

	/**
	 * An index into the playlist, used for selecting an item when permission
	 * to save files is requested so it can happen in the background while the
	 * user is interacting with the permission dialog
	 */
	private int pendingTrackIndex = -1;

	// ---------------------------------------------------------------------------------------------

	private boolean retainingInstance;

	/**
	 * Read from PodcastPreferences in onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	// ---------------------------------------------------------------------------------------------

	private boolean serviceBound = false;

	/**
	 * Connection for the player service, used by onStart and playTrackAt; on connect it reconciles
	 * the activity's playlist with the service's and runs any pending auto-play.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			// The binder carries a reference to the service; get() may return null, which is why
			// the code below checks audioService before use.
			audioService = (AudioService) ((LocalBinder) service).serviceRef.get();
			serviceBound = true;
			// Controls are refreshed before the playlist check below, so they reflect whatever the
			// service is playing at bind time.
			updatePlayerControls();
			// If the service is paused on this playlist, the time label resumes blinking as it did
			// before the activity was recreated.
			if (audioService != null && isPlayingThisPlaylist()
					&& audioService.getState() == AudioService.PlaybackState.Paused) {
				if (blinkController != null) {
					blinkController.start();
				}
			}
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				// A service with a non-empty playlist that isSamePlaylist as ours is adopted as
				// the activity's playlist, so current index and shuffle order match what is
				// playing; a service with no playlist or an empty one is given ours instead.
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (playlist.isSamePlaylist(servicePlaylist)) {
						playlist = servicePlaylist;
						// Each hand-off of a playlist to the service in this class resets
						// retryCount to 0; here auto-resume is also turned off.
						audioService.retryCount = 0;
						audioService.setAutoResume(false);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				}
				else {
					audioService.setPlaylist(playlist);
					audioService.retryCount = 0;
					audioService.setAutoResume(false);
				}
				// A specific auto-play track wins over autoPlayPending, which plays track 0; both
				// are cleared so refreshPlaylistAdapter does not start playback a second time.
				if (autoPlayTrack >= 0) {
					playTrackAt(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				}
				else if (autoPlayPending) {
					playTrackAt(0);
					autoPlayPending = false;
				}
			}
			// Icons follow the stored preferences rather than the adopted playlist's modes.
			updateShuffleIcon(getPlaylistModePref());
			updateRepeatIcon(getRepeatModePref());
		}

		@Override
		public final void onServiceDisconnected(ComponentName arg0) {
			// Only the flag is cleared; audioService keeps its last value until onDestroy.
			serviceBound = false;
		}
	};

	private boolean serviceStarted = false;

	private LocalBroadcastManager localBroadcastManager;

	private AudioServiceReceiver audioReceiver;

	private SetRingtoneReceiver ringtoneReceiver;

	private PlaylistManagerReceiver playlistReceiver;

	private AudioService audioService;

	// ---------------------------------------------------------------------------------------------

	private AudioCacheService audioCacheService;

	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheSyncTask syncTask;

	/**
	 * Recorded in onCreate from the default display; -1 until then.
	 */
	private int displayRotation = -1;

	/**
	 * Connection for the cache service: on connect it selects "audio_cache.dat" and then merges
	 * this screen's "Audio464640_cache.dat" into it, in that order; on disconnect it clears the
	 * bound flag and loadTask.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			audioCacheService = (AudioCacheService) ((LocalBinder) service).serviceRef.get();
			cacheBound = true;
			audioCacheService.selectCache("audio_cache.dat");
			audioCacheService.mergeCache("Audio464640_cache.dat");
		}

		@Override
		public final void onServiceDisconnected(ComponentName arg0) {
			cacheBound = false;
			loadTask = null;
		}
	};

	// ---------------------------------------------------------------------------------------------

	private boolean blinkState = false;

	/**
	 * Builds the share text as "Title (Album, Artist, Year)", leaving out empty parts. For
	 * example, title "Song", no album, artist "Band" and year "2001" give "Song (Band, 2001)".
	 * Remote items get a space and their URL appended. An item with no title falls back to its
	 * URL. A non-empty result is passed through R.string.listening_to.
	 */
	private String buildTrackLabel(AudioItem item) {
		String trackLabel = "";
		if (item != null && item.title != null && item.title.length() > 0) {
			String trackTitle = item.title;
			String trackAlbum = item.album;
			String trackArtist = item.artist;
			String trackYear = item.year;
			boolean trackHasAlbum = trackAlbum != null && trackAlbum.length() > 0;
			boolean trackHasArtist = trackArtist != null && trackArtist.length() > 0;
			boolean trackHasYear = trackYear != null && trackYear.length() > 0;
			if (trackHasAlbum || trackHasArtist || trackHasYear) {
				String albumAndOrArtistAndOrYear;
				albumAndOrArtistAndOrYear = trackTitle + " (";
				if (trackHasAlbum) {
					albumAndOrArtistAndOrYear += trackAlbum;
					if (trackHasArtist) {
						albumAndOrArtistAndOrYear += (", " + trackArtist);
					}
					if (trackHasYear) {
						albumAndOrArtistAndOrYear += (", " + trackYear);
					}
				}
				else if (trackHasArtist) {
					albumAndOrArtistAndOrYear += trackArtist;
					if (trackHasYear) {
						albumAndOrArtistAndOrYear += (", " + trackYear);
					}
				}
				else if (trackHasYear) {
					albumAndOrArtistAndOrYear += trackYear;
				}
				albumAndOrArtistAndOrYear += ")";
				trackTitle = albumAndOrArtistAndOrYear;
			}
			// Remote items get their URI appended after a space, so title "Song", artist "Band"
			// and uri u give "Song (Band) u"; local items use the title text alone.
			if (item.isRemote()) {
				String trackUrl = item.uri;
				if (trackTitle.length() > 0) {
					trackLabel = trackTitle + " " + trackUrl;
				}
				else {
					trackLabel = trackUrl;
				}
			}
			else {
				trackLabel = trackTitle;
			}
		}
		else if (item != null && item.uri != null && item.uri.length() > 0) {
			// An item without a title is labelled by its raw URI.
			trackLabel = item.uri;
		}
		// An empty label is returned unformatted so callers can test length() == 0 and substitute
		// the app name instead.
		return trackLabel.length() > 0 ? getString(R.string.listening_to, trackLabel) : trackLabel;
	}

	/**
	 * Sets a track as ringtone, notification or alarm sound once storage permission is granted.
	 *
	 * @param ringtoneType Request code: 1 ringtone, 2 notification sound, 3 alarm sound
	 * @param trackIndex   Index of the track in the playlist
	 */
	private void setRingtoneWithPermission(int ringtoneType, final int trackIndex) {
		// Stored before any dialog or request so that onRequestPermissionsResult, which gets only
		// the request code, knows which track to use.
		pendingRingtoneType = ringtoneType;
		pendingTrackIndex = trackIndex;
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// When the platform says a rationale should be shown, the request is made only after
			// the user confirms; declining or cancelling clears the pending values so a later
			// result is ignored.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int selection) {
								switch (selection) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Audio464640.this,
												new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
												pendingRingtoneType);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
									default:
										pendingRingtoneType = -1;
										pendingTrackIndex = -1;
										break;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingRingtoneType = -1;
								pendingTrackIndex = -1;
							}
						});
			}
			else {
				// Request code is the ringtone type (1 to 3), which onRequestPermissionsResult
				// maps to the RingtoneManager type.
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						ringtoneType);
			}
		}
		else {
			// Permission already held: codes 1, 2 and 3 map to ringtone, notification and alarm
			// types; any other code starts nothing but still clears the pending values below.
			switch (ringtoneType) {
				case 1:
					startSetRingtoneService(trackIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					startSetRingtoneService(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					startSetRingtoneService(trackIndex, RingtoneManager.TYPE_ALARM);
					break;
			}
			pendingTrackIndex = -1;
			pendingRingtoneType = -1;
		}
	}

	// ---------------------------------------------------------------------------------------------

	/**
	 * Start a service to load the playlist
	 *
	 * @param maxAge The maximum age for previously expanded file, in milliseconds
	 */
	private void startPlaylistLoad(long maxAge) {
		Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.Audio464640.PlaylistManager.action.LOAD",
				null, this, Audio464640_PlaylistManager.class);
		intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME",
				"Audio464640_playlist.json");
		intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		// The manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, which
		// PlaylistManagerReceiver turns into adopting the playlist or expanding it from resources.
		startService(intent);
	}

	/**
	 * Fills the dialog fields for one track. With real stream metadata the song title goes two
	 * line separators below the item title, and the stream text lists online or offline status,
	 * current and unique listeners, peak and max listeners and bitrate, one per line. Artist,
	 * album and year are blanked; callers for file tracks overwrite them afterwards.
	 */
	private void fillTrackInfoFields(AudioItem item, StreamMetadata metadata) {
		String lineSeparator = System.getProperty("line.separator");
		String trackTitle;
		String streamTitle;
		// StreamMetadata.empty() is compared by identity, so the empty placeholder gets the same
		// treatment as null.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			if (metadata.getSongTitle().length() > 0) {
				trackTitle = item.title + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				trackTitle = item.title;
			}
			streamTitle = getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) +
					lineSeparator + getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) +
					lineSeparator + getString(R.string.metadata_peak_listeners, metadata.peakListeners) +
					lineSeparator + getString(R.string.metadata_max_listeners, metadata.maxListeners) +
					lineSeparator + getString(R.string.metadata_bitrate, metadata.bitrate);
		}
		else {
			trackTitle = item.title;
			streamTitle = "";
		}
		trackInfoTitle = trackTitle;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoShoutcast = streamTitle;
		trackInfoDescription = item.description;
	}

	/**
	 * Shows the track info dialog, typically after the parser has completed
	 *
	 * @param item          The audio item object
	 * @param streamMeta    Metadata for the stream
	 */
	private void showTrackInfo(final AudioItem item,
							   final StreamMetadata streamMeta) {
		// Clearing currentTask and pendingTrackItem first means onSaveInstanceState no longer
		// saves the item and a recreation will not start the fetch again.
		currentTask = null;
		pendingTrackItem = null;
		if (handler != null) {
			// The dialog work is posted to the handler, which was created with the activity on the
			// main thread, so it runs on the UI thread whichever thread delivered the metadata;
			// the progress dialog is removed before the info dialog is shown.
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					fillTrackInfoFields(item, streamMeta);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isNewTrackHtml(item.uri);
				}
			});
		}
	}

// ---------------------------------------------------------------------------------------------

	private void updateShuffleIcon(Playlist.ShuffleMode playlistMode) {
		ImageButton shuffleIcon = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null) {
			switch (playlistMode) {
				case SHUFFLE:
					shuffleIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;
				case SEQUENTIAL:
					shuffleIcon.setImageDrawable(getResources().
							getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					shuffleIcon.setImageDrawable(getResources().
							getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * Applies a shuffle mode to both the local and the service playlist, updates the icon, stores
	 * the mode under "PLAYLIST_MODE" and shows the toast only when it is non-empty.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String toast) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				// The local playlist is reshuffled each time SHUFFLE is chosen, even if it was
				// already shuffled.
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				// The service playlist is not shuffled a second time when it already has the local
				// order, as when it is the same instance adopted in onServiceConnected and
				// shuffled just above; with no local playlist it is shuffled.
				boolean shouldReshuffle = playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true;
				if (shouldReshuffle) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIcon(mode);
		SharedPreferences pref = getAppPreferences();
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				// Stored as the enum name so getPlaylistModePref can rebuild it with valueOf;
				// commit writes synchronously before the toast appears.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * ONE_TRACK switches to the repeat-one drawable; ALL_TRACKS and ONE_TRACK are tinted with the
	 * primary color, OFF and any other mode with the grayed icon color.
	 */
	private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
		ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
			switch (repeatMode) {
				case ALL_TRACKS:
					repeatIcon.setImageDrawable(getResources().
							getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIcon.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					repeatIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;
				case ONE_TRACK:
					repeatIcon.setImageDrawable(getResources().
							getDrawable(R.drawable.ic_repeat_one_black_24dp));
					repeatIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;
				case OFF:
					repeatIcon.setImageDrawable(getResources().
							getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					repeatIcon.setImageDrawable(getResources().
							getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * The service, the local playlist, the icon and the "REPEAT_MODE" preference are all updated
	 * so that a later bind, menu check or click reads the same mode; options-menu callers pass a
	 * null toast and show nothing.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toast) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		updateRepeatIcon(mode);
		SharedPreferences pref = getAppPreferences();
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	// ---------------------------------------------------------------------------------------------

	private void showConfirmDialog(String prompt,
								   DialogInterface.OnClickListener listener,
								   DialogInterface.OnCancelListener cancelListener) {
		// One listener serves both buttons and tells them apart by BUTTON_POSITIVE or
		// BUTTON_NEGATIVE; dismissing with back or outside touch calls cancelListener instead.
		new android.support.v7.app.AlertDialog.Builder(this).
				setMessage(prompt).
				setPositiveButton(android.R.string.ok, listener).
				setNegativeButton(android.R.string.cancel, listener).
				setOnCancelListener(cancelListener).
				create().
				show();
	}

	/**
	 * Pause shows only when the service is playing and it is this activity's playlist; otherwise
	 * play shows. When both buttons exist exactly one is visible.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing;
		showPause = showPause && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// ---------------------------------------------------------------------------------------------

	/**
	 * Returns true if a cached audio filename is valid
	 *
	 * @param filePathAndName   The path and name of the cached audio file
	 * @return                  True if file exists, false otherwise
	 */
	private boolean isCachedFile(String filePathAndName) {
		boolean result = false;
		// Without a bound cache service, or with a null or empty name, the file counts as not
		// cached.
		if (audioCacheService != null && filePathAndName != null && filePathAndName.length() > 0) {
			File file = new File(audioCacheService.getCachedFilePath(filePathAndName));
			result = file.exists();
		}
		return result;
	}

	// ---------------------------------------------------------------------------------------------

	/**
	 * The most recent HTML that was not valid for the stream parser.
	 */
	volatile String lastBadHtml;

	/**
	 * True for any non-null URL other than the last one whose status page failed; onPrepareDialog
	 * uses it to skip refetching such a stream and show empty metadata instead.
	 */
	private boolean isNewTrackHtml(String trackUrl) {
		return trackUrl != null && ! trackUrl.equals(lastBadHtml);
	}

	/**
	 * The running metadata task, if any; cancelled from the progress dialog's cancel handler and
	 * in onDestroy.
	 */
	TrackInfoTask currentTask;

	// ---------------------------------------------------------------------------------------------

	private void syncPlaylistWithService(Playlist masterPlaylist) {
		if (audioService != null && masterPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkConsistency();
				// Only a mismatch needs work; when the service playlist already matches, only the
				// state copy and hand-off below run.
				if (! servicePlaylist.matches(playlist)) {
					if (! servicePlaylist.isSamePlaylist(masterPlaylist)) {
						// A different playlist is playing, so the service is left untouched.
						return;
					}
					// The service playlist's index is trusted only if it points at the item the
					// service is actually playing; for example, if its index is 3 but the service
					// plays another item, that item is looked up in master, first as an item and
					// then by its URI.
					int masterIndex = servicePlaylist.getCurrentIndex();
					if (masterIndex == -1 ||
							! AudioItem.areSame(servicePlaylist.getItem(masterIndex),
									audioService.getCurrentItem())) {
						AudioItem servicePlaylistCurrent = audioService.getCurrentItem();
						if (servicePlaylistCurrent != null) {
							masterIndex = masterPlaylist.indexOf(servicePlaylistCurrent);
							if (masterIndex == -1) {
								masterIndex = masterPlaylist.indexOf(servicePlaylistCurrent.uri);
							}
						}
						else {
							masterIndex = -1;
						}
					}
					// -1 or any index master does not accept leaves master's current index as it
					// was.
					if (masterPlaylist.isValidIndex(masterIndex)) {
						masterPlaylist.setCurrentIndex(masterIndex);
					}
				}
				masterPlaylist.playerState = audioService.getState();
			}
			// Reached also when the service has no playlist yet, in which case master is simply
			// handed over.
			audioService.setPlaylist(masterPlaylist);
			audioService.retryCount = 0;
		}
	}

	// ---------------------------------------------------------------------------------------------

	private Toast toast = null;

	/**
	 * One Toast is kept and its text replaced, so a new message updates the toast already showing;
	 * null or empty messages are ignored.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	// ---------------------------------------------------------------------------------------------

	private void requestWriteSettingsPermission(int ringtoneType, int trackIndex) {
		pendingRingtoneType = ringtoneType;
		pendingTrackIndex = trackIndex;
		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int selection) {
						switch (selection) {
							case DialogInterface.BUTTON_POSITIVE:
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								intent.setData(Uri.parse("package:" + getPackageName()));
								startActivityForResult(intent, 50);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingRingtoneType = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingRingtoneType = -1;
						pendingTrackIndex = -1;
					}
				});
	}

	// ---------------------------------------------------------------------------------------------

	private void setTotalTimeText(String text) {
		// Looked up lazily and cached; nothing is set when the layout has no such view.
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	/**
	 * A swatch color of -1 means none is known yet: the primary color is then taken from the
	 * toolbar theme's text color if the theme attribute resolves, and otherwise keeps its previous
	 * value. The icon color is the theme's inactive version of the primary color. Playback
	 * controls, title and times use the primary color; shuffle and repeat use the icon color until
	 * their update methods retint them.
	 */
	private void applyToolbarColors(int swatchColor) {
		if (swatchColor == -1) {
			int theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (theme != 0) {
				primaryColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, theme));
			}
		}
		else {
			primaryColor = swatchColor;
		}
		iconColor = primaryColor;
		int theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (theme != 0) {
			iconColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, theme), primaryColor);
		}
		ImageView playIcon = (ImageView) findViewById(R.id.play);
		if (playIcon != null) {
			playIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
		if (pauseIcon != null) {
			pauseIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		TextView trackTitle = (TextView) findViewById(R.id.track_title);
		if (trackTitle != null) {
			trackTitle.setTextColor(primaryColor);
		}
		TextView currentTime = (TextView) findViewById(R.id.time_current);
		if (currentTime != null) {
			currentTime.setTextColor(primaryColor);
		}
		ImageView prevIcon = (ImageView) findViewById(R.id.prev);
		if (prevIcon != null) {
			prevIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView nextIcon = (ImageView) findViewById(R.id.next);
		if (nextIcon != null) {
			nextIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null) {
			shuffleIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
			repeatIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}
		TextView totalTime = (TextView) findViewById(R.id.time_total);
		if (totalTime != null) {
			totalTime.setTextColor(primaryColor);
		}
	}

	// ---------------------------------------------------------------------------------------------

	private void startSetRingtoneService(int trackIndex, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}
				if (item != null) {
					if (item.type.isLiveStream()) {
						String message = getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeLabel(ringtoneType));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
					else {
						// Only the ringtone type is refused on devices without phone service;
						// notification and alarm sounds are still allowed.
						if (! hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
						else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.AUDIO_FOLDER",
									playlist.folder);
							intent.putExtra("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(intent);
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			String message = getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeLabel(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	// ---------------------------------------------------------------------------------------------

	private void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	// ---------------------------------------------------------------------------------------------

	private void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = adapter != null ? adapter.getItem(index) : null;
		if(item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.retryCount = 0;
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(),
										   null,
										   this,
										   audioService.getClass());
				intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TRACK_INDEX", index);
				startService(intent);
				// Clearing the cached title view makes the next title update look it up again.
				trackTitleView = null;
				// Not bound: bind with the same intent and mark the service started so onStop
				// unbinds it; when bound, controls are refreshed at once.
				if (!serviceBound) {
					serviceStarted = true;
					bindService(intent,
								playerConnection,
								Context.BIND_AUTO_CREATE);
				}
				else {
					updatePlayerControls();
				}
			}
		}
	}

	// ---------------------------------------------------------------------------------------------


	private static String getAnalyticsEventName() {
		// Returns "audio_event".
		return "Audio".toLowerCase() + "_event";
	}

	// ---------------------------------------------------------------------------------------------

	private String getRingtoneTypeLabel(int ringtoneType) {
		int stringId;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				stringId = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				stringId = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				stringId = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return getString(stringId);
	}

	// ---------------------------------------------------------------------------------------------

	private void setTrackTitle(String text) {
		// Recorded even when the view is missing, so saved state and the no_track comparisons see
		// the latest title.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	// ---------------------------------------------------------------------------------------------

	private void expandPlaylist() {
		Context context = getApplicationContext();
		Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.Audio464640.PlaylistManager.action.EXPAND",
				null, context, Audio464640_PlaylistManager.class);

		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.id = "Audio464640/playlist_891728_417767_464640"
		;
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = getPlaylistModePref();
		expander.repeatMode = getRepeatModePref();
		expander.ownerClassName = getClass().getName();
		Playlist expandablePlaylist = expander.build();
		// Use a static variable to pass the playlist.
		Audio464640_PlaylistManager.setCurrentPlaylist(expandablePlaylist);

		intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio464640_track_files);
		intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio464640_track_titles);
		intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio464640_track_descriptions);
		intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio464640_track_types);
		intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME",
				"Audio464640_playlist.json");
		intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		updateRefreshMenuItem();
	}

	// ---------------------------------------------------------------------------------------------

	private void refreshPlaylistAdapter() {
		if(recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this,
					this,
					this,
					playlist,
					R.layout.audio_list_row_audio464640));
		}
		else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		// Position comes from the activity's own preferences, written by savePlaylistPosition, not
		// from the app preferences used for shuffle and repeat; 0 when nothing was saved.
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			int listIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
		
		// Auto-play starts only when the service is stopped, or paused on another playlist, so a
		// launch does not override this playlist when it is paused or another playlist is playing;
		// the request is cleared either way.
		if (playlist != null && audioService != null) {
			boolean playlistIsCurrent;

			if(autoPlayTrack >= 0) {
				playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && ! playlistIsCurrent)) {
					playTrackAt(autoPlayTrack);
				}
				autoPlayTrack = -1;
				autoPlayPending = false;
			}

			else if(autoPlayPending) {
				playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && ! playlistIsCurrent)) {
					playTrackAt(0);
				}
				autoPlayPending = false;
			}
		}
	}

	/**
	 * Shared preferences file holding "PLAYLIST_MODE" and "REPEAT_MODE", separate from the
	 * activity preferences used for list position.
	 */
	private SharedPreferences getAppPreferences() {
		return getSharedPreferences("com.exampledev.lagunatalterbaru2018dan2019.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Reads the stored repeat mode, OFF when none is stored; valueOf throws on a stored name that
	 * is not a RepeatMode. The playlist, service and OFF fallbacks apply only when no preferences
	 * object is returned.
	 */
	private Playlist.RepeatMode getRepeatModePref() {
		Playlist.RepeatMode mode = null;
		SharedPreferences prefs = getAppPreferences();
		if (prefs != null) {
			mode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
					Playlist.RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.repeatMode;
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = Playlist.RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Reads the stored shuffle mode, SEQUENTIAL when none is stored; like getRepeatModePref,
	 * valueOf throws on an unknown name and the fallbacks apply only without a preferences object.
	 */
	private Playlist.ShuffleMode getPlaylistModePref() {
		Playlist.ShuffleMode mode = null;
		SharedPreferences prefs = getAppPreferences();
		if (prefs != null) {
			mode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE",
					Playlist.ShuffleMode.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			}
			else if (audioService != null) {
				mode = audioService.getShuffleMode();
			}
			else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Stores the first fully visible row, using 0 when none is fully visible, plus the playlist's
	 * player state name and current index under "playerState" and "currentTrack"; nothing is saved
	 * before the layout manager exists.
	 */
	private void savePlaylistPosition() {
		if (layoutManager != null) {
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == RecyclerView.NO_POSITION) {
				listIndex = 0;
			}
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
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
	 * The guard used throughout: false while unbound, without a playlist, or when the service
	 * plays a different playlist.
	 */
	private boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	// ---------------------------------------------------------------------------------------------

	private boolean canWriteSettings() {
		// From API 23 writing system settings needs the user to grant WRITE_SETTINGS on a settings
		// screen; earlier versions grant it at install, so true is returned.
		if (Build.VERSION.SDK_INT >= 23) {
			return Settings.System.canWrite(this);
		}
		return true;
	}

	// ---------------------------------------------------------------------------------------------

	private boolean hasPhoneService() {
		// A null TelephonyManager counts as having phone service; only PHONE_TYPE_NONE counts as
		// none. This hides the ringtone menu entry and refuses ringtones on such devices.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	// ---------------------------------------------------------------------------------------------

	private void updateRefreshMenuItem() {
		boolean animationPending = true;
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			animationPending = false;
		}
		refreshAnimating = animationPending;
	}

	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// The time label is reset together with the bar so the two never disagree after a stop.
		setCurrentTimeText("0:00");
	}

	/**
	 * Collapses the refresh action view and clears the pending flag, so a later menu creation does
	 * not restart it.
	 */
	private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		refreshAnimating = false;
	}

	/**
	 * Refreshes the whole control bar from the service. The seek bar is looked up again on each
	 * call because onStop clears it.
	 */
	private void updatePlayerControls() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				// A prepared track sets the bar maximum to the duration, shows position and total
				// time, and, while playing, schedules progressRunnable to tick once a second; -1
				// from the service is shown as 0:00.
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					// The title is taken from the service only when none is shown yet or it still
					// reads no_track, so error or status text set by broadcasts is kept.
					if (trackTitleView == null || statusText == null ||
							statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int pos = audioService.getPosition();
					String currentTime;
					if (pos != -1) {
						seekBar.setProgress(pos);
						currentTime = TimeFormatter.format(pos);
					}
					else {
						seekBar.setProgress(0);
						currentTime = "0:00";
					}
					setCurrentTimeText(currentTime);
					pos = audioService.getDuration();
					String totalTime = pos != -1 ? TimeFormatter.format(pos) : "0:00";
					setTotalTimeText(totalTime);
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// The listener is replaced on each call; a drag by the user seeks the service only
				// when it plays this playlist, but the time label follows the drag either way.
				seekBar.setOnSeekBarChangeListener(
						new SeekBar.OnSeekBarChangeListener() {
							@Override
							public void onProgressChanged(SeekBar seekBar,
														  int progress,
														  boolean fromUser) {
								if (fromUser && audioService != null) {
									if (isPlayingThisPlaylist()) {
										audioService.seekTo(progress);
									}
									setCurrentTimeText(TimeFormatter.format(progress));
								}
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
							}
						});
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				// Not this playlist: the bar is disabled and zeroed, the title reads no_track,
				// blinking stops, and the list is redrawn so no row stays highlighted as playing.
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");
				setTrackTitle(getString(R.string.no_track));
				stopStatusBlink();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	// ---------------------------------------------------------------------------------------------

	private void savePlaylistToFile() {
		Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.Audio464640.PlaylistManager.action.SAVE",
				null, this, Audio464640_PlaylistManager.class);
		intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME",
				"Audio464640_playlist.json");
		Audio464640_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// ---------------------------------------------------------------------------------------------

	private void stopStatusBlink() {
		// Restores the time label to visible because the blink may have stopped while it was
		// hidden; nothing happens before the time view has been looked up.
		if (blinkController != null && currentTimeView != null) {
			blinkController.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	// ---------------------------------------------------------------------------------------------

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// ---------------------------------------------------------------------------------------------

	/**
	 * A handler object, used for deferring UI operations.
	 */
	private final Handler handler = new Handler();

	/**
	 * Toggles the visibility of the current time text while paused.
	 */
	private Runnable blinkRunnable = new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				// Each run flips blinkState, so successive runs alternate between showing and
				// hiding the current time.
				currentTimeView.setVisibility(blinkState ? View.VISIBLE : View.INVISIBLE);
				blinkState = ! blinkState;
			}
		}
	};

	/**
	 * Runnable for updating the progress bar for the currently playing
	 * track.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int pos = audioService.getPosition();
					String currentTime;
					if (pos != -1) {
						seekBar.setProgress(pos);
						currentTime = TimeFormatter.format(pos);
					}
					else {
						// Position -1 resets the bar and shows 0:00.
						seekBar.setProgress(pos);
						currentTime = "0:00";
					}
					setCurrentTimeText(currentTime);
					// Rescheduled only while playing, so the once-a-second updates end by
					// themselves on pause or stop.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				}
			}
		}
	};

	/**
	 * Controller for starting and stopping the blinking of the progress text.
	 */
	private Blinker blinkController = new Blinker(blinkRunnable);

	// ---------------------------------------------------------------------------------------------

	@Override
	public void onItemClick(int position) {
		// Negative positions, such as RecyclerView.NO_POSITION from a row being removed, are
		// ignored.
		if (position < 0) {
			return;
		}
		playTrackAt(position);
		getAnalyticsEventName();
		getActivityTitleForAnalytics();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, int position) {

		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneMenuEnabled && hasPhoneService()) {
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}

	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audio464640_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 50 is the write-settings screen opened by requestWriteSettingsPermission;
		// once granted, the stored type and track continue into the storage-permission step,
		// otherwise the pending values are dropped.
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingRingtoneType != -1 && pendingTrackIndex != -1) {
					setRingtoneWithPermission(pendingRingtoneType, pendingTrackIndex);
				}
			}
			else {
				pendingRingtoneType = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// ---------------------------------------------------------------------------------------------

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play hands the playlist to the service and starts its current track, or
					// index 0 without a playlist; it does not bind, so controls update through
					// broadcasts or the next bind.
					audioService.setPlaylist(playlist);
					audioService.retryCount = 0;
					Intent intent = new Intent(audioService.getPlayAction(),
											   null,
											   this,
											   audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);
					startService(intent);
					getAnalyticsEventName();
					getActivityTitleForAnalytics();
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
											   null,
											   this,
											   audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
											   null,
											   this,
											   audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				// When this playlist is playing, previous and next go to the service; otherwise
				// only the local current index moves and the list is redrawn, without starting
				// playback.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(),
											   null,
											   this,
											   audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.previous();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(),
											   null,
											   this,
											   audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.next(Playlist.AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle) {
				// Shuffle toggles from the stored preference, not from the playlist field, so the
				// icon and preference stay in step.
				Playlist.ShuffleMode playlistMode = getPlaylistModePref();
				if (playlistMode == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat) {
				Playlist.RepeatMode repeatMode = getRepeatModePref();
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each with its own
				// toast.
				switch (repeatMode) {
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int trackIndex = item.getItemId();
		if (trackIndex != -1) {
			boolean handled = true;
			Intent intent = null;
			switch (item.getGroupId()) {
				// Groups 1 to 3 first check write-settings permission (API 23 and up) and then
				// storage permission before the sound is set.
				case 1:
					if (ringtoneMenuEnabled) {
						if (canWriteSettings()) {
							setRingtoneWithPermission(1, trackIndex);
						} else {
							requestWriteSettingsPermission(1, trackIndex);
						}
					}
					break;
				case 2:
					if (notificationMenuEnabled) {
						if (canWriteSettings()) {
							setRingtoneWithPermission(2, trackIndex);
						} else {
							requestWriteSettingsPermission(2, trackIndex);
						}
					}
					break;
				case 3:
					if (alarmMenuEnabled) {
						if (canWriteSettings()) {
							setRingtoneWithPermission(3, trackIndex);
						} else {
							requestWriteSettingsPermission(3, trackIndex);
						}
					}
					break;
				case 4:
					// Sharing uses buildTrackLabel, falling back to the app name when the track
					// has no title or URI; missing playlist or item shows an error toast instead.
					if (shareMenuEnabled) {
						int errorResourceId = 0;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(trackIndex);
							if (audioItem != null) {
								String messageText = buildTrackLabel(audioItem);
								if (messageText.length() == 0) {
									messageText = getString(R.string.listening_to,
											ColorNames.getName(this, appLabelId));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, messageText);
							} else {
								errorResourceId = R.string.error_could_not_get_selected_item;
							}
						} else {
							errorResourceId = R.string.error_no_playlist;
						}
						if (errorResourceId != 0) {
							Toast.makeText(this, errorResourceId, Toast.LENGTH_LONG).show();
						} else if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							// Both kinds of track go through the progress dialog; onPrepareDialog
							// picks the stream or file metadata fetch for pendingTrackItem.
							boolean useStreamParser = audioItem.type.isLiveStream();
							if (useStreamParser) {
								pendingTrackItem = audioItem;
								showDialog(DIALOG_GETTING_TRACK_INFO);
							}
							else {
								pendingTrackItem = audioItem;
								showDialog(DIALOG_GETTING_TRACK_INFO);
							}
						}
					}
					break;
				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						// Group 11 downloads a cacheable, non-live track and plays it afterwards:
						// the cache service gets a PendingIntent for the PLAY action carrying the
						// track index, playlist id, manager prefix, title and a PendingIntent that
						// reloads the playlist file, so playback can start even if this screen is
						// gone.
						if (audioItem != null && audioItem.isCacheable() && ! audioItem.type.isLiveStream()) {
							int id = IdGenerator.next();
							Playlist playlist = this.playlist;
							String trackTitle = audioItem.title;
							Intent autoPlayIntent = new Intent("com.example.lagunatalterbaru2018dan2019.audio.action.PLAY",
									null,
									this,
									AudioService.class);
							autoPlayIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TRACK_INDEX", trackIndex);
							autoPlayIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);
							if (playlist != null) {
								autoPlayIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYLIST_ID",
										playlist.id);
							}
							autoPlayIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYLIST_MANAGER_PREFIX",
									Audio464640_PlaylistManager.getActionPrefix());

							if (trackTitle != null && trackTitle.isEmpty() == false) {
								autoPlayIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TITLE", trackTitle);
							}

							Intent loadIntent = Audio464640_PlaylistManager.createLoadIntent(
									this, "Audio464640_playlist.json");
							autoPlayIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYLIST_LOAD_INTENT",
									PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
							PendingIntent pendingIntent = PendingIntent.getService(this, id,
									autoPlayIntent, 0);
							if (pendingIntent != null) {
								// With the cache service bound the download is requested directly;
								// otherwise a DOWNLOAD intent with AUTOPLAY set carries the same
								// PendingIntent.
								if (audioCacheService != null) {
									audioCacheService.downloadFile(audioItem.uri,
											false, true, pendingIntent);
								} else {
									Intent downloadIntent = new Intent(
											"com.example.lagunatalterbaru2018dan2019.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI",
											audioItem.uri);
									downloadIntent.putExtra(
											"com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY", true);
									downloadIntent.putExtra(
											"com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY_INTENT",
											pendingIntent);
									startService(downloadIntent);
								}
								getAnalyticsEventName();
								getActivityTitleForAnalytics();
							} else {
								Toast.makeText(this,
										R.string.error_unable_to_start_audio_service,
										Toast.LENGTH_LONG).show();
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null && audioItem.isCacheable() && ! audioItem.type.isLiveStream()) {
							if (audioCacheService != null) {
								// Group 12 only queues the download, with AUTOPLAY false when sent
								// by intent.
								audioCacheService.queueDownload(audioItem.uri);
							}
							else {
								Intent downloadIntent = new Intent("com.example.lagunatalterbaru2018dan2019.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI",
										audioItem.uri);
								downloadIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
					break;
				case 13:
					// Group 13 cancels a download only while the cache service is bound.
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.uri);
						}
					}
					break;
				case 14:
				case 15:
					// Groups 14 and 15 both play the track.
					playTrackAt(trackIndex);
					getAnalyticsEventName();
					getActivityTitleForAnalytics();
					break;
				case 16:
					if (audioService != null && playlist != null) {
						// Pause (16) and stop (17) act only when the chosen track is the current
						// track of the playlist the service is playing.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(trackIndex)) { // Is this the current track
							audioService.retryCount = 0;
							audioService.setAutoResume(false);
							intent = new Intent(audioService.getPauseAction(),
											   null,
											   this,
											   audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(trackIndex)) { // Is this the current track
							audioService.retryCount = 0;
							audioService.setAutoResume(false);
							intent = new Intent(audioService.getStopAction(),
											   null,
											   this,
											   audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 18:
					if (audioService != null && playlist != null) {
						boolean needNotify = false;
						// For the current track of the playing playlist, group 18 seeks to 0 and
						// resets the cached progress; for any other track only the cached progress
						// is reset, which needs the cache service. The list is redrawn when
						// something changed.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(trackIndex)) { // Is this the current track
							audioService.retryCount = 0;
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress2(playlist.getUri(trackIndex), 0);
							}
							needNotify = true;
						}
						else if (audioCacheService != null) {
							audioCacheService.setProgress2(playlist.getUri(trackIndex), 0);
							needNotify = true;
						}
						if (needNotify) {
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if(adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							// Group 19 deletes the cached file, directly when bound or through a
							// DELETE intent otherwise.
							if (audioCacheService != null) {
								audioCacheService.deleteCache(audioItem.uri);
							}
							else {
								Intent deleteIntent = new Intent("com.example.lagunatalterbaru2018dan2019.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI",
										audioItem.uri);
								startService(deleteIntent);
							}
						}
					}
					break;
				default:
					handled = false;
					break;
			}
			return handled ? true : super.onContextItemSelected(item);
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Audio464640_activity_title);

		// The music controls are inflated from a stub; with NO_ID the inflated view keeps the id
		// from its own layout.
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			viewStub.setInflatedId(View.NO_ID);
			View audioControls = viewStub.inflate();
			if (audioControls == null) {
				viewStub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		// The layout must contain the recycler view; it is used without a null check here and in
		// later methods.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (appLabelId == -1) {
			appLabelId = ColorNames.getAppLabelId(this);
		}

		boolean gotTaskResult = false;
		// A saved pending track item means a metadata fetch was in progress; gotTaskResult makes
		// the playlist load below use a max age of 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			gotTaskResult = pendingTrackItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		if (intent != null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		autoPlayPending = false;

		// The playlist manager is not already loading, so this call decides how the playlist is
		// obtained.
		if (! Audio464640_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio464640_track_types,
					R.array.Audio464640_track_files);
			if (playlistExpandable) {
				needRefresh = true;
				// One day is 1000 * 60 * 60 * 24 = 86,400,000 ms; it drops to 0 when the
				// track-info dialog was open or pending before recreation.
				long maxAge = 1000 * 60 * 60 * 24;
				if (showingTrackInfo || gotTaskResult) {
					maxAge = 0;
				}
				startPlaylistLoad(maxAge);
			}
			else {
				// Not expandable: the playlist is built synchronously from the four resource
				// arrays, with the same id string expandPlaylist uses, and shown at once.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Audio464640/playlist_891728_417767_464640"
				;
				Playlist.PlaylistExpander tracksExpander = expander.addTracks(this,
						R.array.Audio464640_track_files,
						R.array.Audio464640_track_titles,
						R.array.Audio464640_track_descriptions,
						R.array.Audio464640_track_types);
				tracksExpander.source = Playlist.PlaylistSource.AUTOMATIC;
				tracksExpander.shuffleMode = getPlaylistModePref();
				tracksExpander.repeatMode = getRepeatModePref();
				tracksExpander.ownerClassName = getClass().getName();
				playlist = tracksExpander.build();
				refreshPlaylistAdapter();
			}
		}
		else {
			// A load is already running, so none is started and its completion broadcast reaches
			// PlaylistManagerReceiver once onStart registers it; on a fresh start the expandable
			// flag is computed here, after recreation it came from the bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio464640_track_types,
						R.array.Audio464640_track_files);
				needRefresh = playlistExpandable;
			}
			// An expansion in progress restarts the refresh animation, or marks it pending until
			// the menu exists.
			if (Audio464640_PlaylistManager.isExpanding(this)) {
				updateRefreshMenuItem();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
		// Default colors apply until onToolbarSwatchReady supplies the real ones.
		applyToolbarColors(-1);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			return new android.support.v7.app.AlertDialog.Builder(this).
					setView(trackInfoView).
					setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showingTrackInfo = false;
						}
					}).
					setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;
						}
					}).
					create();
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (currentTask != null) {
						currentTask.cancel(true);
						currentTask = null;
						pendingTrackItem = null;
						removeDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
			});
			return progressDialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem menuItem;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (showShareAction) {
			menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (menuItem != null) {
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		if (needRefresh) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshAnimating) {
				updateRefreshMenuItem();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		boolean retVal = super.onCreateOptionsMenu(inflater, menu, false);

		return retVal;
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	protected void onDestroy() {
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		super.onDestroy();
	}

	// ---------------------------------------------------------------------------------------------

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {

		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		case R.id.refresh:
			savePlaylistPosition();
			expandPlaylist();
			getAnalyticsEventName();
			getActivityTitleForAnalytics();
			break;
		// Repeat items are handled only when a playlist exists; otherwise they go to super.
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
			} else {
				handled = false;
			}
			break;
		case R.id.share: {
			String messageText = "";
			// A prepared service supplies the now-playing text (skipped when it reads no_track)
			// plus, for remote items, the URI after a space; otherwise the local current item is
			// labelled with buildTrackLabel, and an empty result becomes the app name.
			if (audioService != null && audioService.isPrepared()) {
				String trackTitle = audioService.getNowPlayingText();
				if (trackTitle != null &&
						trackTitle.length() > 0 &&
						! trackTitle.equals(getString(R.string.no_track))) {
					messageText += getString(R.string.listening_to, trackTitle);
				}
				AudioItem audioItem = audioService.getCurrentItem();
				if (audioItem != null && audioItem.isRemote()) {
					String trackUrl = audioItem.uri;
					if (messageText.length() > 0) {
						messageText += " ";
					}
					messageText += trackUrl;
				}
			}
			else if (playlist != null) {
				if (playlist.getCurrentIndex() != -1) {
					AudioItem audioItem = playlist.getCurrentItem();
					messageText = buildTrackLabel(audioItem);
				}
			}
			if (messageText.length() == 0) {
				messageText = getString(R.string.listening_to,
						ColorNames.getName(this, appLabelId));
			}
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, messageText);
			startActivity(intent);
			break;
		}
		case R.id.shuffle_mode_off:
			// The shuffle items change the mode but are marked unhandled, so they are also passed
			// to super.onOptionsItemSelected.
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(),
										   null,
										   this,
										   audioService.getClass());
				startService(intent);
			}
			break;
		default:
			handled = false;
			break;
		}
		return handled ? true : super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// The list position and player state are saved each time the screen leaves the foreground.
		super.onPause();
		savePlaylistPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			// Each section (artist, album, year, stream, description) shows its heading, divider
			// and text only when its text is non-empty, and hides all three otherwise.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					String title = trackInfoTitle != null && trackInfoTitle.length() > 0 ?
							trackInfoTitle : getString(R.string.track_has_no_title);
					titleTextView.setText(title);
				}
				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}
				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}
				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}
				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The saved scroll offset is posted so it is applied after the new
							// description text has been laid out.
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
				else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			final AudioItem audioItem = pendingTrackItem;
			if (audioItem != null) {
				// Live streams fetch their status page with MetadataFetchTask2, unless the URL is
				// the last one whose page failed, in which case the dialog appears at once with
				// empty metadata.
				if (audioItem.type.isLiveStream()) {
					boolean newTrackHtml = isNewTrackHtml(audioItem.uri);
					if (newTrackHtml) {
						this.pendingTrackItem = audioItem;
						MetadataFetchTask2.DownloadListener listener = new MetadataFetchTask2.DownloadListener() {
							@Override
							public void onMetadataDownloaded(StreamMetadata streamMetadata) {
								showTrackInfo(audioItem, streamMetadata);
							}

							@Override
							public void onError(String url, int code) {
								// BAD_URL and NOT_A_STATUS_PAGE remember the stream URL
								if (code == MetadataFetchTask2.BAD_URL || code == MetadataFetchTask2.NOT_A_STATUS_PAGE) {
									lastBadHtml = url;
								}
							}
						};

						MetadataFetchTask2 task = new MetadataFetchTask2(listener);
						currentTask = task;
						task.execute(new String[] { audioItem.uri });
					}
					else {
						showTrackInfo(audioItem, StreamMetadata.empty());
					}
				}
				else {
					this.pendingTrackItem = audioItem;
					// For file tracks the callback fills the fields from the item and then
					// overlays album, artist and year from the metadata, when any was returned.
					TrackInfoCallback listener = new TrackInfoCallback() {
						@Override
						public void onTrackInfo(final TrackInfo audioMetadata) {
							currentTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(DIALOG_GETTING_TRACK_INFO);
										fillTrackInfoFields(audioItem, null);
										if (audioMetadata != null) {
											trackInfoAlbum = audioMetadata.album;
											trackInfoArtist = audioMetadata.artist;
											trackInfoYear = audioMetadata.year;
										}
										trackInfoScrollY = 0;
										showingTrackInfo = true;
										showDialog(DIALOG_TRACK_INFO);
									}
								});
							}
						}
					};
					// Asset tracks open a file descriptor under the playlist folder, or at the
					// bare URI when no folder is set; if opening fails the dialog is shown with
					// the item's own fields only.
					if (audioItem.isAsset()) {
						AssetMetadataTask task = new AssetMetadataTask(listener);
						currentTask = task;
						try {
							String trackPath = audioItem.uri;
							String audioFolder = playlist != null ? playlist.folder : null;
							if (audioFolder != null && ! "".equals(audioFolder)) {
								trackPath = audioFolder + "/" + trackPath;
							}
							task.execute(new AssetFileDescriptor[] { (getAssets().openFd(trackPath)) });
						}
						catch (IOException e) {
							e.printStackTrace();
							currentTask = null;
							this.pendingTrackItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(DIALOG_GETTING_TRACK_INFO);
										fillTrackInfoFields(audioItem, null);
										trackInfoScrollY = 0;
										showingTrackInfo = true;
										showDialog(DIALOG_TRACK_INFO);
									}
								});
							}
						}
					}
					else {
						// Other tracks fetch metadata by URI.
						MetadataFetchTask task = new MetadataFetchTask(listener);
						currentTask = task;
						task.execute(new String[] { audioItem.uri });
					}
				}
			}
			else {
				// No pending item, as after recreation with nothing to fetch, so the progress
				// dialog is just removed.
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					});
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				int shuffleId = R.id.shuffle_mode_on;
				Playlist.ShuffleMode shuffleMode = getPlaylistModePref();
				switch (shuffleMode) {
					case SHUFFLE:
						shuffleId = R.id.shuffle_mode_on;
						break;
					case SEQUENTIAL:
						shuffleId = R.id.shuffle_mode_off;
						break;
				}
				menuItem = subMenu.findItem(shuffleId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				int repeatId = R.id.repeat_mode_off;
				Playlist.RepeatMode mode = getRepeatModePref();
				switch (mode) {
					case OFF:
						repeatId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						repeatId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatId = R.id.repeat_mode_all;
						break;
				}
				menuItem = subMenu.findItem(repeatId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		boolean retVal = super.onPrepareOptionsMenu(menu);
		return retVal;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean granted = false;
		switch (requestCode) {
			case 1:
				granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
				if (granted) {
					startSetRingtoneService(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
				if (granted) {
					startSetRingtoneService(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
				if (granted) {
					startSetRingtoneService(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingRingtoneType = -1;
		pendingTrackIndex = -1;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.refresh();
			PlaylistStatus status = Audio464640_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				startPlaylistLoad(1000 * 60 * 60 * 24);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// ---------------------------------------------------------------------------------------------

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks that the instance is being recreated for a configuration change; onPause clears
		// the flag.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (pendingTrackItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live view, so it is saved only while the info dialog
		// is showing.
		if (showingTrackInfo && trackInfoView != null){
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefresh);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	// ---------------------------------------------------------------------------------------------

	@Override
	protected void onStart() {
		// Binds the player service unless already bound or a bind is pending, registers the three
		// local receivers, then refreshes the controls.
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		if (! serviceBound && ! serviceStarted) {
			// serviceStarted is set before the connection arrives so a second onStart or
			// playTrackAt does not bind twice, and onStop knows to unbind.
			serviceStarted = true;
			Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.audio.action.START",
									   null,
									   this,
									   AudioService.class);
			intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// Receivers are created only when null; onStop unregisters and nulls them, so each start
		// registers exactly one of each.
		if (audioReceiver == null) {
			IntentFilter intentFilter =
					new IntentFilter("com.example.lagunatalterbaru2018dan2019.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				localBroadcastManager.registerReceiver(audioReceiver, intentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter =
					new IntentFilter("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter intentFilter =
					new IntentFilter("com.example.lagunatalterbaru2018dan2019.Audio464640.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464640.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464640.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464640.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464640.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localBroadcastManager.registerReceiver(playlistReceiver, intentFilter);
			}
		}

		updatePlayerControls();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Audio464640_PlaylistManager.isSaving(this)) {
			savePlaylistToFile();
		}
		if (syncTask != null) {
			syncTask.cancel(true);
			syncTask = null;
		}
		if (serviceBound || serviceStarted) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceStarted = false;
		}
		if (audioReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		stopRefreshAnimation();
	}

	@Override
	protected void onToolbarSwatchReady(int titleColor, int textColor) {
		if (titleColor != -1) {
			toolbarColor = titleColor;
			LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
			if (musicControls != null) {
				musicControls.setBackgroundColor(toolbarColor);
			}
		}
		applyToolbarColors(textColor);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	// ---------------------------------------------------------------------------------------------

	@Override
	protected void setContentView() {
		// Called by the base activity to set the screen layout.
		setContentView(R.layout.audio_main);
	}

	// ---------------------------------------------------------------------------------------------

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}

	}

	// ---------------------------------------------------------------------------------------------

	/**
	 * Brings the cache states of the playlist items in line with the cached files
	 * and the current playback state.
	 */
	final class CacheSyncTask extends AsyncTask {

		Audio464640 activity;

		/**
		 * Reconciles each playlist item's cache entry with the files on disk and with playback,
		 * and returns true when anything changed.
		 */
		@Override
		protected final Object doInBackground(Object[] arguments) {
			boolean updated = false;
			Playlist playlist = activity.playlist;
			if (playlist != null && activity.audioCacheService != null) {
				boolean cacheEnabled = CacheSettings.isEnabled();
				boolean autoDownloadAndPlay = CacheSettings.isAutoDownloadEnabled();
				if (activity.audioService != null) {
					boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
					// When another playlist is playing, the comparison item is AudioItem.empty()
					// rather than the service's current item.
					AudioItem playlistCurrentItem = isCurrentPlaylist ?
							activity.audioService.getCurrentItem() : AudioItem.empty();
					int numItems = activity.playlist.size();
					// The loop checks isCancelled on each pass so onStop can end it early.
					for (int i = 0; i < numItems && ! isCancelled(); ++i) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String url = item.uri;
							boolean trackIsCurrentItem = item.isSameAs(playlistCurrentItem);
							if (activity.audioCacheService.isTracked(url)) {
								CacheItem.CacheItemState state;
								CacheItem cacheItem = activity.audioCacheService.getCacheItem(url);
								if (cacheItem.cached) {
									// A cached entry whose file is gone, or with caching disabled,
									// has auto-delete turned off.
									if (! (cacheEnabled && activity.isCachedFile(cacheItem.fileName))) {
										activity.audioCacheService.setAutoDelete(url, false);
										updated = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheItemState.DOWNLOADED) {
									// A downloaded entry with its file present and caching enabled
									// is marked for auto-delete; otherwise its status goes back to
									// NONE.
									if (cacheEnabled && activity.isCachedFile(cacheItem.fileName)) {
										activity.audioCacheService.setAutoDelete(url, true);
									}
									else {
										activity.audioCacheService.setStatus(url, CacheItem.CacheItemState.NONE);
									}
									updated = true;
								}
								state = cacheItem.state;
								// Queued entries are requeued only when auto download is enabled
								// and the track is cacheable and not a live stream.
								if (autoDownloadAndPlay && state == CacheItem.CacheItemState.QUEUED) {
									if (item.isCacheable() && ! item.type.isLiveStream()) {
										activity.audioCacheService.queueDownload(item.uri);
									}
								}
								else if (state == CacheItem.CacheItemState.PLAYING ||
										state == CacheItem.CacheItemState.STREAMING) {
									// An entry still marked playing or streaming is set to STOPPED
									// unless it is the current track of the playing playlist.
									if (! isCurrentPlaylist || ! trackIsCurrentItem) {
										activity.audioCacheService.setStatus(url,
												CacheItem.CacheItemState.STOPPED);
										updated = true;
									}
								}
							}
							// The current track's status mirrors the service: STREAMING or PLAYING
							// while playing, PAUSED when paused.
							if (isCurrentPlaylist && trackIsCurrentItem) {
								CacheItem.CacheItemState state;
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										state = CacheItem.CacheItemState.STREAMING;
									}
									else {
										state = CacheItem.CacheItemState.PLAYING;
									}
								}
								else if (activity.audioService.isPaused()) {
									state = CacheItem.CacheItemState.PAUSED;
								}
								else {
									// Any other service state leaves the status as it is.
									continue;
								}
								activity.audioCacheService.setStatus(url, state);
								updated = true;
							}
						}
					}
				}
				else {
					// Without a player service only the file checks run.
					int numItems = activity.playlist.size();
					for (int i = 0; i < numItems && ! isCancelled(); ++i) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String url = item.uri;
							if (activity.audioCacheService.isTracked(url)) {
								CacheItem cacheItem = activity.audioCacheService.getCacheItem(url);
								if (cacheItem.cached) {
									if (! (cacheEnabled && activity.isCachedFile(cacheItem.fileName))) {
										activity.audioCacheService.setAutoDelete(url, false);
										updated = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheItemState.DOWNLOADED) {
									if (cacheEnabled && activity.isCachedFile(cacheItem.fileName)) {
										activity.audioCacheService.setAutoDelete(url, true);
									}
									else {
										activity.audioCacheService.setStatus(url, CacheItem.CacheItemState.NONE);
									}
									updated = true;
								}
							}
						}
					}
				}
			}
			else if (activity.playlist != null) {
				AudioCacheService service = activity.audioCacheService;
			}
			return new Boolean(updated);
		}

		@Override
		protected final void onCancelled() {
		}

		@SuppressWarnings("boxing")
		@Override
		protected final void onPostExecute(Object result) {
			// The list is redrawn only when the task was not cancelled and reported a change.
			Boolean updated = (Boolean) result;
			if (! isCancelled() && updated && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	public class AudioServiceReceiver extends BroadcastReceiver {

		// -----------------------------------------------------------------------------------------

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (! isPlayingThisPlaylist()) {
				return;
			}
			if ("com.example.lagunatalterbaru2018dan2019.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.STATE");
				intent.getIntExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);
				AudioService.PlaybackState playbackState;
				// The state arrives as an enum name; valueOf throws on a missing or unknown name.
				playbackState = AudioService.PlaybackState.valueOf(stateName);
				switch (playbackState) {
					// Preparing shows the pause button and a zeroed bar, Playing refreshes
					// everything, Paused shows play and starts the blink, Stopped resets the bar
					// and clears any title other than no_track.
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						stopStatusBlink();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						break;
					case Playing:
						updatePlayerControls();
						updatePlayPauseButtons(true);
						stopStatusBlink();
						break;
					case Paused:
						updatePlayPauseButtons(false);
						if (blinkController != null) {
							blinkController.start();
						}
						break;
					case Stopped:
						resetSeekBar();
						updatePlayPauseButtons(false);
						stopStatusBlink();
						if (statusText != null &&
								! statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
				}
				// The list is redrawn after every state change so the row marked as playing
				// follows the service.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.example.lagunatalterbaru2018dan2019.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// A missing position extra counts as 0 and shows 0:00.
					int seekPosition = intent.getIntExtra("com.example.lagunatalterbaru2018dan2019.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.example.lagunatalterbaru2018dan2019.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText =
						intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.NOW_PLAYING_TEXT");
				// Empty text becomes no_track; non-empty text that arrives while the service is
				// stopped becomes empty when a title other than no_track is shown, so a stopped
				// player does not show an old track name.
				if (nowPlayingText != null && nowPlayingText.length() != 0) {
					if (audioService != null
							&& audioService.getState() == AudioService.PlaybackState.Stopped) {
						if (statusText != null &&
								! statusText.equals(getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				}
				else {
					nowPlayingText = getString(R.string.no_track);
				}
				setTrackTitle(nowPlayingText);
			}
			else if ("com.example.lagunatalterbaru2018dan2019.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes are reflected through the playback state broadcasts
			}
			else if ("com.example.lagunatalterbaru2018dan2019.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.ERROR_MESSAGE");
				// Errors replace the title text, where updatePlayerControls keeps them until the
				// title reads no_track again.
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver {

		// -----------------------------------------------------------------------------------------

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.example.lagunatalterbaru2018dan2019.Audio464640.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Whether the service holds this playlist is decided before the field is replaced;
				// it is true when the service has no playlist or the same one, and false when
				// there is no service.
				boolean isCurrentPlaylist = true;
				if (audioService == null ||
						(audioService.getPlaylist() != null && ! audioService.getPlaylist().isSamePlaylist(playlist))) {
					isCurrentPlaylist = false;
				}
				Playlist.RepeatMode repeatMode = getRepeatModePref();
				Playlist.ShuffleMode shuffleMode = getPlaylistModePref();
				// The loaded playlist comes from the manager's static holder; the stored shuffle
				// and repeat preferences override the modes it was saved with.
				Playlist masterPlaylist = Audio464640_PlaylistManager.getCurrentPlaylist();
				if (masterPlaylist != null) {
					playlist = masterPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlaylistWithService(playlist);
					refreshPlaylistAdapter();
					updateShuffleIcon(getPlaylistModePref());
					updateRepeatIcon(getRepeatModePref());
					// The loaded playlist is written back to the file right away, with the modes
					// and current index just applied.
					savePlaylistToFile();
					if (isCurrentPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.retryCount = 0;
					}
					updatePlayerControls();
					if (audioService != null && isPlayingThisPlaylist()) {
						if (audioService.getState() == AudioService.PlaybackState.Paused) {
							if (blinkController != null) {
								blinkController.start();
							}
						}
					}
				}
			}
			else if ("com.example.lagunatalterbaru2018dan2019.Audio464640.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved playlist could be loaded, so it is rebuilt from the resource arrays.
				expandPlaylist();
			}
			else if ("com.example.lagunatalterbaru2018dan2019.Audio464640.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same adoption as for a load, without saving and without refreshing the controls,
				// and the refresh animation stops whether or not a playlist was available.
				boolean isCurrentPlaylist = true;
				if (audioService == null ||
						(audioService.getPlaylist() != null && ! audioService.getPlaylist().isSamePlaylist(playlist))) {
					isCurrentPlaylist = false;
				}
				Playlist.RepeatMode repeatMode = getRepeatModePref();
				Playlist.ShuffleMode shuffleMode = getPlaylistModePref();
				Playlist masterPlaylist = Audio464640_PlaylistManager.getCurrentPlaylist();
				if (masterPlaylist != null) {
					playlist = masterPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlaylistWithService(playlist);
					refreshPlaylistAdapter();
					updateShuffleIcon(getPlaylistModePref());
					updateRepeatIcon(getRepeatModePref());
					if (isCurrentPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.retryCount = 0;
					}
				}
				stopRefreshAnimation();
			}
			else if ("com.example.lagunatalterbaru2018dan2019.Audio464640.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.example.lagunatalterbaru2018dan2019.Audio464640.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					// Only an expansion error changes the screen, by stopping the refresh
					// animation; load and save errors are left as they are.
					switch (status) {
						case ERROR_LOADING:
						case ERROR_SAVING:
							break;
						case ERROR_EXPANDING:
							stopRefreshAnimation();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (! "com.example.lagunatalterbaru2018dan2019.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.example.lagunatalterbaru2018dan2019.SetRingtoneService.ERROR".equals(action);
			}
		}

	}
}
