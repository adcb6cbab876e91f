/*
 * Shows "Got It" tooltips for debug targets: a toolbar chain that points at the targets selector,
 * then the Debug button, then the Run button, plus debugger-window tooltips for a services action
 * button and the live watches tab. In the toolbar chain, clicking a tooltip's button shows the
 * next tooltip. A process-wide flag stops later calls once a tooltip in that chain reports it
 * cannot show. The services tooltip polls the Debug tool window once a second, for at most one
 * minute, before showing.
 */
package com.intellij.clion.embedded.execution.debugtargets

import com.intellij.clion.embedded.EmbeddedBundle.message
import com.intellij.clion.embedded.execution.debugtargets.live.LiveWatchesTreeTable
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.execution.ui.layout.impl.RunnerLayoutUiImpl
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.impl.ActionButtonUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.help.HelpManager
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowId
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.WindowManager
import com.intellij.ui.GotItComponentBuilder
import com.intellij.ui.GotItTooltip
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetService
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import org.jetbrains.annotations.PropertyKey
import javax.swing.JComponent
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

object DebugTargetsGotItNotifier {
    /**
     * Lives in an object, so once set it suppresses showGotItSelector for every project until the
     * process ends; the shown code never resets it.
     */
    private var alreadyShown = false

    private fun Project.findDebugTargetsSelector(): JComponent? {
        val ideFrame = WindowManager.getInstance().getIdeFrame(this) ?: return null
        // Searches the frame's component tree for a button whose action is a
        // DebugTargetsActionGroup; returns null when the project has no IDE frame.
        return ActionButtonUtil.findActionButton(ideFrame.component) { button -> button.action is DebugTargetsActionGroup } as JComponent?
    }

    private fun Project.findActionButton(actionId: String): JComponent? {
        val ideFrame = WindowManager.getInstance().getIdeFrame(this) ?: return null
        return ActionButtonUtil.findActionButtonById(ideFrame.component, actionId) as JComponent?
    }

    @RequiresEdt
    fun showGotItSelector(project: Project) {
        if (alreadyShown) {
            return
        }
        // Throws if the current progress has been cancelled, before any tooltip is built.
        ProgressManager.checkCanceled()

        // Nested callbacks order the chain: the Debug tooltip appears only after the selector
        // tooltip's button is clicked, and Run only after Debug.
        project.showGotIt("debug.targets.gotit.selector", findComponent = { project.findDebugTargetsSelector() }) {
            project.showGotIt("debug.targets.gotit.debug", findComponent = { project.findActionButton("Debug") }) {
                project.showGotIt("debug.targets.gotit.run", findComponent = { project.findActionButton("Run") })
            }
        }
    }

    private fun Project.showGotIt(
        @PropertyKey(resourceBundle = "messages.EmbeddedBundle") textKey: String,
        findComponent: () -> JComponent?,
        onButton: (Project) -> Unit = { }
    ) {
        val gotItBuilder = GotItComponentBuilder(message(textKey))
            .onButtonClick { onButton(this) }
        // The id is derived from the text key, so each step keeps its own shown state, for example
        // "debug.target.enabled.debug.targets.gotit.run"; the DebugTargetService project service
        // is the parent disposable.
        val gotItTooltip = GotItTooltip("debug.target.enabled.$textKey", gotItBuilder, service<DebugTargetService>())
        if (gotItTooltip.canShow()) {
            // A missing component returns without showing and without setting the flag, so a later
            // call tries this step again.
            gotItTooltip.show(findComponent() ?: return, GotItTooltip.BOTTOM_MIDDLE)
        }
        else {
            // A step that cannot show marks the whole chain as finished.
            alreadyShown = true
        }
    }

    suspend fun showGotItDebuggerWindow(session: XDebugSessionImpl, project: Project, consoleEnabled: Boolean, disposable: Disposable) {
        coroutineScope(DebugTargetsGotItNotifierLiveWatchesAndConsoleGotItShower(disposable, session, consoleEnabled, project))
    }

    internal suspend fun showGotItConsole(project: Project, disposable: Disposable) {
        val gotItBuilder = GotItComponentBuilder(message("debug.targets.gotit.debugger.services.text"))
            .withHeader(message("debug.targets.gotit.debugger.services.header"))
        val gotItTooltip = GotItTooltip("debug.target.debugger.show.services", gotItBuilder, disposable)
        // Checked first so the tool window is not searched when the tooltip would not appear.
        if (!gotItTooltip.canShow()) {
            return
        }

        val debuggerToolWindow = ToolWindowManager.getInstance(project).getToolWindow(ToolWindowId.DEBUG)
            ?: return thisLogger().warn("Could not find the Debugger tool window")
        val debuggerToolWindowComponent = debuggerToolWindow.component

        // Never completes by itself; it emits null on each tick until a visible
        // DebugTargetShowServiceAction button exists.
        val buttonFlow = flow {
            while (true) {
                val button = ActionButtonUtil.findActionButton(debuggerToolWindowComponent) { it.action is DebugTargetShowServiceAction && it.isShowing }
                emit(button)
                delay(1.seconds)
            }
        }

        // The flow is read inside a one-minute timeout; past that, withTimeout throws a
        // TimeoutCancellationException instead of returning.
        val actionButton = withTimeout(1.minutes, DebugTargetsGotItNotifierShowGotItConsoleActionButtonClosure(buttonFlow))
        gotItTooltip.show(actionButton as JComponent, GotItTooltip.BOTTOM_MIDDLE)
    }

    internal fun showGotItLiveWatches(ui: RunnerLayoutUi, disposable: Disposable) {
        // The tabs used below are reached through contentUI on the implementation class, so other
        // layouts get no tooltip.
        if (ui !is RunnerLayoutUiImpl) return
        val contentManager = ui.contentManager
        val liveWatchesContent =
            contentManager.contents.firstOrNull { it.getUserData(LiveWatchesTreeTable.LIVE_WATCHES_TREE_TABLE_KEY) != null } ?: return
        val tabs = ui.contentUI.tabs
        // The tab is matched by its visible text, so when two tabs share that text the first one
        // is used.
        val tab = tabs.tabs.firstOrNull { it.text == liveWatchesContent.displayName } ?: return
        val tabLabel = tabs.getTabLabel(tab) as? JComponent ?: return
        val gotItTooltip =
            GotItTooltip("debugger.live.watches.tab", { message("watch.global.variables.in.real.time.without.stopping.the.debug.process") }, disposable)
        // The tooltip gets a header and a "read more" link that opens the live watches help topic.
        if (gotItTooltip.canShow()) {
            gotItTooltip
                .withHeader(message("new.live.watches"))
                .withLink(message("read.more")) {
                    HelpManager.getInstance().invokeHelp("reference.live.watches")
                }
                .show(tabLabel, GotItTooltip.BOTTOM_MIDDLE)
        }
    }
}
