/*
 * Drives the whole app under Robolectric, with the ad and consent SDKs replaced by the stubs, and
 * checks what a user would see: which screen opens, which dialog shows and which intent is
 * started. The helpers build on one another: open builds an activity from an explicit intent and
 * drains the main looper so the stubs' posted callbacks have fired, follow opens whatever a screen
 * started last, and begin reaches the start screen by closing the splash's interstitial. Dialogs
 * come from ShadowDialog, and buttons are found by their exact label, so the tests depend on the
 * texts the stubs set. Network state is changed on the ConnectivityManager shadow, which the stubs
 * read each time a request is made.
 */
package com.obsaza.freechatimocallsfri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The exact data string that both the rate button and the back prompt's Yes must open.
     */
    private static final String STORE = "http://play.google.com/store/apps/details?id=com.obsaza.freechatimocallsfri";

    @Before
    public void reset() {
        // Static fields can carry over between tests run in the same Robolectric sandbox, so a
        // manager or flag left by one test would change what the next one sees.
        ChatSupportManager.instance = null;
        ChatBeginActivity.pageOpening = false;
    }

    static void idle() {
        // Runs the tasks now due on the main looper. The stubs deliver every listener callback
        // through a post, so without this no load, consent or close result would have arrived.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the manifest's launcher activity as Android does, and runs the main looper. */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Resolving the launch intent through the package manager follows whichever activity the
        // manifest marks as launcher, instead of naming a class.
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    static Activity open(Intent intent) throws Exception {
        // The class comes from the intent's component, so only explicit intents work. An implicit
        // one, such as the store VIEW intent, has no component and would throw
        // NullPointerException here.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume, and the idle that follows
        // lets the requests it made answer.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen that {@code from} started last. */
    static Activity follow(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second follow on
        // the same screen gets the next start, or fails on null when there is none.
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** Launches the app and closes the splash's interstitial, which opens the start screen. */
    static Activity begin() throws Exception {
        Activity splash = launch();
        // Assumes the default locale is outside the EEA, so the first dialog is the ad. Under an
        // EEA qualifier it would be the consent form, which has no Close button, and find would
        // return null.
        press(dialog(), "Close");
        return follow(splash);
    }

    /** The dialog on top, or null when none shows. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog keeps returning a dialog after it is dismissed, so the isShowing check
        // is what lets assertNull(dialog()) mean that nothing is on screen.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static View find(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any label that contains the text, ignoring case, so searching
        // for "Personalized" also returns the "Non-personalized" button; the loop below keeps only
        // an exact match.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) {
                return view;
            }
        }
        // Null when no label matches exactly, so press on a missing button throws
        // NullPointerException.
        return null;
    }

    static void press(Dialog dialog, String text) {
        find(dialog, text).performClick();
        // The click's effects, such as the next ad load or the next screen, are posted, so idling
        // makes them visible to the next assertion.
        idle();
    }

    /**
     * Depth-first search of the view tree for the first banner. It gives null when a screen has
     * none, which the ad-free test checks.
     */
    static PublisherAdView banner(View view) {
        if (view instanceof PublisherAdView) {
            return (PublisherAdView) view;
        }
        // Because the instanceof test sits in the loop condition, a leaf view ends the search with
        // no iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            PublisherAdView banner = banner(((ViewGroup) view).getChildAt(i));
            if (banner != null) {
                return banner;
            }
        }
        return null;
    }

    static String bannerText(Activity activity) {
        // Throws NullPointerException on a screen without a banner, so use it only where one is
        // expected.
        return banner(activity.getWindow().getDecorView()).getText().toString();
    }

    @Test
    public void launcherOpensSplashWithBrandRedSpinnerAndIgnoresBack() throws Exception {
        Activity splash = launch();
        assertTrue(splash instanceof ChatLoadingActivity);
        ProgressBar spinner = splash.findViewById(R.id.pb);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(new PorterDuffColorFilter(splash.getColor(R.color.brand_red), PorterDuff.Mode.SRC_IN),
                spinner.getIndeterminateDrawable().getCurrent().getColorFilter());
        // Back on the splash must be ignored: the activity stays unfinished.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
    }

    @Test
    public void onlineSplashShowsItsInterstitialAndClosingItOpensStartScreen() throws Exception {
        Activity splash = launch();
        // An unknown status outside the EEA asks no consent: the first dialog is the ad.
        Dialog ad = dialog();
        assertEquals("Interstitial ad", shadowOf(ad).getTitle());
        // While the ad is up nothing has been started yet, so the splash waits for the close.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        press(ad, "Close");
        assertFalse(ad.isShowing());
        assertTrue(splash.isFinishing());
        assertTrue(follow(splash) instanceof ChatBeginActivity);
    }

    @Test
    public void offlineSplashGoesStraightToStartScreenWhereNoAdShowsBeforeOneLoads() throws Exception {
        ConnectivityManager network = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The test expects this to leave the app without a connected network, so no consent
        // request or ad load succeeds.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Activity splash = launch();
        assertNull(dialog());
        assertTrue(splash.isFinishing());
        Intent start = shadowOf(splash).getNextStartedActivity();
        // Created only: the start screen's consent answer and ad have not come yet.
        Activity begin = Robolectric.buildActivity(ChatBeginActivity.class, start).create().get();
        // With no interstitial loaded, the button opens the detail screen directly instead of
        // showing a dialog.
        begin.findViewById(R.id.btn_act_ice1).performClick();
        assertNull(dialog());
        assertEquals(ChatEndActivity.class.getName(), shadowOf(begin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void unknownConsentInEeaShowsFormAndItsNonPersonalizedAnswerIsKept() throws Exception {
        Activity splash = launch();
        Dialog form = dialog();
        assertEquals("Consent", shadowOf(form).getTitle());
        assertNotNull(find(form, "Personalized"));
        assertNotNull(find(form, "Ad-free"));
        press(form, "Non-personalized");
        Dialog ad = dialog();
        assertNotNull(find(ad, "Ad (non-personalized)"));
        press(ad, "Close");
        Activity begin = follow(splash);
        assertNull(dialog());
        // The answer is stored in the consent preferences, and it still marks the banner on the
        // next screen.
        assertEquals("Ad (non-personalized)", bannerText(begin));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void personalizedAnswerGivesPersonalizedAds() throws Exception {
        Activity splash = launch();
        press(dialog(), "Personalized");
        press(dialog(), "Close");
        Activity begin = follow(splash);
        assertNull(dialog());
        assertEquals("Ad", bannerText(begin));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void adFreeAnswerSetsNoAdsUpAndTheSplashMovesOn() throws Exception {
        Activity splash = launch();
        press(dialog(), "Ad-free");
        assertNull(dialog());
        assertTrue(splash.isFinishing());
        // With ad-free chosen, the start screen gets no banner at all, so banner returns null.
        assertNull(banner(follow(splash).getWindow().getDecorView()));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void splashMovesOnWhenConsentItsFormOrItsAdFailsToLoad() throws Exception {
        ConnectivityManager network = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so that the connected default can be restored between the four cases below.
        NetworkInfo up = network.getActiveNetworkInfo();
        // Mobile data still reports connected, but the active Wi-Fi has dropped.
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // With no connected active network, the consent request fails at once and the splash
        // finishes without showing anything.
        shadowOf(network).setActiveNetworkInfo(down);
        assertTrue(launch().isFinishing());

        shadowOf(network).setActiveNetworkInfo(up);
        // The network drops once the consent request is out, before the form loads.
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(network).setActiveNetworkInfo(down));
        // The posted task runs ahead of the consent callback, whose status was read while online,
        // so the form's later load finds no network and fails.
        Activity splash = launch();
        assertNull(dialog());
        assertTrue(splash.isFinishing());

        shadowOf(network).setActiveNetworkInfo(up);
        splash = launch();
        // The form is already up. Dropping the network here makes the ad load that follows the
        // answer fail, so no interstitial appears.
        shadowOf(network).setActiveNetworkInfo(down);
        press(dialog(), "Personalized");
        assertNull(dialog());
        assertTrue(splash.isFinishing());

        // Once its ad is closed, the splash opens the start screen once, even when the reload fails.
        shadowOf(network).setActiveNetworkInfo(up);
        splash = launch();
        shadowOf(network).setActiveNetworkInfo(down);
        // Clears anything started earlier, so the two checks below count only what the close
        // starts.
        shadowOf(splash).clearNextStartedActivities();
        press(dialog(), "Close");
        assertNotNull(shadowOf(splash).getNextStartedActivity());
        // A second pop finds nothing: exactly one start screen was opened.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void startButtonsOpenTheirPageWithAnInterstitialAndCloseTheStartScreen() throws Exception {
        Activity begin = begin();
        begin.findViewById(R.id.btn_act_ice1).performClick();
        assertNotNull(dialog());
        // The flag is set while the interstitial shows over the page that is opening.
        assertTrue(ChatBeginActivity.pageOpening);
        assertTrue(begin.isFinishing());
        // The first button passes 1 as url_to_click; 0 is only the default for a missing extra.
        assertEquals(1, shadowOf(begin).getNextStartedActivity().getIntExtra("url_to_click", 0));
        int[] buttons = {R.id.btn_act_ice2, R.id.btn_act_ice3, R.id.btn_act_ice4, R.id.btn_act_ice5, R.id.btn_act_ice6};
        for (int n = 2; n <= 6; n++) {
            // Each later button gets a fresh start screen, because the first one has finished.
            Activity next = Robolectric.buildActivity(ChatBeginActivity.class).setup().get();
            // buttons[n - 2] maps n = 2 to btn_act_ice2, through to n = 6 and btn_act_ice6.
            next.findViewById(buttons[n - 2]).performClick();
            assertEquals(n, shadowOf(next).getNextStartedActivity().getIntExtra("url_to_click", 0));
            assertTrue(next.isFinishing());
        }
    }

    @Test
    public void rateButtonAndBackPromptOpenTheStoreListing() throws Exception {
        Activity begin = begin();
        begin.findViewById(R.id.btn_act_ice7).performClick();
        Intent store = shadowOf(begin).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
        // Rating leaves the start screen open.
        assertFalse(begin.isFinishing());

        begin.onBackPressed();
        // Idling lets any work the back press posted run before the prompt is searched.
        idle();
        assertNotNull(find(dialog(), "Do you want to rating this App?"));
        press(dialog(), "Yes");
        assertEquals(STORE, shadowOf(begin).getNextStartedActivity().getDataString());
        assertFalse(begin.isFinishing());

        begin.onBackPressed();
        idle();
        press(dialog(), "No");
        // Only No closes the start screen.
        assertTrue(begin.isFinishing());
    }

    @Test
    public void startAndDetailScreensGetABannerAndTheStartScreenIsPaddedOnceItLoads() throws Exception {
        Activity begin = begin();
        // The padding is applied once the banner loads, which begin's idle has already let happen.
        assertEquals(55, begin.findViewById(R.id.begin_xml).getPaddingBottom());
        // An unknown status outside the EEA gives personalized ads.
        assertEquals("Ad", bannerText(begin));
        begin.findViewById(R.id.btn_act_ice2).performClick();
        // The detail screen loads a banner of its own.
        assertEquals("Ad", bannerText(follow(begin)));
    }

    @Test
    public void detailScreenShowsItsPageClearsTheFlagAndBackRebuildsTheStartScreen() throws Exception {
        Activity begin = begin();
        begin.findViewById(R.id.btn_act_ice6).performClick();
        Activity detail = follow(begin);
        assertEquals("file:///android_asset/index6.html",
                shadowOf((WebView) detail.findViewById(R.id.webviewsource)).getLastLoadedUrl());
        // Opening the detail screen clears the flag that the start button set.
        assertFalse(ChatBeginActivity.pageOpening);
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        // Back on the detail screen starts a new start screen, because the old one has finished.
        assertTrue(follow(detail) instanceof ChatBeginActivity);
    }

    @Test
    public void detailScreenLoadsShippedPagesOneToSixAndNothingElse() throws Exception {
        // n = 7 is one past the shipped pages and must load nothing.
        for (int n = 1; n <= 7; n++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatEndActivity.class).putExtra("url_to_click", n);
            Activity detail = Robolectric.buildActivity(ChatEndActivity.class, intent).setup().get();
            String url = shadowOf((WebView) detail.findViewById(R.id.webviewsource)).getLastLoadedUrl();
            if (n <= 6) {
                assertEquals("file:///android_asset/index" + n + ".html", url);
                // Opening the asset proves that index n ships in the app's assets; a missing file
                // throws IOException.
                detail.getAssets().open("index" + n + ".html").close();
            } else {
                assertNull(url);
            }
        }
    }

    @Test
    public void atMostFourInterstitialsShowInEach120SecondWindow() throws Exception {
        begin();
        // The splash's interstitial is the window's first.
        for (int shown = 1; shown < 4; shown++) {
            // Each press closes the ad and idles, which lets the next interstitial load before the
            // following call.
            ChatSupportManager.instance.showInterstitial();
            press(dialog(), "Close");
        }
        // Counting the splash's ad, four have now shown, so this fifth call shows nothing.
        ChatSupportManager.instance.showInterstitial();
        assertNull(dialog());
        // At 119 seconds the window still holds those four.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        ChatSupportManager.instance.showInterstitial();
        assertNull(dialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One more second, 120 in all, ends the window, and an ad shows again.
        ChatSupportManager.instance.showInterstitial();
        assertNotNull(dialog());
    }
}
