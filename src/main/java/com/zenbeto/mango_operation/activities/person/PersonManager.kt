package com.zenbeto.mango_operation.activities.person

import com.zenbeto.mango_operation.model.PersonModel

/**
 * PersonHelper's singleton: the operator position-snapshot model.
 */
typealias PersonManager = PersonModel
