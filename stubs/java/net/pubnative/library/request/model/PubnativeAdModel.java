// Stand-in for the PubNative SDK (ad service, not served): the fields of one native ad. No ad is
// ever served, so none is made.
package net.pubnative.library.request.model;

import android.view.View;

public class PubnativeAdModel {

    private String title;
    private String description;
    private String iconUrl;
    private String clickUrl;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void onImpressionDetected(View view) {
    }
}
