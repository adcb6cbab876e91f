package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.cidr.debugger.profiles.CidrDebugProfileListener
import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.execution.ui.layout.PlaceInGrid
import com.intellij.execution.ui.layout.impl.ViewImpl
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.panels.Wrapper
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetService
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess

/**
 * Builds the live watches tab; the table and panel exist only when the process is a
 * LiveWatchesProcess, otherwise the component gets nulls.
 */
fun addLiveWatchesContent(ui: RunnerLayoutUi, debugProcess: CidrDebugProcess) {
  val liveWatchesTable: LiveWatchesTreeTable?
  val liveWatchesPanel: DialogPanel?

  if (debugProcess is LiveWatchesProcess) {
    val liveWatchesSession = debugProcess.liveWatchesSession
    // The table is disposed with the debug process UI, so it does not outlive the session.
    liveWatchesTable = LiveWatchesTreeTable(liveWatchesSession).also { Disposer.register(liveWatchesSession.debugProcess.uiDisposable, it) }
    val toolbar = ActionManager.getInstance().createActionToolbar("toolbar", liveWatchesTable.toolbarActions, false).also {
      it.targetComponent = liveWatchesTable
    }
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
  // Both subscriptions are tied to the content manager, so they end when the runner UI is
  // disposed.
  debugProcess.project.messageBus.connect(ui.contentManager)
    .subscribe(DebugTargetService.changesTopic, component)
  debugProcess.project.messageBus.connect(ui.contentManager)
    .subscribe(CidrDebugProfileListener.TOPIC, component)

  // Initial refresh, since the listeners only react to later changes.
  component.updateLiveWatches()

  val liveWatchesContent = ui.createContent("liveWatches", component, EmbeddedBundle.message("livewatches.tab.title"), null, null).also {
    it.isCloseable = false
  }

  ui.addContent(liveWatchesContent, 10, PlaceInGrid.right, false)
  // Stored on the content so the table can be found from the content later; skipped when there is
  // no table.
  liveWatchesTable?.let { liveWatchesContent.putUserData(LiveWatchesTreeTable.LIVE_WATCHES_TREE_TABLE_KEY, it) }

  val liveWatchesEverShown =
    PropertiesComponent.getInstance().getBoolean(CLION_EMBEDDED_LIVE_WATCHES_TAB_SHOWN, false)

  // The new feature icon shows until the tab is first selected, and the flag persists that across
  // sessions.
  if (!liveWatchesEverShown) {
    liveWatchesContent.icon = newFeatureIcon

    ui.addListener(object : ContentManagerListener {
      override fun selectionChanged(event: ContentManagerEvent) {
        if (event.operation == ContentManagerEvent.ContentOperation.add
            && event.content.getUserData(ViewImpl.ID) == "liveWatches") {
          // One-shot listener: it removes itself so the flag is written only once.
          ui.removeListener(this)
          liveWatchesContent.icon = null
          PropertiesComponent.getInstance().setValue(CLION_EMBEDDED_LIVE_WATCHES_TAB_SHOWN, true)
        }
      }
    }, liveWatchesContent)
  }
}

/**
 * Lazy, so the icon is only created if some tab ever needs it.
 */
private val newFeatureIcon by lazy { NewFeatureIcon() }

private const val CLION_EMBEDDED_LIVE_WATCHES_TAB_SHOWN = "clion.embedded.live.watches.tab.shown"
