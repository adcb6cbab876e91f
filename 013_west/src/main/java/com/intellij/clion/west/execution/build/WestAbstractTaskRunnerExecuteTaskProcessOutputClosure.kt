package com.intellij.clion.west.execution.build

import com.intellij.execution.process.BaseProcessHandler

// Adapts a plain process handler factory to a suspend function.
internal class WestAbstractTaskRunnerExecuteTaskProcessOutputClosure(
  private val receiver: () -> BaseProcessHandler<*>
) : suspend () -> BaseProcessHandler<*> {
  /**
   * Calls the factory each time it is invoked, so every invocation can yield a new handler; the
   * call itself never suspends.
   */
  override suspend fun invoke(): BaseProcessHandler<*> = receiver()
}
