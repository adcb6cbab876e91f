package com.intellij.database.script.generator.ui

import com.intellij.database.DatabasePluginId
import com.intellij.database.extensions.SchemaLayoutScripts
import com.intellij.ide.IdeView
import com.intellij.ide.extensionResources.ExtensionsRootType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import java.awt.event.FocusEvent
import java.awt.event.FocusListener
import javax.swing.Icon
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

/** The layout box's list is read again when the box gets the focus (scripts added since show), keeping the selection. */
internal class ScriptFileLayoutPanelLayoutBoxFocusListener(private val panel: ScriptFileLayoutPanel) : FocusListener {
  override fun focusGained(e: FocusEvent?) {
    val selected = panel.layoutBox.item
    panel.layoutModel.replaceAll(SchemaLayoutScripts.getScriptFiles())
    panel.layoutBox.item = selected?.takeIf { panel.layoutModel.contains(it) }
  }

  override fun focusLost(e: FocusEvent?) {
  }
}

/** An edit of the output path is a change of the settings. */
internal class ScriptFileLayoutPanelPathChangeListener(private val panel: ScriptFileLayoutPanel) : DocumentListener {
  override fun insertUpdate(e: DocumentEvent?) = panel.onSettingsChanged()

  override fun removeUpdate(e: DocumentEvent?) = panel.onSettingsChanged()

  override fun changedUpdate(e: DocumentEvent?) = panel.onSettingsChanged()
}

/** The view a new layout script is made in: the layout scripts' folder; the new script is then picked in the layout box and opened. */
internal class ScriptFileLayoutPanelIdeViewClosure(private val panel: ScriptFileLayoutPanel) : IdeView {
  override fun getDirectories(): Array<PsiDirectory> = arrayOf(getOrChooseDirectory())

  override fun getOrChooseDirectory(): PsiDirectory {
    val dir = ExtensionsRootType.getInstance().findResourceDirectory(DatabasePluginId.get(), SchemaLayoutScripts.DIRECTORY, true)
    return PsiManager.getInstance(panel.project).findDirectory(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(dir)!!)!!
  }

  override fun selectElement(element: PsiElement) {
    val file = (element as? PsiFile)?.virtualFile ?: return
    panel.layoutModel.replaceAll(SchemaLayoutScripts.getScriptFiles())
    panel.layoutBox.item = file.toNioPath()
    OpenFileDescriptor(panel.project, file).navigate(true)
  }
}

/** Edit: opens the layout script picked in the box in an editor. */
internal class ScriptFileLayoutPanelEditLayoutAction(
  private val panel: ScriptFileLayoutPanel,
  text: String,
  description: String,
  icon: Icon,
) : DumbAwareAction(text, description, icon) {
  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = panel.layoutBox.item != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val file = panel.layoutBox.item?.let { LocalFileSystem.getInstance().refreshAndFindFileByNioFile(it) } ?: return
    OpenFileDescriptor(panel.project, file).navigate(true)
  }
}
