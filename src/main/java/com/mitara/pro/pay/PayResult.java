package com.mitara.pro.pay;

import android.text.TextUtils;

import java.util.Map;

/**
 * The map that the Alipay SDK's payV2 (payments) and authV2 (authorisations) return.
 * resultStatus "9000" means success; for an authorisation, result holds "auth_code=..." among
 * its "&"-joined pairs.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    /**
     * The value of auth_code in result, without quotes, or null when there is none.
     */
    public String getAuthCode() {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        for (String pair : result.split("&")) {
            if (pair.startsWith("auth_code=")) {
                return pair.substring("auth_code=".length()).replace("\"", "");
            }
        }
        return null;
    }
}
