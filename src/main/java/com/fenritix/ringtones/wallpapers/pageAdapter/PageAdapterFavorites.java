/*
 * Backs the favorites pager: position 0 builds the ringtone favorites fragment and any later
 * position the wallpaper favorites fragment. The tab titles and the page count are read from the
 * str_pager list passed in, and its size is fixed when the adapter is built.
 */
package com.fenritix.ringtones.wallpapers.pageAdapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenritix.ringtones.wallpapers.classes.str_pager;
import com.fenritix.ringtones.wallpapers.fragment.FragmentRingtonesFavorites;
import com.fenritix.ringtones.wallpapers.fragment.FragmentWallpapersFavorites;

import java.util.List;

public class PageAdapterFavorites extends FragmentPagerAdapter
{
	/**
	 * Cached list length that getCount returns and that getPageTitle uses as its modulo, fixed
	 * when the adapter is built.
	 */
	private int size;
	private List<str_pager> items;
	
	public  PageAdapterFavorites(FragmentManager fm, @NonNull List<str_pager> items) {
		super(fm);
		this.items=items;
		this.size=items.size();
		
	}

	@Override
	public Fragment getItem(int position) {

		// A fresh fragment comes from newInstance on every call, and no fragment is kept in this
		// adapter.
		return  position==0?FragmentRingtonesFavorites.newInstance():
				FragmentWallpapersFavorites.newInstance();
	}


	@Override
	public CharSequence getPageTitle(int position)
	{
		// The title is the name of the entry at the same index; for example, with two entries,
		// position 0 shows the first entry's name.
		return items.get(position%this.size).getName();
	}


	@Override
	public int getCount() {
		return size;
	}
}
