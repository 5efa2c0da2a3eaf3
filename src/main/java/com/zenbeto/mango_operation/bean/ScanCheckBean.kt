/*
 * Holds a single mutable Boolean flag that starts false.
 */
package com.zenbeto.mango_operation.bean

class ScanCheckBean {
    /**
     * 是否显示其他信息
     */
    var isShowMess = false
}
