/*
 * Holds one rider order as a tree of mutable properties: the order itself plus nested beans for
 * fixed counts, payment, times, auditor, region, stock lists, audit records and user. No class
 * declares constructor parameters, and every property has a default (null, false, zero, -1 or an
 * empty string), so any level can be created empty and filled field by field.
 */
package com.zenbeto.mango_operation.bean

import com.zenbeto.mango.core.annotation.Append
import com.zenbeto.mango.core.annotation.Populate

class RiderOrder {
	var fixedStatistic: FixedStatisticBean? = null
	var payment: PaymentBean? = null
	var _id: String = ""
	var createdAt: String = ""
	var audit: List<Audit>? = null
	/**
	 * Defaults to -1 rather than 0, so a state never set can be told apart from a real state of 0.
	 */
	var state: Int = -1
	@Append
	var auditor: Auditor? = null
	@Append
	var region: RegionBean? = null
	@Append
	var inspectedStocks: List<InspectedStocksBean>? = null
	@Append
	var unInspectedStocks: List<UnInspectedStock>? = null
	var bonusWithStocks: List<AwardBean>? = null
	var times: TimesBean? = null
	var sumBonus: String? = null
	var path: String = ""
	var remark: String = ""
	var user: User? = null

	class FixedStatisticBean {
		var normal: Int = 0
		var backIntoRegion: Int = 0
		var returnBackUnfinished: Int = 0
		var exchangeBattery: Int = 0
		var wrongChange: Int = 0
		var hardToFindButNotFound: Int = 0
		var moveAndWakeUp: Int = 0
		var lostBattery: Int = 0
		var batteryUnLock: Int = 0
		var hardToFindButFound: Int = 0
		var mileage: Int = 0
		var putOn: Int = 0
		var offlineButFound: Int = 0
		var powerOff: Int = 0
		var offlineButNotFound: Int = 0
		var powerOffButFound: Int = 0
		var hardToFind: Int = 0
		var otherFinished: Int = 0
		var found: Int = 0
		var returnBack: Int = 0
		var offline: Int = 0
		var powerOffButNotFound: Int = 0
		var total: Int = 0
	}

	class PaymentBean {
		/**
		 * Shares the ProjectsBean type with projects below.
		 */
		var extraProjects: List<ProjectsBean>? = null
		var unit: UnitBean? = null
		var totalAmount: Int = 0
		var projects: List<ProjectsBean>? = null
		var urgentTask: UrgentTaskBean? = null

		/**
		 * Here unit is an Int per project, unlike PaymentBean.unit, which is a UnitBean of
		 * per-category values.
		 */
		class ProjectsBean {
			var _id: String? = null
			var name: String? = null
			var unit: Int = 0
			var value: Int = 0
			var count: Int = 0
		}

		class UnitBean {
			var normal: Int = 0
			var backIntoRegion: Int = 0
			var exchangeBattery: Int = 0
			var wrongChange: Int = 0
			var lostBattery: Int = 0
			var hardToFindButFound: Int = 0
			var putOn: Int = 0
			var returnBackUnfinished: Int = 0
			var returnBack: Int = 0
		}

		class UrgentTaskBean {
			/**
			 * Nullable, unlike the other payment amounts that default to 0, so a missing deduction
			 * stays distinct from a zero one.
			 */
			var unFinishedUrgentTaskDeductAmount: Int? = null
		}
	}

	class TimesBean {
		var backToStationAt: String? = null
		var startedAt: String? = null
		var finishInspectionAt: String? = null
	}

	@Populate
	class Auditor {
		var cert: Cert? = null

		class Cert {
			var name: String = ""
		}
	}

	class RegionBean {
		var _id: String = ""
		var name: String = ""
	}

	class AwardBean {
		var stock: StockBean? = null
		var _id: String = ""
		var bonus: String = ""

		class StockBean {
			/**
			 * Same shape as UnInspectedStock.IDBean.Number (one custom string) but a separate
			 * type.
			 */
			var number: Numberbean? = null
			var _id: String = ""

			class Numberbean {
				var custom: String = ""
			}
		}
	}

	class UnInspectedStock {
		var isDeduct: Boolean = false
		var stockNo: String? = null
		var id: IDBean? = null
		var _id: String? = null
		@Append
		var urgentTask: List<TaskList>? = null

		class IDBean {
			/**
			 * Inside IDBean, Number resolves to the nested class below, not to kotlin.Number.
			 */
			var number: Number? = null
			var _id: String = ""

			class Number {
				var custom: String = ""
			}
		}
	}

	class Audit {
		var auditor: String? = null
		var unInspectedComment: String? = null
		var inspectedComment: String? = null
		var submitAuditedAt: String? = null
		var auditedAt: String? = null
		var submitReason: String? = null
	}

	class TaskList {
		var issuedAt: String = ""
		var code: Int = 0
	}

	class User {
		@Append
		var type: Int = -1
		var id: String = ""
		var name: String = ""
	}
}
