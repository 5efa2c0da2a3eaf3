package com.zenbeto.mango.core.retrofit.bean

/**
 * The server's error body: {"error": "..."}.
 */
class ErrorMsg {
    /**
     * Null when the body has no error field or the field is JSON null.
     */
    var error: String? = null
}
