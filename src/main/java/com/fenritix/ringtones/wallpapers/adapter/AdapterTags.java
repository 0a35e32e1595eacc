/*
 * Backs a list of tag categories, each showing a name, a count in parentheses and a rounded icon
 * fetched from the server with Universal Image Loader. The constructor initialises the shared
 * ImageLoader singleton if no other code has done so yet. It also builds one set of display
 * options, so every row uses the same placeholder, caching and corner rounding. getView reuses
 * rows through a tagged holder, starts the icon load, and switches the icon's scale type from the
 * loader callbacks. It then picks one of ten background drawables from the length of the tag name.
 */
package com.fenritix.ringtones.wallpapers.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.classes.str_tag;
import com.fenritix.ringtones.wallpapers.function.ApiServer;

import java.util.List;

public class AdapterTags extends BaseAdapter {

	private Context                context;
	private Typeface               robotoLight;
	private Typeface               robotoThin;
	private List<str_tag>          items;
	private int                    size;
	private DisplayImageOptions    options;
	
	private class ViewHolder {
		public TextView    title;
		public TextView    count;
		public ImageView   icon;
	}
	
	public AdapterTags(Context context, List<str_tag> items)
	{
		this.context  = context;
		this.items    = items;
		this.size     = (items == null) ? 0 : items.size();

		// The title font; this field loads the Regular asset file.
		this.robotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		this.robotoThin  = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
		
		// The loader is a process-wide singleton that another adapter may already have
		// initialised. It must be initialised before displayImage is called, so it is set up here
		// only when needed.
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		
		// Rounded corners with radius 80. The same placeholder is shown while loading, for an
		// empty URI and on failure. Bitmaps are cached in memory and on disk and decoded as
		// RGB_565, which uses two bytes per pixel and has no alpha channel.
		this.options = new DisplayImageOptions.Builder()
			.displayer(new RoundedBitmapDisplayer(80))
			.showImageOnLoading(R.mipmap.ic_image_white_24dp)
		    .showImageForEmptyUri(R.mipmap.ic_image_white_24dp)
		    .showImageOnFail(R.mipmap.ic_image_white_24dp)
		    .cacheOnDisk(true).cacheInMemory(true)
		    .bitmapConfig(Bitmap.Config.RGB_565)
		    .build();
		
	}
	
	public void updateList(List<str_tag> items)
	{
		this.items = items;
		this.size  = (items == null) ? 0 : items.size();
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
		return items.get(position).getId();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		
		ViewHolder holder;
		 
		if (view == null)
	    {	
			LayoutInflater layoutInflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        view = layoutInflater.inflate(R.layout.item_category, parent, false);
	        
	        holder = new ViewHolder();
	        
	        holder.title = (TextView)  view.findViewById(R.id.ITEM_TITLE);
	        holder.count = (TextView)  view.findViewById(R.id.ITEM_COUNT);
	        holder.icon  = (ImageView) view.findViewById(R.id.ITEM_ICON);
	        holder.title.setTypeface(robotoLight);
	        holder.count.setTypeface(robotoThin);
	        view.setTag(holder);
	    }
	    else
	    	holder = (ViewHolder) view.getTag();

		//---------------------------------------------------------------
		final ViewHolder viewHolder = holder;
		// The URL is ApiServer.cat_icon followed by the item's icon name. The listener reads
		// viewHolder, a final copy of holder, because the anonymous class can only capture final
		// locals. On failure, or when the bitmap is null, the scale type stays CENTER so the
		// placeholder is not stretched. A real bitmap is switched to CENTER_CROP to fill the view.
		ImageLoader.getInstance().displayImage(ApiServer.cat_icon + items.get(position).getIcon(), holder.icon, options, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) { }
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				viewHolder.icon.setScaleType(ScaleType.CENTER);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null)
					viewHolder.icon.setScaleType(ScaleType.CENTER_CROP);
				else
					viewHolder.icon.setScaleType(ScaleType.CENTER);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) { }
		});
		
		// The background depends only on the name's length modulo 10, so a given name always gets
		// the same color. For example, "Rock" (length 4) gets ringtone_4 and "Electronic" (length
		// 10) gets ringtone_0. A length is never negative, so the cases 0 to 9 cover every result.
		switch (items.get(position).getName().length() % 10){
			case 0: holder.icon.setBackgroundResource(R.drawable.ringtone_0); break;
			case 1: holder.icon.setBackgroundResource(R.drawable.ringtone_1); break;
			case 2: holder.icon.setBackgroundResource(R.drawable.ringtone_2); break;
			case 3: holder.icon.setBackgroundResource(R.drawable.ringtone_3); break;
			case 4: holder.icon.setBackgroundResource(R.drawable.ringtone_4); break;
			case 5: holder.icon.setBackgroundResource(R.drawable.ringtone_5); break;
			case 6: holder.icon.setBackgroundResource(R.drawable.ringtone_6); break;
			case 7: holder.icon.setBackgroundResource(R.drawable.ringtone_7); break;
			case 8: holder.icon.setBackgroundResource(R.drawable.ringtone_8); break;
			case 9: holder.icon.setBackgroundResource(R.drawable.ringtone_9); break;
		}
		
		holder.title.setText(items.get(position).getName());
		// The count is wrapped in parentheses, so 25 is shown as "(25)".
		holder.count.setText("(" + String.valueOf(items.get(position).getCount()) + ")");
		
		return view;
	}
}
