/*
 * Fetches an image over HTTP, with 5-second connect and read timeouts, and decodes it into a
 * Bitmap.
 */
package com.main.JFAndroidClient.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {

    /** 下载并解码图片，失败时返回 null；不可在主线程调用 */
    public static Bitmap getBitmapFromUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            InputStream in = connection.getInputStream();
            try {
                // decodeStream itself returns null for bytes it cannot decode, so null can come
                // back without any exception.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogUtil.log("getBitmapFromUrl " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
