/*
 * Nests unfinished urgency tasks: task numbers, and stocks that each carry an id, a deduction flag
 * and urgent tasks with code and issue time.
 */
package com.zenbeto.mango_operation.bean

class BackFactoryAcountBean  {

    var unFinishedUrgencyTask: UnFinishedUrgencyTaskBean? = null

    class UnFinishedUrgencyTaskBean {
        var tasks: List<Int>? = null

        var stocks: MutableList<StocksBean>? = null

        class StocksBean{
            var id: String? = null
            /**
             * Starts false until set.
             */
            var isIsDeduct: Boolean = false

            var urgentTask: MutableList<UrgentTaskBean>? = null

            class UrgentTaskBean{
                var code: Int = 0   //紧急问题代码
                var issuedAt: String? = null	//事件发生的时间
            }
        }


    }
}
