package com.intellij.platform.frontend.split.connection.loop

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.CoroutineScope

/**
 * Runs the provided block with the supplied lifetime definition and the given coroutine scope.
 */
internal class LifetimeScopedRunner<T>(
  private val block: suspend (LifetimeDefinition, CoroutineScope) -> T,
  private val lifetime: LifetimeDefinition,
) {
  /**
   * The lifetime is fixed at construction, so every call shares it; only the scope varies per
   * call.
   */
  suspend operator fun invoke(scope: CoroutineScope): T {
    return block(lifetime, scope)
  }
}
