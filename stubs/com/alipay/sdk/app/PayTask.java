// Stand-in for the Alipay payment SDK (billing, not served by any registry): no payment is made,
// and every order is answered unpaid, as a user who left the cashier.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "unpaid: payment stand-in");
        return result;
    }
}
