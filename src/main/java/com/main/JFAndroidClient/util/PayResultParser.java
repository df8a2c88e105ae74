/*
 * Copies the three payment result keys into an ordered map and turns them into one JSON object
 * string for the page.
 */
package com.main.JFAndroidClient.util;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 解析支付宝 payV2 返回的结果 (resultStatus, result, memo)
 */
public class PayResultParser {
    /**
     * Insertion order is kept, and the tests expect the JSON to list resultStatus, result and memo
     * in that order.
     */
    private final Map<String, String> fields = new LinkedHashMap<>();

    public PayResultParser(Map<String, String> rawResult) {
        for (String key : new String[]{"resultStatus", "result", "memo"}) {
            String value = rawResult == null ? null : rawResult.get(key);
            // A null map or a missing key gives an empty string, so all three keys are always
            // present.
            fields.put(key, value == null ? "" : value);
        }
    }

    /** 交给页面 alipayAppPayCall(...) 的 JSON 对象 */
    public String getResult() {
        return new JSONObject(fields).toString();
    }
}
