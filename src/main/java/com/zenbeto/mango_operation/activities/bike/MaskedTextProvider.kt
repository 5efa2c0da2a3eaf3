package com.zenbeto.mango_operation.activities.bike

class MaskedTextProvider(private val str: String) : () -> String {

    // Keeps the last 8 characters and masks everything before them
    override fun invoke(): String {
        // Needs at least 8 characters, or the range end is negative. "ABCDEFGHIJKL" becomes
        // "***EFGHIJKL".
        return str.replaceRange(0, str.length - 8, "***")
    }
}
