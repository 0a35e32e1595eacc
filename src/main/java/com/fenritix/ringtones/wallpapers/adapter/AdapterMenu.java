/*
 * Binds a list of str_menu entries to drawer rows, each a single TextView showing the entry's
 * title with its icon drawn at the left. Row views are recycled through a ViewHolder kept in the
 * view's tag. The Roboto font is loaded once per adapter, not once per row.
 */
package com.fenritix.ringtones.wallpapers.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.classes.str_menu;

import java.util.List;

/**
 * Rows of the navigation drawer: the entry's icon left of its title.
 */
public class AdapterMenu extends BaseAdapter {

	private Activity       activity;
	private Typeface       robotoRegular;
	private List<str_menu> items;

	private class ViewHolder {
		public TextView title;
	}

	public AdapterMenu(Activity activity, List<str_menu> items)
	{
		this.activity = activity;
		this.items    = items;
		this.robotoRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the entries' own ids, not from their positions in the list.
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Font and white colour are set only when a row is inflated; a recycled row keeps them, so
		// only the text and icon change per position.
		if (view == null)
		{
			view = activity.getLayoutInflater().inflate(R.layout.item_settings, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.ITEM_TITLE);
			holder.title.setTypeface(robotoRegular);
			holder.title.setTextColor(Color.WHITE);
			view.setTag(holder);
		}
		else
			holder = (ViewHolder) view.getTag();

		str_menu item = items.get(position);
		holder.title.setText(item.getTitle());
		holder.title.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(activity, item.getIcon()), null, null, null);
		return view;
	}
}
