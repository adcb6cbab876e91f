// Stand-in for the host platform.
@file:JvmName("LazyPubKt")
package com.intellij.util

/** A lazy value computed with publication safety. */
fun <T> lazyPub(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.PUBLICATION, initializer)
