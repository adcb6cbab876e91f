package com.intellij.database.util

import com.intellij.openapi.progress.ProgressIndicator
import java.util.Collections
import java.util.WeakHashMap

/** The progress indicators that work started under a frame reports to, kept for the frame by whoever started it. */
private val indicators: MutableMap<AsyncTask.Frame, ProgressIndicator> = Collections.synchronizedMap(WeakHashMap())

fun storeIndicator(frame: AsyncTask.Frame, indicator: ProgressIndicator) {
  indicators[frame] = indicator
}

fun getIndicator(frame: AsyncTask.Frame): ProgressIndicator? = indicators[frame]
