/*
 * Shows one of six bundled HTML pages in a WebView, chosen by the "url_to_click" number that
 * ChatBeginActivity sends, and sets up consent and ads under the "detail" tag. Back starts the
 * start screen again, since that screen finished itself when this one opened.
 */
package com.obsaza.freechatimocallsfri;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class ChatEndActivity extends AppCompatActivity {
    int value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cha_activity_end);
        ChatSupportManager.getInstance(this);
        ChatSupportManager.instance.checkForConsent(this, "detail");
        WebView wv1 = findViewById(R.id.webviewsource);
        // A missing extra gives 0, and like any number outside 1 to 6 it matches no case, so the
        // WebView stays empty.
        value = getIntent().getIntExtra("url_to_click",0);
        switch (value)
    {
        case 1:
            wv1.loadUrl("file:///android_asset/index1.html");
            break;
        case 2:
            wv1.loadUrl("file:///android_asset/index2.html");
            break;
        case 3:
            wv1.loadUrl("file:///android_asset/index3.html");
            break;
        case 4:
            wv1.loadUrl("file:///android_asset/index4.html");
            break;
        case 5:
            wv1.loadUrl("file:///android_asset/index5.html");
            break;
        case 6:
            wv1.loadUrl("file:///android_asset/index6.html");
            break;
    }

    }
    @Override
    public void onBackPressed() {
            startActivity(new Intent(getApplicationContext(), ChatBeginActivity.class));
            finish();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag ChatBeginActivity sets when it opens this screen.
        if (ChatBeginActivity.pageOpening) {
            ChatBeginActivity.pageOpening = false;

        }

    }
}
