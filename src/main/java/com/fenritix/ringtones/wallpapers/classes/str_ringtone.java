/*
 * Serializable ringtone record. It holds the title, artist, uploader name, ringtone and thumbnail
 * strings, category name, a float average rating, long download and vote counts, and an optional
 * download path. Only the download path can change after construction, through setDownloadPath.
 */
package com.fenritix.ringtones.wallpapers.classes;

import java.io.Serializable;

public class str_ringtone implements Serializable
{
	/**
	 * Fixed serialization id; serialized forms stay compatible only while this value is kept.
	 */
	private static final long serialVersionUID = 1L;
	private long id;
	private String title;
	private String artist;
	private String user_name;
	private String ringtone;
	private String category_name;
	private String thumbnail;
	private float avg_rating;
	private long download_count;
	private long total_votes;
	private String download_path;

	/**
	 * Leaves download_path null. Several String arguments sit side by side (title, artist,
	 * user_name, ringtone, category_name, thumbnail), so swapping two still compiles.
	 */
	public str_ringtone(long id, String title, String artist, String user_name, String ringtone, String category_name, String thumbnail, float avg_rating, long download_count, long total_votes)
	{
		this.id = id;
		this.title = title;
		this.artist = artist;
		this.user_name = user_name;
		this.ringtone = ringtone;
		this.category_name = category_name;
		this.thumbnail = thumbnail;
		this.avg_rating = avg_rating;
		this.download_count = download_count;
		this.total_votes = total_votes;
	}

	/**
	 * Same as the constructor above, with download_path as the last argument.
	 */
	public str_ringtone(long id, String title, String artist, String user_name, String ringtone, String category_name, String thumbnail, float avg_rating, long download_count, long total_votes, String download_path)
	{
		this.id = id;
		this.title = title;
		this.artist = artist;
		this.user_name = user_name;
		this.ringtone = ringtone;
		this.category_name = category_name;
		this.thumbnail = thumbnail;
		this.avg_rating = avg_rating;
		this.download_count = download_count;
		this.total_votes = total_votes;
		this.download_path = download_path;
	}

	public long getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public String getArtist()
	{
		return artist;
	}

	public String getUser_name()
	{
		return user_name;
	}

	public String getRingtone()
	{
		return ringtone;
	}

	public String getCategory_name()
	{
		return category_name;
	}

	public String getThumbnail()
	{
		return thumbnail;
	}

	public float getAvg_rating()
	{
		return avg_rating;
	}

	public long getDownload_count()
	{
		return download_count;
	}

	public long getTotal_votes()
	{
		return total_votes;
	}

	public String getDownloadPath()
	{
		return download_path;
	}

	/**
	 * This is the only setter; each call replaces the previous path, and null is accepted.
	 */
	public void setDownloadPath(String download_path)
	{
		this.download_path = download_path;
	}
}
