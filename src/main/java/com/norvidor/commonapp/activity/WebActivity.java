/*
 * Builds a titled screen that loads one page into a WebView. onCreate reads the title and the url
 * from the starting Intent, and either extra may be absent, leaving the default title or a blank
 * view.
 */
package com.norvidor.commonapp.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvidor.commonapp.R;

/**
 * Shows the page of "INTENT_URL" in a WebView, titled with the text the caller passes under
 * "INTENT_ACTION". Back closes the screen.
 */
public class WebActivity extends TitleActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the WebView lookup below, which otherwise finds no view.
        setContentView(R.layout.web_layout);
        setBackVisible();
        String title = getIntent().getStringExtra("INTENT_ACTION");
        if (title != null) {
            setTitle(title);
        }
        mWebView = (WebView) findViewById(R.id.web_view);
        // Links open inside this screen instead of handing off to a browser.
        mWebView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("INTENT_URL");
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }
}
