/*
 * Serializable wallpaper record. It holds the title, uploader name and id, image, thumbnail and
 * source strings, counts kept as Strings, pixel width and height, date, tags, and an optional
 * download path. The download path and download count can change after construction.
 */
package com.fenritix.ringtones.wallpapers.classes;

import java.io.Serializable;

public class str_wallpaper implements Serializable
{
	/**
	 * Fixed serialization id; serialized forms stay compatible only while this value is kept.
	 */
	private static final long serialVersionUID = 1L;
	private long id;
	private String title;
	private String username;
	private long user_id;
	private String wallpaper;
	private String thumbnail;
	private String thumbnail_low;
	private String download_count;
	private String likes_count;
	private String original_src;
	private String tags;
	private int width;
	private int height;
	private String date_added;
	/**
	 * The active and featured fields have no constructor argument and no setter, so they stay null
	 * unless filled from outside.
	 */
	private String active;
	private String featured;
	private String download_path;

	/**
	 * Leaves download_path null. Tags is the last argument even though its field comes before
	 * width, and many String arguments sit side by side, so swapping two still compiles.
	 */
	public str_wallpaper(long id, String title, String username, long user_id, String wallpaper, String thumbnail, String thumbnail_low, String download_count, String likes_count, String original_src, int width, int height, String date_added, String tags)
	{
		this.id = id;
		this.title = title;
		this.username = username;
		this.user_id = user_id;
		this.wallpaper = wallpaper;
		this.thumbnail = thumbnail;
		this.thumbnail_low = thumbnail_low;
		this.download_count = download_count;
		this.likes_count = likes_count;
		this.original_src = original_src;
		this.width = width;
		this.height = height;
		this.date_added = date_added;
		this.tags = tags;
	}

	/**
	 * Same as the constructor above, with download_path added after tags.
	 */
	public str_wallpaper(long id, String title, String username, long user_id, String wallpaper, String thumbnail, String thumbnail_low, String download_count, String likes_count, String original_src, int width, int height, String date_added, String tags, String download_path)
	{
		this.id = id;
		this.title = title;
		this.username = username;
		this.user_id = user_id;
		this.wallpaper = wallpaper;
		this.thumbnail = thumbnail;
		this.thumbnail_low = thumbnail_low;
		this.download_count = download_count;
		this.likes_count = likes_count;
		this.original_src = original_src;
		this.width = width;
		this.height = height;
		this.date_added = date_added;
		this.tags = tags;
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

	public String getUsername()
	{
		return username;
	}

	public long getUser_id()
	{
		return user_id;
	}

	public String getWallpaper()
	{
		return wallpaper;
	}

	public String getThumbnail()
	{
		return thumbnail;
	}

	public String getThumbnail_low()
	{
		return thumbnail_low;
	}

	public String getDownload_count()
	{
		return download_count;
	}

	public String getActive()
	{
		return active;
	}

	public String getDate_added()
	{
		return date_added;
	}

	public String getFeatured()
	{
		return featured;
	}

	public int getHeight()
	{
		return height;
	}

	public String getLikes_count()
	{
		return likes_count;
	}

	public String getOriginal_src()
	{
		return original_src;
	}

	public String getTags()
	{
		return tags;
	}

	public int getWidth()
	{
		return width;
	}

	public String getDownloadPath()
	{
		return download_path;
	}

	/**
	 * Each call replaces the previous path, and null is accepted.
	 */
	public void setDownloadPath(String download_path)
	{
		this.download_path = download_path;
	}

	/**
	 * The count is a String, so callers must parse it, add to it and format it again; for example,
	 * "41" becomes "42".
	 */
	public void setDownload_count(String download_count)
	{
		this.download_count = download_count;
	}
}
