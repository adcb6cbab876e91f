/*
 * Drives the project's database view panel from outside. Each method does nothing when the view
 * has no panel yet. Otherwise it runs its tree work on the UI thread under the default modality,
 * right away if already on that thread.
 */
package com.intellij.database.view

import com.intellij.database.model.basic.BasicNode
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.project.Project
import com.intellij.util.ModalityUiUtil

class DatabaseViewDesktopService(private val project: Project) : DatabaseViewService {
  fun navigateToNode(node: BasicNode, focus: Boolean) {
    DatabaseView.getDatabaseView(project).panelIfAny?.let {
      ModalityUiUtil.invokeLaterIfNeeded(ModalityState.defaultModalityState()) {
        it.selectNode(node, focus)
      }
    }
  }

  /**
   * Inside the block the tree is refreshed first, then the non-null nodes are selected (skipped
   * when the collection is null), and focus is requested last only when focus is true.
   */
  override fun refreshTree(focus: Boolean, nodesToSelect: Collection<BasicNode?>?) {
    DatabaseView.getDatabaseView(project).panelIfAny?.let {
      ModalityUiUtil.invokeLaterIfNeeded(ModalityState.defaultModalityState()) {
        it.refreshView()
        nodesToSelect?.let { s -> it.selectNodes(s.filterNotNull(), focus, false) }
        if (focus) it.requestFocusOnTree()
      }
    }
  }
}
