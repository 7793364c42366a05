// Stand-in for the ad service's SDK (not served by any registry here); not the real library.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() { }

    public void onAdFailedToLoad(int errorCode) { }

    public void onAdLeftApplication() { }

    public void onAdOpened() { }

    public void onAdLoaded() { }
}
