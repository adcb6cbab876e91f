// Stand-in for the Rust language engine's collection helpers.
@file:JvmName("StdextCollections")
package org.ixbetec.stdext

inline fun <T, R> Iterable<T>.mapToSet(transform: (T) -> R): Set<R> = mapTo(LinkedHashSet(), transform)
