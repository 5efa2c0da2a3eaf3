// Stand-in for the Tencent XG push SDK: receiver base that turns delivered push intents into onTextMessage.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // This stub turns only the text-message action into a callback and never calls the
        // register, tag or notification methods, which the XG SDK's receiver calls for its
        // results.
        if (XGPushManager.ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(
                    intent.getStringExtra(XGPushManager.EXTRA_TITLE),
                    intent.getStringExtra(XGPushManager.EXTRA_CONTENT),
                    intent.getStringExtra(XGPushManager.EXTRA_CUSTOM_CONTENT)));
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);
}
