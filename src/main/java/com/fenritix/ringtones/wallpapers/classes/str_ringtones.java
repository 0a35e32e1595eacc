/*
 * Wraps an array of str_ringtone that nothing in this class assigns.
 */
package com.fenritix.ringtones.wallpapers.classes;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class str_ringtones
{
	private str_ringtone[] ringtones;

	/**
	 * Despite its name, returns the ringtones as a new LinkedList copy. A null array makes
	 * Arrays.asList throw NullPointerException.
	 */
	public List<str_ringtone> getCategoriesList()
	{
		List<str_ringtone> ringtones = new LinkedList(Arrays.asList(this.ringtones));
		return ringtones;
	}
}
