// Stand-in for the host platform's lifetime library.
package com.jetbrains.rd.util.lifetime

import kotlinx.coroutines.CompletableDeferred

/** A span of time that ends once; actions bound to it run when it ends. */
open class Lifetime internal constructor() {
  protected val ended = CompletableDeferred<Unit>()

  val isAlive: Boolean
    get() = !ended.isCompleted

  /** Runs the action when this lifetime ends, or at once if it has ended. */
  fun onTermination(action: () -> Unit) {
    ended.invokeOnCompletion { action() }
  }

  suspend fun awaitTermination() {
    ended.await()
  }

  companion object {
    /** The lifetime that never ends. */
    @JvmField
    val Eternal: Lifetime = Lifetime()
  }
}

/** A lifetime its owner ends. */
class LifetimeDefinition : Lifetime() {
  fun terminate() {
    ended.complete(Unit)
  }
}
