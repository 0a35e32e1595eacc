/*
 * Single-field holder read by str_pushwoosh.getMobogem; nothing in this class sets it.
 */
package com.fenritix.ringtones.wallpapers.classes;

public class str_mobogem
{
	private String mobogem;

	public String getMobogem()
	{
		return mobogem;
	}
}
