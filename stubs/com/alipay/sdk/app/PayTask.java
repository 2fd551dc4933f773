// Stand-in for Alipay's PayTask (billing through the Alipay app). It answers unpaid: resultStatus "6001",
// the user left the payment. Only a test's own call of answerNext may give the next payV2 another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> nextAnswer;

    public PayTask(Activity activity) {
    }

    /** Stand-in's own, for tests: the answer of the next payV2 call only (keys resultStatus, result, memo). */
    public static synchronized void answerNext(Map<String, String> answer) {
        nextAnswer = new HashMap<>(answer);
    }

    /** Blocks until the Alipay flow ends, so not on the main thread; answers its result. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        synchronized (PayTask.class) {
            if (nextAnswer != null) {
                Map<String, String> answer = nextAnswer;
                nextAnswer = null;
                return answer;
            }
        }
        Map<String, String> unpaid = new HashMap<>();
        unpaid.put("resultStatus", "6001");
        unpaid.put("result", "");
        unpaid.put("memo", "用户中途取消");
        return unpaid;
    }
}
