/*
 * Holds a user name, empty by default, and a nullable operator marked with @Append.
 */
package com.zenbeto.mango_operation.bean

import com.zenbeto.mango.core.annotation.Append

class UserBean{
    var name: String                        = ""
    @Append
    var operator: Operator? = null
}
