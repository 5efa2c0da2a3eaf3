package com.zenbeto.mango_operation.widget

import android.app.Activity
import android.support.v7.app.AlertDialog

/**
 * Small confirmation dialogs: the brake check and the speed-limit confirmation.
 */
object DialogUtils {

    /** Asks how the brakes are: onOk for "normal", onBad for "faulty". */
    fun showCheckBrakeDialog(activity: Activity, onOk: () -> Unit, onBad: () -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle("刹车检测")
            .setMessage("请检查车辆刹车是否正常")
            .setPositiveButton("刹车正常") { _, _ -> onOk() }
            .setNegativeButton("刹车异常") { _, _ -> onBad() }
            .show()
    }

    /** Asks to confirm the speed limit; onConfirm runs on "confirm". */
    fun showDoubtDialog(activity: Activity, onConfirm: () -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle("限速")
            .setMessage("确认对该车辆限速？")
            .setPositiveButton("确认") { _, _ -> onConfirm() }
            .setNegativeButton("取消", null)
            .show()
    }
}
