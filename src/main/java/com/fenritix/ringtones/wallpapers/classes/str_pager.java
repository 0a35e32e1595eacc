/*
 * Pager entry with a name and an optional category and sort.
 */
package com.fenritix.ringtones.wallpapers.classes;

public class str_pager
{
	private String name;
	private String category;
	private String sort;

	/**
	 * This constructor leaves category and sort null.
	 */
	public str_pager(String name)
	{
		this.name = name;
	}

	/**
	 * Arguments come as name, then category, then sort; the assignment order below differs but
	 * does not change the result.
	 */
	public str_pager(String name, String category, String sort)
	{
		this.name = name;
		this.sort = sort;
		this.category = category;
	}

	public String getName()
	{
		return name;
	}

	public String getCategory()
	{
		return category;
	}

	public String getSort()
	{
		return sort;
	}
}
