package com.main.JFAndroidClient;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

/** Test helpers: waiting on the main looper as the app's threads post to it. */
public final class Screens {

    /** Runs the main looper until an activity is started, or fails after ten seconds. */
    public static Intent awaitStarted() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no activity started");
    }

    /** Runs the main looper until the web view has evaluated a script that starts with prefix. */
    public static String awaitJs(WebView webView, String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != null && js.startsWith(prefix)) {
                return js;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no script " + prefix + " but " + shadowOf(webView).getLastEvaluatedJavascript());
    }
}
