@file:JvmName("LiveWatchesTreeTableKt")

package com.intellij.clion.embedded.execution.debugtargets.live

/**
 * Declared here but not read in this file.
 */
private const val SAMPLING_OVERLAP_THRESHOLD: Int = 100

// variables go before registers, otherwise ordered by expression ignoring case
internal val NODE_SORTER: Comparator<LiveWatchesItem> = Comparator { a, b ->
  when {
    // Any variable sorts before any register, whatever their expressions.
    a is LiveWatchesVariable && b is LiveWatchesRegister -> -1
    a is LiveWatchesRegister && b is LiveWatchesVariable -> 1
    else -> String.CASE_INSENSITIVE_ORDER.compare(a.expression, b.expression)
  }
}
