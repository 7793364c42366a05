// Stand-in for the ad service's banner view (not served by any registry here); not the real library.
// It fetches nothing: a loaded ad is a solid placeholder of the ad's size saying "Ad".
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends TextView {
    private AdListener listener;

    public PublisherAdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    /** The placeholder's text: "Ad", marked when the request asks AdMob for non-personalized ads. */
    static String label(PublisherAdRequest request) {
        Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
        return extras != null && "1".equals(extras.getString("npa")) ? "Ad (non-personalized)" : "Ad";
    }

    /**
     * Only the first size is used, unlike the real view, which accepts several sizes for the ad
     * server to choose from.
     */
    public void setAdSizes(AdSize... sizes) {
        float density = getResources().getDisplayMetrics().density;
        setMinWidth(Math.round(sizes[0].getWidth() * density));
        setMinHeight(Math.round(sizes[0].getHeight() * density));
    }

    /**
     * The unit ID is ignored. The real view needs it set before loadAd.
     */
    public void setAdUnitId(String adUnitId) { }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Never checks the network and never fails, unlike the real view and this package's
     * interstitial stub.
     */
    public void loadAd(final PublisherAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setText(label(request));
                setTextColor(Color.BLACK);
                setBackgroundColor(Color.rgb(255, 213, 79));
                listener.onAdLoaded();
            }
        });
    }
}
