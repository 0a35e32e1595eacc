/*
 * Backs a list of songs where each row shows the track as its title and the artist as its
 * subtitle. The list and its count come from the constructor or from updateList, which recounts
 * and notifies the attached view. Rows are reused through a holder kept in the view tag, so the
 * layout is inflated, its fonts are set and its rating bar is hidden only once per row view.
 */
package com.fenritix.ringtones.wallpapers.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.classes.str_song;

import java.util.List;

public class AdapterSongs extends BaseAdapter {

	private Context          context;
	private Typeface         robotoRegular;
	private List<str_song>   items;
	/**
	 * Count cached at construction and in updateList; getCount also checks items for null and
	 * returns 0 in that case.
	 */
	private int              size;
	
	private class ViewHolder {
		public TextView    title;
		public TextView    subtitle;
		public RatingBar   rating;
	}
	
	public AdapterSongs(Context context, List<str_song> items)
	{
		this.context  = context;
		this.items    = items;
		this.size     = (items == null) ? 0 : items.size();

		this.robotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
	}
	
	public void updateList(List<str_song> items)
	{
		this.items   = items;
		this.size    = (items == null) ? 0 : items.size();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return (items == null) ? 0 : size;
	}

	@Override
	public str_song getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so a given song's id changes whenever the list is
		// replaced or reordered.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		ViewHolder holder;
		 
		if (view == null)
	    {	
			LayoutInflater layoutInflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        view = layoutInflater.inflate(R.layout.item_ringtone, parent, false);
	        
	        holder = new ViewHolder();
	        
	        holder.title    = (TextView)  view.findViewById(R.id.ITEM_TITLE);
	        holder.subtitle = (TextView)  view.findViewById(R.id.ITEM_SUBTITLE);
	        holder.rating   = (RatingBar) view.findViewById(R.id.ITEM_RATING);
	        holder.title.setTypeface(robotoRegular);
	        holder.subtitle.setTypeface(robotoRegular);
	        // Hidden only at inflation. No later step shows it again, so recycled rows keep it
	        // hidden.
	        holder.rating.setVisibility(View.GONE);
	        view.setTag(holder);
	    }
	    else
	    	holder = (ViewHolder) view.getTag();

		//---------------------------------------------------------------
		str_song item = items.get(position);
		
		// Only the text is rebound on reuse, because the fonts and visibility set at inflation
		// carry over with the recycled view.
		holder.subtitle.setText(item.getArtist());
		holder.title.setText(item.getTrack());
		
		return view;
	}
}
