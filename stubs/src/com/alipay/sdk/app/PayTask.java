// Stand-in for the Alipay SDK's PayTask (the SDK is not served here): no Alipay app or server is reachable, so a
// payment always ends unpaid (user cancelled) unless a test sets the provider's answer with setResult.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile String result = "resultStatus={6001};memo={cancelled};result={}";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return result;
    }

    public static void setResult(String providerResult) {
        result = providerResult;
    }
}
