/*
 * Shows a clear icon as the right compound drawable whenever the box holds text, and empties the
 * box when a finger lifts over that icon. A text watcher refreshes the icon after every change,
 * and the touch handler takes the drawable's presence as the sign that the icon is showing.
 */
package com.zenbeto.mango.core.ui.edittext

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * Edit box with a clear mark on its right while it holds text; tapping the mark empties it.
 */
class ClearEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = showClear()
        })
    }

    private fun showClear() {
        val d = if (text.isNullOrEmpty()) null else context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel)
        setCompoundDrawablesWithIntrinsicBounds(null, null, d, null)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val clear = compoundDrawables[2]
        // totalPaddingRight includes the drawable's width, so the hit area is that right-hand
        // strip. setText("") fires the watcher, which removes the icon.
        if (clear != null && event.action == MotionEvent.ACTION_UP && event.x >= width - totalPaddingRight) {
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }
}
