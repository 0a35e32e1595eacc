package com.fenritix.ringtones.wallpapers.classes;

/**
 * Answer of the premium payload check, filled by Gson.
 */
public class str_payload {
	private boolean response;
	private String payload;
}
