package com.intellij.clion.embedded.execution.debugtargets.segger

import com.intellij.clion.embedded.execution.wizard.JLinkServer
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.ui.TextFieldWithHistoryWithBrowseButton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Looks up the default GDB server location off the EDT and puts it into the field if the field is still blank
internal class JLinkDebugTargetEditorDefaultGdbServerFiller(private val component: TextFieldWithHistoryWithBrowseButton) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // The lookup runs on the IO dispatcher because it may touch the file system and must not block
    // the EDT.
    val gdbServerLocation = withContext(Dispatchers.IO) { JLinkServer.findDefaultGdbserverLocation() }
    if (gdbServerLocation != null) {
      // ModalityState.any() lets the update run even while a modal settings dialog is open.
      withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
        // The check runs on the EDT after the lookup, so a path the user typed meanwhile is never
        // overwritten.
        if (component.text.isBlank()) {
          component.text = gdbServerLocation
        }
      }
    }
  }
}
