/*
 * Holds one push notification record, with ids, title, content, activity, action type and update
 * time. It can be built empty or filled in full through the second constructor.
 */
package com.zenbeto.mango_operation.bean

class XGNotification {
    /**
     * id : 13
     * msg_id : 7799720525
     * title : 通知1
     * content : 这是通知1
     * activity :
     * notificationActionType : 1
     */

    var id          : Int?           = null
    var msg_id      : Long           = 0
    var title       : String?        = null
    var content     : String?        = null
    var activity    : String?        = null
    var notificationActionType : Int = 0
    var update_time : String?        = null

    /**
     * Empty constructor for code that assigns the fields afterwards.
     */
    constructor() {}

    constructor(
            id      : Int?,
            msg_id  : Long?,
            title   : String,
            content : String,
            activity: String,
            notificationActionType: Int,
            update_time: String
    ) {
        this.id      = id
        // msg_id is accepted as nullable but unwrapped with !!, so passing null throws
        // NullPointerException.
        this.msg_id  = msg_id!!
        this.title   = title
        this.content = content
        this.activity = activity
        this.notificationActionType = notificationActionType
        this.update_time = update_time
    }
}
