// Stand-in for the host platform.
@file:JvmName("HistoryFields")
package com.intellij.ui.components

import com.intellij.host.HostVirtualFile
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.TextFieldWithHistoryWithBrowseButton

/**
 * A text field with the history [historyProvider] gives (asked when its drop-down opens) and a "..." button that picks a
 * file as the descriptor says; the field then shows what [fileChosen] makes of the file (else its path).
 */
fun textFieldWithHistoryWithBrowseButton(project: Project?,
                                         fileChooserDescriptor: FileChooserDescriptor,
                                         historyProvider: (() -> List<String>)? = null,
                                         fileChosen: ((chosenFile: VirtualFile) -> String)? = null): TextFieldWithHistoryWithBrowseButton {
  val component = TextFieldWithHistoryWithBrowseButton()
  val field = component.childComponent
  if (historyProvider != null) {
    field.addPopupMenuListener(object : javax.swing.event.PopupMenuListener {
      override fun popupMenuWillBecomeVisible(e: javax.swing.event.PopupMenuEvent) = field.setHistory(historyProvider())
      override fun popupMenuWillBecomeInvisible(e: javax.swing.event.PopupMenuEvent) {}
      override fun popupMenuCanceled(e: javax.swing.event.PopupMenuEvent) {}
    })
  }
  component.addActionListener {
    val chooser = javax.swing.JFileChooser(field.text.takeIf { it.isNotEmpty() }?.let { java.io.File(it) })
    chooser.dialogTitle = fileChooserDescriptor.title
    chooser.fileSelectionMode = if (fileChooserDescriptor.isChooseFolders) javax.swing.JFileChooser.DIRECTORIES_ONLY else javax.swing.JFileChooser.FILES_ONLY
    if (chooser.showOpenDialog(component) == javax.swing.JFileChooser.APPROVE_OPTION) {
      val file = HostVirtualFile.of(chooser.selectedFile.toPath())
      field.text = fileChosen?.invoke(file) ?: file.path
    }
  }
  return component
}
