package com.zenbeto.mango.core.annotation

/**
 * Display label of a constant (read by Any.getStr).
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Alias(val value: String)
