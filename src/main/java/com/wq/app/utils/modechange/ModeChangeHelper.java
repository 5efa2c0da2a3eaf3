/*
 * Keeps a static map from environment labels to values and a static callback: install replaces the
 * map, bind sets the callback, and show lists the labels in a dialog whose tap sends the matching
 * value to the callback. TreeMap keeps its keys in string order, so a label's leading characters
 * set its place in the list.
 */
package com.wq.app.utils.modechange;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Developer environment switcher: show() lists the installed labels; the value of the chosen label
 * goes to the bound callback.
 */
public class ModeChangeHelper {
    private static final TreeMap<String, String> modes = new TreeMap<>();
    private static IModeChangeCallBack callBack;

    public static void install(TreeMap<String, String> m) {
        modes.clear();
        modes.putAll(m);
    }

    public static void bind(IModeChangeCallBack cb) {
        callBack = cb;
    }

    public static void show(Activity activity) {
        // The entries are copied when show runs, so the tapped index which still points to the
        // same entry if install is called while the dialog is open.
        final ArrayList<Map.Entry<String, String>> entries = new ArrayList<>(modes.entrySet());
        String[] labels = new String[entries.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = entries.get(i).getKey();
        new AlertDialog.Builder(activity)
                .setTitle("切换环境")
                .setItems(labels, (dialog, which) -> {
                    // The callback is read at tap time; after onDestroy, or when bind was never
                    // called, a tap only closes the dialog.
                    if (callBack != null) callBack.onModeChange(entries.get(which).getValue());
                })
                .show();
    }

    public static void onDestroy() {
        callBack = null;
    }
}
