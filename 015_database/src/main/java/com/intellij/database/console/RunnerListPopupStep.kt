package com.intellij.database.console

import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.database.script.PersistenceConsoleProvider.Runner
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import javax.swing.Icon

/** A popup step of the places a query or a console can run in: choosing one runs it, or opens its sub-entries. */
open class RunnerListPopupStep(title: String?, runners: List<Runner>) : BaseListPopupStep<Runner>(title, runners) {
  override fun getTextFor(value: Runner): String = value.displayName

  override fun getIconFor(value: Runner): Icon? = value.icon

  override fun onChosen(selectedValue: Runner, finalChoice: Boolean): PopupStep<*>? {
    val sub = selectedValue.subRunners
    return if (sub.isEmpty()) doFinalStep(selectedValue) else RunnerListPopupStep(selectedValue.displayName, sub)
  }

  companion object {
    /** The runners by their priority (top first); runners of the same priority keep their order. */
    @JvmStatic
    fun sortRunners(runners: List<Runner>): List<Runner> =
      runners.sortedBy { (it as? PriorityAction)?.priority ?: PriorityAction.Priority.NORMAL }
  }
}
