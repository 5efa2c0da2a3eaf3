package com.zenbeto.mango.core.ui.textview

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.widget.TextView

/**
 * A TextView whose text is built from coloured pieces: clearTextSpan empties it, appendText adds a
 * piece in the colour of the given colour resource.
 */
class SpanTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : TextView(context, attrs, defStyleAttr) {

    fun clearTextSpan() {
        text = ""
    }

    fun appendText(str: String, colorRes: Int) {
        val span = SpannableString(str)
        // The colour covers the whole piece. EXCLUSIVE_EXCLUSIVE stops text appended later from
        // taking on this colour.
        span.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), 0, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // append keeps the earlier pieces and their colours.
        append(span)
    }
}
