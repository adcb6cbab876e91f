/*
 * Creates the gdbserver run tab and hands its parts to the starter through shared atomic
 * references. The output console and layout are always created, and both are tied to the given
 * disposable. A terminal tab is added only when the target has its console enabled.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.execution.filters.TextConsoleBuilderFactory
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.ui.LoadingDecorator
import com.intellij.openapi.util.Disposer
import com.intellij.terminal.JBTerminalWidget
import com.jetbrains.cidr.cpp.CLionExecutionBundle

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope

/**
 * Builds the console, optional terminal and runner layout, storing each in the shared references
 * that GdbServerServiceProcessStarter later reads with non-null assertions.
 */
internal class GdbServerServiceLayoutCreator(
  private val consoleView: AtomicReference<ConsoleView?>,
  private val service: GdbServerService,
  private val disposable: Disposable,
  private val terminalWidget: AtomicReference<JBTerminalWidget?>,
  private val debugTargetParameters: DebugTargetParameters,
  private val layoutUi: AtomicReference<RunnerLayoutUi?>,
  private val loadingDecorator: AtomicReference<LoadingDecorator?>
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    consoleView.set(TextConsoleBuilderFactory.getInstance().createBuilder(service.project).console)
    // Ties the console's lifetime to the session disposable, so it is released when the session
    // ends.
    Disposer.register(disposable, consoleView.get()!!)

    // A null terminal is what later steps check to skip the MCU console tab, the loading
    // placeholder and the TCP connection.
    terminalWidget.set(if (debugTargetParameters.isConsoleEnabled) CrLfTerminalWidget(service.project, disposable) else null)

    RunnerLayoutUi.Factory.getInstance(service.project).create("Gdbserver", "GdbServer", "GdbServer", disposable).also {
      layoutUi.set(it)
      val content =
        it.createContent("GdbServer", consoleView.get()!!.component, "GdbServer", null, consoleView.get()!!.component)
      content.isCloseable = false
      it.addContent(content)

      // The action registered under this id is cast to a group and used as the whole left toolbar.
      val stopAction = ActionManager.getInstance().getAction("DebugTargets.Gdbserver") as ActionGroup
      it.options.setLeftToolbar(stopAction, "toolbar")

      if (terminalWidget.get() != null) {
        // Shows a loading placeholder over the terminal until the server is up
        val tabPlaceholder = LoadingDecorator(terminalWidget.get()!!, disposable, 300, false)
        tabPlaceholder.setLoadingText(CLionExecutionBundle.message("waiting.for.gdbserver"))
        val terminalTab =
          it.createContent("MCU Console", tabPlaceholder.component, CLionExecutionBundle.message("mcu.console"), null,
                           terminalWidget.get()!!)
        terminalTab.isCloseable = false
        it.addContent(terminalTab)
        // Selecting and focusing the terminal tab brings it to the front, ahead of the output tab
        // added earlier.
        it.selectAndFocus(terminalTab, true, false)

        // Loading starts only after the tab is in place. The decorator is stored so the starter
        // can stop it once the wait ends.
        tabPlaceholder.startLoading(false)
        loadingDecorator.set(tabPlaceholder)
      }
    }
  }
}
