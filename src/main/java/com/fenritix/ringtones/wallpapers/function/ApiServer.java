/*
 * Each method wraps one server endpoint: it appends a relative path to base_url, fills a HashMap
 * of request parameters (most calls include the device language under "loc"), sends it through
 * HttpRequest.GET or POST, and parses the response body into a model object with a new Gson. A
 * method returns only after HttpRequest hands back its response. Several methods share the
 * "settings" SharedPreferences. getTrialStatus and setTrial store "trial_expired" and
 * "count_points". getRingtonesList and searchRingtones read "trial_expired" and "ad_premium" to
 * choose between free and premium endpoints, so a trial call must finish before a new expiry
 * affects them. getMessage keeps its own promo keys in the same file.
 */
package com.fenritix.ringtones.wallpapers.function;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.fenritix.ringtones.wallpapers.classes.str_categories;
import com.fenritix.ringtones.wallpapers.classes.str_http_response;
import com.fenritix.ringtones.wallpapers.classes.str_message;
import com.fenritix.ringtones.wallpapers.classes.str_payload;
import com.fenritix.ringtones.wallpapers.classes.str_report;
import com.fenritix.ringtones.wallpapers.classes.str_response;
import com.fenritix.ringtones.wallpapers.classes.str_ringtone;
import com.fenritix.ringtones.wallpapers.classes.str_ringtones;
import com.fenritix.ringtones.wallpapers.classes.str_tag;
import com.fenritix.ringtones.wallpapers.classes.str_trial;
import com.fenritix.ringtones.wallpapers.classes.str_version;
import com.fenritix.ringtones.wallpapers.classes.str_wallpaper;
import com.pushwoosh.PushManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ApiServer {

    /**
     * Root for every relative path below, ending in a slash so plain concatenation yields a full
     * address. Because it is public, static and not final, reassigning it redirects every call of
     * every instance. login and register rewrite only its scheme.
     */
    public static String base_url = "http://api.example/android/rw/";
    public static String ringtones_download = "ringtones/dl.php";
    /**
     * Absolute media hosts. Nothing in this class joins them with base_url or uses them.
     */
    public static String ringones_icon = "http://rthumb.cdn.example/";
    public static String wallpaper_download = "wallpapers/dl.php";
    public static String wallpaper_icon = "http://wpt.cdn.example/";
    public static String wallpaper_icon_full = "http://wp.cdn.example/";
    public static String cat_icon = "http://api.example/android/rw/icons/";
    /**
     * Relative paths appended straight to base_url, so none starts with a slash; for example
     * base_url plus "ringtones/new.php" gives ".../rw/ringtones/new.php".
     */
    private String ringtones_cat_list = "ringtones/cat_list.php";
    private String ringtones_cat_list_upload = "ringtones/upload_cat_list.php";
    private String ringtones_featured = "ringtones/featured.php";
    private String ringtones_popular = "ringtones/popular.php";
    private String ringtones_new = "ringtones/new.php";
    private String ringtones_category = "ringtones/list.php";
    private String ringtones_search = "ringtones/search.php";
    private String ringtones_campaign = "ringtones/campaign.php";
    private String ringtones_more = "ringtones/more.php";

    private String ringtone_rate = "ringtones/rate.php";
    private String ringtone_report = "ringtones/report.php";
    private String ringtone_by_id = "ringtones/ringtone.php";

    /**
     * Premium variants, chosen over the two plain paths when the user is premium or a trial has
     * not yet expired.
     */
    private String ringtones_cat_list_premium = "ringtones/cat_list_premium.php";
    private String ringtones_search_premium = "ringtones/search_premium.php";


    private String premium_payload = "payload.php";
    private String trial = "trial.php";

    /**
     * Unlike base_url these are final, so they are full fixed strings and do not follow changes to
     * base_url.
     */
    public static final String about = "http://api.example/android/rw/about.html";
    public static final String help = "http://api.example/android/rw/help.html";
    public static final String feedback = "support@app.example";

    private String wallpaper_tags = "wallpapers/tags.php";
    private String wallpaper_tags_upload = "wallpapers/upload_tag_list.php";
    private String wallpaper_featured = "wallpapers/featured.php";
    private String wallpaper_popular = "wallpapers/popular.php";
    private String wallpaper_new = "wallpapers/new.php";
    private String wallpaper_tag = "wallpapers/tag.php";
    private String wallpaper_like = "wallpapers/like.php";
    private String wallpaper_unlike = "wallpapers/unlike.php";
    private String wallpaper_by_id = "wallpapers/wallpaper.php";

    private String register = "register.php";
    private String profile = "profile.php";
    private String login = "login.php";
    private String verify = "verify.php";
    private String recover = "recover.php";

    private String profile_ringtones = "ringtones/user_ringtones.php";
    private String profile_wallpapers = "wallpapers/user_wallpapers.php";

    private String upload_ringtone = "ringtones/upload.php";

    private String upload_wallpapers = "wallpapers/upload.php";

    private String message = "message.php";

    /**
     * Each carries its own query string that tells the shared endpoint which dialog record to
     * return; getVersion and getNewApp parse either one into str_version.
     */
    private final String newapp = "dialog.php?get=newapp";
    private final String update = "dialog.php?get=update";

    /**
     * Chooses the free or premium category list from stored state, then parses the reply into
     * str_categories. Expiry is compared in whole seconds, so the current time in milliseconds is
     * divided by 1000. Example: ad_premium false and trial_expired 1700 at a current time of 1650
     * seconds fetches the premium list. At 1700 or later, or with no stored expiry (default 0), it
     * fetches the free list.
     */
    public str_categories getRingtonesList(@NonNull Context context) {
        String url;
        SharedPreferences settings = context.getSharedPreferences("settings", 0);
        boolean isPremium = settings.getBoolean("ad_premium", false);
        long isTrial = settings.getLong("trial_expired", 0);
        long curTime = System.currentTimeMillis() / 1000;

        Log.i("isHideAd", "isPremium = " + isPremium + " isTrial = " + (isTrial > curTime));
        // The free list is used only when both conditions hold: not premium and the expiry is not
        // in the future. Either a premium flag or a running trial switches to the premium path.
        url = base_url + ((!isPremium && isTrial <= curTime) ? ringtones_cat_list : ringtones_cat_list_premium);

        HashMap<String, String> map = new HashMap<>();

        map.put("loc", Locale.getDefault().getLanguage());
        str_http_response response = HttpRequest.GET(url, map);
        Gson gson = new Gson();
        return gson.fromJson(response.getBody(), str_categories.class);
    }

    /**
     * Parses the same shape as getRingtonesList, but always from the upload category list, with no
     * premium check and no Context needed.
     */
    public str_categories getRingtonesListUpload() {
        String url;
        url = base_url + ringtones_cat_list_upload;

        HashMap<String, String> map = new HashMap<>();

        map.put("loc", Locale.getDefault().getLanguage());
        str_http_response response = HttpRequest.GET(url, map);
        Gson gson = new Gson();
        return gson.fromJson(response.getBody(), str_categories.class);
    }

    /**
     * Featured, popular and new differ only in the path; each sends just the language and parses a
     * str_ringtones wrapper.
     */
    public str_ringtones getRingtonesFeatured() {
        String url = base_url + ringtones_featured;

        HashMap<String, String> map = new HashMap<>();
        map.put("loc", Locale.getDefault().getLanguage());
        str_http_response response = HttpRequest.GET(url, map);
        Gson gson = new Gson();
        return gson.fromJson(response.getBody(), str_ringtones.class);
    }

    public str_ringtones getRingtonesPopular() {
        String url = base_url + ringtones_popular;

        HashMap<String, String> map = new HashMap<>();
        map.put("loc", Locale.getDefault().getLanguage());
        str_http_response response = HttpRequest.GET(url, map);
        Gson gson = new Gson();
        return gson.fromJson(response.getBody(), str_ringtones.class);
    }

    public str_ringtones getRingtonesNew() {
        String url = base_url + ringtones_new;

        HashMap<String, String> map = new HashMap<>();
        map.put("loc", Locale.getDefault().getLanguage());
        str_http_response response = HttpRequest.GET(url, map);
        Gson gson = new Gson();
        return gson.fromJson(response.getBody(), str_ringtones.class);
    }

    /**
     * The server answers with a JSON array and only element 0 is returned. An empty array throws
     * ArrayIndexOutOfBoundsException, and a body that parses to null throws NullPointerException
     * before indexing.
     */
    public str_ringtone getRingtoneByID(@NonNull long id) {
        String url = base_url + ringtone_by_id;

        HashMap<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(id));
        map.put("loc", Locale.getDefault().getLanguage());
        str_http_response response = HttpRequest.GET(url, map);
        Gson gson = new Gson();
        return gson.fromJson(response.getBody(), str_ringtone[].class)[0];
    }

    /**
     * Paged call: "s" is the start offset and "n" the page size, so start 40 with count 20 asks
     * for items 40 to 59. opt and sort are sent only when non-null, and otherwise the keys are
     * absent from the request.
     */
    public str_ringtones getRingtonesCategory(@NonNull String category, @NonNull int start, @NonNull int count, String opt, String sort, @NonNull Context context) {
        String url = base_url + ringtones_category;

        HashMap<String, String> map = new HashMap<>();
        map.put("v", category);
        map.put("s", String.valueOf(start));
        map.put("n", String.valueOf(count));
        map.put("loc", Locale.getDefault().getLanguage());
        if (opt != null) map.put("opt", opt);
        if (sort != null) map.put("sort", sort);

        str_http_response response = HttpRequest.GET(url, map);
        Gson gson = new Gson();
        return gson.fromJson(response.getBody(), str_ringtones.class);
    }

    /**
     * artist and user are independent optional filters. Each is left out of the request when null,
     * so both may be set together, or neither.
     */
    public str_ringtones getRingtonesMore(String user, String artist, @NonNull int start, @NonNull int count, @NonNull Context context) {
        String url = base_url + ringtones_more;

        HashMap<String, String> map = new HashMap<>();
        if (artist != null) map.put("artist", artist);
        if (user != null) map.put("user", user);
        map.put("s", String.valueOf(start));
        map.put("n", String.valueOf(count));
        map.put("loc", Locale.getDefault().getLanguage());
        str_http_response response = HttpRequest.GET(url, map);
        Gson gson = new Gson();
        return gson.fromJson(response.getBody(), str_ringtones.class);
    }

    /**
     * Uses the same free/premium choice as getRingtonesList, comparing the stored expiry against
     * the current time in seconds. The search text goes under "v" with the usual offset and page
     * size.
     */
    public str_ringtones searchRingtones(@NonNull String search, @NonNull int start, @NonNull int count, @NonNull Context context) {
        String url;
        SharedPreferences settings = context.getSharedPreferences("settings", 0);
        boolean isPremium = settings.getBoolean("ad_premium", false);
        long isTrial = settings.getLong("trial_expired", 0);
        long curTime = System.currentTimeMillis() / 1000;

        Log.i("isHideAd", "isPremium = " + isPremium + " isTrial = " + (isTrial > curTime));
        url = base_url + ((!isPremium && isTrial <= curTime) ? ringtones_search : ringtones_search_premium);

        HashMap<String, String> map = new HashMap<>();
        map.put("v", search);
        map.put("s", String.valueOf(start));
        map.put("n", String.valueOf(count));
        map.put("loc", Locale.getDefault().getLanguage());
        str_http_response response = HttpRequest.GET(url, map);
        Gson gson = new Gson();
        return gson.fromJson(response.getBody(), str_ringtones.class);
    }

    /**
     * Same parameter layout as searchRingtones, but always sent to the campaign path with no
     * premium check. The campaign text goes under "v".
     */
    public str_ringtones campaignRingtones(@NonNull String search, @NonNull int start, @NonNull int count, @NonNull Context context) {
        String url = base_url + ringtones_campaign;

        HashMap<String, String> map = new HashMap<>();
        map.put("v", search);
        map.put("s", String.valueOf(start));
        map.put("n", String.valueOf(count));
        map.put("loc", Locale.getDefault().getLanguage());
        str_http_response response = HttpRequest.GET(url, map);
        Gson gson = new Gson();
        return gson.fromJson(response.getBody(), str_ringtones.class);
    }


    /**
     * The float rating is sent in its Java string form, so 4.5f becomes "4.5". The device
     * ANDROID_ID goes under the key "ip", so every rating from one device carries the same value.
     */
    public str_report setRingtoneRating(@NonNull long id, @NonNull float rating, @NonNull Context context) {
        String url = base_url + ringtone_rate;

        HashMap<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(id));
        map.put("rating", String.valueOf(rating));
        map.put("ip", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        map.put("loc", Locale.getDefault().getLanguage());
        str_http_response response = HttpRequest.GET(url, map);
        Gson gson = new Gson();
        return gson.fromJson(response.getBody(), str_report.class);
    }

    /**
     * The report type is sent as its decimal string under "r", with the same device ANDROID_ID
     * under "ip" as in setRingtoneRating.
     */
    public str_report setRingtoneReport(@NonNull long id, @NonNull int type, @NonNull Context context) {
        String url = base_url + ringtone_report;

        HashMap<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(id));
        map.put("r", String.valueOf(type));
        map.put("ip", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        map.put("loc", Locale.getDefault().getLanguage());
        str_http_response response = HttpRequest.GET(url, map);
        Gson gson = new Gson();
        return gson.fromJson(response.getBody(), str_report.class);
    }


    /**
     * Gson yields an array, which is copied into a LinkedList. Arrays.asList alone is fixed-size,
     * so the copy lets callers add or remove tags.
     */
    public List<str_tag> getWallpapersTags() {
        String url = base_url + wallpaper_tags;

        HashMap<String, String> map = new HashMap<>();
        map.put("loc", Locale.getDefault().getLanguage());
        str_http_response response = HttpRequest.GET(url, map);
        Gson gson = new Gson();
        str_tag[] tags = gson.fromJson(response.getBody(), str_tag[].class);
        return new LinkedList<str_tag>(Arrays.asList(tags));
    }

    /**
     * Same parse and list copy as getWallpapersTags, but from the upload tag list.
     */
    public List<str_tag> getWallpapersTagsUpload() {
        String url = base_url + wallpaper_tags_upload;

        HashMap<String, String> map = new HashMap<>();
        map.put("loc", Locale.getDefault().getLanguage());
        str_http_response response = HttpRequest.GET(url, map);
        Gson gson = new Gson();
        str_tag[] tags = gson.fromJson(response.getBody(), str_tag[].class);
        return new LinkedList<str_tag>(Arrays.asList(tags));
    }

    /**
     * Featured, popular and new wallpapers share one pattern: language only, array parse, and a
     * copy into a resizable LinkedList.
     */
    public List<str_wallpaper> getWallpapersFeatured() {
        String url = base_url + wallpaper_featured;

        HashMap<String, String> map = new HashMap<>();
        map.put("loc", Locale.getDefault().getLanguage());
        str_http_response response = HttpRequest.GET(url, map);
        Gson gson = new Gson();
        str_wallpaper[] wallpapers = gson.fromJson(response.getBody(), str_wallpaper[].class);
        return new LinkedList<str_wallpaper>(Arrays.asList(wallpapers));
    }

    public List<str_wallpaper> getWallpapersPopular() {
        String url = base_url + wallpaper_popular;

        HashMap<String, String> map = new HashMap<>();
        map.put("loc", Locale.getDefault().getLanguage());
        str_http_response response = HttpRequest.GET(url, map);
        Gson gson = new Gson();
        str_wallpaper[] wallpapers = gson.fromJson(response.getBody(), str_wallpaper[].class);
        return new LinkedList<str_wallpaper>(Arrays.asList(wallpapers));
    }

    public List<str_wallpaper> getWallpapersNew() {
        String url = base_url + wallpaper_new;

        HashMap<String, String> map = new HashMap<>();
        map.put("loc", Locale.getDefault().getLanguage());
        str_http_response response = HttpRequest.GET(url, map);
        Gson gson = new Gson();
        str_wallpaper[] wallpapers = gson.fromJson(response.getBody(), str_wallpaper[].class);
        return new LinkedList<str_wallpaper>(Arrays.asList(wallpapers));
    }

    /**
     * Like getRingtoneByID, only the first array element is returned, so an empty reply array
     * throws instead of returning null.
     */
    public str_wallpaper getWallpaperByID(@NonNull long id) {
        String url = base_url + wallpaper_by_id;

        HashMap<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(id));
        map.put("loc", Locale.getDefault().getLanguage());
        str_http_response response = HttpRequest.GET(url, map);
        Gson gson = new Gson();
        return gson.fromJson(response.getBody(), str_wallpaper[].class)[0];
    }

    /**
     * Paged by tag: "t" holds the tag, and "s" and "n" hold offset and page size, as in the
     * ringtone list calls.
     */
    public List<str_wallpaper> getWallpapersTag(@NonNull String tag, @NonNull int start, @NonNull int count) {
        String url = base_url + wallpaper_tag;

        HashMap<String, String> map = new HashMap<>();
        map.put("t", tag);
        map.put("s", String.valueOf(start));
        map.put("n", String.valueOf(count));
        map.put("loc", Locale.getDefault().getLanguage());
        str_http_response response = HttpRequest.GET(url, map);
        Gson gson = new Gson();
        str_wallpaper[] wallpapers = gson.fromJson(response.getBody(), str_wallpaper[].class);
        return new LinkedList<str_wallpaper>(Arrays.asList(wallpapers));
    }

    /**
     * The boolean picks the endpoint: true appends the like path and false the unlike path. Both
     * send the same id, device ANDROID_ID under "ip", and language.
     */
    public str_report setWallpaperLike(@NonNull long id, @NonNull boolean set, @NonNull Context context) {
        String url = base_url;
        if (set) {
            url += wallpaper_like;
        } else {
            url += wallpaper_unlike;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(id));
        map.put("ip", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        map.put("loc", Locale.getDefault().getLanguage());
        str_http_response response = HttpRequest.GET(url, map);
        Gson gson = new Gson();
        return gson.fromJson(response.getBody(), str_report.class);
    }

    /**
     * Sends the email as a GET parameter and returns the parsed str_response without inspecting
     * it.
     */
    public str_response isProfile(@NonNull String email) {
        String url = base_url + profile;

        HashMap<String, String> map = new HashMap<>();
        map.put("email", email);
        map.put("loc", Locale.getDefault().getLanguage());
        str_http_response response = HttpRequest.GET(url, map);
        Gson gson = new Gson();
        return gson.fromJson(response.getBody(), str_response.class);
    }

    /**
     * Fetches the promo text and keeps "message_promo" and "message_promo_visible" in settings.
     * Example: stored "" and server "Sale" saves "Sale" with visible true. A second "Sale" writes
     * nothing, so any value set in the visible flag since then is kept. A later "" saves "" with
     * visible false.
     */
    public str_message getMessage(Context context) {
        String url = base_url + message;

        HashMap<String, String> map = new HashMap<>();
        map.put("loc", Locale.getDefault().getLanguage());

        str_http_response response = HttpRequest.GET(url, map);
        Gson gson = new Gson();
        str_message message = gson.fromJson(response.getBody(), str_message.class);

        SharedPreferences settings = context.getSharedPreferences("settings", 0);
        String prevPromo = settings.getString("message_promo", "");

        // Writing only when the text differs is what lets the visibility flag survive repeated
        // fetches of an unchanged message.
        if (!message.getMessage().equals(prevPromo)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("message_promo", message.getMessage());
            // The flag is true exactly when the new text is non-empty.
            editor.putBoolean("message_promo_visible", !message.getMessage().equals("") ? true : false);
            // commit writes to storage synchronously before returning, so the new values are on
            // disk when the message is handed back.
            editor.commit();
        }

        return message;

    }

    public str_response login(@NonNull String email, @NonNull String pass) {
        // The password goes only over TLS.
        String url = base_url.replaceFirst("^http:", "https:") + login;

        HashMap<String, String> map = new HashMap<>();
        map.put("email", email);
        // The password bytes are Base64-encoded with DEFAULT flags, which end the output with a
        // newline, so "abc" is sent as "YWJj\n".
        map.put("pass", Base64.encodeToString(pass.getBytes(), Base64.DEFAULT));
        map.put("loc", Locale.getDefault().getLanguage());
        str_http_response response = HttpRequest.POST(url, map);
        Gson gson = new Gson();
        return gson.fromJson(response.getBody(), str_response.class);
    }

    /**
     * Sends the email by POST over the unchanged base_url scheme, unlike login and register.
     */
    public str_response verify(@NonNull String email) {
        String url = base_url + verify;

        HashMap<String, String> map = new HashMap<>();
        map.put("email", email);
        map.put("loc", Locale.getDefault().getLanguage());
        str_http_response response = HttpRequest.POST(url, map);
        Gson gson = new Gson();
        return gson.fromJson(response.getBody(), str_response.class);
    }

    /**
     * Required fields are always sent. age, gender, country and phone are each left out when null.
     * The device ANDROID_ID, the PushManager push token from the application context, and the
     * language (sent under both "loc" and "language") are added. The password is encoded the same
     * way as in login.
     */
    public str_response register(@NonNull String email, @NonNull String user, @NonNull String pass, String age, String gender, String country, String phone, @NonNull Context context) {
        // The password goes only over TLS.
        String url = base_url.replaceFirst("^http:", "https:") + register;

        HashMap<String, String> map = new HashMap<>();
        map.put("email", email);
        map.put("username", user);
        map.put("password", Base64.encodeToString(pass.getBytes(), Base64.DEFAULT));
        map.put("device", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        map.put("loc", Locale.getDefault().getLanguage());
        if (age != null) map.put("age", age);
        if (gender != null) map.put("gender", gender);
        if (country != null) map.put("country", country);
        if (phone != null) map.put("phone", phone);
        map.put("token", PushManager.getPushToken(context.getApplicationContext()));
        map.put("language", Locale.getDefault().getLanguage());

        str_http_response response = HttpRequest.POST(url, map);
        Gson gson = new Gson();
        return gson.fromJson(response.getBody(), str_response.class);
    }

    /**
     * Sends only the email and language by POST to the recovery path and returns the parsed reply.
     */
    public str_response recovery(@NonNull String email) {
        String url = base_url + recover;

        HashMap<String, String> map = new HashMap<>();
        map.put("email", email);
        map.put("loc", Locale.getDefault().getLanguage());

        str_http_response response = HttpRequest.POST(url, map);
        Gson gson = new Gson();
        return gson.fromJson(response.getBody(), str_response.class);
    }

    /**
     * Returns the str_ringtones wrapper. The wallpaper counterpart below returns a plain list
     * parsed from an array, so the two replies have different shapes.
     */
    public str_ringtones getProfileRingtones(long id, int offset, int count) {
        String url = base_url + profile_ringtones;

        HashMap<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(id));
        map.put("s", String.valueOf(offset));
        map.put("n", String.valueOf(count));
        map.put("loc", Locale.getDefault().getLanguage());
        str_http_response response = HttpRequest.GET(url, map);
        Gson gson = new Gson();
        return gson.fromJson(response.getBody(), str_ringtones.class);
    }

    /**
     * The user id is sent under "id", with the offset under "s" and the page size under "n". The
     * parsed array is copied into a resizable LinkedList.
     */
    public List<str_wallpaper> getProfileWallpapers(long id, int offset, int count) {
        String url = base_url + profile_wallpapers;

        HashMap<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(id));
        map.put("s", String.valueOf(offset));
        map.put("n", String.valueOf(count));
        map.put("loc", Locale.getDefault().getLanguage());
        str_http_response response = HttpRequest.GET(url, map);
        Gson gson = new Gson();
        str_wallpaper[] wallpapers = gson.fromJson(response.getBody(), str_wallpaper[].class);
        return new LinkedList<>(Arrays.asList(wallpapers));
    }

    /**
     * Posts the email and, when non-null, the payload string. No language parameter is sent here.
     */
    public str_payload getPayload(@NonNull String email, @NonNull String payload) {
        String url = base_url + premium_payload;

        HashMap<String, String> map = new HashMap<>();
        map.put("email", email);
        if (payload != null) map.put("payload", payload);

        str_http_response response = HttpRequest.POST(url, map);
        Gson gson = new Gson();
        str_payload rpayload = gson.fromJson(response.getBody(), str_payload.class);

        return rpayload;
    }


    /**
     * Asks the server for this device's trial state with action "check". A non-null result
     * overwrites "count_points" and "trial_expired", which getRingtonesList and searchRingtones
     * then compare against the current time in seconds. A null parse leaves the stored values
     * untouched.
     */
    public str_trial getTrialStatus(Context context) {
        String url = base_url + trial;

        HashMap<String, String> map = new HashMap<>();
        map.put("action", "check");
        map.put("device", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

        str_http_response response = HttpRequest.GET(url, map);
        Gson gson = new Gson();
        str_trial trial = gson.fromJson(response.getBody(), str_trial.class);

        if (trial != null) {
            SharedPreferences settings = context.getSharedPreferences("settings", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("count_points", trial.getPoints());
            editor.putLong("trial_expired", trial.getExpires());
            editor.commit();
        }

        return trial;
    }

    /**
     * Same request and storage as getTrialStatus, but with action "set". The returned expiry
     * replaces the stored one, so later category and search calls see the new trial window.
     */
    public str_trial setTrial(Context context) {
        String url = base_url + trial;

        HashMap<String, String> map = new HashMap<>();
        map.put("action", "set");
        map.put("device", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

        str_http_response response = HttpRequest.GET(url, map);
        Gson gson = new Gson();
        str_trial trial = gson.fromJson(response.getBody(), str_trial.class);

        if (trial != null) {
            SharedPreferences settings = context.getSharedPreferences("settings", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("count_points", trial.getPoints());
            editor.putLong("trial_expired", trial.getExpires());
            editor.commit();
        }

        return trial;
    }

    /**
     * Requests the update dialog record with the language and parses it into str_version.
     */
    public str_version getVersion() {
        String url = base_url + update;

        HashMap<String, String> map = new HashMap<>();
        map.put("loc", Locale.getDefault().getLanguage());

        str_http_response response = HttpRequest.GET(url, map);
        Gson gson = new Gson();
        return gson.fromJson(response.getBody(), str_version.class);
    }

    /**
     * Uses the same parse as getVersion, but the query string selects the new-app dialog record.
     */
    public str_version getNewApp() {
        String url = base_url + newapp;

        HashMap<String, String> map = new HashMap<>();
        map.put("loc", Locale.getDefault().getLanguage());

        str_http_response response = HttpRequest.GET(url, map);
        Gson gson = new Gson();
        return gson.fromJson(response.getBody(), str_version.class);
    }
}
