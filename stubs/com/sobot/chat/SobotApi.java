// Stand-in for the Sobot customer-service SDK: init only keeps its arguments (no network).
package com.sobot.chat;

import android.content.Context;

public class SobotApi {
    private static Context context;
    private static String appkey;
    private static String partnerId;

    public static void initSobotSDK(Context ctx, String appkey, String partnerId) {
        SobotApi.context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        SobotApi.appkey = appkey;
        SobotApi.partnerId = partnerId;
    }
}
