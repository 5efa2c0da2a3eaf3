// Stand-in for the Tencent XG push SDK: keeps the bound account and delivers messages a test hands it.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class XGPushManager {
    static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_CONTENT = "content";
    static final String EXTRA_CUSTOM_CONTENT = "custom_content";

    /** Bound account per application package. */
    private static final Map<String, String> accounts = new HashMap<>();

    public static void bindAccount(Context context, final String account, final XGIOperateCallback callback) {
        if (account == null || account.isEmpty()) {
            post(() -> callback.onFail(account, -1, "account is empty"));
            return;
        }
        synchronized (accounts) {
            accounts.put(context.getPackageName(), account);
        }
        post(() -> callback.onSuccess(account, 0));
    }

    public static void delAccount(Context context, final String account, final XGIOperateCallback callback) {
        synchronized (accounts) {
            accounts.remove(context.getPackageName());
        }
        post(() -> callback.onSuccess(account, 0));
    }

    /** No notification is ever clicked here, so there is no click to return. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        return null;
    }

    public static void onActivityStoped(Activity activity) {
    }

    /** Test hook: the account bound for this context's package, or null. */
    public static String getBoundAccount(Context context) {
        synchronized (accounts) {
            return accounts.get(context.getPackageName());
        }
    }

    /** Test hook: broadcasts a text push message to the app's receivers. */
    public static void deliverTextMessage(Context context, String title, String content, String customContent) {
        Intent intent = new Intent(ACTION_PUSH_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_CUSTOM_CONTENT, customContent);
        context.sendBroadcast(intent);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
