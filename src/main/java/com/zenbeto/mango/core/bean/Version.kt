package com.zenbeto.mango.core.bean

/**
 * 更新版本信息
 */
class Version {

    /**
     * 版本号
     */
    var versionCode: Long = 0

    /**
     * 显示用版本名
     */
    var versionName: String = ""

    /**
     * apk包大小
     */
    var packageSize: String = ""

    /**
     * 此版本更新内容
     */
    var updateMessage: String = ""
}
