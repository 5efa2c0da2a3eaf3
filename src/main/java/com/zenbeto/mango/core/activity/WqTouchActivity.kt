/*
 * Hides the soft keyboard when a touch begins outside the EditText that holds focus, then passes
 * the touch on as usual. Only ACTION_DOWN is checked, so a drag that starts inside the field and
 * moves out of it leaves the keyboard open.
 */
package com.zenbeto.mango.core.activity

import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * A [WqActivity] that hides the soft keyboard when the user touches outside the focused EditText.
 */
abstract class WqTouchActivity : WqActivity() {

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val focused = currentFocus
            if (focused is EditText) {
                val r = Rect()
                focused.getGlobalVisibleRect(r)
                // Focus stays in the EditText; only the keyboard is hidden.
                if (!r.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .hideSoftInputFromWindow(focused.windowToken, 0)
                }
            }
        }
        // The event always reaches super, so the touched view still gets it.
        return super.dispatchTouchEvent(ev)
    }
}
