package com.main.JFAndroidClient.util;

import org.json.JSONObject;

import java.util.Map;

/**
 * 解析支付宝 payV2 返回的结果 (resultStatus, result, memo)
 */
public class PayResultParser {
    private final JSONObject result = new JSONObject();

    public PayResultParser(Map<String, String> rawResult) {
        for (String key : new String[]{"resultStatus", "result", "memo"}) {
            try {
                result.put(key, rawResult == null || rawResult.get(key) == null ? "" : rawResult.get(key));
            } catch (Exception e) {
                LogUtil.log("PayResultParser " + e);
            }
        }
    }

    /** 交给页面 alipayAppPayCall(...) 的 JSON 对象 */
    public String getResult() {
        return result.toString();
    }
}
