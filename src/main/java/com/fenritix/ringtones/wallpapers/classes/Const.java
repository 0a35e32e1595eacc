/*
 * String constants shared across the app, in groups: keys and names for user, path, trial, premium
 * and promo values, then event and category labels, then interstitial ad event labels. Every
 * member is a compile-time constant, so code that uses one gets the literal value built into it.
 * Changing a value changes the string all users of that constant see, while renaming a constant
 * leaves the value as it is.
 */
package com.fenritix.ringtones.wallpapers.classes;

public class Const
{
	/**
	 * Keys and names: some pair with each other, such as MESSAGE_PROMO with MESSAGE_PROMO_VISIBLE
	 * or TRIAL_EXPIRED with TRIAL_POINT. Only the literal value matters to code that reads or
	 * writes by it.
	 */
	public static final String USER_PASSWORD = "us_password";
	public static final String USER_PROFILE = "us_profile";
	public static final String SETTINGS_FILE = "settings";
	public static final String RINGTONES_CURRENT_PATH = "r_cur_path";
	public static final String WALLPAPERS_CURRENT_PATH = "w_cur_path";
	public static final String TRIAL_EXPIRED = "trial_expired";
	public static final String TRIAL_POINT = "count_points";
	public static final String SKU_ADS_DISABLE = "premium";
	public static final String ADS_PREMIUM = "ad_premium";
	public static final String MESSAGE_PROMO = "message_promo";
	public static final String MESSAGE_PROMO_VISIBLE = "message_promo_visible";

	/**
	 * Action labels follow an "<item> <action>" pattern, and the item part matches one of the
	 * category labels below.
	 */
	public static final String ANALISTICS_WALLPAPER_DOWNLOAD = "Wallpaper download";
	public static final String ANALISTICS_WALLPAPER_SET_AS = "Wallpaper set as";
	public static final String ANALISTICS_WALLPAPER_SHARE = "Wallpaper share";
	public static final String ANALISTICS_RINGTONE_DOWNLOAD = "Ringtone download";
	public static final String ANALISTICS_RINGTONE_SET_AS = "Ringtone set as";
	public static final String ANALISTICS_RINGTONE_SHARE = "Ringtone share";
	public static final String ANALISTICS_PROFILE_REGISTRED = "Profile Registred";
	public static final String ANALISTICS_PREMIUM_TRIAL = "Premium trial";
	public static final String ANALISTICS_PREMIUM_PURCHASE = "Premium purchase";
	/**
	 * Category labels; each action label above starts with one of these words.
	 */
	public static final String ANALISTICS_CATEGOTY_WALLPAPER = "Wallpaper";
	public static final String ANALISTICS_CATEGOTY_RINGTONE = "Ringtone";
	public static final String ANALISTICS_CATEGOTY_PREMIUM = "Premium";

	/**
	 * Ads has one category label and three groups of five events, one group each for set-as,
	 * download and neither.
	 */
	public static final String ANALISTICS_ADS = "Ads";
	/**
	 * This suffix group marks ad events tied to a set-as action.
	 */
	public static final String ANALISTICS_ADS_LOADED_SET_AS = "Interstitial loaded set as";
	public static final String ANALISTICS_ADS_CLICKED_SET_AS = "Interstitial clicked set as";
	public static final String ANALISTICS_ADS_DISMISSED_SET_AS = "Interstitial dismissed set as";
	public static final String ANALISTICS_ADS_SHOWN_SET_AS = "Interstitial shown set as";
	public static final String ANALISTICS_ADS_FAILED_SET_AS = "Interstitial failed set as";
	/**
	 * Same five events as above, with the download suffix.
	 */
	public static final String ANALISTICS_ADS_LOADED_DOWNLOAD = "Interstitial loaded download";
	public static final String ANALISTICS_ADS_CLICKED_DOWNLOAD = "Interstitial clicked download";
	public static final String ANALISTICS_ADS_DISMISSED_DOWNLOAD = "Interstitial dismissed download";
	public static final String ANALISTICS_ADS_SHOWN_DOWNLOAD = "Interstitial shown download";
	public static final String ANALISTICS_ADS_FAILED_DOWNLOAD = "Interstitial failed download";
	/**
	 * Same five events with no action suffix.
	 */
	public static final String ANALISTICS_ADS_LOADED = "Interstitial loaded";
	public static final String ANALISTICS_ADS_CLICKED = "Interstitial clicked";
	public static final String ANALISTICS_ADS_DISMISSED = "Interstitial dismissed";
	public static final String ANALISTICS_ADS_SHOWN = "Interstitial shown";
	public static final String ANALISTICS_ADS_FAILED = "Interstitial failed";
}
