// Stand-in for the Meiqia customer chat SDK (not served by any registry): builds the Intent that
// opens the chat screen with the client info given.
package com.meiqia.meiqiasdk.f;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class k {
    public static final String ACTION_CHAT = "com.meiqia.meiqiasdk.CHAT";
    public static final String EXTRA_CLIENT_INFO = "clientInfo";
    private final Context context;
    private HashMap<String, String> clientInfo = new HashMap<>();

    public k(Context context) {
        this.context = context;
    }

    public k a(HashMap<String, String> info) {
        clientInfo = info;
        return this;
    }

    public Intent a() {
        Intent intent = new Intent(ACTION_CHAT);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_CLIENT_INFO, clientInfo);
        return intent;
    }
}
