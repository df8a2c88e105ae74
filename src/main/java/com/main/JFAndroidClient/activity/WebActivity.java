/*
 * Shows a web page for the URL passed in the intent's url extra, with a button that reloads the
 * current page.
 */
package com.main.JFAndroidClient.activity;

import android.os.Bundle;
import android.view.View;

import com.main.JFAndroidClient.R;
import com.main.JFAndroidClient.base.BaseActivity;

public class WebActivity  extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = findViewById(R.id.wv_web);
        titleView = findViewById(R.id.tv_title);
        retryButton = findViewById(R.id.btn_refresh);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        // Configuring before loadUrl means the first page already uses BaseActivity's WebView
        // settings; lastUrl keeps the requested address in the inherited field.
        super.configureWebView(webView);
        lastUrl = getIntent().getStringExtra("url");
        webView.loadUrl(lastUrl);
    }
}
