/*
 * Holds one county name, fixed at construction.
 */
package com.fenritix.ringtones.wallpapers.classes;

public class str_county {
	private String name;

	public str_county(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
