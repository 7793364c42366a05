// Stand-in for the ad service's SDK (not served by any registry here); not the real library.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps only per-adapter network extras; the real request also carries keywords and test devices.
 */
public final class PublisherAdRequest {
    private final Map<Class<?>, Bundle> extras;

    private PublisherAdRequest(Map<Class<?>, Bundle> extras) {
        this.extras = extras;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapter) {
        return extras.get(adapter);
    }

    public static final class Builder {
        private final Map<Class<?>, Bundle> extras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle networkExtras) {
            extras.put(adapter, networkExtras);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(new HashMap<>(extras));
        }
    }
}
