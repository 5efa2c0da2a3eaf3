/*
 * Carries one lock state flag, false until set.
 */
package com.zenbeto.mango.core.bean

class LockVinBean {
    var isLocked = false
}
