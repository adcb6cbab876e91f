// Stand-in for the host platform.
@file:JvmName("ProcessesKt")
package com.intellij.util.io

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Waits, without blocking the caller's thread, for the process to end; returns its exit code. */
suspend fun Process.awaitExit(): Int = withContext(Dispatchers.IO) { waitFor() }
