package com.zenbeto.mango.core.annotation

/**
 * Leaves a field out of selector().
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Skip
