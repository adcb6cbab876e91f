package com.intellij.clion.west

import com.intellij.execution.process.ProcessHandler

// Adapts a plain process handler factory to a suspend function
internal class WestRunnerProcessHandlerProvider(private val provider: () -> ProcessHandler) : suspend () -> ProcessHandler {

  /**
   * The factory is called on every invocation, so each call yields a new handler rather than a
   * cached one.
   */
  override suspend fun invoke(): ProcessHandler {
    return provider()
  }
}
