/*
 * Serializable tag with id, name, an active flag kept as a String, and a long count. The
 * constructor never sets icon, so it stays null unless filled from outside.
 */
package com.fenritix.ringtones.wallpapers.classes;

import java.io.Serializable;

public class str_tag implements Serializable
{
	/**
	 * Fixed serialization id; serialized forms stay compatible only while this value is kept.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String active;
	private String icon;
	private long count;

	public str_tag(int id, String name, String active, long count)
	{
		this.id = id;
		this.name = name;
		this.active = active;
		this.count = count;
	}

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getActive()
	{
		return active;
	}

	public long getCount()
	{
		return count;
	}

	public String getIcon()
	{
		return icon;
	}
}
