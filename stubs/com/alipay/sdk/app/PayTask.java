// Stand-in for the Alipay SDK's PayTask (billing, a payment app): every payment answers unpaid (6001, cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String UNPAID = "6001";
    private static String nextStatus;
    /** For a test only: the order string of the last payV2 call. */
    public static volatile String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /**
     * For a test only: the resultStatus of the next payV2 call (e.g. "9000"); used once, then the
     * answer is unpaid again.
     */
    public static synchronized void setNextResultForTest(String status) {
        nextStatus = status;
    }

    private static synchronized String takeStatus() {
        String status = nextStatus != null ? nextStatus : UNPAID;
        nextStatus = null;
        return status;
    }

    /** Answers at once, on the calling thread, with the keys resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        String status = takeStatus();
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", UNPAID.equals(status) ? "用户中途取消" : "");
        return result;
    }
}
