// Stand-in for the JPush push service's client SDK, which no registry serves: no network, no push.
// It keeps the alias and tags the app sets, so that a run can see what was set and cleared.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    private static final String TAG = "JPushStandIn";
    public static String alias;
    public static Set<String> tags = Collections.emptySet();

    public static void setDebugMode(boolean debug) {
        Log.d(TAG, "setDebugMode " + debug);
    }

    public static void init(Context context) {
        Log.d(TAG, "init " + context.getPackageName());
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
        Log.d(TAG, "setAlias #" + sequence + " " + newAlias);
    }

    public static void setTags(Context context, int sequence, Set<String> newTags) {
        tags = new LinkedHashSet<>(newTags);
        Log.d(TAG, "setTags #" + sequence + " " + newTags);
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
        Log.d(TAG, "deleteAlias #" + sequence);
    }

    public static void cleanTags(Context context, int sequence) {
        tags = Collections.emptySet();
        Log.d(TAG, "cleanTags #" + sequence);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
