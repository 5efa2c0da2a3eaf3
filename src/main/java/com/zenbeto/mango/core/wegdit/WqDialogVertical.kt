/*
 * Builds an AlertDialog whose body is a vertical column of plain Buttons, top then bottom, under
 * the title and message. Nothing is built until show(), and with a null context show() does
 * nothing.
 */
package com.zenbeto.mango.core.wegdit

import android.content.Context
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

/**
 * Dialog with a title, a message and two buttons stacked vertically (top, bottom). A button click
 * runs its listener and closes the dialog; a button with empty text is not shown.
 */
class WqDialogVertical(private val context: Context?) {
    private var title: String? = null
    private var message: String? = null
    private var topText = ""
    private var bottomText = ""
    private var topClick: View.OnClickListener? = null
    private var bottomClick: View.OnClickListener? = null
    private var cancelable = true

    fun setTitle(title: String): WqDialogVertical {
        this.title = title
        return this
    }

    fun setMessage(msg: String): WqDialogVertical {
        message = msg
        return this
    }

    fun setTopButton(text: String, l: View.OnClickListener?): WqDialogVertical {
        topText = text
        topClick = l
        return this
    }

    fun setBottomButton(text: String, l: View.OnClickListener?): WqDialogVertical {
        bottomText = text
        bottomClick = l
        return this
    }

    fun setCanCancel(cancelable: Boolean): WqDialogVertical {
        this.cancelable = cancelable
        return this
    }

    fun show() {
        val ctx = context ?: return
        val buttons = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        val dialog = AlertDialog.Builder(ctx).apply {
            title?.let { setTitle(it) }
            message?.let { setMessage(it) }
            setView(buttons)
            setCancelable(cancelable)
        }.create()
        // The pairs keep the top-then-bottom order, and an empty label drops its button, so
        // setting one label gives a single button.
        listOf(topText to topClick, bottomText to bottomClick).filter { it.first.isNotEmpty() }.forEach { (text, l) ->
            buttons.addView(Button(ctx).apply {
                this.text = text
                setOnClickListener {
                    // The dialog is dismissed before the listener runs, and the listener receives
                    // the clicked Button as its view. A null listener just closes the dialog.
                    dialog.dismiss()
                    l?.onClick(it)
                }
            })
        }
        dialog.show()
    }
}
