// Stand-in for the PubNative SDK (ad service, not served): with a network every request succeeds
// with no ad (no fill); without one it fails, as the SDK's own request would.
package net.pubnative.library.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import net.pubnative.library.request.model.PubnativeAdModel;

import java.io.IOException;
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
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final boolean online = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (online) {
                    listener.onPubnativeRequestSuccess(PubnativeRequest.this, new ArrayList<PubnativeAdModel>());
                } else {
                    listener.onPubnativeRequestFailed(PubnativeRequest.this, new IOException("No network"));
                }
            }
        });
    }
}
