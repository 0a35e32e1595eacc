/*
 * Static constants naming two custom permissions for cloud-to-device and ADM message delivery.
 */
package com.fenritix.ringtones.wallpapers;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.fenritix.ringtones.wallpapers.permission.C2D_MESSAGE";
		public static final String RECEIVE_ADM_MESSAGE="com.fenritix.ringtones.wallpapers.permission.RECEIVE_ADM_MESSAGE";
	}
}
