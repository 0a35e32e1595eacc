/*
 * Holds a single response flag that nothing in this class sets.
 */
package com.fenritix.ringtones.wallpapers.classes;

public class str_report
{
	private boolean response;

	public boolean isResponse()
	{
		return response;
	}
}
