/*
 * Compile-time constants of the core module in one object: environment names with their hosts per
 * service, signing and cipher keys, app package names and endpoint values, preference keys, update
 * and role strings, intervals, page sizes and help links. Most members are const val and are
 * copied into callers at compile time, so changing one needs those callers rebuilt. The local
 * hosts are getters instead and read the system property each time they are used. Not every
 * environment defines every service: only three groups have a 500 host.
 */
package com.zenbeto.mango.core.application

/**
 * Build-time constants of the core module: hosts per environment, preference keys, signing keys,
 * package names, intervals and page sizes.
 *
 * The local environment (label 6测试版本地服务器) points at the server given by the system property
 * "mango.server" (default: a server on this machine); the other environments keep placeholder hosts.
 */
object Config {
    /** Environment names, stored under [NOW_ENVIRONMENT]. */
    const val ENVIRONMENT_RELEASE = "environment_release"
    /**
     * These values are the text saved in preferences, so changing one means a choice saved under
     * the old text no longer equals the constant.
     */
    const val ENVIRONMENT_PRE = "environment_pre"
    const val ENVIRONMENT_DEV_HONG = "environment_dev_hong"
    const val ENVIRONMENT_DEV_CAO = "environment_dev_cao"
    const val ENVIRONMENT_DEV_LOCAL = "environment_dev_local"
    const val ENVIRONMENT_DEV_ZHANG = "environment_dev_zhang"
    const val ENVIRONMENT_DEV_ZHANG2 = "environment_dev_zhang2"
    const val ENVIRONMENT_DEV_REN = "environment_dev_ren"
    const val ENVIRONMENT_DEV_BAO = "environment_dev_bao"
    const val ENVIRONMENT_DEV_HALI = "environment_dev_hali"
    const val ENVIRONMENT_DEV_HALI_2 = "environment_dev_hali_2"

    /** The local server: mango.server, else this machine. */
    private val LOCAL: String
        get() = System.getProperty("mango.server", "http://127.0.0.1:8090/").let { if (it.endsWith("/")) it else "$it/" }

    /**
     * Every host here ends in a slash, so a relative path can be appended without adding one.
     */
    const val HOST_RELEASE_MANGO = "https://mango.release.invalid/"
    const val HOST_RELEASE_GPS = "https://gps.release.invalid/"
    const val HOST_RELEASE_BATTERY = "https://battery.release.invalid/"
    const val HOST_RELEASE_250 = "https://s250.release.invalid/"
    const val HOST_RELEASE_500 = "https://s500.release.invalid/"

    /**
     * LOCAL is a getter, not a const, so every read calls System.getProperty again and adds a
     * trailing slash when the value lacks one; all five local services share that one base.
     */
    val HOST_DEV_MANGO_LOCAL get() = LOCAL
    val HOST_DEV_GPS_LOCAL get() = LOCAL
    val HOST_DEV_BATTERY_LOCAL get() = LOCAL
    val HOST_DEV_250_LOCAL get() = LOCAL
    val HOST_DEV_500_LOCAL get() = LOCAL

    /**
     * The development hosts use plain http, except the PRE group, which uses https.
     */
    const val HOST_DEV_MANGO_HONG = "http://mango.hong.invalid/"
    const val HOST_DEV_GPS_HONG = "http://gps.hong.invalid/"
    const val HOST_DEV_BATTERY_HONG = "http://battery.hong.invalid/"
    const val HOST_DEV_250_HONG = "http://s250.hong.invalid/"
    const val HOST_DEV_MANGO_CAO = "http://mango.cao.invalid/"
    const val HOST_DEV_GPS_CAO = "http://gps.cao.invalid/"
    const val HOST_DEV_BATTERY_CAO = "http://battery.cao.invalid/"
    const val HOST_DEV_250_CAO = "http://s250.cao.invalid/"
    const val HOST_DEV_MANGO_ZHANG = "http://mango.zhang.invalid/"
    const val HOST_DEV_GPS_ZHANG = "http://gps.zhang.invalid/"
    const val HOST_DEV_BATTERY_ZHANG = "http://battery.zhang.invalid/"
    const val HOST_DEV_250_ZHANG = "http://s250.zhang.invalid/"
    const val HOST_DEV_MANGO_ZHANG2 = "http://mango.zhang2.invalid/"
    const val HOST_DEV_GPS_ZHANG2 = "http://gps.zhang2.invalid/"
    const val HOST_DEV_BATTERY_ZHANG2 = "http://battery.zhang2.invalid/"
    const val HOST_DEV_250_ZHANG2 = "http://s250.zhang2.invalid/"
    const val HOST_DEV_500_ZHANG2 = "http://s500.zhang2.invalid/"
    const val HOST_DEV_MANGO_REN = "http://mango.ren.invalid/"
    const val HOST_DEV_GPS_REN = "http://gps.ren.invalid/"
    const val HOST_DEV_BATTERY_REN = "http://battery.ren.invalid/"
    const val HOST_DEV_250_REN = "http://s250.ren.invalid/"
    const val HOST_DEV_MANGO_BAO = "http://mango.bao.invalid/"
    const val HOST_DEV_GPS_BAO = "http://gps.bao.invalid/"
    const val HOST_DEV_BATTERY_BAO = "http://battery.bao.invalid/"
    const val HOST_DEV_250_BAO = "http://s250.bao.invalid/"
    const val HOST_DEV_MANGO_HALI = "http://mango.hali.invalid/"
    const val HOST_DEV_GPS_HALI = "http://gps.hali.invalid/"
    const val HOST_DEV_BATTERY_HALI = "http://battery.hali.invalid/"
    const val HOST_DEV_250_HALI = "http://s250.hali.invalid/"
    const val HOST_DEV_MANGO_HALI_2 = "http://mango.hali2.invalid/"
    const val HOST_DEV_GPS_HALI_2 = "http://gps.hali2.invalid/"
    const val HOST_DEV_BATTERY_HALI_2 = "http://battery.hali2.invalid/"
    const val HOST_DEV_250_HALI_2 = "http://s250.hali2.invalid/"
    const val HOST_DEV_MANGO_PRE = "https://mango.pre.invalid/"
    const val HOST_DEV_GPS_PRE = "https://gps.pre.invalid/"
    const val HOST_DEV_BATTERY_PRE = "https://battery.pre.invalid/"
    const val HOST_DEV_250_PRE = "https://s250.pre.invalid/"

    /** Request signing keys, looked up by the MangoSign header value. */
    const val HMAC_SHA256_ENCRYPT_CLIENT = "mango-sign-client"
    /**
     * HMAC accepts a key of any length, so unlike the AES strings below these are not tied to a
     * byte count.
     */
    const val HMAC_SHA256_ENCRYPT_OPERATION = "mango-sign-operation"

    /** AES keys and IVs (16 bytes each): request header mg-dvi and Joker response bodies. */
    const val AES_PSD_ENCRYPT_CLIENT = "mangoclientenc16"
    /**
     * AESUtil turns these strings into the key and IV through their UTF-8 bytes, so each must stay
     * exactly 16 bytes: a 16-byte key selects AES-128, and any other length makes cipher init
     * throw.
     */
    const val AES_VIV_ENCRYPT_CLIENT = "mangoclientviv16"
    const val AES_PSD_ENCRYPT_OPERATION = "mangooperenc0016"
    const val AES_VIV_ENCRYPT_OPERATION = "mangooperviv0016"
    const val AES_PSD_DECRYPT_CLIENT = "mangoclientdec16"
    const val AES_VIV_DECRYPT_CLIENT = "mangoclientdiv16"
    const val AES_PSD_DECRYPT_OPERATION = "mangooperdec0016"
    const val AES_VIV_DECRYPT_OPERATION = "mangooperdiv0016"

    /** Application package names, one per app flavour, and their endpoint header values. */
    const val 巡检端 = "com.zenbeto.mango_operation"
    const val 车检端 = "com.zenbeto.mango_check"
    const val 库管端 = "com.zenbeto.mango_station"
    const val 维修端 = "com.zenbeto.mango_repair"
    const val 电池端 = "com.zenbeto.mango_battery"
    const val 信号灯 = "com.zenbeto.mango_light"
    /**
     * 信号灯 has a package name but no endPoint constant.
     */
    const val 巡检端endPoint = "operation"
    const val 车检端endPoint = "check"
    const val 库管端endPoint = "station"
    const val 维修端endPoint = "repair"
    const val 电池端endPoint = "battery"

    /** SharedPreferences file and keys. */
    const val APP = "mango_app"
    /**
     * Each key must have its own text; two constants with the same value would read and write the
     * same preference entry.
     */
    const val NOW_ENVIRONMENT = "now_environment"
    const val SMS_TIME = "sms_time"
    const val TOKEN = "token"
    const val CACHE_TOKEN_ID = "cache_token_id"
    const val CACHE_TOKEN_TEL = "cache_token_tel"
    const val CACHE_TOKEN_EXP = "cache_token_exp"
    const val CACHE_TOKEN_HAS_VERIFIED = "cache_token_has_verified"
    const val CACHE_TOKEN_PERMISSIONS = "cache_token_permissions"
    const val CACHE_TOKEN_ROLES = "cache_token_roles"
    const val CACHE_TOKEN_TABLES = "cache_token_tables"
    const val CACHE_TOKEN_STATIONNAME = "cache_token_stationname"
    const val CACHE_TOKEN_USERNAME = "cache_token_username"
    const val CACHE_ACCOUNT_ID = "cache_account_id"
    const val CACHE_ACCOUNT_NAME = "cache_account_name"
    const val CACHE_ACCOUNT_WORKING = "cache_account_working"
    const val CACHE_ACCOUNT_ISDRIVER = "cache_account_isdriver"
    const val CACHE_ACCOUNT_DRIVER_VERIFIED = "cache_account_driver_verified"
    const val CACHE_ACCOUNT_STATUS = "cache_account_status"
    const val CACHE_PHONE_NUMBER = "cache_phone_number"
    const val CACHE_LOCATION_CITY = "cache_location_city"
    const val CACHE_LOCATION_LNG = "cache_location_lng"
    const val CACHE_LOCATION_LAT = "cache_location_lat"
    const val CACHE_LOCATION_HEAD = "cache_location_head"
    const val CACHE_LOCATION_ACCURACY = "cache_location_accuracy"
    const val CACHE_LOCATION_TIME_STAMP = "cache_location_time_stamp"
    const val CACHE_ADJUSTMENT_FIRST = "cache_adjustment_first"
    const val CACHE_ADJUSTMENT_SUCCESS = "cache_adjustment_success"
    const val CACHE_ADJUSTMENT_ISADD = "cache_adjustment_isadd"
    const val CACHE_ADJUSTMENT_LAT = "cache_adjustment_lat"
    const val CACHE_ADJUSTMENT_LNG = "cache_adjustment_lng"
    const val CACHE_ADJUSTMENT_LOCATION = "cache_adjustment_location"
    const val CACHE_ADJUSTMENT_MESSAGE = "cache_adjustment_message"
    const val CACHE_ADJUSTMENT_PHOTO = "cache_adjustment_photo"
    const val STOCK_UPDATA = "stock_updata"
    const val UPDATE_IGNORE_CODE = "update_ignore_code"

    /** Update check: key of this app's entry in the config list, and its download page. */
    const val UPDATE_KEY_OPERATION = "operation"
    const val DOWNLOAD_URL_OPERATION = "https://download.release.invalid/operation.html"

    /** Permission and roles, checked with contains. */
    const val PERMISSION_TRACER = "tracer"
    /**
     * Matching with contains is case-sensitive, so cityManager and citymanager are different
     * roles.
     */
    const val ROLES_PR = "pr"
    const val ROLES_CITY_MANAGER = "cityManager"

    /** Time-outs and intervals. */
    const val HTTP_TIME_OUT_BY_SECOND = 15L
    /**
     * HTTP_TIME_OUT_BY_SECOND is in seconds by its name; in all these numbers the underscores only
     * separate digits, so 30_000L is 30000.
     */
    const val HEART_BEAT = 30_000L
    const val SMS_DELAY = 60_000L
    const val INTERVAL_REQUEST_REGION = 60_000L
    const val INTERVAL_NEAR_BATTERY_LOST = 30_000L

    /** Paging. */
    const val PAGE_SIZE = 20
    /**
     * PAGE_SIZE and LIST_PAGE_F are equal but separate, so either can change without the other.
     */
    const val LIST_PAGE_F = 20

    /** Web pages opened through WebActivity. */
    const val 巡检端使用说明 = "https://help.release.invalid/operation.html"
    const val 巡检刹车检测方法 = "https://help.release.invalid/brake.html"
    const val 停车区管理教程 = "https://help.release.invalid/park.html"
    /**
     * The value ends in an open device= query, so a device id is appended directly to form the
     * full address.
     */
    const val 卫星地图 = "https://map.release.invalid/satellite?device="
}
