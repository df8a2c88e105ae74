/*
 * Builds one tab page of the main screen from the activity_web layout and lets the host activity
 * drive it. The constructor inflates the view once. select() then points the activity's shared
 * webView, titleView and retryButton fields at this page's widgets, so code acting on the activity
 * works on the chosen tab. loadPage() maps a PageType to a path on HOST, records it as the
 * activity's lastUrl and loads it. The host must be a BaseActivity, because createView, select and
 * loadPage all cast to it.
 */
package com.main.JFAndroidClient.base;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.main.JFAndroidClient.R;

/**
 * 主界面每个 tab 的页面：一个由 BaseActivity 配置的 WebView
 */
public class BasePage {
    public enum PageType {WebHome, WebCategory, WebShopping, WebMine}

    private static final String HOST = "https://m.mall.example";
    public Activity mActivity;
    public TextView bottomText;
    public View view;
    private WebView webView;
    private TextView titleView;
    private Button retryButton;

    public BasePage(Activity mActivity, TextView bottomText) {
        this.mActivity = mActivity;
        this.bottomText = bottomText;
        // createView runs here, so the widget fields are set before select or loadPage can use
        // them.
        view = createView();
    }

    public View createView() {
        View view = View.inflate(mActivity, R.layout.activity_web, null);
        webView = view.findViewById(R.id.wv_web);
        titleView = view.findViewById(R.id.tv_title);
        retryButton = view.findViewById(R.id.btn_refresh);
        ((BaseActivity) mActivity).configureWebView(webView);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        return view;
    }

    /* 选中时 该页面成为 activity 的当前 WebView */
    public void select() {
        BaseActivity activity = (BaseActivity) mActivity;
        activity.webView = webView;
        activity.titleView = titleView;
        activity.retryButton = retryButton;
    }

    public void loadPage(PageType type) {
        String url;
        switch (type) {
            case WebCategory:
                url = HOST + "/h5/category";
                break;
            case WebShopping:
                url = HOST + "/h5/cart";
                break;
            case WebMine:
                url = HOST + "/h5/user/center";
                break;
            // WebHome has no case of its own and lands here, on the index page.
            default:
                url = HOST + "/h5/index";
                break;
        }
        ((BaseActivity) mActivity).lastUrl = url;
        webView.loadUrl(url);
    }
}
