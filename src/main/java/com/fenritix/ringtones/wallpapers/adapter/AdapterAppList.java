/*
 * Binds each app entry (icon, title, info line) into a reused item_app row, with all text drawn in
 * a Roboto face that is loaded once when the adapter is built.
 */
package com.fenritix.ringtones.wallpapers.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.classes.str_app_item;

import java.util.ArrayList;

public class AdapterAppList extends ArrayAdapter<str_app_item> {

    /**
     * Same list that is handed to the ArrayAdapter superclass; getView reads rows from it by
     * position.
     */
    private ArrayList<str_app_item> mOptions;
    private LayoutInflater mInflater;

    private Typeface robotoRegular;


    public AdapterAppList(Context pContext, ArrayList<str_app_item> pResourceId) {
        super(pContext, R.layout.item_app, pResourceId);
        mOptions = pResourceId;
        mInflater = LayoutInflater.from(pContext);

        // Loading the font here rather than per row avoids reading the asset file on every bind.
        robotoRegular = Typeface.createFromAsset(pContext.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View mView = convertView;

        // A recycled row is reused as is; only a fresh one is inflated.
        if (mView == null) {
            mView = mInflater.inflate(R.layout.item_app, parent, false);
        }

        str_app_item mDrawerHolder = mOptions.get(position);

        if (mDrawerHolder != null) {
            ImageView mIconApp = (ImageView) mView.findViewById(R.id.icon);
            mIconApp.setImageDrawable(mDrawerHolder.icon);
            TextView mTitle = (TextView) mView.findViewById(R.id.title);
            mTitle.setText(mDrawerHolder.title);
            TextView mInfo = (TextView) mView.findViewById(R.id.info);
            // Entries without info repeat the title on the second line, so that line never keeps
            // text from a recycled row.
            if (mDrawerHolder.info == null) {
                mInfo.setText(mDrawerHolder.title);
            } else {
                mInfo.setText(mDrawerHolder.info);
            }

            mTitle.setTypeface(robotoRegular);
            mInfo.setTypeface(robotoRegular);
        } else {
            mView = null;
        }

        return mView;
    }

}
