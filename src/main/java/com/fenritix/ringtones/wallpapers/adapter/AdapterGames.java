/*
 * Builds one mixed list of network ads and bundled local games, each wrapped in str_game, and
 * shows both kinds in the same native-ad layout. genList rebuilds the combined list whenever the
 * constructor or updateList supplies new sources. Ads go first in order, then each local game is
 * inserted at a random position, so the order of games varies between rebuilds. getItemViewType
 * tells the two kinds apart by whether the wrapper holds an ad, and getView fills the title,
 * subtitle and icon and wires a button that opens the item's link.
 */
package com.fenritix.ringtones.wallpapers.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.fenritix.ringtones.wallpapers.R;
import com.fenritix.ringtones.wallpapers.classes.str_game;
import com.fenritix.ringtones.wallpapers.classes.str_local_game;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.pubnative.library.request.model.PubnativeAdModel;

public class AdapterGames extends BaseAdapter {

    /**
     * Source lists as last supplied; either may be null and then adds no rows.
     */
    private List<PubnativeAdModel> ads;
    private List<str_local_game> game;
    /**
     * Combined list built by genList; the same instance is cleared and refilled on each rebuild.
     */
    private List<str_game> items;
    /**
     * Cached size of items, set at the end of genList.
     */
    private int size;

    private Context context;
    private Typeface robotoRegular;
    private DisplayImageOptions options;

    public AdapterGames(Context pContext, List<PubnativeAdModel> pAds, List<str_local_game> pGame) {
        context = pContext;
        ads = pAds;
        game = pGame;
        // Must run before any getCount call, since size is only set inside genList.
        this.genList();

        robotoRegular = Typeface.createFromAsset(pContext.getAssets(), "fonts/Roboto-Regular.ttf");

        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(pContext));
        }

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.drawable.ic_menu_upload)
                .showImageForEmptyUri(R.drawable.ic_bell)
                .showImageOnFail(R.drawable.ic_bell)
                .cacheOnDisk(true).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void updateList(List<PubnativeAdModel> pAds, List<str_local_game> pGame) {
        ads = pAds;
        game = pGame;
        this.genList();
        notifyDataSetChanged();
    }

    private void genList() {
        // Reusing the list keeps the adapter's reference stable while its contents are replaced.
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<>();
        }

        for (int i = 0; ads != null && i < ads.size(); i++) {
            items.add(new str_game(ads.get(i)));
        }

        // local games are mixed in at random positions among the ads
        for (int i = 0; game != null && i < game.size(); i++) {
            // Math.random() is in [0, 1), so the index runs from 0 to size-1, and a game is
            // appended at the end only while the list is still empty. With 3 ads, for example, a
            // random value of 0.7 gives index 2, and the game lands before the third ad.
            items.add((int)(Math.random() * items.size()), new str_game(game.get(i)));
        }

        size = (items == null) ? 0 : items.size();
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public Object getItem(int pI) {
        return items.get(pI);
    }

    @Override
    public long getItemId(int pI) {
        // Ids are positions, which change on every rebuild because of the random placement.
        return pI;
    }

    private final int TYPE_ADS = 0;
    private final int TYPE_GAME = 1;

    @Override
    public int getItemViewType(int position) {
        // Wrappers without an ad are treated as local games.
        return (items.get(position).getAds() == null) ? TYPE_GAME : TYPE_ADS;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two view type constants above; ListView keeps a separate recycling pool
        // for each type.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Both kinds use the same layout, so a recycled holder always has every view.
            convertView = mInflater.inflate(R.layout.ads_native, parent, false);

            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.native_ad_title);
            holder.sub = (TextView) convertView.findViewById(R.id.native_ad_text);
            holder.icon = (ImageView) convertView.findViewById(R.id.native_ad_icon_image);
            holder.daa_icon = (ImageView) convertView.findViewById(R.id.native_ad_daa_icon_image);
            holder.content = (LinearLayout) convertView.findViewById(R.id.ITEM_LAYOUT);
            holder.rating = (AppCompatRatingBar) convertView.findViewById(R.id.ITEM_RATING);
            holder.getnow = (AppCompatButton) convertView.findViewById(R.id.ITEM_GET_NOW);

            holder.title.setTypeface(robotoRegular);
            holder.sub.setTypeface(robotoRegular);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        str_local_game mGame;
        PubnativeAdModel item;
        switch (getItemViewType(position)) {
            case TYPE_GAME:
                mGame = items.get(position).getGame();
                holder.title.setText(mGame.getTitle());
                // Russian locales get the Russian subtitle; any other language gets the English
                // one.
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("ru")) {
                    holder.sub.setText(mGame.getSubtitleRu());
                } else {
                    holder.sub.setText(mGame.getSubtitleEn());
                }
                holder.rating.setRating(95f);
                holder.icon.setImageResource(mGame.getIcon());
                // The listener is replaced on each bind so a recycled row opens the link of the
                // item it now shows.
                holder.getnow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(mGame.getLink()));
                        context.startActivity(mIntent);
                    }
                });
                break;

            case TYPE_ADS:
                item = items.get(position).getAds();
                holder.title.setText(item.getTitle());
                holder.sub.setText(item.getDescription());
                holder.rating.setRating(95f);

                // Ad icons come over the network through the shared loader with the options above;
                // local game icons are app resources.
                ImageLoader.getInstance().displayImage(item.getIconUrl(), holder.icon, options);

                // Passes this row's content layout to the ad model's impression detection for the
                // ad shown here.
                item.onImpressionDetected(holder.content);
                holder.getnow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(item.getClickUrl()));
                        context.startActivity(mIntent);
                    }
                });
                break;

            default:
                break;
        }

        return convertView;
    }

    /**
     * Holder for one row's views, kept on the row's tag.
     */
    private class ViewHolder {
        private AppCompatButton getnow;
        private LinearLayout content;
        private RatingBar rating;
        private TextView title;
        private TextView sub;
        private ImageView icon;
        private ImageView daa_icon;
    }

}
