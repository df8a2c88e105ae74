// Stand-in for the Meiqia customer chat SDK (not served by any registry): init. There is no chat
// service here, so init reports failure to its callback.
package com.meiqia.meiqiasdk.f;

import android.content.Context;

import com.meiqia.core.d.m;

public class g {

    public static void a(Context context, String appKey, m callback) {
        callback.a(-1, "chat service stand-in: no server for " + appKey);
    }
}
