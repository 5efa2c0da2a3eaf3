// Stand-in for the Umeng analytics SDK (its served jar fails the JVM's bytecode verifier, so it cannot
// run under Robolectric): keeps the reported errors, sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
    public enum EScenarioType {
        E_UM_NORMAL
    }

    private static final List<String> errors = new ArrayList<>();

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }

    public static void onProfileSignIn(String id) {
    }

    public static void onProfileSignOff() {
    }

    public static void reportError(Context context, Throwable e) {
        // The error is only kept in memory; the Umeng SDK sends reported errors to its servers.
        errors.add(String.valueOf(e));
    }

    public static void reportError(Context context, String error) {
        errors.add(error);
    }

    /** The errors reported so far. */
    public static List<String> getErrors() {
        return errors;
    }
}
