/*
 * Carries an optional check status and photo, both null until set.
 */
package com.zenbeto.mango_operation.body

class BodyCommitBlock {
    /**
     * checkStatus : 已检查
     */
    var checkStatus: String? = null
    var photo: String? = null
}
