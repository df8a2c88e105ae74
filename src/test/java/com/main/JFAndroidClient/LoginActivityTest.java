/*
 * Checks LoginActivity through Robolectric: the phone-state permission and stored device id, the
 * AndroidInterface bridge for login, logout and location, the location settings dialog, and the
 * hand-off to MainActivity once the index loads. The tests share static AppState and the config
 * preferences, so setUp resets the login flag and the device id before each test.
 */
package com.main.JFAndroidClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebViewClient;

import cn.jpush.android.api.JPushInterface;

import com.main.JFAndroidClient.activity.LoginActivity;
import com.main.JFAndroidClient.activity.MainActivity;
import com.main.JFAndroidClient.util.AppState;
import com.main.JFAndroidClient.util.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // AppState fields are static and outlive a test, so a value left by another test would
        // hide whether the activity fills them itself.
        AppState.isOnline = false;
        AppState.deviceId = "";
    }

    /**
     * With READ_PHONE_STATE granted before setup, launch is expected to store a device id instead
     * of asking for permission.
     */
    private LoginActivity launchWithPhonePermission() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static LoginActivity.LoginJsInterface bridge(LoginActivity login) {
        // Pages reach Java through the object registered as AndroidInterface; the tests call its
        // methods directly, as a page would.
        return (LoginActivity.LoginJsInterface) shadowOf(login.webView).getJavascriptInterface("AndroidInterface");
    }

    @Test
    public void phonePermissionGrantedKeepsDeviceIdDeniedStillLoads() {
        LoginActivity asking = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Without the permission, launch asks for it with request code 3, and the test answers
        // that request by hand.
        assertEquals(3, shadowOf(asking).getLastRequestedPermission().requestCode);
        // A denial must not block the screen: the login page still loads, and no device id is
        // stored.
        asking.onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("https://m.mall.example/h5/user/login", shadowOf(asking.webView).getLastLoadedUrl());
        assertEquals("", PrefUtil.getString("deviceId", "", app));

        // A granted launch stores a non-empty id in prefs and in AppState. A second launch, after
        // AppState is cleared, brings back the same id.
        launchWithPhonePermission();
        String deviceId = PrefUtil.getString("deviceId", "", app);
        assertFalse(deviceId.isEmpty());
        assertEquals(deviceId, AppState.deviceId);
        AppState.deviceId = "";
        LoginActivity again = launchWithPhonePermission();
        assertEquals(deviceId, AppState.deviceId);
        // The login screen records autoLoginState as 0, while MainActivity stores 1.
        assertEquals("0", PrefUtil.getString("autoLoginState", "", again));
    }

    @Test
    public void jsCallAndroidLogsInWithPushAliasThenLogsOut() {
        LoginActivity login = launchWithPhonePermission();
        // A saved password lets the logout step below show that it is removed.
        PrefUtil.saveString("userPasswordLocal", "secret", app);
        // A non-empty parm1 means login. The name is saved, AppState goes online, uid becomes the
        // push alias and eid becomes the only push tag.
        bridge(login).jsCallAndroid("{\"parm1\":\"alice\",\"uid\":\"u100\",\"eid\":\"e200\"}");
        assertTrue(AppState.isOnline);
        assertEquals("alice", PrefUtil.getString("userNameLoginLocal", "", app));
        assertEquals("u100", JPushInterface.alias);
        assertEquals(Collections.singleton("e200"), JPushInterface.tags);

        // An empty parm1 means logout. The user goes offline, the saved password is deleted and
        // the page reloads once.
        bridge(login).jsCallAndroid("{\"parm1\":\"\"}");
        assertFalse(AppState.isOnline);
        assertNull(PrefUtil.getString("userPasswordLocal", null, app));
        assertEquals(1, shadowOf(login.webView).getReloadInvocations());
        // A message with no parm1 at all also reloads the page, which takes the count to 2.
        bridge(login).jsCallAndroid("{\"uid\":\"u100\"}");
        assertEquals(2, shadowOf(login.webView).getReloadInvocations());
    }

    @Test
    public void getLocationHandsPositionToPage() throws Exception {
        // Granting all four permissions up front lets getLocation read the position without any
        // permission dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.2);
        location.setLongitude(121.5);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        LoginActivity login = launchWithPhonePermission();
        // parm1 is echoed as the first setLoc argument, and the position follows as "lat,lng", so
        // 31.2 and 121.5 give "31.2,121.5". Screens.awaitJs captures the call.
        bridge(login).getLocation("{\"parm1\":\"42\",\"parm2\":\"0\"}");
        assertEquals("setLoc(42,\"31.2,121.5\")", Screens.awaitJs(login.webView, "setLoc"));
    }

    @Test
    public void refusedLocationWithReminderShowsSettingsDialogAsksAgainAfterSettingsCancelHandsEmpty() throws Exception {
        LoginActivity login = launchWithPhonePermission();
        // parm2 of 1 asks for the settings reminder if the permission is refused.
        bridge(login).getLocation("{\"parm1\":\"42\",\"parm2\":\"1\"}");
        String[] asked = shadowOf(login).getLastRequestedPermission().requestedPermissions;
        // Every permission in the request is answered as denied, whatever the request listed.
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        login.onRequestPermissionsResult(0, asked, denied);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要打开定位服务", shadowOf(dialog).getTitle().toString());
        // The positive button opens the app settings screen. Coming back from it, even cancelled,
        // triggers a new permission request, shown by a different request object.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, settings.getAction());
        Object firstRequest = shadowOf(login).getLastRequestedPermission();
        shadowOf(login).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertNotSame(firstRequest, shadowOf(login).getLastRequestedPermission());

        // A second refusal shows the dialog again, and the negative button hands the page an empty
        // position: setLoc(42,"").
        login.onRequestPermissionsResult(0, asked, denied);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("setLoc(42,\"\")", Screens.awaitJs(login.webView, "setLoc"));
    }

    @Test
    public void reachingIndexOpensMainScreen() throws Exception {
        LoginActivity login = launchWithPhonePermission();
        WebViewClient client = shadowOf(login.webView).getWebViewClient();
        // Both callbacks see the index URL, yet exactly one MainActivity start is expected and the
        // login screen finishes, so handling the URL in both places must not start MainActivity
        // twice.
        client.shouldInterceptRequest(login.webView, "https://m.mall.example/h5/index");
        client.onPageStarted(login.webView, "https://m.mall.example/h5/index", null);
        assertEquals(MainActivity.class.getName(), Screens.awaitStarted().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(login.isFinishing());
    }
}
