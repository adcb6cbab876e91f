/*
 * Swaps the migration's two sides: the request first, then the source labels and buttons.
 */
package com.intellij.database.model.migration

import com.intellij.database.util.DbImplUtilCore
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import javax.swing.Icon

class SwapAction(private val dialog: DbMigrationDialog, name: String, icon: Icon) : DumbAwareAction(name, null, icon) {
  override fun actionPerformed(e: AnActionEvent) {
    dialog.request.swap()
    dialog.diffPanel.swapSourceLabels()
    dialog.reinitializeButtons()
    // Preview, script and tree UI are rebuilt only after the tree refresh succeeds, so they
    // reflect the swapped sides.
    dialog.refreshTrees().onSuccess { DbImplUtilCore.invokeLaterIfNeeded {
      reinitializeScriptPreview()
      dialog.refreshScript()
      dialog.diffPanel.refreshTreesUI()
    }}
  }

  /**
   * Swaps in a freshly created preview editor and revalidates the loading panel's layout.
   */
  private fun reinitializeScriptPreview() {
    dialog.scriptLoadingPanel.contentPanel.remove(dialog.scriptPreview.editor)
    dialog.scriptPreview = dialog.createScriptPreview()
    dialog.scriptLoadingPanel.add(dialog.scriptPreview.editor)
    dialog.scriptLoadingPanel.revalidate()
  }
}
