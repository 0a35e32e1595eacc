/*
 * Immutable record for a game entry: link, title, two subtitle variants and an icon as an int.
 */
package com.fenritix.ringtones.wallpapers.classes;

public class str_local_game
{
	private String title;
	private String subtitleEn;
	private String subtitleRu;
	private String link;
	private int icon;

	/**
	 * Arguments come in this order: link, then title, then subtitleEn, then subtitleRu. Swapping
	 * the Strings still compiles.
	 */
	public str_local_game(String link, String title, String subtitleEn, String subtitleRu, int icon)
	{
		this.link = link;
		this.title = title;
		this.subtitleEn = subtitleEn;
		this.subtitleRu = subtitleRu;
		this.icon = icon;
	}

	public int getIcon()
	{
		return icon;
	}

	public String getTitle()
	{
		return title;
	}

	public String getSubtitleEn()
	{
		return subtitleEn;
	}

	public String getSubtitleRu()
	{
		return subtitleRu;
	}

	public String getLink()
	{
		return link;
	}
}
