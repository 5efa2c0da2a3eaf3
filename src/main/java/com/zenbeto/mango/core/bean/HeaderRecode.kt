package com.zenbeto.mango.core.bean

/**
 * Device and position details; numeric fields default to 0.0, so an unset position reads as 0,0.
 */
class HeaderRecode {
    //地址定位的精确程度。数字
    var accuracy = 0.0

    //路面极间的夹角。数字
    var heading = 0.0

    //维度。数字
    var lat = 0.0

    //经度。数字
    var lng = 0.0

    //当前页面的加载地址。字符串
    var endpoint: String = ""

    //平台。字符串
    var plat: String = ""

    //平台版本号。字符串
    var ver: String = ""

    //设备型号及分辨率。字符串
    var mdl: String = ""

    //设备id。字符串
    var udid: String = ""

    //设备所有者的昵称。字符串
    var name: String = ""

    //App版本号。字符串
    var appv: String = ""

    //当前城市名称。字符串
    var city: String = ""

    //当前设备的网络定位ip地址。字符串
    var ip: String = ""
}
