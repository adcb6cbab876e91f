/*
 * Suspend function object that, when invoked, replaces the owner's exit code label with the
 * localized bundle message filled in with the exit code.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.jetbrains.cidr.cpp.CLionExecutionBundle
import kotlinx.coroutines.CoroutineScope

internal class TryRunComponentExitCodeReporter(
  private val owner: TryRunComponent,
  private val exitCode: Int
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    owner.exitCodeLabel.text =
      CLionExecutionBundle.message("debug.targets.edit.message.exit.code", exitCode)
  }
}
