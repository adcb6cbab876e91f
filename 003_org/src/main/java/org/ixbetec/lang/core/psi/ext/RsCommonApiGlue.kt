package org.ixbetec.lang.core.psi.ext

/**
 * Marks declarations shared between the frontend and the backend of the Rust support: they are part of the common
 * API both sides build on.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.CONSTRUCTOR, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
annotation class RsCommonApiGlue
