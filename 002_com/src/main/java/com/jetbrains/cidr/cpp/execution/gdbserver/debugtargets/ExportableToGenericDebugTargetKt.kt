/*
 * Shows a modal dialog listing the project's run configurations that implement
 * ExportableToGenericDebugTarget, and on OK converts the chosen one into debug target parameters.
 * The result is null when the run manager was never created, its configuration list is null, the
 * dialog is cancelled, or nothing is selected.
 */
@file:JvmName("ExportableToGenericDebugTargetKt")

package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.execution.RunManager
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.components.JBList
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import javax.swing.JList
import javax.swing.ListCellRenderer
import javax.swing.ListSelectionModel

fun exportRunTargetConfiguration(project: Project): DebugTargetParameters? {
  val runManager = RunManager.getInstanceIfCreated(project) ?: return null
  val configurationList = runManager.allConfigurationsList ?: return null
  // With no exportable configurations the dialog still opens, showing an empty list.
  val configurations = configurationList.filter { it is ExportableToGenericDebugTarget }.toMutableList()
  val cellRenderer: ListCellRenderer<RunConfiguration> = object : ColoredListCellRenderer<RunConfiguration>() {
    override fun customizeCellRenderer(list: JList<out RunConfiguration>,
      value: RunConfiguration?,
      index: Int,
      selected: Boolean,
      hasFocus: Boolean
    ) {
      // Each row shows only the configuration's name; a null value renders as an empty string.
      append(value?.name ?: "")
    }
  }

  val list =
    JBList(configurations).apply {
      // Preselecting the first entry lets OK import it without a click.
      selectedIndex = 0
      this.cellRenderer = cellRenderer
      selectionModel.selectionMode = ListSelectionModel.SINGLE_SELECTION
    }

  val panel = panel {
    row {
      label(CLionExecutionBundle.message("label.select.run.configuration"))
    }
    row {
      // The list sits in a scroll pane that fills the resizable row and takes focus when the
      // dialog opens.
      scrollCell(list).resizableColumn().align(Align.FILL).focused()
    }.resizableRow()
  }

  val builder = DialogBuilder(project)
  builder.setCenterPanel(panel)
  builder.title(CLionExecutionBundle.message("dialog.title.new.debug.target"))
  builder.addOkAction().setText(CLionExecutionBundle.message("action.import.text"))
  builder.addCancelAction()

  if (builder.showAndGet()) {
    val configuration = list.selectedValue ?: return null
    // The cast is needed because the list type is RunConfiguration; the filter above ensures it
    // succeeds.
    return (configuration as? ExportableToGenericDebugTarget)?.exportToGenericDebugTargetParameters(project)
  }
  return null
}
