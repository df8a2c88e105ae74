/*
 * Robolectric tests that drive the app's push receiver by broadcasting the push SDK's action
 * strings and extras, then checking side effects. An opened notification should store a preference
 * and start an activity. A message while the main screen is up should raise an in-app broadcast
 * and a visible mark. Registration and connection events should only log. Each push idles the main
 * looper, so the receiver's work has finished before any assertion.
 */
package com.main.JFAndroidClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.main.JFAndroidClient.activity.MainActivity;
import com.main.JFAndroidClient.activity.NavActivity;
import com.main.JFAndroidClient.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric delivers broadcasts through the main looper, so idling it here lets the receiver
     * finish before push returns; only the extras of the second intent are copied, its own action
     * is not.
     */
    private void push(String action, Intent extras) {
        app.sendBroadcast(new Intent(action).putExtras(extras));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openedNotificationStoresAndOpensItsUrl() {
        String url = "https://m.mall.example/h5/news/9#go_webapp";
        push("cn.jpush.android.intent.NOTIFICATION_OPENED",
                new Intent().putExtra("cn.jpush.android.EXTRA", "{\"url\":\"" + url + "\"}"));
        // The url is taken from the JSON carried in the extra and saved under this key.
        assertEquals(url, PrefUtil.getString("jPushActionUrl", "", app));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NavActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(url, opened.getStringExtra("url"));
        assertTrue(opened.getBooleanExtra("showTop", false));

        // The first start was already consumed above, so a null next start means an extra without
        // url and a push without the extra both start nothing.
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", new Intent().putExtra("cn.jpush.android.EXTRA", "{}"));
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", new Intent().putExtra("cn.jpush.android.NOTIFICATION_ID", 9));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void messageWhileMainShowsBecomesInAppBroadcastOthersAreLogged() {
        // setup runs create, start and resume, so the main screen is showing when the message
        // arrives.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", new Intent()
                .putExtra("cn.jpush.android.MESSAGE", "新消息").putExtra("cn.jpush.android.EXTRA", "{\"id\":1}"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.msg_mark).getVisibility());
        Intent forwarded = null;
        // Every recorded broadcast is scanned, including the pushes themselves, and the last one
        // with the forwarding action is kept.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.jiafu.permission.JPUSH_MESSAGE".equals(sent.getAction())) {
                forwarded = sent;
            }
        }
        assertEquals("新消息", forwarded.getStringExtra("message"));
        assertEquals("{\"id\":1}", forwarded.getStringExtra("extras"));

        push("cn.jpush.android.intent.REGISTRATION", new Intent().putExtra("cn.jpush.android.REGISTRATION_ID", "reg-77"));
        push("cn.jpush.android.intent.CONNECTION", new Intent().putExtra("cn.jpush.android.CONNECTION_CHANGE", true));
        // Messages under the receiver's tag are joined so each check can search all of them; the
        // joined text also serves as the failure message.
        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("jPush")) {
            logged.append(item.msg).append('\n');
        }
        assertTrue(logged.toString(), logged.toString().contains("reg-77"));
        assertTrue(logged.toString(), logged.toString().contains("connected state change to true"));
    }
}
