/*
 * Keeps the title, message, button labels with their actions, and cancel flags in fields, and
 * builds the AlertDialog only in show(), so setters called afterwards do not change a dialog
 * already showing. Left becomes the negative button and right the positive one, and AlertDialog
 * closes itself after either runs.
 */
package com.zenbeto.mango.core.wegdit

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.widget.TextView

/**
 * Two-button confirmation dialog with a fluent API: title, message, a left and a right button. A
 * button click runs its action and closes the dialog; a button with empty text is not shown.
 */
class WqDialog(private val context: Context?) {
    private var title: CharSequence? = null
    private var titleView: View? = null
    private var message: CharSequence? = null
    private var leftText = ""
    private var rightText = ""
    private var leftClick: (() -> Unit)? = null
    private var rightClick: (() -> Unit)? = null
    private var cancelable = true
    private var cancelTouchOutside = true
    private var dialog: AlertDialog? = null

    fun setTitle(title: String): WqDialog {
        this.title = title
        return this
    }

    /** A coloured title with a drawable on its right; tapping it runs onClick. */
    fun setTitle(title: String, colorRes: Int?, onClick: () -> Unit, drawableRes: Int?): WqDialog {
        // Without a context no view can be built, so the title stays unchanged.
        val ctx = context ?: return this
        titleView = TextView(ctx).apply {
            text = title
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad / 2)
            colorRes?.let { setTextColor(ContextCompat.getColor(ctx, it)) }
            drawableRes?.let { setCompoundDrawablesWithIntrinsicBounds(0, 0, it, 0) }
            // Closes the dialog before running onClick. dialog is assigned in show(), so it is the
            // dialog holding this title.
            setOnClickListener {
                dialog?.dismiss()
                onClick()
            }
        }
        return this
    }

    fun setMessage(msg: String?): WqDialog {
        message = msg
        return this
    }

    fun setMessage(msg: String, colorRes: Int?): WqDialog {
        val ctx = context
        // With no colour or no context the plain text is kept; otherwise the whole message takes
        // the resource's colour.
        message = if (colorRes == null || ctx == null) msg else SpannableString(msg).apply {
            setSpan(ForegroundColorSpan(ContextCompat.getColor(ctx, colorRes)), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return this
    }

    fun setLeftButton(text: String, onClick: (() -> Unit)? = null): WqDialog {
        leftText = text
        leftClick = onClick
        return this
    }

    fun setRightButton(text: String, onClick: (() -> Unit)? = null): WqDialog {
        rightText = text
        rightClick = onClick
        return this
    }

    fun setCanCancel(cancelable: Boolean): WqDialog {
        this.cancelable = cancelable
        return this
    }

    fun setCanCancelTouchOutside(cancel: Boolean): WqDialog {
        cancelTouchOutside = cancel
        return this
    }

    fun show() {
        val ctx = context ?: return
        dialog = AlertDialog.Builder(ctx).apply {
            // A custom title view takes precedence over the plain title, and with neither the
            // dialog has no title.
            if (titleView != null) setCustomTitle(titleView) else if (title != null) setTitle(title)
            message?.let { setMessage(it) }
            // An empty label leaves the button out. A null action makes the button only close the
            // dialog.
            if (leftText.isNotEmpty()) setNegativeButton(leftText) { _, _ -> leftClick?.invoke() }
            if (rightText.isNotEmpty()) setPositiveButton(rightText) { _, _ -> rightClick?.invoke() }
            setCancelable(cancelable)
        }.create().apply {
            // A dialog that cannot be cancelled ignores outside touches too, whatever
            // setCanCancelTouchOutside set.
            setCanceledOnTouchOutside(cancelable && cancelTouchOutside)
            show()
        }
    }

    /**
     * Closes the last dialog shown, and does nothing before show().
     */
    fun dismiss() {
        dialog?.dismiss()
    }
}
