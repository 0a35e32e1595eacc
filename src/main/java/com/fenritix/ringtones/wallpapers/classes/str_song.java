/*
 * Immutable song record: a String id, artist, album, track title, track number, duration and url.
 * Units for duration and n_track are not fixed here.
 */
package com.fenritix.ringtones.wallpapers.classes;

public class str_song
{
	private String id;
	private String artist;
	private String album;
	private String track;
	private int n_track;
	private int duration;
	private String url;

	/**
	 * The argument order differs from the field order: url comes before duration. Both ints,
	 * n_track and duration, are separated by url, which keeps those two from being swapped
	 * silently.
	 */
	public str_song(String id, String artist, String album, String track, int n_track, String url, int duration)
	{
		this.id = id;
		this.artist = artist;
		this.album = album;
		this.track = track;
		this.n_track = n_track;
		this.url = url;
		this.duration = duration;
	}

	public String getId()
	{
		return id;
	}

	public String getArtist()
	{
		return artist;
	}

	public String getAlbum()
	{
		return album;
	}

	public String getTrack()
	{
		return track;
	}

	public int getDuration()
	{
		return duration;
	}

	public int getN_track()
	{
		return n_track;
	}

	public String getUrl()
	{
		return url;
	}
}
