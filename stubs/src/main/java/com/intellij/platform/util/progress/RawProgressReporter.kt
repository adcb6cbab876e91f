// Stand-in for the host platform: a progress reported as a text and a fraction (kept; no progress is shown here).
@file:JvmName("RawProgressReporterKt")
package com.intellij.platform.util.progress

/** Reports the current progress: its text, details and fraction (0..1). */
class RawProgressReporter internal constructor() {
  var text: String? = null
    private set
  var fraction: Double? = null
    private set

  fun text(text: String?) {
    this.text = text
  }

  fun fraction(fraction: Double?) {
    this.fraction = fraction
  }
}

suspend fun <T> reportRawProgress(action: suspend (reporter: RawProgressReporter) -> T): T = action(RawProgressReporter())
