/*
 * Backs a grid of wallpaper thumbnails, each with an orientation arrow glyph, a like button and a
 * download button, and reports taps to its host through InterfaceAdapter. getView only inflates or
 * reuses the cell and passes its views to setImage. On every bind, setImage reads the favorite and
 * download records from ActivityRingtones.database, chooses which icons and buttons to show, and
 * loads the picture with Universal Image Loader. In local mode the picture comes from the item's
 * stored download path and both buttons are hidden. Otherwise a downloaded copy is loaded when one
 * exists, and the server thumbnail when it does not. Each cell is made square.
 */
package com.fenritix.ringtones.wallpapers.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.activity.ActivityRingtones;
import com.fenritix.ringtones.wallpapers.classes.str_wallpaper;
import com.fenritix.ringtones.wallpapers.function.ApiServer;

import java.util.List;

public class AdapterWallpapers extends BaseAdapter {

	private Context                context;
	/**
	 * FontAwesome typeface, so the arrow TextView can draw glyphs from the arrows_h and arrows_w
	 * strings.
	 */
	private Typeface               font;
	private List<str_wallpaper>    items;
	private int                    size;
	/**
	 * When true, cells show files that are already stored on the device, and the like and download
	 * buttons are hidden.
	 */
	private boolean                isLocale;
	/**
	 * Used when a downloaded copy exists. It caches in memory and on disk, and resets the view
	 * before loading so a recycled cell does not briefly show its previous picture.
	 */
	private DisplayImageOptions    options;
	/**
	 * Same as options, but without the memory cache. It is used for server thumbnails and for
	 * local-mode files.
	 */
	private DisplayImageOptions    optionsLocal;
	private int                    displayWidth;
	/**
	 * Number of grid columns from the column_count resource. It divides displayWidth to size each
	 * cell, so it must not be zero.
	 */
	private int                    countLine;
	private InterfaceAdapter       interfaceAdapter;
	
	private class ViewHolder {
		public TextView    arrow;
		public ImageButton    download;
		public ImageButton    like;
		public ImageView   image;
	}
	
	/**
	 * Same setup as the four-argument constructor, with isLocale fixed to false.
	 */
	public AdapterWallpapers(Activity context, List<str_wallpaper> items, InterfaceAdapter interfaceAdapter)
	{
		this.context     = context;
		this.items       = items;
		this.size        = (items == null) ? 0 : items.size();

		this.font = Typeface.createFromAsset(context.getAssets(), "fonts/FontAwesome.otf");
		this.interfaceAdapter = interfaceAdapter;
		
		this.isLocale   = false;
		
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		
		
		this.options = new DisplayImageOptions.Builder()
		    .showImageOnLoading(R.drawable.ic_file_download_white_24dp)
		    .showImageForEmptyUri(R.drawable.ic_launcher)
		    .showImageOnFail(R.drawable.ic_launcher)
		    .cacheInMemory(true)
		    .cacheOnDisk(true)
		    .bitmapConfig(Bitmap.Config.RGB_565)
		    .resetViewBeforeLoading(true)
		    .build();
		this.optionsLocal = new DisplayImageOptions.Builder()
	    .showImageOnLoading(R.drawable.ic_file_download_white_24dp)
	    .showImageForEmptyUri(R.drawable.ic_launcher)
	    .showImageOnFail(R.drawable.ic_launcher)
	    .cacheInMemory(false)
	    .cacheOnDisk(true)
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .resetViewBeforeLoading(true)
	    .build();
		    
		// The screen width in pixels comes from the activity's default display. That is why the
		// constructors take an Activity rather than a plain Context.
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		this.displayWidth = metrics.widthPixels;
		this.countLine = context.getResources().getInteger(R.integer.column_count);
		
	}
	
	/**
	 * isLocale decides in setImage whether pictures load from local download paths and the buttons
	 * are hidden.
	 */
	public AdapterWallpapers(Activity context, List<str_wallpaper> items, boolean isLocale, InterfaceAdapter interfaceAdapter)
	{
		this.context     = context;
		this.items       = items;
		this.size        = (items == null) ? 0 : items.size();

		this.font = Typeface.createFromAsset(context.getAssets(), "fonts/FontAwesome.otf");
		this.interfaceAdapter = interfaceAdapter;
		
		this.isLocale   = isLocale;
		
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		
		
		this.options = new DisplayImageOptions.Builder()
		    .showImageOnLoading(R.drawable.ic_file_download_white_24dp)
		    .showImageForEmptyUri(R.drawable.ic_launcher)
		    .showImageOnFail(R.drawable.ic_launcher)
		    .cacheInMemory(true)
		    .cacheOnDisk(true)
		    .bitmapConfig(Bitmap.Config.RGB_565)
		    .resetViewBeforeLoading(true)
		    .build();
		this.optionsLocal = new DisplayImageOptions.Builder()
	    .showImageOnLoading(R.drawable.ic_file_download_white_24dp)
	    .showImageForEmptyUri(R.drawable.ic_launcher)
	    .showImageOnFail(R.drawable.ic_launcher)
	    .cacheInMemory(false)
	    .cacheOnDisk(true)
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .resetViewBeforeLoading(true)
	    .build();
		
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		this.displayWidth = metrics.widthPixels;
		this.countLine = context.getResources().getInteger(R.integer.column_count);
		
	}
	
	/**
	 * Replaces the list and its cached count together, then notifies the grid so it rebinds the
	 * cells on screen.
	 */
	public void updateList(List<str_wallpaper> items)
	{
		this.items = items;
		this.size  = (items == null) ?  0 : items.size();
		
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
		// The cell id is the wallpaper's own id, not its position.
		return items.get(position).getId();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		
		ViewHolder holder;
		 
		if (view == null)
	    {	
			LayoutInflater layoutInflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        view = layoutInflater.inflate(R.layout.item_wallpaper, parent, false);
	        
	        holder = new ViewHolder();
	        holder.arrow    = (TextView)  view.findViewById(R.id.ITEM_ARROW);
	        holder.image    = (ImageView) view.findViewById(R.id.ITEM_IMAGE);
	        holder.like      = (ImageButton)   view.findViewById(R.id.ITEM_LIKE);
	        holder.download     = (ImageButton)   view.findViewById(R.id.ITEM_DOWNLOAD);
	        holder.arrow.setTypeface(font);
	        
	        view.setTag(holder);
	    }
	    else
	    	holder = (ViewHolder) view.getTag();

		//---------------------------------------------------------------
		setImage(position, items.get(position), holder.arrow, holder.download, holder.like, holder.image);
		
		return view;
	}

	@SuppressLint("NewApi")
	private void setImage(final int position, final str_wallpaper item, TextView arrow, ImageButton download, ImageButton like, final ImageView image)
	{
		// Portrait items (width smaller than height) get arrows_h; landscape and square items get
		// arrows_w.
		if (item.getWidth() < item.getHeight())
			arrow.setText(context.getString(R.string.arrows_h));
		else
			arrow.setText(context.getString(R.string.arrows_w));
		
		// Only the exact string "-1000" hides the download button. Any other count shows it and
		// attaches a listener that passes this item to onDownload.
		if (item.getDownload_count().equals("-1000"))
			download.setVisibility(View.GONE);
		else
		{
			download.setVisibility(View.VISIBLE);
			download.setTag(position);
			download.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					interfaceAdapter.onDownload(item);
				}
			}); 
		
		}
		
		// A non-null favorite record means the item is liked. The red heart drawable is then
		// tinted red_A700 with SRC_ATOP, which replaces its colors but keeps its shape's alpha. On
		// API 21 and above, the theme-aware getDrawable overload is used.
		if (ActivityRingtones.database.getWallpaperFavorite(item) == null)
			like.setImageResource(R.drawable.ic_favorite_white_18dp);
		else
		{
			Drawable myIcon;
			if (Build.VERSION.SDK_INT >= 21)
				myIcon = context.getResources().getDrawable( R.drawable.ic_favorite_white_18dp_red, context.getTheme() );
			else
				myIcon = context.getResources().getDrawable( R.drawable.ic_favorite_white_18dp_red);
		
			ColorFilter filter = new PorterDuffColorFilter(
					context.getResources().getColor(R.color.red_A700), 
			        PorterDuff.Mode.SRC_ATOP
			);
			myIcon.setColorFilter(filter);
			like.setImageDrawable(myIcon);
		}
		
		
		// The download record is fetched once and used twice: for the download button's icon and,
		// below, to choose where the picture is loaded from.
		final str_wallpaper download_item = ActivityRingtones.database.getWallpaperDownload(item);
		if (download_item == null)
			download.setImageResource(R.drawable.ic_file_download_white_18dp);
		else
			download.setImageResource(R.drawable.ic_adjust_white_18dp);
		
		// The same "-1000" rule controls the like button, whose tap goes to onLike.
		if (item.getLikes_count().equals("-1000"))
			like.setVisibility(View.GONE);
		else
		{
			like.setVisibility(View.VISIBLE);
			like.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					interfaceAdapter.onLike(item);
				}
			}); 
		}
		
		// CENTER is set before every load so the placeholder icon is not stretched. Only
		// onLoadingComplete switches the view to CENTER_CROP, so a failed load stays centered.
		image.setScaleType(ScaleType.CENTER);
		if (!isLocale)
		{
			String image_path;
         
         
            // A downloaded copy is loaded through a "file:/" URI built from its stored path.
            // Without one, the URL is ApiServer.wallpaper_icon followed by the low-resolution
            // thumbnail name.
            if (download_item != null)
            	   image_path = "file:/" + download_item.getDownloadPath();
            else
            	image_path =  ApiServer.wallpaper_icon + item.getThumbnail_low();
				  
            
            // options (with memory cache) is used for the downloaded file, and optionsLocal (disk
            // cache only) for the server thumbnail.
            ImageLoader.getInstance().displayImage(image_path, image, (download_item != null) ? options : optionsLocal, new ImageLoadingListener() {
            	
            	@Override
            	public void onLoadingStarted(String imageUri, View view) {
            	}
            	
            	@Override
            	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            	}
            	
            	@Override
            	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            		image.setScaleType(ScaleType.CENTER_CROP);
            	}
            	@Override
            	public void onLoadingCancelled(String imageUri, View view) {
            	}
            });	
		} 
		else
		{
			ImageLoader.getInstance().displayImage("file:/" + item.getDownloadPath(), image, optionsLocal, new ImageLoadingListener() {
            	
            	@Override
            	public void onLoadingStarted(String imageUri, View view) {
            	}
            	
            	@Override
            	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            	}
            	
            	@Override
            	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            		image.setScaleType(ScaleType.CENTER_CROP);
            	}
            	@Override
            	public void onLoadingCancelled(String imageUri, View view) {
            	}
            });
		 
		    // These lines must run after the "-1000" checks above, because those checks may have
		    // made both buttons visible.
		    download.setVisibility(View.GONE);
		    like.setVisibility(View.GONE);
		}
		
		// A tap on the picture sends the tapped view, the position and the item to onOpen.
		image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				interfaceAdapter.onOpen(v, position, item);
			}
		});
		
			// Makes the cell square. For example, a 1080 px wide display with column_count 3 gives
			// 360 px, which is assigned as the height. Integer division drops any remainder.
			int width = displayWidth / countLine;
			int height = width; 
			image.getLayoutParams().height = height; 
	      
	}
	
	/**
	 * Implemented by the host screen. onLike and onDownload come from the two buttons, and onOpen
	 * comes from a tap on the picture.
	 */
	public interface InterfaceAdapter{
		public void onLike(final str_wallpaper item);
		public void onDownload(final str_wallpaper item);
		public void onOpen(View v, int position, final str_wallpaper item);
	}
}
