/*
 * Wraps an array of str_category that nothing in this class assigns.
 */
package com.fenritix.ringtones.wallpapers.classes;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class str_categories
{
	private str_category[] categories;

	public str_category[] getCategories()
	{
		return categories;
	}

	/**
	 * Copies the array into a new LinkedList, so callers can add or remove items without changing
	 * the array. A null array makes Arrays.asList throw NullPointerException.
	 */
	public List<str_category> getCategoriesList()
	{
		List<str_category> ringtones = new LinkedList(Arrays.asList(categories));
		return ringtones;
	}
}
