/*
 * Shows a popup of project fix actions. It opens with a disabled loading entry and is refilled
 * through setGroupAndUpdateUI once the fixes are known. createActionGroup wraps a list of fixes in
 * a group, sorted by template text by default. An empty list gives a group holding a single
 * disabled "no fixes" entry. When the items are replaced, the popup moves by the change in its
 * content size, so it stays anchored while it resizes.
 */
package com.intellij.clion.projectStatus.popup

import com.intellij.clion.projectStatus.CLionProjectStatusBundle
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.impl.PresentationFactory
import com.intellij.openapi.diagnostic.logger
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.popup.ActionPopupOptions
import com.intellij.ui.popup.ActionPopupStep
import com.intellij.ui.popup.PopupFactoryImpl
import java.awt.Component
import java.awt.Point
import org.jetbrains.annotations.Nls

class ProjectFixesPopup(
  private val context: DataContext,
  private val docked: Docked,
  fixes: ActionGroup = INITIAL_ACTION_GROUP,
) : PopupFactoryImpl.ActionGroupPopup(
  null,
  null,
  fixes,
  context,
  ActionPlaces.getPopupPlace(PROJECT_FIXES_POPUP),
  PresentationFactory(),
  ACTION_POPUP_OPTIONS,
  null,
) {
  /**
   * setGroupAndUpdateUI edits this step's values list in place instead of building a new step.
   */
  private val popupStep = myStep as ActionPopupStep

  fun setGroupAndUpdateUI(group: ActionGroup) {
    // Fixes may arrive after the popup was closed, so a disposed popup is left untouched.
    if (isDisposed) {
      return
    }
    // Removes the current items, such as the loading entry, so the new group replaces them rather
    // than being appended.
    popupStep.values.clear()
    // Reuses the step's own presentation factory, so the new items render with the same
    // presentations as the popup's first items.
    val items = ActionPopupStep.createActionItems(
      group,
      context,
      ActionPlaces.getPopupPlace(PROJECT_FIXES_POPUP),
      popupStep.presentationFactory, // retrieve from parent
      ACTION_POPUP_OPTIONS,
    )
    popupStep.values.addAll(items)

    // Sizes are read before syncModel, because syncing the list model changes the content's
    // preferred size.
    val previousHeight = content.preferredSize.height
    val previousWidth = content.preferredSize.width
    listModel.syncModel()
    val currentHeight = content.preferredSize.height
    val currentWidth = content.preferredSize.width

    // Docked at the top, the popup does not move vertically. Docked at the bottom, a height change
    // from 40 to 120 gives an offset of -80, moving the popup up so its bottom edge stays put.
    val heightUpdate = when (docked) {
      Docked.TOP -> 0
      Docked.BOTTOM -> (previousHeight - currentHeight)
    }
    // The x offset is the width change, e.g. 300 to 250 gives +50. It is applied relative to the
    // current content position.
    setLocation(RelativePoint(content as Component, Point(previousWidth - currentWidth, heightUpdate)))
    // Resizes the popup window to fit the resynced content after it has been moved.
    pack(true, true)
  }

  /**
   * Base for placeholder entries: they are always disabled and do nothing when invoked.
   */
  private abstract class PopupStateAction(text: String) : AnAction(text) {
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT
    override fun update(e: AnActionEvent) {
      e.presentation.isEnabled = false
    }

    override fun actionPerformed(e: AnActionEvent) {}
  }

  companion object {
    const val PROJECT_FIXES_POPUP = "ProjectFixes"

    private val LOG = logger<ProjectFixesPopup>()

    private val ACTION_POPUP_OPTIONS = ActionPopupOptions.create(false, false, true, false, -1, false, null)

    val INITIAL_ACTION_GROUP: ActionGroup = object : ActionGroup() {
      override fun getChildren(e: AnActionEvent?): Array<AnAction> {
        return arrayOf(LOADING_ACTION)
      }
    }

    val NO_ACTION_GROUP: ActionGroup = object : ActionGroup() {
      override fun getChildren(e: AnActionEvent?): Array<AnAction> {
        return arrayOf(NO_FIX_ACTION)
      }
    }

    /**
     * Returns NO_ACTION_GROUP for an empty list. Otherwise it returns a FixesActionGroup with the
     * given name and popup flag.
     */
    fun createActionGroup(fixes: List<AnAction>, sort: Boolean = true, name: @Nls String? = null, popup: Boolean = false): ActionGroup {
      if (fixes.isEmpty()) {
        return NO_ACTION_GROUP
      }
      // A null template text is logged as an error and sorted as an empty string, so such actions
      // come first. sortedBy is stable, so equal texts keep their input order.
      val processedFixes = if (sort) fixes.sortedBy {
        it.templateText.let { text ->
          if (text == null) {
            LOG.error("Action $it should have templateText set.")
          }
          text
        } ?: ""
      } else fixes

      return FixesActionGroup(processedFixes, name, popup)
    }

    private val NO_FIX_ACTION: PopupStateAction = object : PopupStateAction(CLionProjectStatusBundle.message("project.popup.no.fixes")) {}

    private val LOADING_ACTION: PopupStateAction = object : PopupStateAction(CLionProjectStatusBundle.message("project.popup.loading")) {}

    /**
     * Exposes the fixed list as its children on every call. Name and popup flag go straight to
     * ActionGroup.
     */
    private class FixesActionGroup(private val fixes: List<AnAction>, @Nls name: String?, popup: Boolean) : ActionGroup(name, popup) {
      override fun getChildren(e: AnActionEvent?) = fixes.toTypedArray()
    }

  }
}
