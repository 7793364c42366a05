/*
 * Runs the ad-consent check and the AdMob banner and interstitial setup for every screen, through
 * one static instance that all activities share. Each screen calls getInstance, then
 * checkForConsent with a tag: "splash", "begin" or "detail". The consent status picks personalized
 * or non-personalized requests, or a consent form first, and SetupAds then loads the ads enabled
 * in resources. For the splash tag, goToMain is called when the consent update fails, the user
 * picks ad-free, no interstitial is enabled, the interstitial fails twice, or it is closed.
 * showInterstitial caps shows per time window with a counter and timer kept on the instance.
 */
package com.obsaza.freechatimocallsfri;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.net.MalformedURLException;
import java.net.URL;

public class ChatSupportManager {
    public static ChatSupportManager instance;
    /**
     * Most interstitial shows allowed in one window; showInterstitial compares countAds against
     * it.
     */
    private static final int maxShows = 4;
    /**
     * Length of the counting window; startTimerForAds turns it into 120000 ms.
     */
    private static final int windowSeconds = 120;

    private Context context;
    private PublisherAdView mAdBanner;
    private PublisherInterstitialAd mAdInters;

    /**
     * Shows made in the current window; only the window timer's onFinish puts it back to 0.
     */
    private int countAds;
    /**
     * True while no window timer runs, so the next showInterstitial call starts one.
     */
    private Boolean statusTimer = true;
    private ConsentForm form;
    /**
     * Banner overlay of the screen set up most recently; each banner setup replaces it.
     */
    LinearLayout ll;

    /**
     * Holds the application context of the first activity passed in, so that no finished screen
     * stays referenced. connectionAvailable later uses its system services.
     */
    public ChatSupportManager(Activity context){
        this.context = context.getApplicationContext();
    }

    public static ChatSupportManager getInstance(Activity item){
        // Only the first caller's context is kept. Later arguments are ignored.
        if (instance == null){
            instance = new ChatSupportManager(item);
        }
        return instance;
    }

    /**
     * True when the mobile or Wi-Fi network reports CONNECTED; other network types are not
     * checked, and the null checks cover devices that lack one of the two types.
     */
    public boolean connectionAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
                || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The Activity parameter shadows the context field: ads, views and navigation use this screen,
     * while the field keeps the application context. The update is asynchronous, so the ad path
     * starts from the listener, after this method has returned.
     */
    public void checkForConsent(final Activity context, final String where) {
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {context.getResources().getString(R.string.app_publisher_id)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.d("Admob", "onConsentInfoUpdated: " + consentStatus);
                switch (consentStatus) {
                    case PERSONALIZED:
                        showPersonalizedAds(context, where);
                        break;
                    case NON_PERSONALIZED:
                        showNonPersonalizedAds(context, where);
                        break;
                    case UNKNOWN:
                        // Outside the EEA, with no recorded choice, personalized ads are requested
                        // without a form; inside the EEA, or with unknown location, the user is
                        // asked first.
                        if (ConsentInformation.getInstance(context)
                                .isRequestLocationInEeaOrUnknown()) {
                            requestConsent(context, where);
                        }else{
                            showPersonalizedAds(context, where);
                        }
                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // No ad can follow, so the splash screen moves on.
                if (where.equals("splash")) {
                    goToMain(context);
                }
            }
        });
    }

    private void requestConsent(final Activity context, final String where) {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(context.getResources().getString(R.string.app_url_privacy));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Kept in a field so showForm can reach it from the load callback; loading is
        // asynchronous, and the form appears only once onConsentFormLoaded fires.
        form = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        showForm();
                    }

                    @Override
                    public void onConsentFormOpened() {  }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Choosing ad-free means no ads are set up, and the splash screen moves on.
                        // A status still UNKNOWN after the form gets non-personalized ads.
                        if (!userPrefersAdFree) {
                            switch (consentStatus) {
                                case PERSONALIZED:
                                    showPersonalizedAds(context, where);
                                    break;
                                case NON_PERSONALIZED:
                                    showNonPersonalizedAds(context, where);
                                    break;
                                case UNKNOWN:
                                    showNonPersonalizedAds(context, where);
                                    break;
                            }
                        } else if (where.equals("splash")) {
                            goToMain(context);
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        if (where.equals("splash")) {
                            goToMain(context);
                        }
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();
        form.load();
    }

    private void showForm() {
        if (form != null) {
            form.show();
        }
    }

    private void showPersonalizedAds(Activity context, String where) {
        // With both banner and interstitial disabled, nothing is set up, and the splash screen
        // moves straight on to the start screen.
        if(context.getResources().getBoolean(R.bool.enable_banner) || context.getResources().getBoolean(R.bool.enable_inters)) {
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            SetupAds(context, adRequest, where);
        } else if (where.equals("splash")) {
            goToMain(context);
        }
    }

    private void showNonPersonalizedAds(Activity context, String where) {
        if(context.getResources().getBoolean(R.bool.enable_banner) || context.getResources().getBoolean(R.bool.enable_inters)) {
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                    .build();
            SetupAds(context, adRequest, where);
        } else if (where.equals("splash")) {
            goToMain(context);
        }
    }

    /**
     * "npa" set to "1" is the AdMob network extra that asks for non-personalized ads;
     * showNonPersonalizedAds attaches it under AdMobAdapter.
     */
    private Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }


    //Admob Part
    public void SetupAds(final Activity context, final PublisherAdRequest adRequest, final String where) {
        // Each kind is set up only when enabled. The splash screen gets only an interstitial. Other
        // screens also get a bottom banner in a full-screen overlay added on top of their layout.
        if(!where.equals("splash") && context.getResources().getBoolean(R.bool.enable_banner)){
            Log.i("AdMob", "This is :"+where);
            ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // The overlay covers the whole screen above the existing layout with the banner at its
            // bottom centre; it adds no padding itself, so the layout beneath can be covered until
            // setPaddingAds runs.
            context.addContentView(ll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
            mAdBanner=new PublisherAdView(context);
            mAdBanner.setAdSizes(AdSize.BANNER);
            mAdBanner.setAdUnitId(context.getResources().getString(R.string.app_bann_ads));
            mAdBanner.setAdListener(new AdListener(){

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    // Padding is applied only after a banner actually loads, so a failed banner
                    // leaves the layout unpadded.
                    setPaddingAds(context, where);
                    super.onAdLoaded();
                }
            });
            ll.addView(mAdBanner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            Log.i("AdMob", "Done AddView Layout");
            mAdBanner.loadAd(adRequest);
        }
        if(!context.getResources().getBoolean(R.bool.enable_inters)){
            // Without an interstitial, the splash screen has nothing to wait for.
            if(where.equals("splash")){
                goToMain(context);
            }
            return;
        }
        // Each setup replaces the shared interstitial, so showInterstitial uses the one from the
        // screen set up most recently. Its listener reloads its own.
        final PublisherInterstitialAd inters = mAdInters = new PublisherInterstitialAd(context);
        mAdInters.setAdUnitId( context.getResources().getString(R.string.app_inters_ads));
        mAdInters.setAdListener(new AdListener(){
            // Never reset, so each interstitial object gets at most one retry in total, even
            // across the reloads made after it is closed.
            boolean retried;

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                if(where.equals("splash") && !context.isFinishing()){
                    // While the splash screen is up, the interstitial is shown as soon as it loads.
                    showInterstitial();
                }

                Log.i("AdMob", "InterstitialAd onAdLoaded");
            }
            @Override
            public void onAdFailedToLoad(int e) {
                // Retries once with the same request. If that fails too, a splash screen still up
                // moves on.
                if (!retried) {
                    retried = true;
                    inters.loadAd(adRequest);
                } else if (where.equals("splash") && !context.isFinishing()) {
                    goToMain(context);
                }
                Log.i("AdMob", "InterstitialAd onAdFailedToLoad");
            }
            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
                Log.i("AdMob", "InterstitialAd onAdOpened");
            }
            @Override
            public void onAdLeftApplication() {
                Log.i("AdMob", "InterstitialAd onAdLeftApplication");
            }
            @Override
            public void onAdClosed() {
                // Reloading before any navigation keeps a fresh ad on the way for the next
                // showInterstitial call, as long as this object is still the shared one.
                inters.loadAd(adRequest);
                if(where.equals("splash")){
                    // The splash screen moves on when its interstitial is closed.
                    goToMain(context);
                }

                // Code to be executed when the interstitial ad is closed.
                Log.i("AdMob", "InterstitialAd onAdClosed");
            }
        });
        // Only the first load; showing comes later through showInterstitial, except on the splash
        // screen, where onAdLoaded shows it at once.
        mAdInters.loadAd(adRequest);
        Log.i("AdMob", "End Setup");
    }


    public void showInterstitial() {
        // The window starts at the first call after the previous window ended, not at the first
        // actual show, and the splash show counts too.
        if(statusTimer){
            startTimerForAds();
            statusTimer = false;
        }
        // Example: five detail openings within two minutes, each with an ad loaded; shows one to
        // four raise countAds to 4, and the fifth is skipped until the timer resets it. A call
        // with no loaded ad does not count.
        if(countAds < maxShows){
            if (mAdInters != null && mAdInters.isLoaded()) {
                mAdInters.show();
                countAds+=1;
            }
        }
    }

    /**
     * Every call site passes only for the "splash" tag, so this replaces the loading screen with
     * the start screen.
     */
    private void goToMain(Activity context) {
        context.startActivity(new Intent(context, ChatBeginActivity.class));
        context.finish();
    }

    private void setPaddingAds(Activity context, String where) {
        // Only the start screen gets padding; the "detail" branch does nothing, so a banner there
        // overlays the page bottom. At density 3.0, 55 * 3.0 gives 165 px.
        if(where.equals("begin")){
            RelativeLayout xml_page = context.findViewById(R.id.begin_xml);
            // Sets the bottom padding to 55 dp, converted because setPadding takes pixel values.
            xml_page.setPadding(0, 0, 0, Math.round(55 * context.getResources().getDisplayMetrics().density));
        }else if(where.equals("detail")){

        }
    }

    private void startTimerForAds() {
        // Ticks every second but does nothing on them; only onFinish matters, ending the window so
        // the next showInterstitial call starts a new one.
        new CountDownTimer(windowSeconds*1000, 1000) {
            public void onTick(long millisUntilFinished) {  }
            public void onFinish() {
                statusTimer = true;
                countAds=0;
            }
        }.start();
    }

}
