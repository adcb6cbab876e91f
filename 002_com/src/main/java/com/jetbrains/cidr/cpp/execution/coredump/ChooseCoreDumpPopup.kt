/*
 * Shows a list popup, centred in the current window, for opening core dumps. The first entry is a
 * new-core-dump wrapper, followed by one entry for each run configuration returned by
 * getCoreDumpRunConfigurations. Choosing an entry ends the popup and performs the wrapped item
 * with the project, executor and data context passed in here. The list is built once, when this
 * object is constructed, so later calls to show() display that snapshot.
 */
package com.jetbrains.cidr.cpp.execution.coredump

import com.intellij.execution.Executor
import com.intellij.execution.actions.ChooseRunConfigurationPopup.ItemWrapper
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ListPopupStep
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.ui.popup.WizardPopup
import com.intellij.ui.popup.list.ListPopupImpl
import com.jetbrains.cidr.cpp.CLionExecutionBundle

import javax.swing.Icon

class ChooseCoreDumpPopup(val project: Project, val executor: Executor, dataContext: DataContext) {
  private val popup = RunListPopup(project, CoreDumpListPopupStep(project, dataContext))

  inner class CoreDumpListPopupStep(val project: Project,
                                    val dataContext: DataContext) : BaseListPopupStep<ItemWrapper<*>>(
    CLionExecutionBundle.message("coredump.open"), getItemsList(project)) {
    override fun getTextFor(value: ItemWrapper<*>): String {
      return value.text
    }

    override fun getIconFor(value: ItemWrapper<*>): Icon? {
      return value.icon
    }

    // finalChoice is ignored, so any selection ends the popup through doFinalStep, which runs the
    // item's action once the popup is done.
    override fun onChosen(selectedValue: ItemWrapper<*>, finalChoice: Boolean): PopupStep<*>? {
      return doFinalStep {
        selectedValue.perform(project, executor, dataContext)
      }
    }
  }

  fun show() {
    popup.showCenteredInCurrentWindow(project)
  }

  class RunListPopup(project: Project?, aStep: ListPopupStep<*>) : ListPopupImpl(project, aStep) {
    /**
     * Sub-steps are opened in the same popup class so nested lists behave alike; each sub-step
     * must be a ListPopupStep for the cast to hold.
     */
    override fun createPopup(parent: WizardPopup, step: PopupStep<*>?, parentValue: Any): WizardPopup {
      return RunListPopup(getProject(), step as ListPopupStep<*>)
    }
  }

  companion object {
    private fun getItemsList(project: Project): List<ItemWrapper<*>> {
      val result: MutableList<ItemWrapper<*>> = ArrayList()
      // Added before the configurations so it always heads the list, even when no core-dump
      // configurations exist.
      result.add(OpenNewCoreDumpWrapper())
      val runConfigurations = getCoreDumpRunConfigurations(project)

      result.addAll(runConfigurations.map {
        ItemWrapper.wrap(project, it)
      })

      return result
    }
  }
}
