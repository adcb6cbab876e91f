package com.intellij.clion.embedded.execution.debugtargets

import com.intellij.openapi.actionSystem.impl.ActionButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/**
 * Suspend lambda waiting for the first button the flow finds (the flow gives null while there is none).
 */
internal class DebugTargetsGotItNotifierShowGotItConsoleActionButtonClosure(
  private val buttonFlow: Flow<ActionButton?>,
) : suspend (CoroutineScope) -> ActionButton {
  override suspend fun invoke(scope: CoroutineScope): ActionButton = buttonFlow.filterNotNull().first()
}
