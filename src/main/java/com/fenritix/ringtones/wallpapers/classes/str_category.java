/*
 * Serializable category record with id, name, an active flag kept as a String, and an icon. The
 * constructor never sets icon, so it stays null unless filled from outside.
 */
package com.fenritix.ringtones.wallpapers.classes;

import java.io.Serializable;

public class str_category implements Serializable
{
	/**
	 * Fixed serialization id; serialized forms stay compatible only while this value is kept.
	 */
	private static final long serialVersionUID = 1L;
	private String category_name;
	private int cat_id;
	private String active;
	private String icon;

	public str_category(int cat_id, String category_name, String active)
	{
		this.cat_id = cat_id;
		this.category_name = category_name;
		this.active = active;
	}

	public String getActive()
	{
		return active;
	}

	public int getCat_id()
	{
		return cat_id;
	}

	public String getCategory_name()
	{
		return category_name;
	}

	public String getIcon()
	{
		return icon;
	}
}
