/*
 * Settings row with an id, name, subtitle and int icon; only the subtitle can change after
 * construction.
 */
package com.fenritix.ringtones.wallpapers.classes;

public class str_settings
{
	private int id;
	private String name;
	private String sub;
	private int icon;

	public str_settings(int id, String name, String sub, int icon)
	{
		super();
		this.id = id;
		this.name = name;
		this.sub = sub;
		this.icon = icon;
	}

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getSub()
	{
		return sub;
	}

	public int getIcon()
	{
		return icon;
	}

	/**
	 * This is the only setter, so callers can update the subtitle text in place.
	 */
	public void setSub(String sub)
	{
		this.sub = sub;
	}
}
