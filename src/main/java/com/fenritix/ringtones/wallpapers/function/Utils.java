/*
 * Static helpers that share no state. They create the shared Database on first use, read the
 * platform's status and navigation bar heights, tint and round images, resolve a media URI to a
 * file path, and query contacts by name with their photos. Callers keep the Database they get
 * back, the way the screens store it in ActivityRingtones.database.
 */
package com.fenritix.ringtones.wallpapers.function;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.fenritix.ringtones.wallpapers.classes.str_contact;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * Returns the given database, or a new one with its tables made when there is none yet.
     */
    public static Database checkDatabase(Context context, Database database) {
        // Callers pass their current reference and store the result, so repeated calls create only
        // one database per stored field.
        if (database == null) {
            database = new Database(context);
            database.createDataBase();
        }
        return database;
    }

    public static int getStatusBarHeight(Context context, Resources resources) {
        // Looks the height up by the framework's own resource name; on a device without that
        // resource the id is 0 and the result is 0.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarHeightForAll(Context context, int orientation) {
        Resources resources = context.getResources();
        // Portrait and landscape use different framework resources for the navigation bar.
        int id = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT
                ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Tints the drawable with the color, keeping its shape; other users of the same resource keep
     * their own color.
     */
    public static Drawable setImageColor(Drawable drawable, int color) {
        Drawable tinted = drawable.mutate();
        tinted.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return tinted;
    }

    /**
     * Returns a new ARGB_8888 bitmap the size of the source with its corners rounded to the
     * radius; the source bitmap is not drawn on.
     */
    public static Bitmap roundCornerImage(Bitmap source, int radius) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        // The rounded rectangle is drawn first as a mask; SRC_IN then keeps the source's pixels
        // only where the mask is opaque, leaving the corners transparent.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);
        return output;
    }

    /**
     * The file path behind a media content URI, or the URI's own path when the provider has none.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            // moveToFirst is false on an empty cursor, and a row whose path is null also falls
            // through to the fallback.
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null) return path;
            }
        } catch (Exception e) {
            // Any exception from the provider, such as an unsupported column, is logged and ends
            // in the same fallback as an empty result.
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including the early return of a found path.
            if (cursor != null) cursor.close();
        }
        return uri.getPath();
    }

    /**
     * Contacts whose display name contains the search text, in name order.
     */
    public static List<str_contact> getContacts(Activity activity, String search) {
        List<str_contact> contacts = new ArrayList<>();
        String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.CUSTOM_RINGTONE,
                ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LAST_TIME_CONTACTED,
                ContactsContract.Contacts.STARRED, ContactsContract.Contacts.TIMES_CONTACTED};
        // The search is wrapped in % wildcards and bound as an argument, so "ann" matches
        // "Joanne"; a null search becomes "%%", which matches any non-null name.
        Cursor cursor = activity.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection,
                ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?", new String[]{"%" + (search == null ? "" : search) + "%"},
                ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        if (cursor == null) return contacts;
        while (cursor.moveToNext()) {
            // Column indexes follow the projection order: 0 id, 1 custom ringtone, 2 name, 3 last
            // contacted, 4 starred, 5 times contacted.
            int id = cursor.getInt(0);
            Bitmap image = null;
            // Each contact costs a separate photo lookup; contacts without a photo get a null
            // image.
            InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(activity.getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id));
            if (photo != null) image = BitmapFactory.decodeStream(photo);
            contacts.add(new str_contact(id, cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), image));
        }
        cursor.close();
        return contacts;
    }
}
