/*
 * Holds one operation order as a tree of plain mutable objects with no logic of its own. The outer
 * class keeps the order's id, state and creation time, and links to nested classes for the user,
 * region, time marks, payment, two statistics blocks, stock lists and audit entries. Every
 * property is a var with a default of null, 0 or false, so each class can be built with no
 * arguments and filled in afterward in any order. None of the nested classes is marked inner, so
 * each can be created without an outer instance.
 */
package com.zenbeto.mango_operation.bean

class OperationOrderBean {

    var user: UserBean? = null
    var times: TimesBean? = null
    var region: RegionBean? = null
    /**
     * Star-projected list: elements read back as Any? and nothing can be added through this type,
     * so callers must cast to use the contents.
     */
    var wrongStock: List<*>? = null
    var isNeedCast: Boolean = false
    var payment: PaymentBean? = null

    var statistic: StatisticBean? = null
    var fixedStatistic: FixedStatisticBean? = null

    var unInspectedStocks: List<UnInspectedStocksBean>? = null
    var inspectedStocks: List<InspectedStocksBean>? = null
    var audit: List<AuditBean>? = null

    /**
     * Defaults to 0, so an order whose state was never set cannot be told apart from one set to 0.
     */
    var state: Int = 0
    var _id: String? = null
    /**
     * Kept as raw text; nothing here parses or checks the format.
     */
    var createdAt: String? = null

    class UserBean {

        var id: String? = null
        var name: String? = null
        var tel: String? = null
        var avator: String? = null
        var operator: OperatorBean? = null
        var type: Int = 0
        var inspectionType: Int = 0
        var dispatchAbility: Int = 0

        class OperatorBean {

            var _id: String? = null
            var isShowAmount: Boolean = false
        }
    }

    class RegionBean {

        var _id: String? = null
        var name: String? = null
    }

    class PaymentBean {

        var totalAmount: Int = 0
        var urgentTask: UrgentTaskBean? = null
        var unit: UnitBean? = null
        /**
         * Unlike projects below, this list has no element type, so its entries come back as Any?.
         */
        var extraProjects: List<*>? = null
        var projects: List<ProjectsBean>? = null


        class UrgentTaskBean {

            var unFinishedUrgentTaskDeductAmount: Int = 0
        }

        class UnitBean {

            var lostBattery: Int = 0
            var wrongChange:Int = 0
            var returnBackUnfinished: Int = 0
            var normal: Int = 0
            var putOn: Int = 0
            var hardToFindButFound: Int = 0
            var backIntoRegion: Int = 0
            var exchangeBattery: Int = 0
            var returnBack: Int = 0
        }

        class ProjectsBean {

            var name: String? = null
            var unit: Int = 0
            var count: Int = 0
            var value: Int = 0
            var _id: String? = null
        }
    }

    class FixedStatisticBean {

        var returnBackUnfinished: Int = 0
        var unfinished: UnfinishedBean? = null
        var normal: Int = 0
        var putOn: Int = 0
        var hardToFindButFound: Int = 0
        var backIntoRegion: Int = 0
        var exchangeBattery: Int = 0
        var returnBack: Int = 0
        var found: Int = 0
        var total: Int = 0

        class UnfinishedBean {

            /**
             * The property name is used as it stands; it holds a count like the other Int fields.
             */
            var undefined: Int = 0

        }
    }

    class StatisticBean {

        var lostBattery: Int = 0
        var wrongChange: Int = 0
        var mileage: Int = 0
        var returnBackUnfinished: Int = 0
        var normal: Int = 0
        var putOn: Int = 0
        var hardToFindButFound: Int = 0
        var backIntoRegion: Int = 0
        var batteryUnLock: Int = 0
        var exchangeBattery: Int = 0
        var returnBack: Int = 0
        var found: Int = 0
        var total: Int = 0
        /**
         * Star-projected like wrongStock, so its elements come back untyped.
         */
        var unFinishedUrgencyTask: List<*>? = null
    }

    class TimesBean {

        var startedAt: String? = null
        var backToStationAt: String? = null
        var finishInspectionAt: String? = null
        var stoppedAt: String? = null
    }

    class UnInspectedStocksBean {

        /**
         * Here id is a nested object with its own _id, while InspectedStocksBean.id is a plain
         * String, so code that reads both lists must handle each shape separately.
         */
        var id: IdBean? = null
        var _id: String? = null
        /**
         * Because the name starts with "is", Kotlin names the JVM getter isIsDeduct and the setter
         * setIsDeduct; renaming the property changes those accessor names.
         */
        var isIsDeduct: Boolean = false
        var deductAmount: Int = 0
        var urgentTask: List<UrgentTaskBeanX>? = null

        class IdBean {

            var _id: String? = null
            var number: NumberBean? = null

            class NumberBean {

                var custom: String? = null
            }
        }

        /**
         * A separate class from PaymentBean.UrgentTaskBean with different fields.
         */
        class UrgentTaskBeanX {

            var _id: String? = null
            var issuedAt: String? = null
            var code: Int = 0
        }
    }

    class InspectedStocksBean {

        /**
         * Each of these flags is false until set, so an unset flag reads the same as a false one.
         */
        var isIsNormal: Boolean = false
        var isIsReturnedBack: Boolean = false
        var isIsBatteryLock: Boolean = false
        var isIsExchangedBattery: Boolean = false
        var isHasFound: Boolean = false
        var isIsPassed: Boolean = false
        var isIsSelfTask: Boolean = false
        var isIsSelf: Boolean = false
        var isIsValidTask: Boolean = false
        var _id: String? = null
        var id: String? = null
        var bikeNo: String? = null
        var box: String? = null
        /**
         * Both default to 0, so an unset value cannot be told apart from a real 0.
         */
        var lastLocate: Int = 0
        var prevLocate: Int = 0
        var startedAt: String? = null
        var finishedAt: String? = null
        /**
         * Unlike prevTaskList just below, this list has no element type, so its entries come back
         * as Any?.
         */
        var lastTaskList: List<*>? = null
        var prevTaskList: List<PrevTaskListBean>? = null

        class PrevTaskListBean {

            var issuedAt: String? = null
            var _id: String? = null
            var code: Int = 0
        }
    }

    /**
     * All fields, the audit times included, are nullable strings with no parsing or checks.
     */
    class AuditBean {

        var _id: String? = null
        var submitReason: String? = null
        var submitAuditedAt: String? = null
        var unInspectedComment: String? = null
        var auditor: String? = null
        var auditedAt: String? = null
        var inspectedComment: String? = null

    }
}
