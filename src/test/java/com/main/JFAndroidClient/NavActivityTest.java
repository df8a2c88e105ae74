/*
 * Tests NavActivity, the screen opened with a url extra and optional showTop, isback and right
 * extras. It covers the top bar, the left, right and back buttons, the JsBridge methods pages call
 * through AndroidInterface, and scan and location results. It also covers values picked up on
 * start, the fingerprint pay flow, and how shouldOverrideUrlLoading opens other screens or tabs
 * for each kind of link. Several tests build a MainActivity first so that returns to a tab can be
 * checked against the live main screen's loaded URL.
 */
package com.main.JFAndroidClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.main.JFAndroidClient.activity.LoginActivity;
import com.main.JFAndroidClient.activity.MainActivity;
import com.main.JFAndroidClient.activity.NavActivity;
import com.main.JFAndroidClient.util.AppState;
import com.main.JFAndroidClient.util.PrefUtil;
import com.meiqia.meiqiasdk.f.k;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.HashMap;

import javax.imageio.ImageIO;

import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class NavActivityTest {
    private static final String PAGE = "https://m.mall.example/h5/pay";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // isOnline is static and some tests set it, so each test starts logged out.
        AppState.isOnline = false;
    }

    /**
     * The test's extras are added after url, so launches differ only in their flags; setup runs
     * create through resume.
     */
    private NavActivity nav(Intent extras) {
        Intent intent = new Intent(app, NavActivity.class).putExtra("url", PAGE).putExtras(extras);
        return Robolectric.buildActivity(NavActivity.class, intent).setup().get();
    }

    private static NavActivity.JsBridge bridge(NavActivity nav) {
        return (NavActivity.JsBridge) shadowOf(nav.webView).getJavascriptInterface("AndroidInterface");
    }

    /**
     * Runs everything posted to the main looper; used after dialog clicks and callbacks whose
     * effects are posted.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call removes one started intent, so successive calls see launches in order, and null
     * means none are left.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Null until the page has been sent any script.
     */
    private static String lastJs(NavActivity nav) {
        return shadowOf(nav.webView).getLastEvaluatedJavascript();
    }

    /**
     * Expects the next start to be MainActivity and the existing main screen to show page, which
     * means the nav screen switched its tab.
     */
    private void assertMainTab(MainActivity main, String page) {
        Intent next = started();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(page, shadowOf(main.webView).getLastLoadedUrl());
    }

    @Test
    public void opensUrlWithTopBarOnlyWhenAskedAndRetryReloads() {
        NavActivity plain = nav(new Intent());
        assertEquals(PAGE, shadowOf(plain.webView).getLastLoadedUrl());
        // Mixed http content inside an https page is never allowed.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, plain.webView.getSettings().getMixedContentMode());
        // The top bar stays GONE unless showTop is true.
        assertEquals(View.GONE, plain.findViewById(R.id.top_layout).getVisibility());
        NavActivity top = nav(new Intent().putExtra("showTop", true));
        assertEquals(View.VISIBLE, top.findViewById(R.id.top_layout).getVisibility());

        shadowOf(top.webView).getWebViewClient().onPageFinished(top.webView, PAGE);
        // The title is unquoted from the script result, as on the main screen.
        shadowOf(top.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"支付\"");
        assertEquals("支付", top.titleView.getText().toString());
        shadowOf(top.webView).getWebViewClient().onReceivedError(top.webView, -2, "offline", PAGE);
        idle();
        assertEquals(View.VISIBLE, top.retryButton.getVisibility());
        top.retryButton.performClick();
        assertEquals(1, shadowOf(top.webView).getReloadInvocations());
    }

    @Test
    public void leftButtonAndBackFollowTheScreenKind() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // isback marks a screen whose left button asks for confirmation in a dialog titled with
        // R.string.cancel.
        NavActivity pay = nav(new Intent().putExtra("showTop", true).putExtra("isback", true));
        pay.findViewById(R.id.btn_left).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pay.getString(R.string.cancel), shadowOf(confirm).getTitle().toString());
        // Confirming runs app.cancelPay() in the page. Only after its callback answers, here with
        // null, does the screen switch to the user center tab and finish.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("app.cancelPay()", lastJs(pay));
        shadowOf(pay.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertMainTab(main, "https://m.mall.example/h5/user/center");
        assertTrue(pay.isFinishing());

        // Clears the recorded dialogs so that the next check sees only the dialog shown by the
        // back key.
        ShadowAlertDialog.reset();
        NavActivity back = nav(new Intent().putExtra("isback", true));
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(back.getString(R.string.cancel), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The home tab is selected first, so landing on the user center proves that the order-list
        // screen switched tabs itself.
        MainActivity.selectTab(0);
        // An order-list URL marked #go_webapp makes the left button return straight to the user
        // center tab, with no dialog.
        Intent orders = new Intent(app, NavActivity.class).putExtra("url", "https://m.mall.example/h5/msorder/list/1#go_webapp");
        NavActivity list = Robolectric.buildActivity(NavActivity.class, orders).setup().get();
        list.findViewById(R.id.btn_left).performClick();
        assertMainTab(main, "https://m.mall.example/h5/user/center");
        assertTrue(list.isFinishing());

        NavActivity history = nav(new Intent());
        // Without isback, the left button goes back in page history when there is history; with
        // none, the back key finishes the screen.
        shadowOf(history.webView).setCanGoBack(true);
        history.findViewById(R.id.btn_left).performClick();
        assertEquals(1, shadowOf(history.webView).getGoBackInvocations());
        shadowOf(history.webView).setCanGoBack(false);
        history.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(history.isFinishing());
    }

    @Test
    public void doneButtonGoesToHomeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The mine tab is selected first, so landing on the index proves that the done button
        // switched to home.
        MainActivity.selectTab(3);
        // A right extra labels the right button and hides the left one.
        NavActivity done = nav(new Intent().putExtra("showTop", true).putExtra("right", "完成"));
        assertEquals("完成", ((TextView) done.findViewById(R.id.function_tv)).getText().toString());
        assertEquals(View.GONE, done.findViewById(R.id.btn_left).getVisibility());
        done.findViewById(R.id.btn_right).performClick();
        assertMainTab(main, "https://m.mall.example/h5/index");
    }

    @Test
    public void setNavSetsTitleImageAndRightButton() throws Exception {
        NavActivity nav = nav(new Intent().putExtra("showTop", true));
        // An array holding navTitle and navUrl sets a text right button, and clicking it opens
        // navUrl in a new screen with the top bar.
        bridge(nav).androidSetNav("[{\"navTitle\":\"分享\",\"navUrl\":\"https://m.mall.example/h5/share\"}]");
        assertEquals("分享", ((TextView) nav.findViewById(R.id.function_tv)).getText().toString());
        nav.findViewById(R.id.btn_right).performClick();
        Intent share = started();
        assertEquals("https://m.mall.example/h5/share", share.getStringExtra("url"));
        assertTrue(share.getBooleanExtra("showTop", false));

        // A 24x16 PNG served by MockWebServer lets the image path run for real; the width check
        // shows the downloaded bitmap was set.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB), "png", png);
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        server.start();
        try {
            // The object form, with navImg and navJs, turns the right button into an image that
            // runs navJs. The server is shut down right after the call, so the test relies on the
            // image being fetched during androidSetNav.
            bridge(nav).androidSetNav("{\"navImg\":\"" + server.url("/nav.png") + "\",\"navJs\":\"app.share()\"}");
        } finally {
            server.shutdown();
        }
        BitmapDrawable image = (BitmapDrawable) ((ImageView) nav.findViewById(R.id.function_img)).getDrawable();
        assertEquals(24, image.getBitmap().getWidth());
        nav.findViewById(R.id.btn_right).performClick();
        assertEquals("app.share()", lastJs(nav));
    }

    @Test
    public void copyCancelPayAliPayMeiQiaAndLanguageBridges() throws Exception {
        NavActivity nav = nav(new Intent());
        // The argument is a JSON string, and its quotes are stripped before the text reaches the
        // clipboard.
        bridge(nav).jsCallAndroidCopy("\"SN-1234\"");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SN-1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The unquoted URL opens in another NavActivity.
        bridge(nav).androidCancelPay("\"https://m.mall.example/h5/order/cancel?id=7\"");
        Intent cancel = started();
        assertEquals(NavActivity.class.getName(), cancel.getComponent().getClassName());
        assertEquals("https://m.mall.example/h5/order/cancel?id=7", cancel.getStringExtra("url"));

        // The page receives alipayAppPayCall with keys in resultStatus, result, memo order, the
        // order PayResultParser produces, and here the result is empty.
        bridge(nav).aliPay("app_id=1&biz_content=order");
        assertEquals("alipayAppPayCall({\"resultStatus\":\"6001\",\"result\":\"\",\"memo\":\"unpaid: payment stand-in\"})",
                Screens.awaitJs(nav.webView, "alipayAppPayCall"));

        // The client info reaches the started intent as a HashMap of strings, so the boolean vip
        // true arrives as "true".
        bridge(nav).androidMeiQia("{\"name\":\"alice\",\"tel\":\"138\",\"vip\":true}");
        HashMap<?, ?> info = (HashMap<?, ?>) started().getSerializableExtra(k.EXTRA_CLIENT_INFO);
        assertEquals("alice", info.get("name"));
        assertEquals("138", info.get("tel"));
        assertEquals("true", info.get("vip"));

        // Switching the language changes app resources at once and saves the choice under the
        // language key; zh switches them back.
        bridge(nav).androidReplaceLanguage("{\"language\":\"en\"}");
        assertEquals("Done", app.getString(R.string.done));
        assertEquals("en", PrefUtil.getString("language", "", app));
        bridge(nav).androidReplaceLanguage("{\"language\":\"zh\"}");
        assertEquals("完成", app.getString(R.string.done));
    }

    @Test
    public void scanResultReachesPage() {
        NavActivity nav = nav(new Intent());
        // The scan screen's result is passed to setHkbShopInfo as a JS string literal with its
        // inner quotes escaped, so shop:"88" becomes "shop:\"88\"".
        bridge(nav).androidScan();
        Intent scan = started();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(nav).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "shop:\"88\""));
        assertEquals("setHkbShopInfo(\"shop:\\\"88\\\"\")", lastJs(nav));
    }

    @Test
    public void getLocationHandsUserIdAndPosition() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        android.location.LocationManager manager = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        android.location.Location location = new android.location.Location("gps");
        location.setLatitude(22.5);
        location.setLongitude(114.1);
        shadowOf(manager).setProviderEnabled("gps", true);
        shadowOf(manager).setLastKnownLocation("gps", location);
        NavActivity nav = nav(new Intent());
        // This is the same setLoc form as on the login screen: parm1 7 and the fix 22.5, 114.1
        // give setLoc(7,"22.5,114.1").
        bridge(nav).getLocation("{\"parm1\":\"7\",\"parm2\":\"0\"}");
        assertEquals("setLoc(7,\"22.5,114.1\")", Screens.awaitJs(nav.webView, "setLoc"));
    }

    @Test
    public void startHandsWeChatPayCodeAndOpensPushUrlWhenOnline() {
        PrefUtil.saveString("errCode", "-2", app);
        PrefUtil.saveString("jPushActionUrl", "https://m.mall.example/h5/news/1", app);
        AppState.isOnline = true;
        Intent intent = new Intent(app, NavActivity.class).putExtra("url", PAGE);
        // Only create and start run, so the checks below show work done by the time of onStart.
        ActivityController<NavActivity> controller = Robolectric.buildActivity(NavActivity.class, intent).create();
        controller.start();
        // The stored errCode is passed to weixinAppPayCall and then removed from prefs.
        assertEquals("weixinAppPayCall(-2)", lastJs(controller.get()));
        assertNull(PrefUtil.getString("errCode", null, app));
        // While online, the stored push action URL is loaded, and the stored value is then
        // cleared.
        assertEquals("https://m.mall.example/h5/news/1", shadowOf(controller.get().webView).getLastLoadedUrl());
        assertEquals("", PrefUtil.getString("jPushActionUrl", "", app));
    }

    private static ShadowFingerprintManager fp(FingerprintManager manager) {
        return Shadow.extract(manager);
    }

    /**
     * enrolled sets both hardware detection and whether one fingerprint is registered, so false
     * leaves fingerprint pay unavailable.
     */
    private FingerprintManager fingerprints(boolean enrolled) {
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        FingerprintManager manager = (FingerprintManager) app.getSystemService(Context.FINGERPRINT_SERVICE);
        fp(manager).setIsHardwareDetected(enrolled);
        fp(manager).setDefaultFingerprints(enrolled ? 1 : 0);
        return manager;
    }

    @Test
    public void doneScreenOffersFingerprintPay() {
        fingerprints(true);
        // A done screen with fingerprints available offers to enable fingerprint pay. Accepting
        // stores 1 and declining stores -1, while 0 counts as undecided, so the offer appears
        // again.
        nav(new Intent().putExtra("right", "完成"));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("开通指纹支付", shadowOf(offer).getTitle().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1", PrefUtil.getString("fingerprint", "0", app));

        PrefUtil.saveString("fingerprint", "0", app);
        nav(new Intent().putExtra("right", "完成"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("-1", PrefUtil.getString("fingerprint", "0", app));
    }

    @Test
    public void touchPaySucceedsFailsOrIsRefused() {
        FingerprintManager manager = fingerprints(true);
        // A stored 1 means the user opted in, so androidTouchPay shows the scan dialog.
        PrefUtil.saveString("fingerprint", "1", app);
        NavActivity nav = nav(new Intent());
        bridge(nav).androidTouchPay("{\"flag\":\"0\"}");
        View dialogOk = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_tv);
        assertNotNull(dialogOk);
        // A match closes the dialog at once but reports to the page only after 800 ms: nothing at
        // 799 ms, then touchWithResult(1) at 800.
        fp(manager).authenticationSucceeds();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(799));
        assertNull(lastJs(nav));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("touchWithResult(1)", lastJs(nav));

        NavActivity failing = nav(new Intent());
        bridge(failing).androidTouchPay("{}");
        // Three failed scans keep waiting. The fourth reports touchWithResult(0) and ends the
        // attempt, so no authentication is left and a later success throws.
        for (int i = 0; i < 3; i++) {
            fp(manager).authenticationFails();
        }
        idle();
        assertNull(lastJs(failing));
        fp(manager).authenticationFails();
        idle();
        assertEquals("touchWithResult(0)", lastJs(failing));
        assertThrows(IllegalStateException.class, () -> fp(manager).authenticationSucceeds());

        NavActivity button = nav(new Intent());
        bridge(button).androidTouchPay("{}");
        // Cancel closes the dialog without telling the page, while the ok button reports
        // touchWithResult(0).
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_tv).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(lastJs(button));
        bridge(button).androidTouchPay("{}");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_tv).performClick();
        idle();
        assertEquals("touchWithResult(0)", lastJs(button));

        // With no hardware and no fingerprints, the page is answered with 0 right away.
        fingerprints(false);
        NavActivity none = nav(new Intent());
        bridge(none).androidTouchPay("{}");
        idle();
        assertEquals("touchWithResult(0)", lastJs(none));
    }

    @Test
    public void linksOpenScreensAsTheirKindSays() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavActivity nav = nav(new Intent());
        WebViewClient client = shadowOf(nav.webView).getWebViewClient();
        // The screen's own URL is consumed and returns true, while an ordinary page link returns
        // false, loads in place and starts nothing.
        assertTrue(client.shouldOverrideUrlLoading(nav.webView, PAGE));
        assertFalse(client.shouldOverrideUrlLoading(nav.webView, "https://m.mall.example/h5/goods/1"));
        assertNull(started());

        // A tel: link first asks for confirmation showing the number, then opens the dialer with
        // the same tel: URI.
        assertTrue(client.shouldOverrideUrlLoading(nav.webView, "tel:4001234567"));
        AlertDialog dial = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("4001234567", shadowOf(dial).getMessage().toString());
        dial.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent dialing = started();
        assertEquals(Intent.ACTION_DIAL, dialing.getAction());
        assertEquals("tel:4001234567", dialing.getDataString());

        // Markers in the link choose the new screen's extras. #go_success adds showTop and a right
        // button labelled with R.string.done, and a gateway/portal link adds showTop and isback.
        // #go_webapp_nonav sets no showTop even though it contains #go_webapp, and plain
        // #go_webapp sets showTop.
        client.shouldOverrideUrlLoading(nav.webView, "https://m.mall.example/h5/pay#go_success");
        Intent success = started();
        assertTrue(success.getBooleanExtra("showTop", false));
        assertEquals(nav.getString(R.string.done), success.getStringExtra("right"));
        client.shouldOverrideUrlLoading(nav.webView, "https://wifi.example/gateway/portal?x=1");
        Intent portal = started();
        assertTrue(portal.getBooleanExtra("showTop", false) && portal.getBooleanExtra("isback", false));
        client.shouldOverrideUrlLoading(nav.webView, "https://m.mall.example/h5/a#go_webapp_nonav");
        Intent noNav = started();
        assertEquals("https://m.mall.example/h5/a#go_webapp_nonav", noNav.getStringExtra("url"));
        assertFalse(noNav.hasExtra("showTop"));
        client.shouldOverrideUrlLoading(nav.webView, "https://m.mall.example/h5/a#go_webapp");
        assertTrue(started().getBooleanExtra("showTop", false));

        // Tab URLs do not open new screens: they switch the main screen's tab, and this screen
        // finishes.
        client.shouldOverrideUrlLoading(nav.webView, "https://m.mall.example/h5/user/center");
        assertMainTab(main, "https://m.mall.example/h5/user/center");
        client.shouldOverrideUrlLoading(nav.webView, "https://m.mall.example/h5/index");
        assertMainTab(main, "https://m.mall.example/h5/index");
        assertTrue(nav.isFinishing());

        NavActivity back = nav(new Intent());
        // A #go_back link only finishes the screen.
        shadowOf(back.webView).getWebViewClient().shouldOverrideUrlLoading(back.webView, "https://m.mall.example/h5/x#go_back");
        assertTrue(back.isFinishing());

        // A login URL reached while online acts as a logout: the token is removed, the push alias
        // is cleared, the user goes offline, and LoginActivity starts in a new cleared task.
        AppState.isOnline = true;
        PrefUtil.saveString("token", "t1", app);
        JPushInterface.setAlias(app, 1, "u1");
        NavActivity logout = nav(new Intent());
        shadowOf(logout.webView).getWebViewClient().shouldOverrideUrlLoading(logout.webView, "https://m.mall.example/h5/user/login");
        Intent login = started();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertNull(PrefUtil.getString("token", null, app));
        assertNull(JPushInterface.alias);
        assertFalse(AppState.isOnline);
    }
}
