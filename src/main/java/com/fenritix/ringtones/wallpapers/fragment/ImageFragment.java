/*
 * Shows one wallpaper as two stacked zoomable images. newInstance stores the wallpaper in the
 * fragment arguments. onCreateView loads the wallpaper's low-resolution thumbnail and its full
 * image through the shared Universal Image Loader. Once the full image has loaded, the thumbnail
 * view is hidden, so the full image takes its place.
 */
package com.fenritix.ringtones.wallpapers.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.classes.str_wallpaper;
import com.fenritix.ringtones.wallpapers.function.ApiServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import polites.android.GestureImageView;

/**
 * One page of the wallpaper view: the low-resolution image shows at once, the full one replaces
 * it when loaded.
 */
public class ImageFragment extends Fragment {

    public static ImageFragment newInstance(str_wallpaper wallpaper) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        // Passing the wallpaper through arguments rather than a field lets the platform rebuild
        // the fragment with it after recreation.
        args.putSerializable("wallpaper", wallpaper);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        str_wallpaper wallpaper = (str_wallpaper) getArguments().getSerializable("wallpaper");
        final GestureImageView image = (GestureImageView) view.findViewById(R.id.image);
        final GestureImageView imageLow = (GestureImageView) view.findViewById(R.id.image_low);

        // The loader is a process-wide singleton that throws if used before init, so the first
        // fragment to get here configures it with defaults.
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity().getApplicationContext()));
        ImageLoader.getInstance().displayImage(ApiServer.wallpaper_icon + wallpaper.getThumbnail_low(), imageLow);
        ImageLoader.getInstance().displayImage(ApiServer.wallpaper_icon_full + wallpaper.getWallpaper(), image, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Runs only on success: if the full image fails to load, the thumbnail stays
                // visible.
                imageLow.setVisibility(View.GONE);
            }
        });
        return view;
    }
}
