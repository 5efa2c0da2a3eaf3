package com.zenbeto.mango.core.retrofit.bean

/**
 * Envelope of encrypted responses: when isJoker is true, body is the AES cipher text of the JSON.
 */
class Joker {
    var isJoker: Boolean = false
    /**
     * Null when the response has no body field, since Gson then leaves the default.
     */
    var body: String? = null
}
