// Stand-in for the host platform: blocking work in coroutines.
@file:JvmName("CoroutinesKt")
package com.intellij.util.io

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.future.await as awaitFuture

/** The dispatcher for blocking calls (I/O, JDBC). */
val blockingDispatcher: CoroutineDispatcher = Dispatchers.IO

/** Runs the action on the blocking dispatcher, apart from the caller's job: cancelling the caller stops waiting, not the action. */
@Suppress("OPT_IN_USAGE")
suspend fun <T> computeDetached(action: suspend CoroutineScope.() -> T): T = GlobalScope.async(blockingDispatcher, block = action).await()

/** Reads a line on the blocking dispatcher; null at the end of the stream. */
suspend fun java.io.BufferedReader.readLineAsync(): String? = kotlinx.coroutines.withContext(blockingDispatcher) { readLine() }

/** Waits for the future without blocking the thread; cancelling the caller cancels the future. */
suspend fun <T> java.util.concurrent.CompletableFuture<T>.await(): T = awaitFuture()
