/*
 * Action group that is shown and enabled only when the selected tree nodes include a top-level
 * root, namespace, family or element node. In the editor popup it additionally requires
 * GenerateSqlActions to report the selected elements as scriptable. Anywhere else, a matching rank
 * is enough.
 */
package com.intellij.database.actions

import com.intellij.database.explorer.structure.DvTreeNodeRank
import com.intellij.database.util.common.intersects
import com.intellij.database.view.selectedTreeNodeRanks
import com.intellij.ide.actions.NonTrivialActionGroup
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import java.util.EnumSet

abstract class ObjectContextActionGroup : NonTrivialActionGroup() {

  override fun update(e: AnActionEvent) {
    super.update(e)
    // The check only narrows visibility: a group that super.update already hid stays hidden.
    if (e.presentation.isVisible) {
      val presentation = e.presentation
      val ranks = e.dataContext.selectedTreeNodeRanks
      if (ranks.intersects(APPLICABLE_TREE_NODE_RANKS)) {
        val status =
          if (e.place == ActionPlaces.EDITOR_POPUP) GenerateSqlActions.checkActionScriptableStatus(GenerateSqlActions.getElements(e, false), null)
          else ActionStatus.ENABLED
        presentation.setEnabledAndVisible(status.enabled)
      }
      else {
        presentation.setEnabledAndVisible(false)
      }
    }
  }

  companion object {
    private val APPLICABLE_TREE_NODE_RANKS = EnumSet.of(DvTreeNodeRank.TL_ROOT, DvTreeNodeRank.TL_NAMESPACE, DvTreeNodeRank.TL_FAMILY, DvTreeNodeRank.TL_ELEMENT)
  }
}
