package com.main.JFAndroidClient.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.main.JFAndroidClient.R;
import com.main.JFAndroidClient.base.BaseActivity;

public class WebActivity  extends BaseActivity {
    private WebView webView2;
    private String url="";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // The WebView is set up by the base class before the first load, so that configuration
        // applies to this page.
        webView2 = findViewById(R.id.wv_web);
        super.configureWebView(webView2);
        // The page address comes only from the "url" intent extra; the caller must supply it.
        url = getIntent().getStringExtra("url");
        webView2.loadUrl(url);
    }
}
