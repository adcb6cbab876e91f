/*
 * Builds the Live Watches tab of a debug session and switches it between the watches table and an
 * explanatory empty text. addLiveWatchesContent makes the table, toolbar and panel only for a
 * LiveWatchesProcess, wraps them in LiveWatchesComponent, subscribes it to debug target and debug
 * profile changes, and adds it to the runner layout. Every change event, and every table model
 * change, ends in updateLiveWatches, which picks the view from the service's watch expressions.
 * The empty text's link either opens the add-watch popup or works out why live watches are
 * unavailable and offers a restart or the settings dialogs.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.CommonBundle
import com.intellij.cidr.debugger.profiles.CidrDebugProfileListener
import com.intellij.cidr.debugger.profiles.CidrDebugProfileManager
import com.intellij.cidr.debugger.profiles.CidrDebugProfilesConfigurable
import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.EmbeddedBundle.message
import com.intellij.clion.embedded.execution.debugtargets.DebugTargetProcess
import com.intellij.clion.embedded.execution.debugtargets.GdbClientState
import com.intellij.execution.RunManager
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.execution.ui.layout.PlaceInGrid
import com.intellij.execution.ui.layout.impl.ViewImpl
import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.help.HelpManager
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Disposer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBPanelWithEmptyText
import com.intellij.ui.components.panels.Wrapper
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetParameters
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetService
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.GenericDebugTarget
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.NamedDebugTargetConfigurable
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.getDebugTargetParameters
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import java.awt.BorderLayout
import javax.swing.ToolTipManager

/**
 * treeTable and treeTablePanel are both null when the debug process cannot provide live watches;
 * in that case only the empty text is ever shown.
 */
class LiveWatchesComponent(
  private val debugProcess: CidrDebugProcess,
  private val treeTable: LiveWatchesTreeTable?,
  private val treeTablePanel: DialogPanel?
) : JBPanelWithEmptyText(BorderLayout()), DebugTargetService.DebugTargetsChangeTopic, CidrDebugProfileListener {

  init {
    treeTable?.model?.addTableModelListener {
      // An empty model may mean the last watch was removed, so the view is recomputed; otherwise
      // it is recomputed only while the panel is not yet attached, which means the first watch has
      // just appeared.
      if (this.treeTable.model.rowCount == 0) {
        // update based on watches data
        updateLiveWatches()
      } else {
        // update on first watch added
        if (this.treeTablePanel?.parent == null) updateLiveWatches()
      }
    }
  }

  override fun debugServersChanged(restartRequired: Boolean) = updateLiveWatches()

  override fun debugProfilesChanged() = updateLiveWatches()

  override fun selectedDebugProfileChanged() = updateLiveWatches()

  fun updateLiveWatches() {
    // The choice depends on the service's stored expressions, not on the table's rows.
    val showWatches = debugProcess.project.service<LiveWatchesService>().expressions.isNotEmpty()

    // Everything is cleared first, so repeated calls never stack the panel or leave a stale empty
    // text.
    removeAll()
    if (treeTablePanel != null && showWatches) {
      add(treeTablePanel, BorderLayout.CENTER)
      ToolTipManager.sharedInstance().registerComponent(treeTable)
    }
    else {
      treeTable?.let { ToolTipManager.sharedInstance().unregisterComponent(it) }
      emptyText.run {
        text = message("empty.pane.explanation.1")
        appendLine(message("empty.pane.explanation.2"))
        appendLine("")
        appendLine(message("empty.pane.explanation.3"))
        appendLine(message("empty.pane.explanation.4"))
        appendLine("")
        // This link is the entry point to addLiveWatches.
        appendLine(message("action.live.watches.empty.text"), SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES) { addLiveWatches() }
        appendText("   ")
        appendText(message("empty.pane.doc"), SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES) {
          HelpManager.getInstance().invokeHelp("reference.live.watches")
        }
      }
    }
  }

  private fun addLiveWatches() {
    // With no table, the checks below run in order: the running configuration, then whether the
    // running target supports live watches, then whether they are enabled. The first failing check
    // chooses between a restart offer and a settings dialog.
    if (treeTable == null || treeTablePanel == null) {
      // if watches table/panel is null, potentially we can run/attach/restart new debug session
      val debugTargetUniqueId = (debugProcess as? DebugTargetProcess)?.debugTargetUniqueId
      val debugTargetService = debugProcess.project.service<DebugTargetService>()
      // These are the parameters of the target the running session uses, matched by unique id;
      // they are null for a process that is not a DebugTargetProcess.
      val debugTargetParameters = debugProcess.project.getDebugTargetParameters().firstOrNull { p ->
        p.uniqueID == debugTargetUniqueId
      }

      // This is what a restarted session would use: the current debug profile when profiles are
      // enabled, or else the selected generic debug target. Comparing it with the running target
      // decides whether a restart would help.
      val selectedDebugTargetParameters: DebugTargetParameters? =
        if (CidrDebugProfileManager.getInstance().isEnabled()) {
          val selectedDebugProfile = CidrDebugProfileManager.getInstance().getCurrentDebugProfile(debugProcess.project)
          val state = selectedDebugProfile?.state as? GdbClientState
          state?.asDebugTargetParameters()
        }
        else {
          (debugTargetService.selectedDebugTarget as? GenericDebugTarget)?.debugTargetParameters
        }

      when {
        !GenericDebugTarget.canRunOnRunConfiguration(debugProcess.session.runProfile) -> {
          if (GenericDebugTarget.canRunOnRunConfiguration(
              RunManager.getInstance(debugProcess.project).selectedConfiguration?.configuration)) {

            // suggest to restart debug session with new configuration
            showRestartDialog()
          } else {
            // suggest switch run configuration
            Messages.showDialog(
              message("switch.to.another.run.configuration"),
              message("run.configuration.is.incompatible.with.debug.servers"),
              arrayOf(CommonBundle.getCloseButtonText()),
              0,
              AllIcons.General.Information
            )
          }
        }
        // This branch also catches null parameters, since null != true. That is why
        // debugTargetParameters can be used without a null check on the next branch.
        debugTargetParameters?.isLiveWatchesPossible != true -> {
          if (selectedDebugTargetParameters?.isLiveWatchesPossible == true) {

            // currently selected debug server supports live watches
            showRestartDialog()
          } else {

            // show debug server settings
            val title = message("dialog.title.debug.server.not.supporting.live.watches")
            val message = message("dialog.message.switch.to.another.debug.server")
            selectDebServerDialog(title, message)
          }
        }
        !debugTargetParameters.isLiveWatchesEnabled -> {
          if (selectedDebugTargetParameters?.isLiveWatchesEnabled == true) {

            // currently selected debug server supports live watches
            showRestartDialog()
          } else {

            // show debug server settings
            val title = message("live.watches.switched.off.debug.server")
            val message = message("dialog.message.debug.server.enable.livewatches")
            selectDebServerDialog(title, message)
          }
        }
        else -> {

          // suggest restart debug session
          showRestartDialog()
        }
      }
      return
    }

    // With a table present, this simply opens the add-watch popup centred on this component.
    treeTable.createEditVariablePopup(null)?.showInCenterOf(this)
  }

  private fun showRestartDialog() {
    val dialogMessage = message("dialog.message.some.debug.data.may.be.lost")
    val title = message("dialog.title.live.watches.restart.debug.session")
    val options = arrayOf(CommonBundle.getCancelButtonText(), message("button.restart.debug.session"))
    // Option 1, Restart, is the default button. Only choosing it restarts the session; Cancel or
    // closing the dialog does nothing.
    val dialogResult = Messages.showDialog(this, dialogMessage, title, options, 1, AllIcons.General.Information)
    if (dialogResult == 1) restartDebugSession()
  }

  private fun restartDebugSession() {
    // This throws if no action is registered under the id "Debug".
    val action = ActionUtil.getAction("Debug") ?: throw IllegalStateException("Default debug executor action not found")
    val dataContext = DataManager.getInstance().getDataContext(this)
    // The event carries this component's data context, so the Debug action runs in the context of
    // this tab's project and session.
    val event = AnActionEvent.createEvent(dataContext, null, "unknown", ActionUiKind.NONE, null)
    ActionUtil.performAction(action, event)
  }

  private fun selectDebServerDialog(titleText: String, message: String) {
    val options = arrayOf(message("button.open.settings"), CommonBundle.getCloseButtonText())
    // Close is the default option; only index 0, Open Settings, opens a settings page.
    val dialogResult = Messages.showDialog(message, titleText, options, 1, AllIcons.General.Information)
    if (dialogResult == 0) {
      // Opens whichever settings page configures the debug server under the current mode: debug
      // profiles when they are enabled, named debug targets otherwise.
      if (CidrDebugProfileManager.getInstance().isEnabled()) {
        showDebugProfilesSettings()
      } else {
        enableDebugTargetsAndShowSettings()
      }
    }
  }

  private fun enableDebugTargetsAndShowSettings() {
    ShowSettingsUtil.getInstance().showSettingsDialog(debugProcess.project, NamedDebugTargetConfigurable::class.java)
  }

  private fun showDebugProfilesSettings() {
    ShowSettingsUtil.getInstance().showSettingsDialog(debugProcess.project, CidrDebugProfilesConfigurable::class.java)
  }
}

/**
 * For other process types, the component gets null table and panel and shows only the empty text
 * with its guidance.
 */
fun addLiveWatchesContent(ui: RunnerLayoutUi, debugProcess: CidrDebugProcess) {
  val liveWatchesTable: LiveWatchesTreeTable?
  val liveWatchesPanel: DialogPanel?

  if (debugProcess is LiveWatchesProcess) {
    val liveWatchesSession = debugProcess.liveWatchesSession
    // The table is disposed together with the debug process UI.
    liveWatchesTable = LiveWatchesTreeTable(liveWatchesSession).also { Disposer.register(liveWatchesSession.debugProcess.uiDisposable, it) }
    // The false argument makes the toolbar vertical. Setting the table as its target component
    // lets the toolbar actions act on that table.
    val toolbar = ActionManager.getInstance().createActionToolbar("toolbar", liveWatchesTable.toolbarActions, false).also {
      it.targetComponent = liveWatchesTable
    }
    // The first row places the toolbar to the left of the scrollable table and takes the extra
    // height; the sampling panel sits below it.
    liveWatchesPanel = panel {
      row {
        cell(Wrapper(toolbar.component)).align(AlignY.TOP)
        scrollCell(liveWatchesTable).align(Align.FILL)
      }.resizableRow()

      row {
        cell(liveWatchesTable.samplingOverlapPanel).align(AlignX.FILL)
      }
    }
  } else {
    liveWatchesTable = null
    liveWatchesPanel = null
  }

  val component = LiveWatchesComponent(debugProcess, liveWatchesTable, liveWatchesPanel)
  // Both connections are bound to the content manager, so the subscriptions end when it is
  // disposed.
  debugProcess.project.messageBus.connect(ui.contentManager)
    .subscribe(DebugTargetService.changesTopic, component)
  debugProcess.project.messageBus.connect(ui.contentManager)
    .subscribe(CidrDebugProfileListener.TOPIC, component)

  // The initial state is set here, before the content is shown.
  component.updateLiveWatches()

  // The id "liveWatches" is the one matched in the selection listener below.
  val liveWatchesContent = ui.createContent("liveWatches", component, EmbeddedBundle.message("livewatches.tab.title"), null, null).also {
    it.isCloseable = false
  }

  // The content goes to the right-hand place in grid tab 10 and starts not minimized.
  ui.addContent(liveWatchesContent, 10, PlaceInGrid.right, false)
  // Stores the table on the content under a key, so code holding the content can look it up.
  liveWatchesTable?.let { liveWatchesContent.putUserData(LiveWatchesTreeTable.LIVE_WATCHES_TREE_TABLE_KEY, it) }

  // The flag lives in application-level properties, so the new-feature icon appears only until the
  // tab is first shown in any project.
  val liveWatchesEverShown =
    PropertiesComponent.getInstance().getBoolean(CLION_EMBEDDED_LIVE_WATCHES_TAB_SHOWN, false)

  if (!liveWatchesEverShown) {
    liveWatchesContent.icon = newFeatureIcon

    ui.addListener(object : ContentManagerListener {
      override fun selectionChanged(event: ContentManagerEvent) {
        // On the first add-selection event for this tab, the listener unregisters itself, drops
        // the icon and records the flag. It is also tied to the content's lifetime through the
        // disposable argument.
        if (event.operation == ContentManagerEvent.ContentOperation.add
            && event.content.getUserData(ViewImpl.ID) == "liveWatches") {
          ui.removeListener(this)
          liveWatchesContent.icon = null
          PropertiesComponent.getInstance().setValue(CLION_EMBEDDED_LIVE_WATCHES_TAB_SHOWN, true)
        }
      }
    }, liveWatchesContent)
  }
}

/**
 * A single icon instance is created on first use and shared by all tabs.
 */
private val newFeatureIcon by lazy { NewFeatureIcon() }

private const val CLION_EMBEDDED_LIVE_WATCHES_TAB_SHOWN = "clion.embedded.live.watches.tab.shown"
