/*
 * Produces an identifier string for the device, trying each source in turn until one gives a
 * non-empty value.
 */
package com.main.JFAndroidClient.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtil {

    /** 设备识别号：IMEI，取不到时用 ANDROID_ID，再取不到时生成一个 */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getDeviceId();
        } catch (SecurityException e) {
            LogUtil.log("getDeviceId " + e);
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // The random UUID differs on every call, so a caller that needs a stable id has to store
        // the result.
        return TextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id;
    }
}
