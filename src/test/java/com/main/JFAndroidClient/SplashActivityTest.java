/*
 * Robolectric tests of the splash screen's version check against a MockWebServer. Each test queues
 * one JSON answer, points the app at it through the jf.versionUrl system property, launches
 * SplashActivity, and waits for an update dialog or the next activity. They cover an optional or
 * forced update, the signed request, opening a market or the download address, auto-login after
 * the splash delay, and the cases that go straight to login. Helpers poll the main looper with
 * short sleeps, since results are posted back to it.
 */
package com.main.JFAndroidClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.main.JFAndroidClient.activity.LoginActivity;
import com.main.JFAndroidClient.activity.MainActivity;
import com.main.JFAndroidClient.activity.SplashActivity;
import com.main.JFAndroidClient.util.AppState;
import com.main.JFAndroidClient.util.PrefUtil;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // Set before any launch so the activity requests the mock server; cleared in tearDown so
        // it cannot leak into other tests.
        System.setProperty("jf.versionUrl", server.url("/h5/version/get").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        System.clearProperty("jf.versionUrl");
    }

    /**
     * force becomes the raw isForceUpdate boolean, and version is the string compared with the
     * installed versionName.
     */
    private static String version(boolean force, String version) {
        return "{\"isForceUpdate\":" + force + ",\"version\":\"" + version
                + "\",\"addr\":\"https://m.app.example/app.apk\",\"context\":\"修复若干问题\"}";
    }

    /**
     * Enqueued before setup because setup runs onCreate onward, which may request at once; each
     * launch consumes one queued answer.
     */
    private ActivityController<SplashActivity> launch(MockResponse response) {
        server.enqueue(response);
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /**
     * Overwrites the versionName Robolectric reports for the app's own package.
     */
    private static void installed(String versionName) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.main.JFAndroidClient").versionName = versionName;
    }

    /**
     * Up to 500 rounds of 20 ms, about ten seconds, idling the looper each round; returns null if
     * no dialog appeared.
     */
    private static AlertDialog awaitDialog() throws InterruptedException {
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionShowsSignedUpdateDialogAndLaterGoesOn() throws Exception {
        // Installed 1.9 against server 1.10 must count as newer, so versions are compared per
        // numeric part; as plain strings "1.10" would sort before "1.9".
        installed("1.9");
        launch(new MockResponse().setBody(version(false, "1.10")));
        AlertDialog dialog = awaitDialog();
        assertEquals("发现新版本:1.10", shadowOf(dialog).getTitle().toString());
        assertEquals("修复若干问题", shadowOf(dialog).getMessage().toString());

        RecordedRequest request = server.takeRequest();
        Uri url = Uri.parse(request.getPath());
        assertEquals("ANDROID", url.getQueryParameter("platform"));
        String timestamp = url.getQueryParameter("timestamp");
        assertTrue(timestamp.matches("\\d{14}"));
        // The expected signature is the MD5 of platform, timestamp and the fixed key, joined in
        // that order and encoded as UTF-8.
        byte[] md5 = MessageDigest.getInstance("MD5")
                .digest(("ANDROID" + timestamp + "YOUR_SIGN_KEY").getBytes(StandardCharsets.UTF_8));
        // Signum 1 reads the digest as unsigned, and %032x pads with zeros, so a digest with a
        // leading zero byte still gives 32 lowercase hex digits.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), url.getQueryParameter("signature"));

        assertEquals("以后再说", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(LoginActivity.class.getName(), Screens.awaitStarted().getComponent().getClassName());
    }

    @Test
    public void forcedUpdateHasNoLaterButton() throws Exception {
        // No installed() call here; a dialog is expected because 9.9.9 is newer than the version
        // the build reports.
        launch(new MockResponse().setBody(version(true, "9.9.9")));
        AlertDialog dialog = awaitDialog();
        // A forced update hides the negative button rather than omitting it, so getButton still
        // returns a view, with visibility GONE.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals("立即更新", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void updateOpensMarketThenGoesOn() throws Exception {
        ActivityController<SplashActivity> splash = launch(new MockResponse().setBody(version(false, "9.9.9")));
        awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.android.qqdownloader", market.getPackage());
        assertEquals("market://details?id=com.main.JFAndroidClient", market.getDataString());

        // A cancelled result from the market screen must still lead on to login.
        shadowOf(splash.get()).receiveResult(market, SplashActivity.RESULT_CANCELED, null);
        assertEquals(LoginActivity.class.getName(), Screens.awaitStarted().getComponent().getClassName());
    }

    @Test
    public void updateOpensDownloadAddressWithoutMarket() throws Exception {
        // With checkActivities on, starting an intent that nothing resolves throws, so the market
        // start must fail and fall back; only the browser intent for the download address
        // resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.app.example/app.apk"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.browser";
        info.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(browser, info);

        ActivityController<SplashActivity> splash = launch(new MockResponse().setBody(version(false, "9.9.9")));
        awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://m.app.example/app.apk", opened.getDataString());
        // The download address is opened with startActivityForResult and request code 0.
        assertEquals(0, shadowOf(splash.get()).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void autoLoginGoesToMainAfterSplashDelay() throws Exception {
        PrefUtil.saveString("autoLoginState", "1", RuntimeEnvironment.getApplication());
        // Cleared first so the test can see that the splash sets the flag itself.
        AppState.autoLogin = false;
        long start = System.currentTimeMillis();
        launch(new MockResponse().setBody(version(false, "1.0.0")));
        Intent next = Screens.awaitStarted();
        // At least 1500 ms must pass before the next screen, even though the version check answers
        // quickly.
        assertTrue(System.currentTimeMillis() - start >= 1500);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("splash", next.getStringExtra("class"));
        assertTrue(AppState.autoLogin);
    }

    @Test
    public void olderVersionBadJsonHttpErrorAndNoServerAllGoOn() throws Exception {
        // Installed 1.10 against server 1.9 is numerically older, so even a forced flag must show
        // no dialog.
        installed("1.10");
        MockResponse[] answers = {
                new MockResponse().setBody(version(true, "1.9")),
                new MockResponse().setBody("not json"),
                new MockResponse().setResponseCode(500).setBody("<html>error</html>"),
        };
        for (MockResponse answer : answers) {
            launch(answer);
            assertEquals(LoginActivity.class.getName(), Screens.awaitStarted().getComponent().getClassName());
        }
        // After shutdown the connection fails outright, and the final check confirms that no round
        // showed a dialog.
        server.shutdown();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), Screens.awaitStarted().getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
