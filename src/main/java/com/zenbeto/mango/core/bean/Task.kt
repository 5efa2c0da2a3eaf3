/*
 * A task with an integer code and an issuedAt string, zero and empty by default.
 */
package com.zenbeto.mango.core.bean

class Task {
    /**
     * 任务code
     */
    var code:Int = 0
    var issuedAt:String = ""
}
