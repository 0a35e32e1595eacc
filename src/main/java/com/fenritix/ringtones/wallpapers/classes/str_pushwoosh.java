/*
 * Message holder with a start flag, title, header and optional str_mobogem userdata.
 */
package com.fenritix.ringtones.wallpapers.classes;

import com.google.gson.Gson;

public class str_pushwoosh
{
	private boolean onStart;
	private String title;
	private String header;
	private str_mobogem userdata;

	public str_pushwoosh()
	{
	}

	public boolean isOnStart()
	{
		return onStart;
	}

	public String getHeader()
	{
		return header;
	}

	public String getTitle()
	{
		return title;
	}

	/**
	 * Uses userdata when present. Otherwise it parses title as JSON into str_mobogem, so a title
	 * of {"mobogem":"x"} returns "x". A null title makes fromJson return null, and the next line
	 * throws NullPointerException. A title that is not valid JSON makes Gson throw.
	 */
	public String getMobogem()
	{
		if (userdata != null)
			return userdata.getMobogem();
		else
		{
			Gson gson = new Gson();
			str_mobogem tmp = gson.fromJson(title, str_mobogem.class);
			return tmp.getMobogem();
		}
	}
}
