package com.zenbeto.mango_operation.widget

import android.content.Context
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Reason dialog of the bike detail screen: a "选择原因" row (the right button, it opens the reason
 * list and then shows the chosen reason), a text field for a reason of one's own and a submit
 * (left) button. The submit button does not close the dialog; its action calls dismiss().
 */
class DoubtDialog(context: Context) {
    val searchUpload: TextView = TextView(context).apply {
        text = "选择原因"
        setPadding(40, 30, 40, 30)
    }
    val showET: EditText = EditText(context).apply {
        hint = "请输入原因"
        visibility = View.GONE
    }
    private val submit: TextView = TextView(context).apply {
        text = "提交"
        setPadding(40, 30, 40, 30)
    }
    private val dialog: AlertDialog = AlertDialog.Builder(context)
        .setView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(searchUpload)
            addView(showET)
            addView(submit)
        })
        .create()

    fun setTitle(title: String): DoubtDialog {
        dialog.setTitle(title)
        return this
    }

    fun setLeftButton(onClick: () -> Unit): DoubtDialog {
        submit.setOnClickListener { onClick() }
        return this
    }

    fun setRightButton(onClick: () -> Unit): DoubtDialog {
        searchUpload.setOnClickListener { onClick() }
        return this
    }

    /** Shows or hides the text field. */
    fun setMesView(showEditText: Boolean): DoubtDialog {
        showET.visibility = if (showEditText) View.VISIBLE else View.GONE
        return this
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
