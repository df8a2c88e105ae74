// Stand-in for the Baidu statistics SDK (not served by any registry): nothing is sent anywhere.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class e {

    public static void a(Context context) {
        Log.d("StatStandIn", "start " + context.getPackageName());
    }

    public static void a(boolean debug) {
        Log.d("StatStandIn", "debug " + debug);
    }
}
