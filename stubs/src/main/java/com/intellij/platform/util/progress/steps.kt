// Stand-in for the host platform: progress steps of a coroutine.
@file:JvmName("StepsKt")
package com.intellij.platform.util.progress

import java.io.Closeable

/** A sequence of steps of the current progress; closing it ends them. */
class SequentialProgressSteps(val size: Int) : Closeable {
  var done: Int = 0
    private set

  fun step() {
    done++
  }

  override fun close() {}
}

fun internalCurrentStepAsSequential(size: Int): SequentialProgressSteps = SequentialProgressSteps(size)

/** Reports a progress of steps, of the given size in all (or of no known size). */
class ProgressReporter internal constructor(val size: Int?) {
  var done: Int = 0
    private set

  /** A step of the given size of the whole. */
  suspend fun <T> sizedStep(workSize: Int, action: suspend () -> T): T = action().also { done += workSize }

  /** A step whose part of the whole is not known. */
  suspend fun <T> indeterminateStep(action: suspend () -> T): T = action()
}

suspend fun <T> reportProgressScope(size: Int, action: suspend (reporter: ProgressReporter) -> T): T = action(ProgressReporter(size))

suspend fun <T> reportProgressScope(action: suspend (reporter: ProgressReporter) -> T): T = action(ProgressReporter(null))
