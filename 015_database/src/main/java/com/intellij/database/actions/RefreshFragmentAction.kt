/*
 * Shows the fragment-refresh action only when every data source linked to the selection supports
 * fragment introspection and the selection has at least one refreshable element. Running it passes
 * the project and selected elements to refreshSpecificFragments.
 */
package com.intellij.database.actions

import com.intellij.database.introspection.DBIntrospectorFeatures
import com.intellij.database.model.basic.BasicAuxiliaryElement
import com.intellij.database.model.basic.BasicAuxiliaryObject
import com.intellij.database.model.basic.BasicDetailElement
import com.intellij.database.model.basic.BasicMajorObject
import com.intellij.database.model.basic.BasicMinorObject
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.model.basic.BasicNamespaceOwner
import com.intellij.database.model.basic.BasicRoot
import com.intellij.database.model.basic.BasicSourceAware
import com.intellij.database.view.selectedElements
import com.intellij.database.view.selectionRelatedDataSources
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext

class RefreshFragmentAction : BaseRefreshAction() {
  override fun update(e: AnActionEvent) {
    val canWe = canWe(e.dataContext)
    e.presentation.isEnabledAndVisible = canWe
  }

  /**
   * An empty selection yields false. Any root, namespace owner or namespace vetoes the whole
   * selection. For example, a table plus a schema returns false even though the table set can to
   * true.
   */
  private fun canWe(dc: DataContext): Boolean {
    val dataSourceNodes = dc.selectionRelatedDataSources
    for (dsn in dataSourceNodes) {
      if (!DBIntrospectorFeatures.supportsFragmentIntrospection(dsn.dbms)) return false
    }
    var can = false
    for (element in dc.selectedElements) {
      if (element is BasicRoot ||
          element is BasicNamespaceOwner ||
          element is BasicNamespace) {
        return false
      }
      else {
        if (element is BasicAuxiliaryObject) {
          can = true
        } else if (element is BasicAuxiliaryElement) {
          // An auxiliary element counts only under an auxiliary object parent. The or keeps a true
          // set by an earlier element.
          can = can || element.parent is BasicAuxiliaryObject
        } else if (element is BasicMajorObject) {
          can = true
        } else if (element is BasicMinorObject) {
          can = true
        } else if (element is BasicDetailElement) {
          can = true
        } else if (element is BasicSourceAware) {
          can = true
        }
      }
    }
    // This is false when no element matched any accepted kind.
    return can
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    refreshSpecificFragments(project, e.dataContext.selectedElements)
  }
}
