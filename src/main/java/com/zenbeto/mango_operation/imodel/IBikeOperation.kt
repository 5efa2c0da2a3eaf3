/*
 * Declares a set of bike operation requests named in Chinese, plus several Img variants. Each one
 * takes an IWqCb callback and an unnamed vararg of strings.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.bean.OnlineReason

interface IBikeOperation {
    fun 疑似丢失投放车辆(wqCb: IWqCb, vararg ps: String)
    fun 丢失投放车辆(wqCb: IWqCb, vararg ps: String)
    fun 仓库投放车辆(wqCb: IWqCb, vararg ps: String)
    fun 待拖回投放车辆(wqCb: IWqCb, vararg ps: String)
    fun 其它占用投放车辆(wqCb: IWqCb, vararg ps: String)
    fun 扣押投放车辆(wqCb: IWqCb, vararg ps: String)
    fun 调度投放车辆(wqCb: IWqCb, vararg ps: String)
    fun 申请拖回(wqCb: IWqCb, vararg ps: String)
    fun 找车打卡(wqCb: IWqCb, vararg ps: String)
    fun 找车打卡Img(wqCb: IWqCb, vararg ps: String)
    fun 申请拖回Img(wqCb: IWqCb, vararg ps: String)
    fun 开始调度(wqCb: IWqCb, vararg ps: String)
    fun 确认电池仓Img(wqCb: IWqCb, vararg ps: String)
    /**
     * This request takes only the callback, while 获取离线断电原因列表 below takes nothing and returns an
     * ArrayList of OnlineReason directly.
     */
    fun 获取离线断电原因(wqCb: IWqCb)
    fun clearRequest()
    fun 获取离线断电原因列表():ArrayList<OnlineReason>
}
