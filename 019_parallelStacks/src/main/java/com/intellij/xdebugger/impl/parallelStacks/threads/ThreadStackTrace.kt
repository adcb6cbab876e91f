/*
 * Pairs a stack, with its thread id and frozen flag, with that thread's frames.
 */
package com.intellij.xdebugger.impl.parallelStacks.threads

internal data class ThreadStackTrace(
  val stack: StackWithId,
  val frames: Iterable<FrameInfo>
)
