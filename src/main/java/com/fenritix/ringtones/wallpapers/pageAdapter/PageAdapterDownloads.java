/*
 * Backs the downloads pager with two kinds of page: position 0 builds the ringtone downloads
 * fragment and every other position the wallpaper downloads fragment. Page titles and the page
 * count both come from the str_pager list given to the constructor, whose length is read once
 * there.
 */
package com.fenritix.ringtones.wallpapers.pageAdapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenritix.ringtones.wallpapers.classes.str_pager;
import com.fenritix.ringtones.wallpapers.fragment.FragmentRingtonesDownloads;
import com.fenritix.ringtones.wallpapers.fragment.FragmentWallpapersDownloads;

import java.util.List;

public class PageAdapterDownloads extends FragmentPagerAdapter
{
	/**
	 * Page count, taken from the list once in the constructor, so items added to or removed from
	 * the list later do not change getCount.
	 */
	private int size;
	private List<str_pager> items;
	
	public  PageAdapterDownloads(FragmentManager fm,@NonNull List<str_pager> items) {
		super(fm);
		this.items=items;
		this.size=items.size();
		
	}
	
	@Override
	public Fragment getItem(int position) {
		
		// Only position 0 is told apart, so with a list of three or more entries, positions 1 and
		// up all get a wallpaper downloads page.
		return  position==0?FragmentRingtonesDownloads.newInstance():
				FragmentWallpapersDownloads.newInstance();
	}
	
	
	@Override
	public CharSequence getPageTitle(int position)
	{
		// Positions the pager asks for are always below size, so the modulo leaves them as they
		// are; for example, position 1 of 2 reads the second entry's name.
		return items.get(position%this.size).getName();
	}
	
	
	@Override
	public int getCount() {
		return size;
	}
}
