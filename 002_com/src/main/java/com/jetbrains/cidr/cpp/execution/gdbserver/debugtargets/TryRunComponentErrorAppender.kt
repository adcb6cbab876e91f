/*
 * Suspend function object that, when invoked, appends the exception's localized message to the
 * owner's test output text.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.execution.ExecutionException
import kotlinx.coroutines.CoroutineScope

internal class TryRunComponentErrorAppender(
  private val owner: TryRunComponent,
  private val exception: ExecutionException
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // No newline is added, unlike the output lines appended from the channel.
    owner.testOutput.text += exception.localizedMessage
  }
}
