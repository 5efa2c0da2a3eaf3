package com.zenbeto.mango_operation.view

import com.zenbeto.mango.core.service.BaseView
import com.zenbeto.mango_operation.bean.backChargeMoneyBean

/**
 * View side of the return-to-station flow (BackFactoryModel).
 */
interface BackFactoryView : BaseView {
    fun checkBackTasks(taskAcount: Int, stocks: Int)

    fun backChargeMoney(bean: backChargeMoneyBean)
}
