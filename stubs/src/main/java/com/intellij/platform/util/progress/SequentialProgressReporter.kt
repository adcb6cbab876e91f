// Stand-in for the host platform.
@file:JvmName("SequentialProgressReporterKt")
package com.intellij.platform.util.progress

import com.intellij.openapi.diagnostic.Logger

/** Reports a progress made of steps one after another; each step ends at its fraction (0..100) of the whole. */
class SequentialProgressReporter internal constructor() {
  var fraction: Int = 0
    private set

  suspend fun <T> nextStep(endFraction: Int, action: suspend () -> T): T {
    require(endFraction in fraction..100) { "step end $endFraction is before $fraction or past 100" }
    val result = action()
    fraction = endFraction
    Logger.getInstance(SequentialProgressReporter::class.java).info("progress: $fraction%")
    return result
  }

  /** A step that is one item of a sequence of equal items. */
  suspend fun <T> itemStep(action: suspend () -> T): T = action()
}

suspend fun <T> reportSequentialProgress(action: suspend (reporter: SequentialProgressReporter) -> T): T = action(SequentialProgressReporter())
