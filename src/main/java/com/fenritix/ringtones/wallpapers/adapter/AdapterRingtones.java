/*
 * Lists ringtones with their title, category and an icon background coloured by title length. The
 * constructor fixes one of two modes. In the default mode rows use item_ringtone and show the
 * average rating. In delete mode rows use item_ringtone_del, and a delete icon reports its
 * ringtone to the supplied DialogInterface. The list and its cached count change together through
 * updateList, which triggers a redraw, and rows are recycled through a holder stored on each row's
 * tag.
 */
package com.fenritix.ringtones.wallpapers.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.classes.str_ringtone;

import java.util.List;

public class AdapterRingtones extends BaseAdapter {

    private List<str_ringtone> items;
    private Context context;
    private int size;

    private Typeface robotoRegular;

    /**
     * Fixed for the adapter's lifetime. Both the inflated layout and the holder fields that get
     * filled depend on it, so every recycled row matches the current mode.
     */
    private boolean delete;
    /**
     * Callback for delete taps, used only when delete is true; the two-argument constructor leaves
     * it null.
     */
    private DialogInterface dialogInterface;
    private DisplayImageOptions options;

    /**
     * Default mode: no delete button, rating shown.
     */
    public AdapterRingtones(Context pContext, List<str_ringtone> pItems) {
        context = pContext;
        items = pItems;
        size = (pItems == null) ? 0 : pItems.size() ;

        robotoRegular = Typeface.createFromAsset(pContext.getAssets(), "fonts/Roboto-Regular.ttf");
        delete = false;

        // Set up only once per process; later adapters keep the existing configuration.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(pContext));
        }

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.drawable.ic_menu_upload)
                .showImageForEmptyUri(R.drawable.ic_bell)
                .showImageOnFail(R.drawable.ic_bell)
                .cacheOnDisk(true).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * pDel selects the mode. pListen must be non-null when pDel is true, since delete taps call it
     * directly.
     */
    public AdapterRingtones(Context pContext, List<str_ringtone> pItems, boolean pDel, DialogInterface pListen) {
        context = pContext;
        items = pItems;
        size = (pItems == null) ? 0 : pItems.size() ;

        robotoRegular = Typeface.createFromAsset(pContext.getAssets(), "fonts/Roboto-Regular.ttf");

        delete = pDel;
        dialogInterface = pListen;

        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(pContext));
        }

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.drawable.ic_menu_upload)
                .showImageForEmptyUri(R.drawable.ic_bell)
                .showImageOnFail(R.drawable.ic_bell)
                .cacheOnDisk(true).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * A null list gives zero rows.
     */
    public void updateList(List<str_ringtone> pItems) {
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
        // Row ids come from each ringtone's own id.
        return items.get(pI).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View mView = convertView;

        // Final so the delete listener below can capture the ringtone shown at this position.
        final str_ringtone item = items.get(position);

        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout choice depends only on the mode, so views recycled within one adapter
            // share the same layout.
            if (delete) {
                mView = mInflater.inflate(R.layout.item_ringtone_del, parent, false);
            } else {
                mView = mInflater.inflate(R.layout.item_ringtone, parent, false);
            }

            holder = new ViewHolder();
            holder.title = (TextView) mView.findViewById(R.id.ITEM_TITLE);
            holder.subtitle = (TextView) mView.findViewById(R.id.ITEM_SUBTITLE);
            holder.icon = (ImageView) mView.findViewById(R.id.ITEM_ICON);
            // Only the view that exists in the chosen layout is looked up; the other holder field
            // stays null and is not read in that mode.
            if (delete) {
                holder.delete = (ImageView) mView.findViewById(R.id.ITEM_DELETE);
            } else {
                holder.rating = (AppCompatRatingBar) mView.findViewById(R.id.ITEM_RATING);
            }

            holder.title.setTypeface(robotoRegular);
            holder.subtitle.setTypeface(robotoRegular);

            mView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(item.getTitle());
        holder.subtitle.setText(item.getCategory_name());
        if (delete) {
            // Replaced on every bind so a recycled row deletes the ringtone it currently shows,
            // not the one it was first created for.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogInterface.onDelete(item);
                }
            });
        } else {
            holder.rating.setRating(item.getAvg_rating());
        }

        // The background is picked from the title length modulo 10; a 12-character title, for
        // example, gets ringtone_2.
        switch (item.getTitle().length() % 10) {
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

        return mView;
    }

    private class ViewHolder {
        public TextView title;
        public TextView subtitle;
        public ImageView icon;
        public ImageView delete;
        public AppCompatRatingBar rating;
    }

    /**
     * Implemented by the owner to handle a delete request for the given ringtone.
     */
    public interface DialogInterface {
        public void onDelete(str_ringtone pItem);
    }

}
