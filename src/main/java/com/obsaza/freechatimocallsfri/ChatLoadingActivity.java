package com.obsaza.freechatimocallsfri;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Splash screen shown while consent is checked and the first interstitial loads.
 */
public class ChatLoadingActivity extends Activity {

    ProgressBar progressBar;
    RelativeLayout rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cha_activity_loading);

        progressBar = findViewById(R.id.pb);
        rl = findViewById(R.id.rl);

        // SRC_IN recolours the spinner to the brand colour while keeping its shape.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.brand_red), PorterDuff.Mode.SRC_IN);

        progressBar.setVisibility(View.VISIBLE);
        rl.setVisibility(View.VISIBLE);

        ChatSupportManager.getInstance(this);
        // When online, leaving this screen is left to the ad flow: the manager's goToMain runs when
        // the splash interstitial is closed, or when none will come.
        if (ChatSupportManager.instance.connectionAvailable()) {
            ChatSupportManager.instance.checkForConsent(this, "splash");
        }else{
            // When offline, there is no consent or ad step, so the app goes straight to the start
            // screen.
            goToMain();
        }
    }

    /**
     * Back is ignored so the splash can't be closed while it waits.
     */
    @Override
    public void onBackPressed() {

    }

    private void goToMain() {
        startActivity(new Intent(this, ChatBeginActivity.class));
        finish();
    }
}
