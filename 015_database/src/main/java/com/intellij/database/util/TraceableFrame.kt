@file:JvmName("TraceableFrameKt")

package com.intellij.database.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/** Runs the block in a frame of the title: the frame is the current one of the threads the block runs on, for its errors and progress. */
suspend fun <T> traceableFrame(title: String, block: suspend CoroutineScope.() -> T): T =
  withContext(AsyncTask.frame(title).element, block)
