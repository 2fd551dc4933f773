// Stand-in for Alipay's AuthTask (account authorisation through the Alipay app). It answers unauthorised:
// resultStatus "6001", the user left the authorisation. Only a test's own call of answerNext may give the
// next authV2 another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    private static Map<String, String> nextAnswer;

    public AuthTask(Activity activity) {
    }

    /** Stand-in's own, for tests: the answer of the next authV2 call only (keys resultStatus, result, memo). */
    public static synchronized void answerNext(Map<String, String> answer) {
        nextAnswer = new HashMap<>(answer);
    }

    /** Blocks until the Alipay flow ends, so not on the main thread; answers its result. */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        synchronized (AuthTask.class) {
            if (nextAnswer != null) {
                Map<String, String> answer = nextAnswer;
                nextAnswer = null;
                return answer;
            }
        }
        Map<String, String> unauthorised = new HashMap<>();
        unauthorised.put("resultStatus", "6001");
        unauthorised.put("result", "");
        unauthorised.put("memo", "用户中途取消");
        return unauthorised;
    }
}
