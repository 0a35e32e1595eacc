/*
 * Mutable holder with public fields pairing a title, an icon, an Intent and extra info text.
 */
package com.fenritix.ringtones.wallpapers.classes;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class str_app_item
{
	public CharSequence title;
	public Drawable icon;
	public Intent appIntent;
	public CharSequence info;
}
