/*
 * Declares a class with no fields or methods beyond the default constructor.
 */
package com.zenbeto.mango_operation.bean

class CaseListDetailBean
