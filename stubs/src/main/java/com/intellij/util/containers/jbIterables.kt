// Stand-in for the host platform: Kotlin helpers for JBIterable and sequences.
@file:JvmName("JBIterablesKt")
package com.intellij.util.containers

fun <T> Array<T>?.asJBIterable(): JBIterable<T> = if (this == null) JBIterable.empty() else JBIterable.of(*this)

fun <T> Iterable<T>?.asJBIterable(): JBIterable<T> = if (this == null) JBIterable.empty() else JBIterable.from(this)

fun <T : Any> sequenceOfNotNull(element: T?): Sequence<T> = if (element == null) emptySequence() else sequenceOf(element)

fun <T : Any> sequenceOfNotNull(vararg elements: T?): Sequence<T> = elements.asSequence().filterNotNull()
