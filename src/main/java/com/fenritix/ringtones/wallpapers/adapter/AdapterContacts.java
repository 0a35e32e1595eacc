/*
 * Lists phone contacts with their name, the file name of any custom ringtone, and a photo or
 * person placeholder over a coloured background. Rows reuse inflated item_ringtone views through a
 * holder stored on each row's tag, with that layout's rating bar hidden. updateList replaces the
 * list and its cached count together and triggers a redraw.
 */
package com.fenritix.ringtones.wallpapers.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.classes.str_contact;
import com.fenritix.ringtones.wallpapers.function.Utils;

import java.io.File;
import java.util.List;

public class AdapterContacts extends BaseAdapter {

    private List<str_contact> items;
    private Context context;
    private int size;

    private Typeface robotoRegular;

    public AdapterContacts(Context pContext, List<str_contact> pItems) {
        context = pContext;
        items = pItems;
        // pItems must not be null here or in updateList, because its size is read directly.
        size = pItems.size();

        robotoRegular = Typeface.createFromAsset(pContext.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    public void updateList(List<str_contact> pItems) {
        items = pItems;
        size = pItems.size();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public str_contact getItem(int pI) {
        return items.get(pI);
    }

    @Override
    public long getItemId(int pI) {
        // Ids are plain positions, so they change when the list is replaced.
        return pI;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.item_ringtone, parent, false);

            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.ITEM_TITLE);
            holder.ringtone = (TextView) convertView.findViewById(R.id.ITEM_SUBTITLE);
            holder.image = (ImageView) convertView.findViewById(R.id.ITEM_ICON);
            holder.rating = (RatingBar) convertView.findViewById(R.id.ITEM_RATING);

            holder.name.setTypeface(robotoRegular);
            holder.ringtone.setTypeface(robotoRegular);
            // The shared ringtone layout carries a rating bar that has no meaning for contacts. It
            // is hidden once at inflation and stays hidden across recycling.
            holder.rating.setVisibility(View.GONE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        str_contact tmp = items.get(position);
        holder.name.setText(tmp.getDisplay_name());
        if (tmp.getCustom_ringtone() != null) {
            // The ringtone is stored as a URI string. It is parsed and resolved to a path by
            // Utils.getRealPathFromURI, and only the last path segment is shown; a path ending
            // "/Ringtones/bell.mp3" shows "bell.mp3". Any exception while resolving clears the
            // text instead of failing the row.
            try {
                File tmpFile = new File(Utils.getRealPathFromURI(
                        context, Uri.parse(tmp.getCustom_ringtone())));
                holder.ringtone.setText(tmpFile.getName());
            } catch (Exception ignored) {holder.ringtone.setText("");}
        } else {
            // Cleared explicitly so a recycled row does not show the previous contact's ringtone.
            holder.ringtone.setText("");
        }
        // A photo is cropped to fill the view, while the placeholder icon is centred at its own
        // size. Both branches set the scale type because a recycled view keeps the last one.
        if (tmp.getImage() != null) {
            holder.image.setImageBitmap(tmp.getImage());
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            holder.image.setImageResource(R.mipmap.ic_person_white_24dp);
            holder.image.setScaleType(ImageView.ScaleType.CENTER);
        }
        // The background is picked from the display-name length modulo 10; "Anna" (4 characters)
        // gets ringtone_4.
        switch (tmp.getDisplay_name().length() % 10) {
            case 0:
                holder.image.setBackgroundResource(R.drawable.ringtone_0);
                break;
            case 1:
                holder.image.setBackgroundResource(R.drawable.ringtone_1);
                break;
            case 2:
                holder.image.setBackgroundResource(R.drawable.ringtone_2);
                break;
            case 3:
                holder.image.setBackgroundResource(R.drawable.ringtone_3);
                break;
            case 4:
                holder.image.setBackgroundResource(R.drawable.ringtone_4);
                break;
            case 5:
                holder.image.setBackgroundResource(R.drawable.ringtone_5);
                break;
            case 6:
                holder.image.setBackgroundResource(R.drawable.ringtone_6);
                break;
            case 7:
                holder.image.setBackgroundResource(R.drawable.ringtone_7);
                break;
            case 8:
                holder.image.setBackgroundResource(R.drawable.ringtone_8);
                break;
            case 9:
                holder.image.setBackgroundResource(R.drawable.ringtone_9);
                break;
        }

        return convertView;
    }

    /**
     * Holder for one row's views, kept on the row's tag.
     */
    private class ViewHolder {
        public TextView name;
        public TextView ringtone;
        public ImageView image;
        public RatingBar rating;
    }

}
