/*
 * Driver profile with avator, bank account details, address, a nullable marriage flag and four
 * optional Photo fields for documents.
 */
package com.zenbeto.mango.core.bean

class Driver {
    var avator: String = ""
    var accountNumber: String = ""
    var bank: String = ""
    var accountName: String = ""
    var hasMarried: Boolean? = null
    var address: String = ""
    var cardWithHand: Photo? = null
    var bankCard: Photo? = null
    var license: Photo? = null
    var idCard: Photo? = null
}
