package com.zenbeto.mango.core.bean

/**
 * 版本实体类
 */
class Update {

    /**
     * 当前最新版本
     */
    var current: Version? = null

    /**
     * 强制更新版本
     */
    var mandatory: Version? = null
}
