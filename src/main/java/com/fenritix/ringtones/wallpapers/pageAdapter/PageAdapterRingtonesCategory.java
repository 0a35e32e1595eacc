/*
 * Builds one ringtone category page for each str_pager entry, passing that entry's category and
 * sort to the fragment and showing its name as the tab title. The number of pages is the list
 * length, read once when the adapter is created.
 */
package com.fenritix.ringtones.wallpapers.pageAdapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenritix.ringtones.wallpapers.classes.str_pager;
import com.fenritix.ringtones.wallpapers.fragment.FragmentRingtonesCategory;

import java.util.List;

public class PageAdapterRingtonesCategory extends FragmentPagerAdapter
{
	/**
	 * Page count, read from the list in the constructor and never refreshed afterwards.
	 */
	private int size;
	private List<str_pager> items;
	
	public  PageAdapterRingtonesCategory(FragmentManager fm, @NonNull List<str_pager> items) {
		super(fm);
		this.items=items;
		this.size=items.size();
		
	}
	
	@Override
	public Fragment getItem(int position) {
		
		// Both arguments come from the same entry; for example, position 3 gives the fourth
		// entry's category and sort, because the modulo leaves positions below size unchanged.
		return  FragmentRingtonesCategory.newInstance(
				items.get(position%this.size).getCategory(),items.get(position%this.size).getSort());
	}
	
	
	@Override
	public CharSequence getPageTitle(int position)
	{
		// The title comes from the same entry that supplied the page's category, so each tab and
		// its page always match.
		return items.get(position%this.size).getName();
	}
	
	
	@Override
	public int getCount() {
		return size;
	}
}
