package com.zenbeto.mango.core.annotation

/**
 * Marks a nested-object field whose fields are expanded into selector/populate.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Append
