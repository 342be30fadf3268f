package com.Mileno.lagunatalterbaru2018dan2019;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Locale;

/**
 * One track of a playlist, built from one entry of a screen's four track arrays. It travels in
 * intents (SetRingtoneService) and saved state, hence Parcelable.
 */
public class AudioItem implements Parcelable
{
	/**
	 * Kind of track, from the screen's track-types array: "asset" (a file in the app's assets,
	 * under the playlist's folder), "remote" (a file on a web server) or "live" (a live stream).
	 */
	public enum TrackType
	{
		ASSET, REMOTE, LIVE;

		/**
		 * @param name a track-types entry, "asset", "remote" or "live" in any case
		 */
		static TrackType fromName(String name)
		{
			return valueOf(name.trim().toUpperCase(Locale.ROOT));
		}

		public boolean isLiveStream()
		{
			return this == LIVE;
		}
	}

	/**
	 * Where the track is: for an asset its file name within the playlist's folder, otherwise
	 * its URL. It is also the track's key in the download cache.
	 */
	public final String uri;
	public final String title;
	public final String description;
	public final TrackType type;
	/** Tags the screens show when set; the track arrays do not carry them. */
	public String album, artist, year;

	AudioItem(String uri, String title, String description, TrackType type)
	{
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.type = type;
	}

	/**
	 * A placeholder that is no track, so that no track of a playlist counts as current.
	 */
	static AudioItem empty()
	{
		return new AudioItem(null, null, null, null);
	}

	public boolean isAsset()
	{
		return type == TrackType.ASSET;
	}

	/**
	 * Whether the track is fetched from a URL (a remote file or a live stream), so a share of
	 * it carries that URL.
	 */
	public boolean isRemote()
	{
		return type == TrackType.REMOTE || type == TrackType.LIVE;
	}

	/**
	 * Whether the download cache can hold a copy: true for a remote file only.
	 */
	public boolean isCacheable()
	{
		return type == TrackType.REMOTE;
	}

	/**
	 * Same track: same location, title, description and type. False when other is null.
	 */
	public boolean isSameAs(AudioItem other)
	{
		return other != null && TextUtils.equals(uri, other.uri) && TextUtils.equals(title, other.title)
				&& TextUtils.equals(description, other.description) && type == other.type;
	}

	/**
	 * @return whether a and b are the same track (isSameAs); false when either is null
	 */
	static boolean areSame(AudioItem a, AudioItem b)
	{
		return a != null && a.isSameAs(b);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(uri);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(type == null ? null : type.name());
		dest.writeString(album);
		dest.writeString(artist);
		dest.writeString(year);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>()
	{
		@Override
		public AudioItem createFromParcel(Parcel source)
		{
			String uri = source.readString();
			String title = source.readString();
			String description = source.readString();
			String type = source.readString();
			AudioItem item = new AudioItem(uri, title, description, type == null ? null : TrackType.valueOf(type));
			item.album = source.readString();
			item.artist = source.readString();
			item.year = source.readString();
			return item;
		}

		@Override
		public AudioItem[] newArray(int size)
		{
			return new AudioItem[size];
		}
	};
}
