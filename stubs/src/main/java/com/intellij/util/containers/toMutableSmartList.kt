// Stand-in for the host platform.
package com.intellij.util.containers

import com.intellij.util.SmartList

/** A mutable copy of the collection. */
fun <T> Collection<T>.toMutableSmartList(): MutableList<T> = SmartList(this)
