package com.intellij.database.util.sequences

import com.intellij.util.containers.JBIterable

/** Helpers over sequences. */
object SequenceFun {
  @JvmStatic
  fun <T> jbi(sequence: Sequence<T>): JBIterable<T> = JBIterable.from(sequence.asIterable())

  @JvmStatic
  fun <T> isNotEmpty(sequence: Sequence<T>): Boolean = sequence.any()
}

/** An empty sequence. */
fun <T> emptyMatSequence(): Sequence<T> = emptySequence()

fun <T> Sequence<T>.isNotEmpty(): Boolean = any()
