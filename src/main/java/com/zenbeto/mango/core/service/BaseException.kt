package com.zenbeto.mango.core.service

/**
 * @fileName: com.zenbeto.mango.core.service.BaseException.kt
 */
class BaseException(val state: Int, val msg: String) : Throwable()
