// Stand-in for the ad service's interstitial (not served by any registry here); not the real library.
// It fetches nothing: a shown ad is a full-screen solid dialog saying "Ad", with a Close button.
// Without a connected network it fails to load with error 2 (network error).
package com.google.android.gms.ads.doubleclick;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;

public class PublisherInterstitialAd {
    private final Context context;
    private AdListener listener;
    private PublisherAdRequest request;

    public PublisherInterstitialAd(Context context) {
        this.context = context;
    }

    /**
     * The unit ID is ignored. The real ad needs it set before loadAd.
     */
    public void setAdUnitId(String adUnitId) { }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final PublisherAdRequest request) {
        final NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (network == null || !network.isConnected()) {
                    listener.onAdFailedToLoad(2);
                    return;
                }
                PublisherInterstitialAd.this.request = request;
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return request != null;
    }

    public void show() {
        // A window can't open over an activity that is finishing.
        if (request == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        // The ad is a dialog over the given context, whereas the real SDK opens an activity of its
        // own. Here the host activity is therefore never paused while the ad shows.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setTitle("Interstitial ad");
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        page.setBackgroundColor(Color.rgb(26, 35, 126));
        TextView text = new TextView(context);
        text.setText(PublisherAdView.label(request));
        text.setTextColor(Color.WHITE);
        text.setTextSize(32);
        text.setGravity(Gravity.CENTER);
        page.addView(text);
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onAdClosed();
            }
        });
        page.addView(close);
        dialog.setContentView(page);
        dialog.setCancelable(false);
        request = null;
        dialog.show();
        listener.onAdOpened();
    }
}
