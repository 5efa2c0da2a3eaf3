/*
 * Groups integer status, type and reason codes into nested objects of Constants, one object per
 * field, so stored Int values can be compared with named members instead of bare literals. Most
 * objects carry a @Default string and some members an @Alias string; here these annotations only
 * attach text, and how that text is read is decided by whatever inspects them. Two objects also
 * hold functions, BK_LOCATE_MAP.weight and BK_TASK_TYPE_MAP.order, which turn a code into a
 * ranking number and return 0 for any code they don't list. Members are plain val or var
 * properties, not const, so Java callers read them through getters on each object's INSTANCE.
 */
package com.zenbeto.mango.core.application

import com.zenbeto.mango.core.annotation.Alias
import com.zenbeto.mango.core.annotation.Default

/**
 * The class holds no state of its own; each nested object is a singleton reached as
 * Constants.BK_STATE.完好 without creating a Constants instance.
 */
class Constants {
    /**
     * A code only has meaning inside its own object: 2 is 损坏不可租 here but 已修复 in BK_DAMAGE_STATE,
     * so always qualify members by object name.
     */
    @Default(value = "未知损坏状态")
    object BK_STATE {
        val 完好 = 0
        val 损坏可租 = 1
        val 损坏不可租 = 2
        val 报废 = 3
    }

    @Default(value ="未知修复状态")
    object BK_DAMAGE_STATE{
        val 未修复 = 0
        val 正在修复 = 1
        val 已修复 = 2
    }

    @Default(value ="未知损坏状态")
    object BK_BATTERY_STATE{
        val 完好 = 0
        val 损坏 =2
        val 报废 =3

    }

    object DAMAGE_STATE{
        val 轮头松动 = 1
        val 刹车失灵 = 2
        val 二维码破损 = 3
        val 坐垫破损 = 4
        val 车辆污染 = 6
        val 双撑卡住 = 7
        val 其他 = 0
    }

    @Default(value ="未知状态")
    object LIGHT_STATE {
        val 正常 = 0
        val 待巡检一天 = 1
        val 待巡检二天 = 2
        val 待巡检三天 = 3
        val 超时未巡检 = 4
        val 待维修 = 5
    }
    @Default(value ="未知单位")
    object LIGHT_TENANCE {
        val 海信 = 0
        val 玖益 = 1
        val 力飞 = 2
    }
    @Default(value ="未知品牌")
    object LIGHT_BRAND {
        val 海信 = 0
        val 西门子 = 1
    }

    @Default(value ="未知")
    object LIGHT_ORDER_STATE {
        val 巡检中 = 0
        val 已完成 = 1
    }

    @Default(value ="未知")
    object LIGHT_TYPE {
        val 巡检 = 0
        val 维修 = 1
    }

    @Default(value ="未知")
    object LIGHT_PING_TYPE {
        val 信号灯 = 0
        val 诱导屏 = 1
    }

    @Default(value ="未知")
    object LIGHT_ADD {
        val 已接单 = 0
        val 已入场 = 1
        val 已完成 = 2
        val 已退单 = 3
        val 已停用 = 4
    }

    @Default(value ="未知位置")
    object BK_BATTERY_ADDRESS_STATE {
        val 在库 = 0
        val 在车上 = 2
    }

    @Default(value ="未知故障原因")
    object LIGHT_FAILURE {
        val 路口全部熄灯 = 0
        val 井盖破损 = 1
        val 相位板 = 2
        val OCU = 3
        val 主板 = 4
        val 电源模块 = 5
        val 车检板 = 6
        val 手控面板 = 7
        val 信号机机柜损坏 = 8
        val 西门子信号机的通信故障 = 9
        val 海信信号机与中心断开 = 10
        val 海信网络通信断开故障 = 11
        val 海信信号机开门 = 12
        val 西门子信号机关门 = 13
        val 海信信号机红绿冲突 = 14
        val 西门子信号机红绿冲突 = 15
        val 海信信号机自动切换到手动 = 16
        val 西门子信号机自动切换到手动 = 17
        val 海信信号机灯控关闭 = 18
        val 西门子信号机灯控关闭 = 19
        val 九实数据变更 = 20
        val 其他 = 21
        val 海信手动切换到自动控制 = 22
        val 西门子手动切换到自动控制 = 23
    }

    @Default(value ="未知损坏状态")
    object BK_BATTERY_TITLE_STATE{
        val 总计_完好 = 2
        val 总计_损坏 = 5
        val 总计_报废 = 8
        val 总计 = 11
        val 车上_完好 = 1
        val 车上_损坏 = 4
        val 车上_报废 = 7
        val 车上_总计 = 10
        val 在库_完好 = 0
        val 在库_损坏 = 3
        val 在库_报废 = 6
        val 在库_总计 = 9
    }

    @Default(value ="未知去向")
    object BK_BATTERY_LOCATE{
        val 在运营站 = 0
        val 巡检人员携带 = 1
        val 安装于车辆 = 2
        val 丢失 = 3
        val 运输途中 = 4
    }

    @Default(value ="未知去向")
    object BK_LOCATE_MAP{
        @Alias("租用中") val 在租 = 1
        @Alias("预约中") val 预约 = 2
        @Alias("在库") val 仓库 = 3
        @Alias("内部使用") val 内部使用 = 4
        @Alias("已丢失") val 丢失 = 5
        @Alias("运输中") val 调度 = 6
        @Alias("被占用") val 其他占用 = 7
        @Alias("被扣押") val 扣押 = 8
        @Alias("待拖回") val 待拖回 = 9
        @Alias("疑似丢失") val 疑似丢失 = 10
        @Alias("闲置") val 空闲 = 0
        /**
         * Scores a location code by testing it against the members one by one and returning on the
         * first match; all members hold distinct values, so the order of the checks does not
         * change the result. 仓库 (3) and 待拖回 (9) both score 9, so a weight alone can't tell them
         * apart. 疑似丢失 (10) has no branch, so it falls through to 0, the same score as any unknown
         * code. Example: weight(0) returns 10, weight(10) returns 0.
         */
        fun weight(value: Int):Int{
            if(value == BK_LOCATE_MAP.空闲){
                return 10;
            }
            if(value == BK_LOCATE_MAP.在租){
                return 6;
            }
            if(value == BK_LOCATE_MAP.预约){
                return 5;
            }
            if(value == BK_LOCATE_MAP.仓库){
                return 9;
            }
            if(value == BK_LOCATE_MAP.内部使用){
                return 4;
            }
            if(value == BK_LOCATE_MAP.丢失){
                return 3;
            }
            if(value == BK_LOCATE_MAP.调度){
                return 2;
            }
            if(value == BK_LOCATE_MAP.其他占用){
                return 1;
            }
            if(value == BK_LOCATE_MAP.扣押){
                return 8;
            }
            if(value == BK_LOCATE_MAP.待拖回){
                return 9;
            }
            return 0;
        }
    }

    @Default(value ="未知认证状态")
    object AC_DRIVER_STATUS{
        val 审核中 = 0
        val 已审核 = 1
        val 已驳回 = 2
        val 未提交 = 3
    }
    @Default(value ="未知盒子状态")
    object BK_BOX_WORK_MODE{
        val 工作 = 0
        val 省电 = 1
        val 休眠 = 2
    }
    @Default(value ="未知领用状态")
    object OD_ASSET_RECEIVE_STATE{
        @Alias("创建成功") var 领用中:Int = 0
        @Alias("领用中") var 正在维修:Int = 1
        @Alias("归还中") var 归还中:Int = 2
        @Alias("领料结束") var 已经完成:Int = 3
    }


    @Default(value ="未知调度状态")
    object OD_ASSET_DISPATCH_STATE{
        @Alias("创建成功") val 创建中 = 0
        @Alias("运输中") val 调配中 = 1
        @Alias("入库中") val 入库中 = 2
        @Alias("调度完成") val 已经完成 = 3
    }

    @Default(value ="未知返修状态")
    object OD_ASSET_REPAIR_STATE{
        @Alias("创建成功") val 创建中 = 0
        val 正在维修 = 1
        val 归还中 = 2
        val 部分归还 = 3
        val 已经结束 = 4
    }

    @Default(value ="未知报废状态")
    object OD_ASSET_SCRAP_STATE{
        @Alias("报废中") var 正在进行:Int = 0
        @Alias("报废完成") var 已经完成:Int = 1
    }

    @Default(value ="未知采购状态")
    object OD_ASSET_INBOUND_STATE{
        @Alias("入库中") val 正在进行 = 0
        @Alias("入库完成") val 已经完成 = 1
    }

    @Default(value ="未知盘点状态")
    object OD_ASSET_INVENTORY_STATE{
        @Alias("盘点中") val 正在进行 = 0
        @Alias("等待修正") val 等待修正 = 1
        @Alias("修正处理中") val 修正处理中 = 2
        @Alias("修正完成") val 修正完成 = 3
    }

    @Default(value ="未知巡检操作")
    object RC_BATTERY_OP_RECORD_TYPE{
        val 开始充电 = 0
        val 结束充电 = 1
        val 分配电池到站 = 2
        val 分发电池到巡检 = 3
        val 接收电池到站 = 4
        val 电池更换到车 = 5
        val 电池更换下车 = 6
        val 电池报损 = 7
        val 回收电池 = 8
        val 更换二维码 = 9
        val 创建电池 = 10
        val 更换标记 = 11
        val 解绑电池 = 12
        val 电池丢失 = 13
    }

    object OP_CHANGE_BOX_REASON{
            val 无法启动 = 0
            val 频繁离线 = 1
            val 不上线 = 2
            val 无声音 = 3
            val 开启无法关闭 = 4
            val 开锁无反应 = 5
            val 不设防 = 6
            val 车机丢失 = 7
            val 其他 = 8
    }

    @Default(value ="未知任务")
    object BK_TASK_TYPE_MAP{
        val 待拖回 = 101
        val 被扣押 = 301
        val 离线复活 = 2101
        val 调度中 = 201
        val 司机未找到 = 401
        val 白班未找到 = 402
        val 高手未找到 = 403
        val 无法进入未找到 = 404
        val 疑似丢失 = 1700
        val 扣押扫码 = 1800
        val 疑似损坏 = 1900
        val 特殊任务 = 1001
        val 电池编号核实 = 1601
        val 车辆待检修 = 1602
        val 空闲超速 = 605
        val 零电断电 = 603
        /**
         * 被盗断电 (602) carries the alias 零电断电, the same text as the name of the separate member 零电断电
         * (603).
         */
        @Alias("零电断电") val 被盗断电 = 602
        val 零电 = 601
        val 困难换电 = 2001
        val 高压预警 = 801
        val 低电 = 702
        val 损坏不可租 = 701
        val 围栏外非免单 = 703
        val 低压预警 = 1301
        val 无定位 = 1501
        val 两小时内高压离线 = 1108
        val 超两小时高压离线 = 506
        val 一天内离线扫码车 = 502
        val 一天内丢失扫码车 = 505
        val 一天内疑似离线 = 504
        val 一天内无定位扫码车 = 503
        val 一天内真离线 = 501
        val 超一天无定位扫码车 = 1403
        val 超一天离线扫码车 = 1402
        val 超一天疑似离线 = 1404
        val 超一天丢失扫码车 = 1405
        val 超一天真离线 = 1401
        val 待投放 = 1201
        val 禁停区 = 1202
        val 一天未使用 = 1111
        val 两天未使用 = 1110
        val 四天未使用 = 1109
        val 围栏外免单 = 1107
        val 禁行区 = 1106
        val 四天未巡检 = 1105
        val 四天未唤醒 = 1104
        val 两天未唤醒 = 1103
        val 一天未唤醒 = 1102
        val 三天未唤醒 = 1120
        val 损坏可租 = 1101
        val 两天未使用待骑手考察任务 = 1112
        val 两天未使用调度任务 = 1113
        val 两天未使用边界积压任务 = 1114
        val 四天未使用待骑手考察任务 = 1115
        val 四天未使用调度任务 = 1116
        val 四天未使用边界积压任务 = 1117
        /**
         * Ranks a task code. Because the members are non-const vals, when compares value with each
         * branch in turn at runtime, and the first equal one wins. Ranks run from 101 down to 51,
         * and 88 is not used. Any code without a branch returns 0, including the six sub-task
         * codes 1112 to 1117, so they rank below every listed code. Example: order(1101) for 损坏可租
         * gives 66; order(1117) gives 0.
         */
        fun order(value:Int):Int {
           return when (value){
                 BK_TASK_TYPE_MAP.待拖回 -> 101
                 BK_TASK_TYPE_MAP.调度中 -> 100
                 BK_TASK_TYPE_MAP.被扣押 -> 99
                 BK_TASK_TYPE_MAP.扣押扫码 -> 98
                 BK_TASK_TYPE_MAP.离线复活 -> 97
                 BK_TASK_TYPE_MAP.疑似丢失-> 96
                 BK_TASK_TYPE_MAP.高手未找到-> 95
                 BK_TASK_TYPE_MAP.白班未找到-> 94
                 BK_TASK_TYPE_MAP.司机未找到 -> 93
                 BK_TASK_TYPE_MAP.无法进入未找到 -> 92
                 BK_TASK_TYPE_MAP.空闲超速 -> 91
                 BK_TASK_TYPE_MAP.超一天真离线 -> 90
                 BK_TASK_TYPE_MAP.超一天离线扫码车 -> 89
                 BK_TASK_TYPE_MAP.超一天无定位扫码车 -> 87
                 BK_TASK_TYPE_MAP.超一天丢失扫码车 -> 86
                 BK_TASK_TYPE_MAP.超一天疑似离线 -> 85
                 BK_TASK_TYPE_MAP.一天内真离线 -> 84
                 BK_TASK_TYPE_MAP.一天内离线扫码车 -> 83
                 BK_TASK_TYPE_MAP.一天内无定位扫码车 -> 82
                 BK_TASK_TYPE_MAP.一天内丢失扫码车 -> 81
                 BK_TASK_TYPE_MAP.一天内疑似离线 -> 80
                 BK_TASK_TYPE_MAP.超两小时高压离线->79
                 BK_TASK_TYPE_MAP.无定位 -> 78
                 BK_TASK_TYPE_MAP.零电 -> 77
                 BK_TASK_TYPE_MAP.被盗断电 -> 76
                 BK_TASK_TYPE_MAP.零电断电 -> 75
                 BK_TASK_TYPE_MAP.困难换电 -> 74
                 BK_TASK_TYPE_MAP.损坏不可租 -> 73
                 BK_TASK_TYPE_MAP.低电 -> 72
                 BK_TASK_TYPE_MAP.围栏外非免单 -> 71
                 BK_TASK_TYPE_MAP.低压预警 -> 70
                 BK_TASK_TYPE_MAP.四天未唤醒 -> 69
                 BK_TASK_TYPE_MAP.三天未唤醒 -> 68
                 BK_TASK_TYPE_MAP.高压预警-> 67
                 BK_TASK_TYPE_MAP.损坏可租 -> 66
                 BK_TASK_TYPE_MAP.疑似损坏 -> 65
                 BK_TASK_TYPE_MAP.两天未唤醒-> 64
                 BK_TASK_TYPE_MAP.一天未唤醒 -> 63
                 BK_TASK_TYPE_MAP.四天未使用-> 62
                 BK_TASK_TYPE_MAP.两天未使用 -> 61
                 BK_TASK_TYPE_MAP.一天未使用 -> 60
                 BK_TASK_TYPE_MAP.四天未巡检 -> 59
                 BK_TASK_TYPE_MAP.禁行区 -> 58
                 BK_TASK_TYPE_MAP.围栏外免单 -> 57
                 BK_TASK_TYPE_MAP.两小时内高压离线->56
                 BK_TASK_TYPE_MAP.待投放-> 55
                 BK_TASK_TYPE_MAP.禁停区 -> 54
                 BK_TASK_TYPE_MAP.电池编号核实->53
                 BK_TASK_TYPE_MAP.特殊任务 -> 52
                 BK_TASK_TYPE_MAP.车辆待检修-> 51
               else -> 0
           }
        }
    }

    @Default(value ="未知车辆状态")
    object OD_STOCK_PUT_ON{
        @Alias("正在进行") val 正在进行 = 0
        @Alias("已经完成") val 已经完成 = 1
    }

    @Default(value ="未知电池盘点状态")
    object OD_BATTERY_CHECK_STATUS{
        @Alias("审核中") val 审核中 = 0
        @Alias("审核成功") val 审核成功 = 1
        @Alias("审核失败") val 审核失败 = 2
    }

    @Default(value ="未知状态")
    object OD_CAR_SHEET_STATUS{
        @Alias("处理中")val 处理中 = 0
        @Alias("成功") val 成功 = 1
        @Alias("失败") val 失败 = 2
        @Alias("跳过") val 跳过 = 3
    }

    @Default(value ="未知状态")
    object OD_COMPLETE_STOCK_STATUS{
        @Alias("完善中") val 完善中 = 0
        @Alias("已完成") val 已完成 = 1
    }

    @Default(value ="未知骑行订单状态")
    object OP_RIDER_ORDER_STATE{
        @Alias("派单中") val 派单中 = 0
        @Alias("待审核") val 待审核 = 1
        @Alias("已审核") val 已审核 = 2
        @Alias("已截单")val 已截单 = 3
        @Alias("待确认") val 待确认 = 4
        @Alias("已轧账") val 已轧账 = 5
        @Alias("已结算") val 已结算 = 6
    }

    @Default(value ="未知巡检订单状态")
    object OP_INSPECTION_ORDER_STATE{
        /**
         * 待审核 is 7 even though it is declared second, so numeric order does not follow declaration
         * order. Compared with OP_RIDER_ORDER_STATE, 派单中 and 待审核 have different codes here, and
         * only 已截单 through 已结算 (3 to 6) match.
         */
        @Alias("暂停派单") val 暂停派单 = 0
        @Alias("派单中") val 派单中 = 1
        @Alias("待审核") val 待审核 = 7
        @Alias("已取消") val 已取消 = 2
        @Alias("已截单") val 已截单 = 3
        @Alias("待确认") val 待确认 = 4
        @Alias("已轧账") val 已轧账 = 5
        @Alias("已结算") val 已结算 = 6

    }

    @Default(value ="未知审核状态")
    object OP_GEOJSON_CHECK_STATUS{
        @Alias("未审核") val 未审核 = 0
        @Alias("合格") val 合格 = 1
        @Alias("不合格") val 不合格 = 2
    }

    @Default(value ="未知测量状态")
    object OP_POINT_TO_MEASURE_STATE{
        @Alias("未测量") val 未测量 = 0
        @Alias("已测量") val 已测量 = 1
    }

    @Default(value ="未知跨区入库状态")
    object OD_IN_FACTORY{
        @Alias("正在进行") val 正在进行 = 0
        @Alias("已经完成") val 已经完成 = 1
    }

    @Default(value ="未知跨区入库状态")
    object OD_IN_FACTORY_STOCK_STATUS{
        @Alias("失败") val 失败 = 0
        @Alias("成功")val 成功 = 1
    }
    @Default(value ="未知电池返修单状态")
    object OD_BATTERY_REPAIR_STATUS{
        val 返修中 = 0
        val 已完成 = 1
    }

    @Default(value ="未知电池维修单状态")
    object OD_BATTERY_MAINTAIN_STATUS{
        val 维修中 = 0
        val 已完成 = 1
    }

    @Default(value ="未知电池报废单状态")
    object OD_BATTERY_SCRAP_STATUS{
        val 报废中 = 0
        val 已完成 = 1
    }

    @Default(value ="未知电池报损单状态")
    object OD_BATTERY_DAMAGE_STATUS{
        val 报损中 = 0
        val 已完成 = 1
    }

    @Default(value ="未知电池返修入库单状态")
    object OD_BATTERY_END_REPAIR_STATUS{
        val 返修入库中 = 0
        val 已完成 = 1
    }

    @Default(value ="未知置损单状态")
    object OD_STOCK_DAMAGE{
        val 正在进行 = 0
        val 已经完成 = 1
    }
    @Default(value ="未知报废单状态")
    object OD_STOCK_SCRAP_STATUS{
        val 正在进行 = 0
        val 已经完成 = 1
    }
    @Default(value ="未知维修单状态")
    object OD_STOCK_REPAIR{
        val 正在进行 = 0
        val 已经完成 = 1
    }

    object AC_OPERATOR_INSPECTION_TYPE{
        val 维修=0
        val 库管 = 1
        val 线上运营=2
        val 城市经理=3
        val 高层管理员=4
        val 骑行=5
        val 司机=6
        val 测量员=7
        val 信号灯巡检=8
        val 信号灯监理=9
        val 信号灯维修=10

    }

    @Default(value ="未知车辆维修状态")
    object BK_REPAIR_STATUS{
        val 不需要维修=0
        val 需要维修=1
    }

    @Default(value ="未知维修工作订单状态")
    object OP_REPAIR_WORK_ORDER_STATE{
        val 未计算=0
        val 已计算=1
    }

    @Default(value ="未知入库状态")
    object ST_BATTERY_PULL_STATUS{
        @Alias("生成单据中") val 生成单据中=0
        @Alias("待完成入库") val 待完成入库=1
        @Alias("已审核") val 已审核=3
        @Alias("待审核") val 待审核=2
        @Alias("已截单") val 已截单=4
    }

    @Default(value ="未知携带状态")
    object OD_CARRIED_BIKE_STATUS{
        val 出库携带=1
        val 调度携带=2
    }

    @Default(value ="未知案件状态")
    object CT_CASE_STATE{
        val 已分配 = 1
        val 已完成 =2
        val 未分配 = 0
    }

    @Default(value ="未知位置")
    object CT_CASE_RANDOM_STOCK_TYPE{
        val 人行道 = 2
        val 车库内 = 4
        val 楼道内 = 3
        val 其他位置 = 5
        val 机动车道 = 0
        val 非机动车道 = 1
    }

    @Default(value ="未知案件类型")
    object CT_CASE_TYPE{
        val  乱停乱放 = 1
        val 车辆堆积 = 0
    }

    @Default(value ="未知原因")
    object BK_STOCK_UNUSE_REASON{
        val 已处理 = 2
        val 待骑手考察 = 1
        val 未知原因 = 0
        val 修路施工 = 4
        val 边界积压 = 3
        val 围栏外 = 5
        val 园区内 = 6
        val 竞争地点 = 7
        val 停车点不合适 = 8
        val 停在非停车区 = 9
        val 流量过小但有订单 = 10
        val 难寻 = 11
        val 过量竞争 = 12
        val 应设置禁停区 = 13
        val 车辆不干净 = 14
    };

    @Default(value ="未知的异议状态")
    object INSPECTION_WORK_ORDER_OBJECTION{
        val 提出异议=0
        val 审核异议=1
    }

    @Default(value ="未知的异议状态")
    object REPAIR_WORK_ORDER_OBJECTION{
        val 提出异议=0
        val 审核异议=1
    }

    @Default(value ="未知的维修状态")
    object REPAIR_WORK_ORDER_STATUS{
        val 维修中=0
        val 待确认=1
        val 待审核=2
        val 已完成=3
    }
}
