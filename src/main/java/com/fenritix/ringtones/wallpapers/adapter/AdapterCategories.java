/*
 * Shows server categories as rows of a rounded icon fetched over the network plus a title. The
 * list and its cached size change only through the constructor and updateList, which also tells
 * the view to redraw. getView reuses rows through a holder stored on each row's tag, starts an
 * image load on every bind and picks a tinted background from the name length. The image loader is
 * a process-wide singleton, set up with default settings by the first adapter that finds it
 * uninitialised.
 */
package com.fenritix.ringtones.wallpapers.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.classes.str_category;
import com.fenritix.ringtones.wallpapers.function.ApiServer;

import java.util.List;

public class AdapterCategories extends BaseAdapter {

    private List<str_category> items;
    private Context context;
    /**
     * Count cached from the list; a null list counts as zero rows. Changing the list in place
     * without calling updateList leaves this value stale.
     */
    private int size;

    private Typeface roboto;
    private DisplayImageOptions options;

    public AdapterCategories(Context pContext, List<str_category> pItems) {
        context = pContext;
        items = pItems;
        size = (pItems == null) ? 0 : pItems.size() ;

        roboto = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");

        // Guarded so that a loader already set up elsewhere keeps its configuration instead of
        // being initialised twice.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(pContext));
        }

        // Icons are drawn with rounded corners of radius 80. The bell shows while loading, for an
        // empty URL and on failure. Results are cached in memory and on disk, and RGB_565 uses two
        // bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(80))
                .showImageOnLoading(R.mipmap.ic_bell_white_24dp)
                .showImageForEmptyUri(R.mipmap.ic_bell_white_24dp)
                .showImageOnFail(R.mipmap.ic_bell_white_24dp)
                .cacheOnDisk(true).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void updateList(List<str_category> pItems) {
        items = pItems;
        size = (pItems == null) ? 0 : pItems.size() ;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public Object getItem(int pI) {
        return items.get(pI);
    }

    @Override
    public long getItemId(int pI) {
        // Row ids are the category ids from the server, not positions.
        return items.get(pI).getCat_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.item_category, parent, false);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.ITEM_ICON);
            holder.title = (TextView) convertView.findViewById(R.id.ITEM_TITLE);
            // The typeface is set once when the row is created and stays on the view through
            // recycling.
            holder.title.setTypeface(roboto);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The icon URL is the category icon base from ApiServer joined with the item's icon path.
        String mURL = ApiServer.cat_icon + items.get(position).getIcon();
        // Final copy so the anonymous listener below can reach this row's holder.
        final ViewHolder holder1 = holder;
        ImageLoader.getInstance().displayImage(mURL, holder.icon, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On failure the bell placeholder is shown, so it is centred at its own size
                // instead of cropped.
                holder1.icon.setScaleType(ImageView.ScaleType.CENTER);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A real bitmap fills the view with CENTER_CROP; a null result is centred the same
                // way as a failure.
                if (loadedImage != null){
                    holder1.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    holder1.icon.setScaleType(ImageView.ScaleType.CENTER);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        // The background tint comes from the name length modulo 10, so the same name always gets
        // the same colour; for example "Rock" has length 4 and gets ringtone_4. All ten cases set
        // a background, so a recycled row never keeps the previous colour.
        switch (items.get(position).getCategory_name().length() % 10) {
            case 0:
                holder.icon.setBackgroundResource(R.drawable.ringtone_0);
                break;
            case 1:
                holder.icon.setBackgroundResource(R.drawable.ringtone_1);
                break;
            case 2:
                holder.icon.setBackgroundResource(R.drawable.ringtone_2);
                break;
            case 3:
                holder.icon.setBackgroundResource(R.drawable.ringtone_3);
                break;
            case 4:
                holder.icon.setBackgroundResource(R.drawable.ringtone_4);
                break;
            case 5:
                holder.icon.setBackgroundResource(R.drawable.ringtone_5);
                break;
            case 6:
                holder.icon.setBackgroundResource(R.drawable.ringtone_6);
                break;
            case 7:
                holder.icon.setBackgroundResource(R.drawable.ringtone_7);
                break;
            case 8:
                holder.icon.setBackgroundResource(R.drawable.ringtone_8);
                break;
            case 9:
                holder.icon.setBackgroundResource(R.drawable.ringtone_9);
                break;
        }
        holder.title.setText(items.get(position).getCategory_name());

        return convertView;
    }

    /**
     * Caches the row's views on its tag so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        public ImageView icon;
        public TextView title;
    }

}
