// Stand-in for the PubNative SDK (ad service, not served): every request succeeds with no ad (no fill).
package net.pubnative.library.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.pubnative.library.request.model.PubnativeAdModel;

import java.util.ArrayList;
import java.util.List;

public class PubnativeRequest {

    public enum Endpoint {
        NATIVE
    }

    public interface Listener {
        void onPubnativeRequestSuccess(PubnativeRequest request, List<PubnativeAdModel> ads);

        void onPubnativeRequestFailed(PubnativeRequest request, Exception ex);
    }

    /** No request is sent, so the parameters are not kept. */
    public void setParameter(String key, String value) {
    }

    public void start(Context context, Endpoint endpoint, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPubnativeRequestSuccess(PubnativeRequest.this, new ArrayList<PubnativeAdModel>());
            }
        });
    }
}
