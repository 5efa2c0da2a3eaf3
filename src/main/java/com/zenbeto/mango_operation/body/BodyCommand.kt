package com.zenbeto.mango_operation.body

/**
 * Each flag defaults to false, so a missing key reads as false rather than unknown.
 */
class BodyCommand {
    /**
     * isTimeout : true
     * success : false
     * isOnline : true
     * isOffline : false
     */

    var isTimeout: Boolean = false
    var success: Boolean = false
    var isOnline: Boolean = false
    var isOffline: Boolean = false
}
