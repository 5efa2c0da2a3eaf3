// Stand-in for the Tencent XG push SDK: register result (the app only uses it as a parameter type).
package com.tencent.android.tpush;

/**
 * No fields here; the XG SDK's register result carries the device token.
 */
public class XGPushRegisterResult {
}
