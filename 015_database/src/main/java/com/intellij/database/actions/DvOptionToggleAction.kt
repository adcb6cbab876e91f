/*
 * Provides a toggle action bound to one view option in a mutable option set, built through of.
 * update hides the action for internal options outside internal mode, or when the option's
 * visibility predicate fails. Otherwise update adds the tooltip and beta icon and sets enablement
 * from the ability predicate. setSelected writes a new value only when it differs, then resyncs
 * the explorer layer stack if the option affects it, fires a change event and logs the toggle.
 */
package com.intellij.database.actions

import com.intellij.database.DatabaseBundle
import com.intellij.database.explorer.structure.DvMutableViewOptions
import com.intellij.database.explorer.structure.DvTreeStructureService
import com.intellij.database.explorer.structure.DvViewOption
import com.intellij.database.statistic.DatabaseExplorerOptionsCollectors
import com.intellij.database.util.ApplicationFun
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.project.Project

class DvOptionToggleAction private constructor(
  private val options: DvMutableViewOptions,
  val option: DvViewOption
) : ToggleAction() {

  init {
    // Text and description come from the option's bundle keys once, at construction.
    templatePresentation.setText(DatabaseBundle.message(option.displayNameKey))
    option.displayHintKey?.let { hintKey ->
      templatePresentation.setDescription(DatabaseBundle.message(hintKey))
    }
  }

  /**
   * update only reads options and presentation, so it runs on a background thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun isSelected(e: AnActionEvent): Boolean {
    return options.get(option)
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    // An unchanged state returns early, so a no-op click fires no event and logs no statistic.
    if (options.get(option) == state) {
      return
    }

    options.set(option, state)
    onOptionToggled(e.project)
  }

  override fun update(e: AnActionEvent) {
    super.update(e)

    val isVisible = !option.isInternal || ApplicationFun.isApplicationInternalMode()
    var visible = isVisible
    val visibilityPredicate = option.visibilityPredicate
    if (visible && visibilityPredicate != null) {
      val project = e.project
      // Without a project the predicate cannot be tested, so the action stays hidden.
      visible = project != null && visibilityPredicate.test(project)
    }

    val p = e.presentation
    if (!visible) {
      p.setEnabledAndVisible(false)
      return
    }

    option.displayHintKey?.let {
      p.putClientProperty(ActionUtil.TOOLTIP_TEXT, DatabaseBundle.message(it))
    }

    if (option.isBeta) {
      p.putClientProperty(ActionUtil.SECONDARY_ICON, AllIcons.General.Beta)
    }

    // Options without an ability predicate are always enabled.
    p.isEnabled = option.abilityPredicate?.test(options) ?: true
  }

  override fun isDumbAware(): Boolean = true

  private fun onOptionToggled(project: Project?) {
    if (option.affectsLayerStruct && project != null) {
      // getServiceIfCreated does not create the service, so when the service was never created no
      // sync happens.
      project.getServiceIfCreated(DvTreeStructureService::class.java)?.syncLayerStackWithOptions()
    }
    options.fireChanged(option)
    // The logged value is read back after set, not taken from the state argument.
    DatabaseExplorerOptionsCollectors.logOptionToggled(option, options.get(option))
  }

  companion object {
    @JvmStatic
    fun of(options: DvMutableViewOptions, option: DvViewOption): DvOptionToggleAction = DvOptionToggleAction(options, option)
  }
}
