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

  /** Reports the steps one after another. */
  val reporter: SequentialProgressReporter = SequentialProgressReporter()

  override fun close() {}
}

fun internalCurrentStepAsSequential(size: Int): SequentialProgressSteps = SequentialProgressSteps(size)

/** Reports a progress of steps (no progress is shown here: each step just runs). */
class ProgressReporter internal constructor() {
  /** A step of the given size of the whole. */
  suspend fun <T> sizedStep(workSize: Int, action: suspend () -> T): T = action()

  /** A step whose part of the whole is not known. */
  suspend fun <T> indeterminateStep(action: suspend () -> T): T = action()
}

suspend fun <T> reportProgressScope(size: Int, action: suspend (reporter: ProgressReporter) -> T): T = action(ProgressReporter())

suspend fun <T> reportProgressScope(action: suspend (reporter: ProgressReporter) -> T): T = action(ProgressReporter())
