/*
 * Clears WebView data for the whole app: the cache, through a WebView made only for this call, and
 * then all Web Storage data.
 */
package com.main.JFAndroidClient.util;

import android.content.Context;
import android.webkit.WebStorage;
import android.webkit.WebView;

public class WebCacheCleaner {

    /** 清除 WebView 的缓存与存储 */
    public static void clear(Context context) {
        new WebView(context).clearCache(true);
        WebStorage.getInstance().deleteAllData();
    }
}
