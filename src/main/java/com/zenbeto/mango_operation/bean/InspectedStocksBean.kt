/*
 * Describes one inspected stock with identifiers, startedAt and finishedAt strings, a photo string
 * and many independent boolean flags, all false by default; nothing here keeps flag pairs such as
 * isHardToFind and isHardToFindButFound consistent.
 */
package com.zenbeto.mango_operation.bean

class InspectedStocksBean {
    var id: String = ""
    var bikeNo: String = ""
    var box: String = ""
    var startedAt: String = ""
    var finishedAt: String = ""
    var hasFound = false
    var isSelfTask = false
    var isBackIntoRegion = false
    var isHardToFind = false
    var isHardToFindButFound = false
    var isOffline = false
    var isOfflineButFound = false
    var isPowerOff = false
    var isPowerOffButFound = false
    var isMoveAndWakeUp = false
    var isReturnedBack = false
    var isExchangedBattery = false
    var isInvalidChangeBattery = false
    var isBatteryLock = false
    var isWorryBattery = false
    var isNormal = false
    var isPassed = false
    var isPutOn = false
    var isValidTask = false
    var otherFinished = false
    var findStockPhoto: String = ""
}
