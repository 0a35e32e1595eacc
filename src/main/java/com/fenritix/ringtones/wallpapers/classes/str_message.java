/*
 * Holds one message text; nothing in this class sets it.
 */
package com.fenritix.ringtones.wallpapers.classes;

public class str_message {
	private String message;

	public String getMessage() {
		return message;
	}
}
