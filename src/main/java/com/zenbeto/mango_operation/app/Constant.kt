/*
 * Holds the app's shared constants in one object. They include integer codes for report frequency,
 * online state and working state, and string keys for driver profile fields and fault categories.
 * There are also polling intervals in milliseconds with matching timestamp keys, action strings
 * for polling requests, map marker keys, operation labels, broadcast actions and request codes.
 * Every member is a plain val rather than const, so it is read through the object at run time and
 * cannot be used where a compile-time constant is required, such as an annotation argument.
 */
package com.zenbeto.mango_operation.app

object Constant {

    //上报频率
    val 全部上报 = 0
    /**
     * Frequency codes run 0 to 4 in order. The same integers 0, 1 and 2 recur in the online-state
     * and working-state groups, so a bare number does not tell which group it came from.
     */
    val 一小时上报 = 1
    val 两小时上报 = 2
    val 五小时上报 = 3
    val 二十四小时上报 = 4

    //在线状态
    val 离线和在线 = 0
    /**
     * Code 0 is the combined option, whose name joins the two single states coded 1 and 2. The
     * working-state group below follows the same pattern.
     */
    val 离线 = 1
    val 在线 = 2

    //工作状态
    val 休眠和工作 = 0
    val 休眠 = 1
    val 工作 = 2

    val POLYON_NEAR_PARK = "polyon_near_park"

    /**
     * This key is mixed-case while POLYON_NEAR_PARK is lowercase, and string keys match
     * case-sensitively, so each must be used exactly as written.
     */
    val LINE_NEAR_PARK = "LINE_near_park"

    //  车牌号
    val 车牌号 = "车牌号"
    //  手持身份证照片
    val 手持身份证照片 = "手持身份证照片"
    //  开户名
    val 开户名 = "开户名"
    //  银行卡号
    val 银行卡号 = "银行卡号"
    //  银行卡照片
    val 银行卡照片 = "银行卡照片"
    //  婚否
    val 婚否 = "婚否"
    //  身份证正面照片
    val 身份证正面照片 = "身份证正面照片"
    //  身份证反面照片
    val 身份证反面照片 = "身份证反面照片"
    //  驾驶证正面照片
    val 驾驶证正面照片 = "驾驶证正面照片"
    //  驾驶证反面照片
    val 驾驶证反面照片 = "驾驶证反面照片"
    //  行驶证正面照片
    val 行驶证正面照片 = "行驶证正面照片"
    //  行驶证反面照片
    val 行驶证反面照片 = "行驶证反面照片"
    //  行驶证有效期
    val 行驶证有效期 = "行驶证有效期"
    //  驾照有效期
    val 驾照有效期 = "驾照有效期"
    //  车辆类型
    val 车辆类型 = "车辆类型"
    //  真实头像
    val 真实头像 = "真实头像"
    //  车辆照片
    val 车辆照片 = "车辆照片"
    //  来源类型
    val 来源类型 = "来源类型"
    //  是否可进二环
    val 是否可进二环 = "是否可进二环"
    //  现居地址
    val 现居地址 = "现居地址"
    //  周出车天数
    val 周出车天数 = "周出车天数"
    //  可出车时间
    val 可出车时间 = "可出车时间"


    //  车机丢失、频繁离线、无法启动、开启无法关闭、开锁无反应、无声音、不设防
    val 车机丢失 = "车机丢失"
    /**
     * Each fault value equals its property name. Renaming the property leaves the stored text
     * unchanged, but editing the string changes what is matched.
     */
    val 频繁离线 = "频繁离线"
    val 无法启动 = "无法启动"
    val 开启无法关闭 = "开启无法关闭"
    val 开锁无反应 = "开锁无反应"
    val 无声音 = "无声音"
    val 不上线 = "不上线"
    val 不设防 = "不设防"
    val 其他 = "其他"
    val 限行日是否出车 = "限行日是否出车"
    val 开户行 = "开户行"


    val CACHE_PATH = "mangoebike_operation_cache"
    val CACHE_NEED_REFRESH_BIKE_DETAIL = "bike_detail"         //判断是否需要刷新车辆详情页订单页面：竖车
    /**
     * 10000 ms is 10 seconds.
     */
    val LIGHT_CAPTRUE = 10000L                                  //转场休眠时间
    /**
     * 1000 * 60 is computed as an Int (60000) and then widened by the trailing L. Any new product
     * that could exceed the Int maximum (about 24.8 days in ms) needs the L on an earlier factor.
     */
    val LOACTION_CAPTRUE = 1000 * 60L                                  //下发轨迹时间间隔
    val INTERVAL_REQUEST_TASK = 1000 * 60L                                  //获取任务时间间隔
    val INTERVAL_REQUEST_ROADNET = 1000 * 60L                              //获取路况
    /**
     * 1000 * 60 * 5 = 300,000 ms, which is five minutes.
     */
    val INTERVAL_REQUEST_BATTERY = 1000 * 60 * 5L                          //获取电池
    /**
     * 240,000 ms is four minutes.
     */
    val INTERVAL_REQUEST_BORDER = 1000 * 60 * 4L                          //获取电子围栏
    /**
     * 1,800,000 ms is thirty minutes.
     */
    val INTERVAL_REQUEST_BORDER_CANT_RIDE = 1000 * 60 * 30L                   //检测是否可以骑行
    /**
     * At 7500 ms there are eight records per 60,000 ms LOACTION_CAPTRUE interval.
     */
    val INTERVAL_LOCATION_RECODE = 7500L                                 //记录轨迹时间
    val ONE_MI = 10000L

    /**
     * Each polling interval above has a timestamp key here. The key strings must stay distinct
     * from each other or the stored times would overwrite one another.
     */
    val TIME_STAMP_REQUEST_TASK = "time_stamp_request_task"             //获取任务服务轮询时间戳
    val TIME_STAMP_REQUEST_BORDER = "request_region_border"                 //获取电子围栏服务轮询时间戳
    val TIME_STAMP_REQUEST_BORDER_CANT_RIDE = "time_stamp_request_region_border_cant_ride"          //检测是否可以骑行
    val TIME_STAMP_REQUEST_ROADNET = "time_stamp_request_roadnet"           //获取路网服务轮询时间戳
    val TIME_STAMP_REQUEST_BATTERY = "time_stamp_request_battery"           //获取电池仓状态
    /**
     * 10 * 60 * 1000 = 600,000 ms, which is ten minutes.
     */
    val REFRESH_STOCK_BACKLOG = 10 * 60 * 1000L                     //库存刷新时间



    /**
     * These two names differ by one letter and hold different strings, so they are not
     * interchangeable.
     */
    val START_SERVICES_REQUES = "start_services_reques"                     //开启轮询服务
    val START_SERVICES_REQUEST = "start_services_request"
    /**
     * Most data sources have both a MANUALLY action and a GET action, each with its own string.
     */
    val REQUEST_TASK_MANUALLY = "request_task_manually"                     //手动获取任务
    val REQUEST_TASK_GET = "request_task_get"                               //获取任务
    val REQUEST_BORDER_GET = "request_border_get"                           //获取电子围栏
    val REQUEST_BORDER_CANT_RIDE_GET = "request_border_cant_ride_get"           //检测是否可以骑行
    val REQUEST_ROADNET_MANUALLY = "request_roadnet_manually"               //手动获取路网
    val REQUEST_ROADNET_GET = "request_roadnet_get"                         //获取路网
    val REQUEST_BATTERY_MANUALLY = "request_battery_manually"               //手动获取电池仓状态
    val REQUEST_BATTERY_GET = "request_battery_get"                         //获取电池仓状态
    val REQUSET_CASE_GET = "request_case_get"                               //获取库存
    val REQUEST_CASE_MANUALLY = "request_case_manually"                     //手动获取库存
    val TIME_REQUSET_CASE = "time_request_case"                               //刷新库存时间戳
    val REQUEST_REFRESH_BLOCK = "request_refresh_block"                     //刷新当前车辆画圈
    val REQUEST_LIGHT_GET = "request_light_get"                             //获取休眠时间
    val REQUEST_LIGHT_MANUALLY = "request_light_manually"                     //手动获取休眠时间
    val TIME_REQUSET_LIGHT = "time_request_light"                               //刷新休眠时间戳


    val MARKER_CASE = "marker_case"
    val MARKER_BATTERY = "marker_battery"
    val MARKER_STOCK = "marker_stock"
    val MARKER_GPS = "marker_gps"
    val MARKER_Light = "marker_light"
    val MARKER_DAKA = "marker_daka"
    val MARKER_DETAIN = "marker_detain"
    val MARKER_PUNCH = "marker_punch"
    val MARKER_AREA = "marker_area"
    val MARKER_REGION = "marker_region"
    val MARKER_PLATE = "marker_plate"
    val MARKER_NOW = "marker_now"
    val MARKER_NEAR_STOCK = "marker_near_stock"
    val MARKER_PLACE = "marker_place"
    val MAYBE_POINT_CAN_SHOW = "maybe_point_can_show"
    val REGION_BATTEERY_SHOW = "region_battery_show"
    val CACHE_MARKER_SHOW = "cache_marker_show"
    val REGION_CANT_STOP_CAN_SHOW = "region_cant_stop_can_show"

    val BIKE_LATEST_ROUTE_CAN_SHOW = "bike_latest_route_can_show"               //预约路线
    val LOCK_POINT_CAN_SHOW = "lock_point_can_show"               //设防点
    val BIKE_DETAIL_OPERATION_OK = "bike_detail_operation_ok"               //操作完毕

    /**
     * Operation开始调度 holds "开始运输", not its own name, so matching must use the value.
     */
    val Operation找车打卡 = "找车打卡"
    val Operation电池仓找车打卡 = "电池仓找车打卡"
    val Operation投放车辆 = "投放车辆"
    val Operation设置为待拖回 = "设置为待拖回"
    val Operation开始调度 = "开始运输"

    val ORDER_ROUTE_CAN_SHOW = "order_route_can_show"                     //订单路线
    val ORDER_LOCANTION = "order_location"                                //记录当前锁车位置
    val ROADNET_MORNING = "roadnet_morning"                               //能否判断早晚高峰


    val BROADCAST_ADD_DAMAGE_OK = "broadcast_add_damage_ok"               //广播，判断是否成功加入损坏单


    val FOREGROUND_NOTIFICATION_CLICKED = "foreground_notification_clicked" //广播，通知点击事件
    val FOREGROUND_NOTIFICATION_DISMISS =
        "foreground_notification_dismiss" //广播，通知消除事件

    /**
     * This value is kept as a string; convert it with UUID.fromString where a UUID object is
     * needed.
     */
    val SERIAL_PORT_SERVICE_UUID =
        "6e400001-b5a3-f393-e0a9-e50e24dcca9e"                    //串口服务，硬件服务

    /**
     * Request codes 1096 to 1101 and 1001 to 1002 are all distinct, so each result can be told
     * apart by its code.
     */
    val PAIZHAO_REQUEST = 1099
    val XIANGCE_REQUEST = 1098
    val REQUEST_CODE_BLUETOOTH = 1096

    val PERMISSION_OPERATION_CODE_WELCOME = 1001
    val PERMISSION_OPERATION_CODE_SCAN = 1002

    val MODIFY_DRIVER_REQUEST = 1100
    val MODIFY_DRIVER_RESULT = 1101
}
