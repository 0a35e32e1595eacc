/*
 * Backs the wallpapers pager: page 0 shows wallpaper tags built with false, and every later page
 * shows a wallpaper list built from its position. Titles and the page count come from the
 * str_pager list, whose size is stored in the constructor.
 */
package com.fenritix.ringtones.wallpapers.pageAdapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenritix.ringtones.wallpapers.classes.str_pager;
import com.fenritix.ringtones.wallpapers.fragment.FragmentWallpaperTags;
import com.fenritix.ringtones.wallpapers.fragment.FragmentWallpapers;

import java.util.List;

public class PageAdapterWallpapers extends FragmentPagerAdapter
{
	/**
	 * Number of pages, fixed at construction; it also serves as the modulo divisor in getItem and
	 * getPageTitle.
	 */
	private int size;
	private List<str_pager> items;
	
	public  PageAdapterWallpapers(FragmentManager fm, @NonNull List<str_pager> items) {
		super(fm);
		this.items=items;
		this.size=items.size();
		
	}
	
	@Override
	public Fragment getItem(int position) {
		
		// For pages after the first, the index argument equals the position; for example, position
		// 1 of 3 builds FragmentWallpapers with 1.
		return  position==0?
				FragmentWallpaperTags.newInstance(false):
				FragmentWallpapers.newInstance(position%this.size);
	}
	
	
	@Override
	public CharSequence getPageTitle(int position)
	{
		// The name is looked up by the same index the page was built with.
		return items.get(position%this.size).getName();
	}
	
	
	@Override
	public int getCount() {
		return size;
	}
}
