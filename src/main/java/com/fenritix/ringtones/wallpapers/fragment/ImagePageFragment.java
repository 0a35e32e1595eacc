package com.fenritix.ringtones.wallpapers.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.classes.str_wallpaper;

import java.util.ArrayList;
import java.util.Collections;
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
        // pads with null slots. A cached page may hold a wallpaper that has left its position, so
        // every slot is emptied; instantiateItem fills them again with the pages the pager uses.
        size = list.size();
        Collections.fill(imageFragments, null);
        int lastImageFragment = imageFragments.size();
        for (int i = lastImageFragment; i < size; i++) imageFragments.add(null);
        notifyDataSetChanged();
    }

    /**
     * A page is known by its position and its wallpaper together, so a position that gets another
     * wallpaper gets a new fragment.
     */
    @Override
    public long getItemId(int position) {
        return ((long) position << 32) + items.get(position).getId();
    }

    /** After a list change every page is placed again; one whose id stayed keeps its fragment. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Caches the fragment that the pager shows, also one that the fragment manager restored when
     * the activity was recreated.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageFragment fragment = (ImageFragment) super.instantiateItem(container, position);
        imageFragments.set(position, fragment);
        return fragment;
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
