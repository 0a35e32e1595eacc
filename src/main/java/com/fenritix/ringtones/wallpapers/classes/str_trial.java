/*
 * Trial status with a response flag, int points and long expires. Nothing in this class sets them.
 */
package com.fenritix.ringtones.wallpapers.classes;

public class str_trial
{
	private boolean response;
	private int points;
	private long expires;

	public long getExpires()
	{
		return expires;
	}

	public int getPoints()
	{
		return points;
	}

	public boolean isResponse()
	{
		return response;
	}
}
