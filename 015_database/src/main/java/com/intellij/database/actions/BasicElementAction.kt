package com.intellij.database.actions

import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.view.selectedNodes
import com.intellij.database.view.selectedNodesExpandingGroups
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.util.containers.MultiMap

/**
 * An action on the model elements of one kind selected in the explorer, grouped by their model: hidden when none is selected,
 * enabled when the subclass agrees.
 */
abstract class BasicElementAction<T : BasicElement> : DumbAwareAction() {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  /** Whether a selected group node stands for the elements in it. */
  protected abstract fun getExpandGroupItems(): Boolean

  protected abstract fun enabled(selection: MultiMap<BasicModel, T>): Boolean

  protected abstract fun doIt(e: AnActionEvent, project: Project, selection: MultiMap<BasicModel, T>)

  /** The node as an element the action works on, or null. */
  protected abstract fun cast(node: BasicNode): T?

  override fun update(e: AnActionEvent) {
    val selection = getSelection(e)
    e.applyStatus(when {
      selection.isEmpty -> ActionStatus.HIDDEN
      enabled(selection) -> ActionStatus.ENABLED
      else -> ActionStatus.DISABLED
    })
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val selection = getSelection(e)
    if (!selection.isEmpty && enabled(selection)) doIt(e, project, selection)
  }

  private fun getSelection(e: AnActionEvent): MultiMap<BasicModel, T> {
    val nodes = if (getExpandGroupItems()) e.dataContext.selectedNodesExpandingGroups else e.dataContext.selectedNodes
    val selection = MultiMap<BasicModel, T>()
    for (node in nodes) {
      val element = cast(node) ?: continue
      val model = element.model
      selection.putValue(model, element)
    }
    return selection
  }
}
