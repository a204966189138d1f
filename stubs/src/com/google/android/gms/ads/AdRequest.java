// Stand-in for the Google Mobile Ads SDK (see AdListener): a request carries no targeting here.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {
    /** The code every load fails with: no ad server can be reached. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    /** Tells [listener] on the main thread that the load failed, as the SDK does offline. */
    public static void fail(final AdListener listener, final Runnable done) {
        new Handler(Looper.getMainLooper()).post(() -> {
            done.run();
            if (listener != null) listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
        });
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
