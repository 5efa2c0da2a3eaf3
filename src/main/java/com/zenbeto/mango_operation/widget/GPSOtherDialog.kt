package com.zenbeto.mango_operation.widget

import android.content.Context
import android.support.v7.app.AlertDialog
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Asks for a start and an end time of the GPS history route: tapping a field runs its action
 * (which opens a time picker that writes into the field), "确定" runs the commit action.
 */
class GPSOtherDialog(context: Context) {
    private val start: TextView = TextView(context).apply {
        hint = "开始时间"
        setPadding(40, 30, 40, 30)
    }
    private val end: TextView = TextView(context).apply {
        hint = "结束时间"
        setPadding(40, 30, 40, 30)
    }
    private var commit: () -> Unit = {}
    private val dialog: AlertDialog = AlertDialog.Builder(context)
        .setTitle("选择时间")
        .setView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(start)
            addView(end)
        })
        .setPositiveButton("确定") { _, _ -> commit() }
        .setNegativeButton("取消", null)
        .create()

    fun getStart(): TextView = start

    fun getEnd(): TextView = end

    fun setStart(onClick: () -> Unit): GPSOtherDialog {
        start.setOnClickListener { onClick() }
        return this
    }

    fun setEnd(onClick: () -> Unit): GPSOtherDialog {
        end.setOnClickListener { onClick() }
        return this
    }

    fun setCommit(onClick: () -> Unit): GPSOtherDialog {
        commit = onClick
        return this
    }

    fun show() = dialog.show()
}
