/*
 * Mutable holder for a driver's record: Int source, type and outCount codes plus many String
 * fields, most of them photo, identity and bank details. Every property is nullable and starts as
 * null, so each read needs a null check.
 */
package com.zenbeto.mango_operation.body

/**
 * The empty primary constructor means an instance is created first and then filled by property
 * assignment.
 */
class BodyDriverInfo() {
    var source: Int? = null
    var type: Int? = null
    var number: String? = null
    var driverAvailable: String? = null
    var enableTime: String? = null
    var enableToSecondRing: String? = null
    var stockAvailable: String? = null
    var stockPhoto: String? = null
    var stockLicensePositivePhoto: String? = null
    var stockLicenseNegativePhoto: String? = null
    var outCount: Int? = null
    var limit: String? = null
    var address: String? = null
    var avator: String? = null
    var idCardPositivePhoto: String? = null
    var idCardNegativePhoto: String? = null
    var licensePositivePhoto: String? = null
    var licenseNegativePhoto: String? = null
    var cardWithHandPositivePhoto: String? = null
    var cardWithHandNegativePhoto: String? = null
    var accountNumber: String? = null
    var accountName: String? = null
    var bankCardPositivePhoto: String? = null
    var bankCardNegativePhoto: String? = null
    var bank: String? = null
    var hasMarried: String? = null

}
