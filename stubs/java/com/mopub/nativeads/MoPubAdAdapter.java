// Stand-in for the MoPub SDK (ad service, not served): no native ad is ever placed, so this is a
// pass-through ListAdapter around the adapter it wraps.
package com.mopub.nativeads;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

public class MoPubAdAdapter extends BaseAdapter {

    private final BaseAdapter original;

    public MoPubAdAdapter(Context context, Adapter original, MoPubNativeAdPositioning.MoPubServerPositioning positioning) {
        this.original = (BaseAdapter) original;
        this.original.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
    }

    public void loadAds(String adUnitId) {
    }

    public void destroy() {
    }

    public int getOriginalPosition(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return original.getCount();
    }

    @Override
    public Object getItem(int position) {
        return original.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return original.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return original.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return original.getItemViewType(position);
    }

    @Override
    public boolean hasStableIds() {
        return original.hasStableIds();
    }

    @Override
    public boolean isEnabled(int position) {
        return original.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return original.getView(position, convertView, parent);
    }
}
