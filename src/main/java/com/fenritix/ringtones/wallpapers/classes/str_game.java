/*
 * Holds either a local game or an ad model. Each constructor sets one and leaves the other null,
 * so callers find the filled one by checking for null.
 */
package com.fenritix.ringtones.wallpapers.classes;

import net.pubnative.library.request.model.PubnativeAdModel;

public class str_game
{
	private str_local_game game;
	private PubnativeAdModel ads;

	public str_game(str_local_game game)
	{
		this.game = game;
	}

	public str_game(PubnativeAdModel ads)
	{
		this.ads = ads;
	}

	public PubnativeAdModel getAds()
	{
		return ads;
	}

	public str_local_game getGame()
	{
		return game;
	}
}
