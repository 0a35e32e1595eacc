// Stand-in for the MoPub SDK (ad service, not served): a renderer that is never asked to draw an ad.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
