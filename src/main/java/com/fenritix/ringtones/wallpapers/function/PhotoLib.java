/*
 * Pages through images in the external media store, newest first, and wraps each suitable one as a
 * str_wallpaper whose URL fields all hold the local file path. getPhotos picks a query variant by
 * API level. Every variant starts at the shared start offset and advances it for each row it
 * visits, so repeated calls on one instance continue where the last one stopped. Paths under the
 * screenshots folder are skipped. On API 11 and up, images are kept if the media store reports
 * them as large enough; on API 9 they are decoded and kept only if exactly 1080x1920 or 1920x1080.
 */
package com.fenritix.ringtones.wallpapers.function;

import android.annotation.TargetApi;
import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.fenritix.ringtones.wallpapers.classes.str_wallpaper;

import java.util.ArrayList;

public class PhotoLib {

    /**
     * Row offset into the query result. It only grows, so reading from the newest image again
     * needs a new PhotoLib instance.
     */
    private int  start = 0;

    /**
     * quantity is honoured only on the API 9 path. The API 16 and API 11 paths receive
     * Integer.MAX_VALUE and so read every remaining matching row.
     */
    public ArrayList<str_wallpaper> getPhotos(Activity activity, int quantity){
        if(Build.VERSION.SDK_INT >=16){
            return getPhotosAPI16(activity,Integer.MAX_VALUE);
        }
        else{
            if(Build.VERSION.SDK_INT >=11){
                try {
                    return getPhotosAPI11(activity,Integer.MAX_VALUE);
                }
                catch (Exception ex){
                    Log.e("getPhotos","API 11-15");
                    return getPhotosAPI9(activity,quantity);
                }
            }
            else{
                return getPhotosAPI9(activity,quantity);
            }
        }
    }

    /**
     * TargetApi marks this method as reached only on API 16 and up, where the media store exposes
     * width and height columns.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private ArrayList<str_wallpaper> getPhotosAPI16(Activity activity, int quantity){

        String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.WIDTH,MediaStore.Images.Media.DATE_ADDED,MediaStore.Images.Media.DESCRIPTION,MediaStore.Images.Media.TITLE };
        // Accepts landscape images at least 1920 wide and 1080 high, or portrait images at least
        // 1080 wide and 1920 high. A 3000x2000 photo passes the first clause, while 1280x720 fails
        // both.
        String where = "( "+MediaStore.Images.Media.HEIGHT+" >= ? AND "+MediaStore.Images.Media.WIDTH+" >= ? ) OR ( "+MediaStore.Images.Media.HEIGHT+" >= ? AND "+MediaStore.Images.Media.WIDTH+" >= ? )";
        String[] whereVal = { "1080","1920","1920","1080"};
        String orderBy = MediaStore.Images.Media.DATE_ADDED+" DESC";
        Cursor imagesCursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, where, whereVal, orderBy);

        final ArrayList<str_wallpaper> ret=new ArrayList<str_wallpaper>();

        // moveToPosition fails when start is at or past the row count, so once all rows have been
        // read, later calls return an empty list.
        if(imagesCursor.moveToPosition(start)){
            String URL,URL_O,URL_C,URL_HD,SIZE_O,SIZE_C,SIZE_HD;
            long ID,PATH_ID;
            int SIZE_X,SIZE_Y,SIZE_CROP_X,SIZE_CROP_Y;
            String DATE_ADD,DESCRIPTION,TITLE;

            do{
                ID= Long.parseLong(imagesCursor.isNull(0)?"":imagesCursor.getString(0).toString(),10);
                URL=imagesCursor.isNull(1)?"":imagesCursor.getString(1).toString();
                // Following the columns array, index 2 is HEIGHT and index 3 is WIDTH, so SIZE_Y
                // gets the height and SIZE_X the width.
                SIZE_Y=imagesCursor.isNull(2)?0:imagesCursor.getInt(2);
                SIZE_X=imagesCursor.isNull(3)?0:imagesCursor.getInt(3);
                DATE_ADD=imagesCursor.isNull(4)?"":imagesCursor.getString(4).toString();
                TITLE=imagesCursor.isNull(6)?"":imagesCursor.getString(6).toString();
                // Every URL field, and SIZE_HD, repeats the file path, and the crop size equals
                // the full image size.
                URL_O=URL;
                URL_C=URL;
                URL_HD=URL;
                SIZE_O="-1000";
                SIZE_C="-1000";
                SIZE_CROP_X=SIZE_X;
                SIZE_CROP_Y=SIZE_Y;
                SIZE_HD=URL;
                PATH_ID=-1000;
                DESCRIPTION="";

                // Incremented before the screenshot check, so skipped rows are also consumed and
                // are not revisited on the next call.
                start++;

                // skip screenshots
                if(URL.indexOf(Environment.getExternalStorageDirectory().getPath()+"/Pictures/Screenshots")==0){}
                else{
                    ret.add(new str_wallpaper(ID, TITLE, "", PATH_ID, URL, URL_O, URL_C, SIZE_O, SIZE_C, URL_HD, SIZE_CROP_X, SIZE_CROP_Y, DATE_ADD, DESCRIPTION, SIZE_HD));
                    // Breaking here leaves start just past the last added row, so the next call
                    // begins at the following image.
                    if(ret.size()==quantity){break;}
                }
            }while (imagesCursor.moveToNext());

            imagesCursor.close();
        }
        else{ imagesCursor.close(); }

        return ret;
    }

    /**
     * Runs the same query as the API 16 variant. getPhotos wraps this call so that any exception
     * switches to the API 9 path.
     */
    private ArrayList<str_wallpaper> getPhotosAPI11( Activity activity, int quantity){

        String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.WIDTH,MediaStore.Images.Media.DATE_ADDED,MediaStore.Images.Media.DESCRIPTION,MediaStore.Images.Media.TITLE };
        String where = "( "+MediaStore.Images.Media.HEIGHT+" >= ? AND "+MediaStore.Images.Media.WIDTH+" >= ? ) OR ( "+MediaStore.Images.Media.HEIGHT+" >= ? AND "+MediaStore.Images.Media.WIDTH+" >= ? )";
        String[] whereVal = { "1080","1920","1920","1080"};
        String orderBy = MediaStore.Images.Media.DATE_ADDED+" DESC";
        Cursor imagesCursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, where, whereVal, orderBy);

        final ArrayList<str_wallpaper> ret=new ArrayList<str_wallpaper>();

        if(imagesCursor.moveToPosition(start)){
            String URL,URL_O,URL_C,URL_HD,SIZE_O,SIZE_C,SIZE_HD;
            long ID,PATH_ID;
            int SIZE_X,SIZE_Y,SIZE_CROP_X,SIZE_CROP_Y;
            String DATE_ADD,DESCRIPTION,TITLE;

            do{
                ID= Long.parseLong(imagesCursor.isNull(0)?"":imagesCursor.getString(0).toString(),10);
                URL=imagesCursor.isNull(1)?"":imagesCursor.getString(1).toString();
                SIZE_Y=imagesCursor.isNull(2)?0:imagesCursor.getInt(2);
                SIZE_X=imagesCursor.isNull(3)?0:imagesCursor.getInt(3);
                DATE_ADD=imagesCursor.isNull(4)?"":imagesCursor.getString(4).toString();
                TITLE=imagesCursor.isNull(6)?"":imagesCursor.getString(6).toString();
                URL_O=URL;
                URL_C=URL;
                URL_HD=URL;
                SIZE_O="-1000";
                SIZE_C="-1000";
                SIZE_CROP_X=SIZE_X;
                SIZE_CROP_Y=SIZE_Y;
                SIZE_HD=URL;
                PATH_ID=-1000;
                DESCRIPTION="";

                start++;

                // skip screenshots
                if(URL.indexOf(Environment.getExternalStorageDirectory().getPath()+"/Pictures/Screenshots")==0){}
                else{
                    ret.add(new str_wallpaper(ID, TITLE, "", PATH_ID, URL, URL_O, URL_C, SIZE_O, SIZE_C, URL_HD, SIZE_CROP_X, SIZE_CROP_Y, DATE_ADD, DESCRIPTION, SIZE_HD));
                    if(ret.size()==quantity){break;}
                }
            }while (imagesCursor.moveToNext());

            imagesCursor.close();
        }
        else{imagesCursor.close();}

        return ret;
    }

    private ArrayList<str_wallpaper> getPhotosAPI9(Activity activity, int quantity ) {

        // No size columns are requested or filtered, so every image is read and then measured by
        // decoding below.
        String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED,MediaStore.Images.Media.DESCRIPTION,MediaStore.Images.Media.TITLE };
        String where = null;
        String[] whereVal = null;
        String orderBy = MediaStore.Images.Media.DATE_ADDED+" DESC";
        Cursor imagesCursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, where, whereVal, orderBy);

        final ArrayList<str_wallpaper> ret=new ArrayList<str_wallpaper>();

        if(imagesCursor.moveToPosition(start)){
            String URL,URL_O,URL_C,URL_HD,SIZE_O,SIZE_C,SIZE_HD;
            long ID,PATH_ID;
            int SIZE_X,SIZE_Y,SIZE_CROP_X,SIZE_CROP_Y;
            String DATE_ADD,DESCRIPTION,TITLE;

            do{
                ID= Long.parseLong(imagesCursor.isNull(0)?"":imagesCursor.getString(0).toString(),10);
                URL=imagesCursor.isNull(1)?"":imagesCursor.getString(1).toString();

                SIZE_Y=0;
                SIZE_X=0;
                DATE_ADD=imagesCursor.isNull(2)?"":imagesCursor.getString(2).toString();
                TITLE=imagesCursor.isNull(4)?"":imagesCursor.getString(4).toString();
                URL_O=URL;
                URL_C=URL;
                URL_HD=URL;
                SIZE_O="-1000";
                SIZE_C="-1000";
                SIZE_CROP_X=SIZE_X;
                SIZE_CROP_Y=SIZE_Y;
                SIZE_HD=URL;
                PATH_ID=-1000;
                DESCRIPTION="";

                // As in the other variants, start advances for every row, including rows rejected
                // by the size check.
                start++;

                // skip screenshots
                if(URL.indexOf(Environment.getExternalStorageDirectory().getPath()+"/Pictures/Screenshots")==0){}
                else{
                    // no size columns before API 16, so decode the image to measure it
                    try {
                        // Decodes the full bitmap only to measure it. If decoding returns null,
                        // the exception is caught, the sizes stay 0, and the image fails the check
                        // below.
                        Bitmap _bitmapPreScale = BitmapFactory.decodeFile(URL);
                        SIZE_X=_bitmapPreScale.getWidth();
                        SIZE_Y=_bitmapPreScale.getHeight();
                        SIZE_CROP_X=SIZE_X;
                        SIZE_CROP_Y=SIZE_Y;
                    }catch (Exception ex){ex.printStackTrace();}


                    // Only exact sizes pass here, unlike the range filter used on API 11 and up: a
                    // 1080x1920 image is kept, but a 1440x2560 one is not.
                    if((SIZE_X==1080 && SIZE_Y==1920) || (SIZE_X==1920 && SIZE_Y==1080) ){
                        ret.add(new str_wallpaper(ID, TITLE, "", PATH_ID, URL, URL_O, URL_C, SIZE_O, SIZE_C, URL_HD, SIZE_CROP_X, SIZE_CROP_Y, DATE_ADD, DESCRIPTION, SIZE_HD));
                    }

                    // quantity counts only kept images, so a call may scan many rows before it
                    // stops or reaches the end.
                    if(ret.size()==quantity){break;}
                }
            }while (imagesCursor.moveToNext());

            imagesCursor.close();
        }
        else{imagesCursor.close();}

        return ret;
    }

}
