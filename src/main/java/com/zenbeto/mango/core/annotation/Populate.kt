package com.zenbeto.mango.core.annotation

/**
 * Marks a class that the server populates.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Populate
