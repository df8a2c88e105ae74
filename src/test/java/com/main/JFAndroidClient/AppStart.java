/*
 * Runs the app without a device in one loop. Each pass launches any pending in-app intent, drains
 * the main looper, reports a newly shown dialog and takes the next started intent. The loop ends
 * after 8 seconds with no new screen, because quietSince is reset on every launch.
 */
package com.main.JFAndroidClient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: Robolectric, the Android host here, creates the manifest's application, launches its
 * launcher activity as Android would and follows each activity a screen starts, printing the
 * screens reached. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AlertDialog shown = null;
        long quietSince = System.currentTimeMillis();
        // Worked case: if one screen is launched at t=0 and nothing follows, the loop stops once
        // 8000 ms pass, after at most about 160 passes of 50 ms sleep.
        while (System.currentTimeMillis() - quietSince < 8000) {
            if (intent != null) {
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("screen: " + screen.getSimpleName() + " " + intent.getExtras());
                Robolectric.buildActivity(screen, intent).setup();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
            // Idling runs the tasks posted to the main thread, so dialogs and activity starts that
            // they cause become visible to the checks below.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Comparing with shown prints each dialog once, even though getLatestAlertDialog keeps
            // returning the same one.
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                ShadowAlertDialog shadow = shadowOf(dialog);
                System.out.println("dialog: " + shadow.getTitle() + " / " + shadow.getMessage());
            }
            intent = shadowOf(app).getNextStartedActivity();
            // Intents without a component, such as implicit ones, are printed and skipped, since
            // Class.forName needs a class name.
            while (intent != null && intent.getComponent() == null) {
                System.out.println("outside the app: " + intent);
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
    }
}
