package com.zenbeto.mango.core.annotation

/**
 * Fallback label of a constants object when no field matches (read by Any.getStr).
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Default(val value: String)
