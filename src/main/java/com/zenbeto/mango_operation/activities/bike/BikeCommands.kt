package com.zenbeto.mango_operation.activities.bike

/**
 * Command codes sent with IBikeControl.requestCommand.
 */
object BikeCommands {
    /** Opens the battery box lock. */
    const val OPEN_BATTERY_BOX = "7"
}
