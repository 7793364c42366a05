// Stand-in for the consent service's SDK (not served by any registry here); not the real library.
// The status lives on the device (SharedPreferences); the location comes from the device's locale.
// Without a connected network the request fails.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public class ConsentInformation {
    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");

    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context;
    }

    /**
     * A new object on every call, where the real SDK hands out one shared instance.
     */
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    static boolean online(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * The publisher IDs are ignored here. The real SDK sends them with the request.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        final boolean online = online(context);
        final ConsentStatus status = ConsentStatus.valueOf(
                store(context).getString("status", ConsentStatus.UNKNOWN.name()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (online) {
                    listener.onConsentInfoUpdated(status);
                } else {
                    listener.onFailedToUpdateConsentInfo("No network");
                }
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        return country.isEmpty() || EEA.contains(country);
    }
}
