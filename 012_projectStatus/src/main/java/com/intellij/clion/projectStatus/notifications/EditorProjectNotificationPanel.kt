/*
 * Editor banner that shows the given text, with its style mapped from the module's
 * NotificationType to the platform panel Status: Warning becomes Warning and Info becomes Info.
 */
package com.intellij.clion.projectStatus.notifications

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.EditorNotificationPanel

class EditorProjectNotificationPanel(@NlsContexts.Label text: String, type: NotificationType, editor: FileEditor) : EditorNotificationPanel(
  editor, convertType(type)) {
  init {
    setText(text)
  }

  companion object {
    private fun convertType(type: NotificationType): Status = when (type) {
      NotificationType.Warning -> Status.Warning
      NotificationType.Info -> Status.Info
    }
  }
}
