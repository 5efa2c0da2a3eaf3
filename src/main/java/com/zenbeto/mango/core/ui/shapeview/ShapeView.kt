/*
 * Gives the text view a solid, opaque rounded background and white text.
 */
package com.zenbeto.mango.core.ui.shapeview

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/**
 * A text button on a rounded background.
 */
class ShapeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    init {
        background = GradientDrawable().apply {
            // The radius is in dp and is converted by the screen density: 8 × 2.0 = 16 px at
            // density 2.
            cornerRadius = 8 * resources.displayMetrics.density
            setColor(0xFFFF8F00.toInt())
        }
        setTextColor(0xFFFFFFFF.toInt())
    }
}
