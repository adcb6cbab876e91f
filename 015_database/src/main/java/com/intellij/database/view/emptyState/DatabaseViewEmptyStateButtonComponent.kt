/*
 * Builds the button panel shown in the database view when the tree is empty. For each of three
 * action group ids in a fixed order (create, cloud, demo), it looks up the group. Only if the
 * group qualifies does it add a section with a localized header and the group's actions drawn as a
 * vertical welcome-screen toolbar. Groups that are missing or skipped add nothing, so the panel
 * can end up with no sections at all.
 */
package com.intellij.database.view.emptyState

import com.intellij.database.DatabaseBundle
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.wm.impl.welcomeScreen.createToolWindowWelcomeScreenVerticalToolbar
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel

import javax.swing.JComponent

class DatabaseViewEmptyStateButtonComponent : BorderLayoutPanel() {

  init {
    add(createDatabaseViewEmptyStatePanel())
  }

  private fun createDatabaseViewEmptyStatePanel(): JComponent = panel {
    findSectionGroup(CREATE_DATA_SOURCE)?.let { section ->
      panel {
        sectionTitle("database.view.empty.state.create.data.source.header")
        buttonGroup(section)
      }.customize(UnscaledGaps(SECTION_GAP_SIZE))
    }

    findSectionGroup(CREATE_CLOUD_DATA_SOURCE)?.let { section ->
      panel {
        sectionTitle("database.view.empty.state.cloud.provider.header")
        buttonGroup(section)
      }.customize(UnscaledGaps(SECTION_GAP_SIZE))
    }

    findSectionGroup(CREATE_DEMO_DATA_SOURCE)?.let { section ->
      panel {
        sectionTitle("database.view.empty.state.explore.demo.databases")
        buttonGroup(section)
      }.customize(UnscaledGaps(SECTION_GAP_SIZE))
    }
  }

  /**
   * The header text comes from DatabaseBundle under titleKey and is drawn in the muted comment
   * style.
   */
  private fun Panel.sectionTitle(titleKey: String) {
    row {
      comment(DatabaseBundle.message(titleKey))
    }
  }

  private fun Panel.buttonGroup(actionGroup: ActionGroup) {
    val toolbar = createToolWindowWelcomeScreenVerticalToolbar(actionGroup).apply {
      // The toolbar's own border is removed so its buttons line up with the section header without
      // extra inset.
      component.border = JBUI.Borders.empty()
    }

    row {
      cell(toolbar.component)
        .align(AlignX.FILL)
        .customize(UnscaledGaps(top = BUTTON_GAP_SIZE, bottom = BUTTON_GAP_SIZE))
        .applyToComponent { isFocusable = false }
    }
  }

  private fun findSectionGroup(actionGroupId: String): ActionGroup? {
    val actionManager = ActionManager.getInstance()

    // getAction returns null for an unknown id, and `it is ActionGroup` is false for null. So
    // null, or an action that is not a group, both come out as null from the cast.
    return actionManager
      .getAction(actionGroupId)
      .takeIf { it is ActionGroup && shouldShowSection(it) }
      .let { it as ActionGroup? }
  }

  /**
   * A group that is not a DefaultActionGroup is shown without checking its children. A
   * DefaultActionGroup with zero children is hidden.
   */
  private fun shouldShowSection(actionGroup: ActionGroup) =
    actionGroup !is DefaultActionGroup || actionGroup.childrenCount > 0
}
