/*
 * Sets the status bar of the activity's window to the given ARGB colour.
 */
package com.main.JFAndroidClient.util;

import android.app.Activity;

public class StatusBarHelper {

    public static void setColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
