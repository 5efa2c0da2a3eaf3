/*
 * Payment summary: two nullable project lists and an integer total.
 */
package com.zenbeto.mango_operation.bean

import com.zenbeto.mango_operation.bean.OperationOrder.PaymentBean.ProjectsBean

class PaymentBean {
    var extraProjects: List<ExtraProjectsBean>? = null
    /**
     * Uses the ProjectsBean nested in OperationOrder.PaymentBean.
     */
    var projects: List<ProjectsBean>? = null
    var totalAmount: Int = 0
}
