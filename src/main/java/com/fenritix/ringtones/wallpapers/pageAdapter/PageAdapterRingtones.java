/*
 * Backs the ringtones pager: page 0 shows ringtone categories built with false, and each later
 * page shows a ringtone list built from its own position. Titles and the page count come from the
 * str_pager list, sized once in the constructor.
 */
package com.fenritix.ringtones.wallpapers.pageAdapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenritix.ringtones.wallpapers.classes.str_pager;
import com.fenritix.ringtones.wallpapers.fragment.FragmentRingtones;
import com.fenritix.ringtones.wallpapers.fragment.FragmentRingtonesCategories;

import java.util.List;

public class PageAdapterRingtones extends FragmentPagerAdapter
{
	/**
	 * Cached list length, used for the page count and as the modulo for both fragment arguments
	 * and titles.
	 */
	private int size;
	private List<str_pager> items;
	
	public  PageAdapterRingtones(FragmentManager fm,@NonNull List<str_pager> items) {
		super(fm);
		this.items=items;
		this.size=items.size();
		
	}
	
	@Override
	public Fragment getItem(int position) {
		
		// For later pages, the index passed in equals the position because positions stay below
		// size; for example, position 2 of 4 builds FragmentRingtones with 2.
		return  position==0?
				FragmentRingtonesCategories.newInstance(false):
				FragmentRingtones.newInstance(position%this.size);
	}
	
	
	@Override
	public CharSequence getPageTitle(int position)
	{
		// The title is the name of the entry at this index, so the list order must match the order
		// of the pages.
		return items.get(position%this.size).getName();
	}
	
	
	@Override
	public int getCount() {
		return size;
	}
}
