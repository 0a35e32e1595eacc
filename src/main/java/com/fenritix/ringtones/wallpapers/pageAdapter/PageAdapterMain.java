/*
 * Backs the main screen's pager: position 0 is ringtone categories, position 1 is wallpaper tags
 * (both built with true), and every later position is the games fragment. Titles and the page
 * count come from the str_pager list, whose size is captured in the constructor.
 */
package com.fenritix.ringtones.wallpapers.pageAdapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenritix.ringtones.wallpapers.classes.str_pager;
import com.fenritix.ringtones.wallpapers.fragment.FragmentGames;
import com.fenritix.ringtones.wallpapers.fragment.FragmentRingtonesCategories;
import com.fenritix.ringtones.wallpapers.fragment.FragmentWallpaperTags;

import java.util.List;

public class PageAdapterMain extends FragmentPagerAdapter
{
	/**
	 * Page count, copied from the list once, so getCount stays the same even if the list later
	 * changes.
	 */
	private int size;
	private List<str_pager> items;
	
	public  PageAdapterMain(FragmentManager fm,@NonNull List<str_pager> items) {
		super(fm);
		this.items=items;
		this.size=items.size();


	}


	@Override
	public Fragment getItem(int position) {
		
		
		// The fragment is chosen only by position, not by the list entry, so reordering the list
		// changes titles but not which fragment shows under them.
		switch (position) {
			case 0:
				return FragmentRingtonesCategories.newInstance(true);
			case 1:
				return FragmentWallpaperTags.newInstance(true);
			default:
				// Any position from 2 upward falls here, so a list of four entries would show
				// games on both page 2 and page 3.
				return FragmentGames.newInstance();
		}
	}
	
	
	@Override
	public CharSequence getPageTitle(int position)
	{
		return items.get(position%this.size).getName();
	}
	
	
	@Override
	public int getCount() {
		return size;
	}
}
