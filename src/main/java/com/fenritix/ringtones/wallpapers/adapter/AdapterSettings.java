/*
 * Backs a list of settings rows, each a single TextView. The text joins the item's name with an
 * optional italic, small second line through HTML, and the left compound drawable is the item's
 * icon tinted with the accent color. The item list and its cached count are set by the constructor
 * or replaced through updateList, which also tells the attached list to redraw. getView reuses
 * rows through a holder stored in the view tag, so the typeface is applied only when a row is
 * first inflated.
 */
package com.fenritix.ringtones.wallpapers.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.classes.str_settings;
import com.fenritix.ringtones.wallpapers.function.Utils;

import java.util.List;

public class AdapterSettings extends BaseAdapter {

	private Context          context;
	private Typeface         robotoRegular;
	private List<str_settings> items;
	/**
	 * Row count returned by getCount; it is set together with items so that a null list gives zero
	 * rows.
	 */
	private int              size;
	
	private class ViewHolder {
		public TextView title;
	}
	
	public AdapterSettings(Context context, List<str_settings> items)
	{
		this.context  = context;
		this.items    = items;
		this.size     = (items == null) ? 0 : items.size();

		this.robotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
	}
	
	public void updateList(List<str_settings> items)
	{
		this.items   = items;
		this.size    = (items == null) ? 0 : items.size();
		// After the list is swapped, this makes the attached view call getCount again and rebind
		// the rows on screen.
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the item's own id, not its position.
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		ViewHolder holder;
		 
		if (view == null)
	    {	
			LayoutInflater layoutInflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        view = layoutInflater.inflate(R.layout.item_settings, parent, false);
	        
	        holder = new ViewHolder();
	        
	        holder.title = (TextView) view.findViewById(R.id.ITEM_TITLE);
	        holder.title.setTypeface(robotoRegular);
	        view.setTag(holder);
	    }
	    else
	    	holder = (ViewHolder) view.getTag();

		//---------------------------------------------------------------
		str_settings item = items.get(position);
		
		
		// A null sub gives the name alone; otherwise "<br>" puts the sub on a new line inside
		// italic small tags, so name "Sound" with sub "On" becomes "Sound<br><i><small>On".
		holder.title.setText(Html.fromHtml(
				item.getName() + 
				((item.getSub() == null) ? "" : "<br><i><small>" + item.getSub())
		));
		holder.title.setCompoundDrawablesWithIntrinsicBounds(
			Utils.setImageColor(
				ContextCompat.getDrawable(context, item.getIcon()), 
				ContextCompat.getColor(context, R.color.colorAccent)
			), 
			null, null, null
		);
		
		return view;
	}
}
