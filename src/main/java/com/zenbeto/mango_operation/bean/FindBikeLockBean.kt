/*
 * Three boolean flags, all false until set by callers.
 */
package com.zenbeto.mango_operation.bean

class FindBikeLockBean {
    var showInvalidChange: Boolean = false
    var showWrongBattery: Boolean = false
    var showLockedChecked: Boolean = false
}
