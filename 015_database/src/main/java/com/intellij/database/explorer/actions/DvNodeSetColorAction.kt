/*
 * One menu action per color choice. It shows only when the selection has colorable ranks, marks
 * the choice already in effect, and on click writes that color to every selected colorable node.
 * update finds the selection's single shared color and whether the selection is top level, then
 * asks the item whether to show and mark itself. A custom item opens a hue dialog and applies the
 * chosen color; a null pick changes nothing. Every write ends with a tree refresh and a change
 * notification.
 */
package com.intellij.database.explorer.actions

import com.intellij.database.explorer.ColorHueChooserDialog
import com.intellij.database.explorer.ColorSelectionCustomItem
import com.intellij.database.explorer.ColorSelectionItem
import com.intellij.database.explorer.actions.DvNodeColorActionHelper.applicableRanks
import com.intellij.database.explorer.actions.DvNodeColorActionHelper.isAllSelectionTopLevel
import com.intellij.database.explorer.actions.DvNodeColorActionHelper.selection
import com.intellij.database.explorer.actions.DvNodeColorActionHelper.selectionRanks
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.util.common.CollectionFun
import com.intellij.database.view.DatabaseColorManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.util.text.nullize
import javax.swing.Icon

class DvNodeSetColorAction(val item: ColorSelectionItem) : DumbAwareAction() {
  init {
    @Suppress("DialogTitleCapitalization")
    templatePresentation.setText(item.displayName())
  }

  /**
   * update runs on a background thread.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val p = e.presentation
    val dc = e.dataContext
    val project = e.project
    val ranks = dc.selectionRanks

    val applicable = CollectionFun.intersects(ranks, applicableRanks)
    if (applicable && project != null) {
      val commonColor = getCommonCurrentColor(project, dc)
      val isTopLevel = isAllSelectionTopLevel(project, dc)
      // An entry can be marked only when all selected nodes share one color; mixed colors give a
      // null commonColor.
      val isActual = commonColor != null && isActual(commonColor.colorId, isTopLevel)
      val ok = isApplicable(dc, isActual, isTopLevel)

      p.setEnabledAndVisible(ok)

      if (ok) {
        if (isActual) {
          val checkMark = DvNodeColorActionHelper.checkMark
          // Checks for the mark first so it is never added twice to the text.
          if (!p.text.endsWith(checkMark)) {
            p.text = p.text + " " + checkMark
          }
        }

        // The icon gets the shared color id, or null when colors differ or none is declared.
        p.icon = getColorIcon(commonColor?.colorId)
      }
    }
    else {
      p.setEnabledAndVisible(false)
    }
  }

  private fun getColorIcon(actualColorId: String?): Icon? = item.getIcon(actualColorId)

  private fun isApplicable(dc: DataContext, isActual: Boolean, isTopLevel: Boolean): Boolean {
    // An entry already in effect is shown even if the item would hide it at this level.
    val show = isActual || item.isVisible(isTopLevel)
    if (!show) return false

    val ranks = dc.selectionRanks
    return CollectionFun.intersects(ranks, applicableRanks)
  }

  private fun getCommonCurrentColor(project: Project, dc: DataContext): CommonColorResult? {
    // Missing colors become "" so they count as a distinct value; only one distinct value yields a
    // result. For example, colors red, none, red give {red, ""}, so the result is null; three
    // uncolored nodes give {""}, so the result is CommonColorResult(null).
    return dc
      .selection
      .map { DatabaseColorManager.getDeclaredColorId(project, it) ?: "" }.unique().single()?.let { CommonColorResult(it.nullize()) }
  }

  private fun isActual(actualColorId: String?, isTopLevel: Boolean): Boolean {
    return item.isActual(actualColorId, isTopLevel)
  }

  override fun actionPerformed(e: AnActionEvent) {
    // An empty selection or a missing project ends the action without changes.
    val nodes = e.dataContext.selection.toList().takeIf { it.isNotEmpty() } ?: return
    val project = e.project ?: return
    if (item is ColorSelectionCustomItem) {
      performCustomColorSelection(project, e.dataContext, nodes)
    }
    else {
      // applyNulls is true, so a fixed item with a null colorId clears the color.
      applySelectedColor(project, e.dataContext, nodes, item.colorId, true)
    }
  }

  private fun performCustomColorSelection(project: Project, dc: DataContext, nodes: List<BasicNode>) {
    val commonColor = getCommonCurrentColor(project, dc)
    ColorHueChooserDialog.showDialogAndSelectColor(project,
                                                   commonColor?.colorId,
                                                   false,
                                                   { newColorId -> applySelectedColor(project, dc, nodes, newColorId, false) }, { })
  }

  private fun applySelectedColor(project: Project, dc: DataContext, nodes: List<BasicNode>, newColorId: String?, applyNulls: Boolean) {
    // A null color from the dialog is ignored, while fixed items may pass null to clear colors.
    if (newColorId == null && !applyNulls) return

    for (node in nodes) {
      DatabaseColorManager.setDeclaredColorId(project, node, newColorId)
    }

    DvNodeColorActionHelper.refreshAndNotify(project, dc, nodes)
  }
}
