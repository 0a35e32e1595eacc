package com.fenritix.ringtones.wallpapers.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.classes.str_wallpaper;

import java.util.ArrayList;
import java.util.List;

import polites.android.GestureImageView;

/**
 * Pager adapter that caches one ImageFragment per position in imageFragments; size is the page
 * count.
 */
public class ImagePageFragment extends FragmentPagerAdapter {

    public int size;
    public List<str_wallpaper> items;
    public List<ImageFragment> imageFragments = new ArrayList<>();


    public ImagePageFragment(FragmentManager fm, List<str_wallpaper> list) {
        super(fm);
        items = list;
        // A null list gives zero pages with no cached slots.
        size = list == null ? 0 : list.size();
        for (int i = 0; i < size; i++) imageFragments.add(null);
    }

    public void updateList(List<str_wallpaper> list) {
        items = list;
        // The cache only grows, so when the list shrinks, slots past the new size are kept. Growth
        // pads with null slots, which getItem fills on demand.
        size = list.size();
        int lastImageFragment = imageFragments.size();
        for (int i = lastImageFragment; i < size; i++) imageFragments.add(null);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        ImageFragment fragment;
        int count = imageFragments.size();
        // Fragments are created lazily and cached per position
        if (count > position) {
            fragment = imageFragments.get(position);
            if (fragment == null) {
                fragment = ImageFragment.newInstance(items.get(position));
                imageFragments.set(position, fragment);
            }
        } else {
            fragment = ImageFragment.newInstance(items.get(position));
            imageFragments.add(position, fragment);
        }
        return fragment;
    }


    public void zoomImage(int position) {
        // This goes through getItem, so it acts on the cached fragment for that position.
        ImageFragment fragment = (ImageFragment) getItem(position);
        View view = fragment.getView();
        GestureImageView imageView =  (GestureImageView)view.findViewById(R.id.image);
        GestureImageView imageView_low =  (GestureImageView)view.findViewById(R.id.image_low);
        // Each call flips both images' tags between null and a marker string, then turns on centre
        // zoom.
        if (imageView.getTag() == null) {
            imageView.setTag("changet");
        } else {
            imageView.setTag(null);
        }

        imageView.setCenterZoom(true);
        if (imageView_low.getTag() == null) {
            imageView_low.setTag("changet");
        } else {
            imageView_low.setTag(null);
        }
        imageView_low.setCenterZoom(true);

    }

    @Override
    public int getCount() {
        return size;
    }
}
