package com.zenbeto.mango.core.util

import android.text.Editable
import android.text.TextWatcher

/**
 * TextWatcher with empty bodies; subclasses override what they need.
 */
open class DefultTextWatcher : TextWatcher {
    /**
     * All three callbacks do nothing, so a subclass can override just the one it needs.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {}
}
