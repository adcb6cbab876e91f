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
