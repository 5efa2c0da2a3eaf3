package com.zenbeto.mango.core.retrofit.bean

/**
 * Body type of the calls whose response body is not read.
 */
class NoBody
