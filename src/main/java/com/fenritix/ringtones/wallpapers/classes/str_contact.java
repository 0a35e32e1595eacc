/*
 * Contact record holding its name, starred flag, custom ringtone, contact counts and an image. All
 * counters and timestamps are kept as Strings.
 */
package com.fenritix.ringtones.wallpapers.classes;

import android.graphics.Bitmap;

import com.fenritix.ringtones.wallpapers.function.Utils;

public class str_contact
{
	private String display_name;
	private String starred;
	private String custom_ringtone;
	private String last_time_contacted;
	private String times_contacted;
	private Bitmap image;
	private int id;

	public str_contact(int id, String custom_ringtone, String display_name, String last_time_contacted, String starred, String times_contacted, Bitmap image)
	{
		super();
		this.id = id;
		this.custom_ringtone = custom_ringtone;
		this.display_name = display_name;
		this.last_time_contacted = last_time_contacted;
		this.starred = starred;
		this.times_contacted = times_contacted;
		// A null image stays null and skips the call. Otherwise the bitmap goes through
		// Utils.roundCornerImage with half its height as the second argument, for example 50 for a
		// 100-pixel-tall image.
		this.image = image == null ? null : Utils.roundCornerImage(image, image.getHeight() / 2);
	}

	public int getId()
	{
		return id;
	}

	public String getCustom_ringtone()
	{
		return custom_ringtone;
	}

	public String getDisplay_name()
	{
		return display_name;
	}

	public Bitmap getImage()
	{
		return image;
	}

	public String getLast_time_contacted()
	{
		return last_time_contacted;
	}

	public String getStarred()
	{
		return starred;
	}

	public String getTimes_contacted()
	{
		return times_contacted;
	}
}
