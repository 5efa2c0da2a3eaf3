/*
 * Holds one operation order as a tree of mutable data holders, with each nested type declared
 * inside the type that uses it. No type has methods, so all values are read and written directly
 * through properties. Nullable fields start as null and need null checks, while Int and Boolean
 * fields start at 0, false or true and so cannot signal absence.
 */
package com.zenbeto.mango_operation.bean

class OperationOrder {
    var audit: List<Audit>? = null
    var createdAt: String? = null
    var inspectedStocks: List<InspectedStocksBean>? = null
    var payment: PaymentBean? = null
    var region: RegionBean? = null
    /**
     * Defaults to 0, so an order whose state was never set reads the same as one set to 0.
     */
    var state: Int = 0
    var times: TimesBean? = null
    var unInspectedStocks: List<UnInspectedStocksBean>? = null
    var user: UserBean? = null
    var _id: String? = null

    /**
     * totalAmount is a plain Int defaulting to 0 and is not computed from projects or
     * extraProjects here.
     */
    class PaymentBean {
        var extraProjects: List<ProjectsBean>? = null
        var projects: List<ProjectsBean>? = null
        var totalAmount: Int = 0
        /**
         * UnitBean's counter names match those in StatisticBean, but the two types are separate
         * and nothing here links them.
         */
        var unit: UnitBean? = null
        var urgentTask: UrgentTaskBean? = null

        class ProjectsBean {
            var _id: String? = null
            var count: Int = 0
            var name: String? = null
            var unit: Int = 0
            var value: Int = 0
        }

        class UnitBean {
            var backIntoRegion: Int = 0
            var exchangeBattery: Int = 0
            var hardToFindButFound: Int = 0
            var lostBattery: Int = 0
            var normal: Int = 0
            var putOn: Int = 0
            var returnBack: Int = 0
            var returnBackUnfinished: Int = 0
            var wrongChange: Int = 0
        }

        class UrgentTaskBean {
            /**
             * This is the only nullable Int in the file, so null can be told apart from an amount
             * of 0.
             */
            var unFinishedUrgentTaskDeductAmount: Int? = null
        }
    }

    class UnInspectedStocksBean {
        var _id: String? = null
        var deductAmount: Int = 0
        /**
         * This IdBean object is separate from the _id string above, so the two can differ.
         */
        var id: IdBean? = null
        var isDeduct: Boolean = false
        var urgentTask: List<UrgentTaskBeanX>? = null

        class IdBean {
            var _id: String? = null
            var number: NumberBean? = null

            class NumberBean {
                var custom: String? = null
            }
        }

        /**
         * This type is distinct from PaymentBean.UrgentTaskBean: it has an id, code and issue time
         * rather than a deduction amount.
         */
        class UrgentTaskBeanX {
            var _id: String? = null
            var code: Int = 0
            var issuedAt: String? = null
        }
    }

    class FixedStatisticBean {
        var backIntoRegion: Int = 0
        var batteryUnLock: Int = 0
        var exchangeBattery: Int = 0
        var found: Int = 0
        var hardToFindButFound: Int = 0
        var lostBattery: Int = 0
        var mileage: Int = 0
        var normal: Int = 0
        var putOn: Int = 0
        var returnBack: Int = 0
        var returnBackUnfinished: Int = 0
        var total: Int = 0
        var wrongChange: Int = 0
    }

    /**
     * All fields are non-null Strings, unlike the nullable timestamps in TimesBean, so readers
     * need no null checks.
     */
    class Audit {
        var submitAuditedAt: String = ""
        var submitReason: String = ""
        var auditedAt: String = ""
        var auditor: String = ""
        var unInspectedComment: String = ""
        var inspectedComment: String = ""
    }

    class StatisticBean {
        var backIntoRegion: Int = 0
        var batteryUnLock: Int = 0
        var exchangeBattery: Int = 0
        var found: Int = 0
        var hardToFindButFound: Int = 0
        var lostBattery: Int = 0
        var mileage: Int = 0
        var normal: Int = 0
        var putOn: Int = 0
        var returnBack: Int = 0
        var returnBackUnfinished: Int = 0
        var total: Int = 0
        /**
         * The element type is not fixed, so readers must cast each item.
         */
        var unFinishedUrgencyTask: List<*>? = null
        var wrongChange: Int = 0
    }

    class TimesBean {
        var startedAt: String? = null
        var backToStationAt: String? = null
        var finishInspectionAt: String? = null
    }

    class RegionBean {
        var _id: String = ""
        var name: String = ""
    }

    class UserBean {
        var avator: String? = null
        var dispatchAbility: Int = 0
        var id: String? = null
        var inspectionType: Int = 0
        var name: String? = null
        var operator: OperatorBean? = null
        var tel: String? = null
        var type: Int = 0

        /**
         * This type has the same fields and defaults as the top-level Operator class but is a
         * separate type.
         */
        class OperatorBean {
            var _id: String? = null
            var showAmount: Boolean = true
        }
    }
}
