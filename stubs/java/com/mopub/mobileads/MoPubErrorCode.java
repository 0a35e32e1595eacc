// Stand-in for the MoPub SDK (ad service, not served): only the error code the app's listeners receive.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
