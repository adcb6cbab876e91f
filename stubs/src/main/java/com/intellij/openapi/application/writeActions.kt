// Stand-in for the host platform.
@file:JvmName("WriteActionsKt")

package com.intellij.openapi.application

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs the computation in a write action off the UI thread, and suspends until it ran. */
suspend fun <T> backgroundWriteAction(action: () -> T): T = withContext(Dispatchers.Default) { runWriteAction(action) }
