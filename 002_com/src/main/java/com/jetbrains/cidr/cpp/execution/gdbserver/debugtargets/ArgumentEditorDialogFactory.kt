/*
 * Holds the shared help and test-run components and the OK callback, and builds a new
 * ArgumentEditorDialog around each run-parameters helper it is given.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

internal class ArgumentEditorDialogFactory(
  val helpComponent: HelpComponent,
  val tryRunComponent: TryRunComponent,
  val okCallback: (String, String) -> Unit,
) {

  fun createDialog(runParametersHelper: RunParametersHelper): ArgumentEditorDialog =
    ArgumentEditorDialog(helpComponent, tryRunComponent, runParametersHelper, okCallback)
}
