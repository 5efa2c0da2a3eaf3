// Stand-in for the Tencent XG push SDK: shown-notification result (the app only uses it as a parameter type).
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
