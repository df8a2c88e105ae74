/*
 * Tests MainActivity's bottom tabs, unread mark, stored language, back key and app-wide exit, plus
 * the title and retry handling that MainActivity and WebActivity share. Assertions follow
 * main.webView, the field that BasePage.select() points at the chosen tab's page. Loaded URLs and
 * evaluated scripts are read from Robolectric's WebView shadow.
 */
package com.main.JFAndroidClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.main.JFAndroidClient.activity.MainActivity;
import com.main.JFAndroidClient.activity.NavActivity;
import com.main.JFAndroidClient.activity.WebActivity;
import com.main.JFAndroidClient.globle.CustomApplication;
import com.main.JFAndroidClient.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the last URL loaded by whichever WebView main.webView refers to at the moment, so the
     * result follows the selected tab.
     */
    private static String loaded(MainActivity main) {
        return shadowOf(main.webView).getLastLoadedUrl();
    }

    @Test
    public void tabsLoadTheirPagesAndShopOpensNavKeepingTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("https://m.mall.example/h5/index", loaded(main));
        // Reaching the main screen records autoLoginState as 1.
        assertEquals("1", PrefUtil.getString("autoLoginState", "", app));

        RadioButton category = main.findViewById(R.id.rb_category);
        category.performClick();
        assertEquals("https://m.mall.example/h5/category", loaded(main));
        // lastUrl holds the URL that loadPage stored for the tab just chosen.
        assertEquals("https://m.mall.example/h5/category", main.lastUrl);
        ((RadioButton) main.findViewById(R.id.rb_shoppingcar)).performClick();
        assertEquals("https://m.mall.example/h5/cart", loaded(main));

        // The shop tab does not switch pages. It starts exactly one NavActivity with a fixed URL
        // and showTop, and the category tab chosen before stays checked.
        category.performClick();
        ((RadioButton) main.findViewById(R.id.rb_shop)).performClick();
        Intent shop = shadowOf(app).getNextStartedActivity();
        assertEquals(NavActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("https://m.mall.example/open/jd#go_webapp", shop.getStringExtra("url"));
        assertTrue(shop.getBooleanExtra("showTop", false));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(category.isChecked());
        assertFalse(((RadioButton) main.findViewById(R.id.rb_shop)).isChecked());

        // selectTab is static, so code outside the activity can switch the live main screen's tab.
        // Index 3 gives the user center page and 0 the index page, and the matching radio button
        // is checked.
        MainActivity.selectTab(3);
        assertEquals("https://m.mall.example/h5/user/center", loaded(main));
        assertTrue(((RadioButton) main.findViewById(R.id.rb_mine)).isChecked());
        MainActivity.selectTab(0);
        assertEquals("https://m.mall.example/h5/index", loaded(main));
    }

    @Test
    public void unreadMarkShowsOnPushAndHidesOnZero() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View mark = main.findViewById(R.id.msg_mark);
        // A broadcast with this push action shows the unread mark; idle lets the registered
        // receiver run.
        app.sendBroadcast(new Intent("com.jiafu.permission.JPUSH_MESSAGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, mark.getVisibility());

        // Resuming asks the page for getUnReadNums(), and the callback's value decides the mark: 2
        // keeps it visible, 0 makes it INVISIBLE rather than GONE.
        controller.pause().resume();
        assertEquals("getUnReadNums()", shadowOf(main.webView).getLastEvaluatedJavascript());
        shadowOf(main.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("2");
        assertEquals(View.VISIBLE, mark.getVisibility());
        shadowOf(main.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("0");
        assertEquals(View.INVISIBLE, mark.getVisibility());
    }

    @Test
    public void storedLanguageAppliedAndFirstBackShowsExitText() {
        PrefUtil.saveString("language", "en", app);
        // With language en stored before launch, the exit toast comes out in English, so the
        // stored language is applied at startup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back press is consumed and only warns; the activity keeps running.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void exitFinishesEveryTrackedActivity() {
        assertTrue(app instanceof CustomApplication);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = new Intent(app, NavActivity.class).putExtra("url", "https://m.mall.example/a");
        NavActivity nav = Robolectric.buildActivity(NavActivity.class, intent).setup().get();
        // exitApp is expected to finish every open screen, shown here with a MainActivity and a
        // NavActivity opened on top of it.
        CustomApplication.exitApp();
        assertTrue(main.isFinishing());
        assertTrue(nav.isFinishing());
    }

    @Test
    public void tabPageFinishedSetsTitleErrorShowsRetryWhichReloads() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // When a page finishes, its title is fetched by script. The callback gets a JSON string
        // with quotes, "商城首页", and the title view shows it without them.
        shadowOf(main.webView).getWebViewClient().onPageFinished(main.webView, "https://m.mall.example/h5/index");
        shadowOf(main.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"商城首页\"");
        assertEquals("商城首页", main.titleView.getText().toString());
        assertEquals(View.INVISIBLE, main.retryButton.getVisibility());

        // The test idles after the load error so that posted UI updates run before the checks: the
        // WebView hides, the retry button shows, and retry reloads the same WebView once.
        shadowOf(main.webView).getWebViewClient().onReceivedError(main.webView, -2, "offline", "https://m.mall.example/h5/index");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.retryButton.getVisibility());
        assertEquals(View.INVISIBLE, main.webView.getVisibility());
        main.retryButton.performClick();
        assertEquals(1, shadowOf(main.webView).getReloadInvocations());
    }

    @Test
    public void webActivityShowsItsUrlWithTitleAndRetry() {
        // WebActivity takes its page from the url extra and shares the title and retry handling
        // checked above.
        Intent intent = new Intent(app, WebActivity.class).putExtra("url", "https://m.mall.example/h5/help");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("https://m.mall.example/h5/help", shadowOf(web.webView).getLastLoadedUrl());
        shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView, "https://m.mall.example/h5/help");
        shadowOf(web.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"帮助\"");
        assertEquals("帮助", web.titleView.getText().toString());
        shadowOf(web.webView).getWebViewClient().onReceivedError(web.webView, -2, "offline", "https://m.mall.example/h5/help");
        shadowOf(Looper.getMainLooper()).idle();
        web.retryButton.performClick();
        assertEquals(1, shadowOf(web.webView).getReloadInvocations());
    }
}
