/*
 * Immutable menu entry that pairs an id, title and int icon with an Activity class.
 */
package com.fenritix.ringtones.wallpapers.classes;

public class str_menu
{
	private int id;
	private String title;
	private int icon;
	private Class<?> activity;

	public str_menu(int id, String title, int icon, Class<?> activity)
	{
		this.id = id;
		this.title = title;
		this.icon = icon;
		this.activity = activity;
	}

	public Class<?> getActivity()
	{
		return activity;
	}

	public int getIcon()
	{
		return icon;
	}

	public int getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}
}
