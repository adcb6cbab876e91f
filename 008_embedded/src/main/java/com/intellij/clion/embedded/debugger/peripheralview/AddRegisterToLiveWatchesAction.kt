/*
 * Toolbar action in the peripheral view that adds the selected readable register to the live
 * watches panel of the same debug session. update enables it only when such a panel exists.
 * actionPerformed checks those conditions again and quietly returns if any of them fails.
 */
package com.intellij.clion.embedded.debugger.peripheralview

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.execution.debugtargets.live.LiveWatchesTreeTable
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class AddRegisterToLiveWatchesAction(private val svdTreeTable: SvdTreeTable) :
  DumbAwareAction(EmbeddedBundle.messagePointer("action.add.to.live.watches.text"), AllIcons.Debugger.AddToWatch) {

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  override fun update(e: AnActionEvent) {
    // Only register nodes qualify; peripherals, fields and other node types leave the action
    // disabled.
    val selected = svdTreeTable.tree.lastSelectedPathComponent as? SvdRegister
    e.presentation.isEnabled = selected?.access?.isReadable() == true &&
                               LiveWatchesTreeTable.findLiveWatchesContent(svdTreeTable.process.session.ui) != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val selectedPath = svdTreeTable.tree.selectionPath ?: return
    val register = selectedPath.lastPathComponent as? SvdRegister ?: return
    if (!register.access.isReadable()) return

    val liveWatchesContent = LiveWatchesTreeTable.findLiveWatchesContent(svdTreeTable.process.session.ui) ?: return
    val liveWatchesTreeTable = LiveWatchesTreeTable.findLiveWatchesTreeTable(liveWatchesContent) ?: return

    val path = selectedPath.path

    // Root and file nodes are left out of the watch name, and the remaining node names are joined,
    // so a peripheral A holding register B gives "A | B".
    val name = path.filterNot { it is SvdRoot || it is SvdFile }
                 .mapNotNull { (it as? SvdNode<*>)?.name }
                 .joinToString(" | ")
    if (name.isEmpty()) return

    liveWatchesTreeTable.addLiveRegister(name, register)
    // Brings the live watches content forward so the new entry is visible.
    liveWatchesContent.manager?.setSelectedContent(liveWatchesContent, true)
  }
}
