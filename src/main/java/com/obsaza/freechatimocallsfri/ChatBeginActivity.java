/*
 * Shows the start screen with seven buttons and sets up consent and ads for it through the shared
 * ChatSupportManager. Six buttons open ChatEndActivity with a page number from 1 to 6 in the
 * "url_to_click" extra, ask the manager for an interstitial, and finish this screen, so
 * ChatEndActivity's back handling has to start it again. The seventh button, and the Yes answer of
 * the back dialog, open this app's Play Store page.
 */
package com.obsaza.freechatimocallsfri;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class ChatBeginActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = getClass().getSimpleName();
    Button btn_act_ice1, btn_act_ice2, btn_act_ice3, btn_act_ice4, btn_act_ice5, btn_act_ice6, btn_act_ice7;
    /**
     * Set to true whenever a detail page is opened from here; ChatEndActivity clears it in
     * onResume.
     */
    public static boolean pageOpening;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cha_activity_begin);
        btn_act_ice1 = findViewById(R.id.btn_act_ice1);
        btn_act_ice2 = findViewById(R.id.btn_act_ice2);
        btn_act_ice3 = findViewById(R.id.btn_act_ice3);
        btn_act_ice4 = findViewById(R.id.btn_act_ice4);
        btn_act_ice5 = findViewById(R.id.btn_act_ice5);
        btn_act_ice6 = findViewById(R.id.btn_act_ice6);
        btn_act_ice7 = findViewById(R.id.btn_act_ice7);
        btn_act_ice1.setOnClickListener(this);
        btn_act_ice2.setOnClickListener(this);
        btn_act_ice3.setOnClickListener(this);
        btn_act_ice4.setOnClickListener(this);
        btn_act_ice5.setOnClickListener(this);
        btn_act_ice6.setOnClickListener(this);
        btn_act_ice7.setOnClickListener(this);
        // The singleton must exist first because the next line and onClick reach the manager
        // through its static instance field, which stays null until getInstance runs.
        ChatSupportManager.getInstance(this);
        // The "begin" tag makes the manager add a bottom banner when banners are enabled, and pad
        // this screen's begin_xml layout once that banner loads.
        ChatSupportManager.instance.checkForConsent(this, "begin");

    }

    @Override
    public void onClick(View v) {
        // One intent serves buttons 1 to 6; the seventh builds its own view intent and leaves this
        // screen open.
        Intent i = new Intent(getApplicationContext(), ChatEndActivity.class);
        switch (v.getId()) {
            case R.id.btn_act_ice1:
                i.putExtra("url_to_click", 1);
                startActivity(i);
                // Requested after the detail screen is started; it only shows if an ad is loaded
                // and fewer than four have been shown in the current two-minute window.
                ChatSupportManager.instance.showInterstitial();
                pageOpening = true;
                finish();
                break;
            case R.id.btn_act_ice2:
                i.putExtra("url_to_click", 2);
                startActivity(i);
                ChatSupportManager.instance.showInterstitial();
                pageOpening = true;
                finish();
                break;
            case R.id.btn_act_ice3:
                i.putExtra("url_to_click", 3);
                startActivity(i);
                ChatSupportManager.instance.showInterstitial();
                pageOpening = true;
                finish();
                break;
            case R.id.btn_act_ice4:
                i.putExtra("url_to_click", 4);
                startActivity(i);
                ChatSupportManager.instance.showInterstitial();
                pageOpening = true;
                finish();
                break;
            case R.id.btn_act_ice5:
                i.putExtra("url_to_click", 5);
                startActivity(i);
                ChatSupportManager.instance.showInterstitial();
                pageOpening = true;
                finish();
                break;
            case R.id.btn_act_ice6:
                i.putExtra("url_to_click", 6);
                startActivity(i);
                ChatSupportManager.instance.showInterstitial();
                pageOpening = true;
                finish();
                break;
            case R.id.btn_act_ice7:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                break;
            default:
                break;
        }
    }

    /**
     * Back never closes the screen directly: the dialog cannot be dismissed by back or an outside
     * touch, Yes opens the store and leaves this screen up, and only No finishes it.
     */
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);

// Set the dialog message
            builder.setMessage("Do you want to rating this App?");

        builder.setPositiveButton("Yes",new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));

            }
        });
        builder.setNegativeButton("No",new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
