/*
 * Adds FreeRTOS objects and heap tabs to a debug session once the target has stopped and a
 * FreeRTOS configuration is found, then refreshes them at every later stop. registerObjectsTab
 * starts a coroutine that waits for the first pause and reads the configuration through the data
 * manager. If it is found, the coroutine builds the registry on the UI dispatcher, adds both tabs
 * and hooks sessionPaused to updateValues. updateValues pushes a signal into a shared flow; each
 * tab collects that flow only while it is shown, and only while the session is suspended it has
 * the four views refreshed inside the data manager's updateAll.
 */
package com.intellij.clion.embedded.execution.rtos.freertos

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.debugger.peripheralview.ExportCsvToClipboardAction
import com.intellij.clion.embedded.debugger.peripheralview.OpenAsCsvInEditorAction
import com.intellij.clion.embedded.execution.rtos.RtosType
import com.intellij.clion.embedded.execution.rtos.RtosUsagesCollector
import com.intellij.execution.ExecutionException
import com.intellij.execution.ui.layout.PlaceInGrid
import com.intellij.ide.actions.ContextHelpAction
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.UI
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.SideBorder
import com.intellij.ui.components.JBPanel
import com.intellij.util.ui.GridBag
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.launchOnShow
import com.intellij.xdebugger.XDebugSessionListener
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess

import java.awt.BorderLayout
import java.awt.Component
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.io.PrintWriter

import javax.swing.JComponent

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

class FreeRtosRegistry private constructor(private val debugProcess: CidrDebugProcess, private val dataManager: FreeRtosDataManager) {
  private val queueComponent = FreeRtosQueueComponent.create(debugProcess, dataManager)
  private val taskComponent = FreeRtosTasksComponent.create(debugProcess, dataManager)
  private val timerComponent = FreeRtosTimerComponent.create(dataManager)
  private val heapComponent = FreeRtosHeapComponent.create(dataManager)

  /**
   * With replay 1 and DROP_OLDEST, tryEmit never suspends, and several quick pauses collapse into
   * one pending signal. A tab that is shown later gets the last signal replayed, so it reads on
   * show.
   */
  private val updateFlow = MutableSharedFlow<Unit>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

  private val objectsTab: JBPanel<*>
  private val heapTab: JBPanel<*>

  init {
    // Column 0 gets a right gap of 10 and a bottom gap of 4, and column 1 only the bottom gap;
    // both columns take weight 0.5, so they share the width equally.
    val g = GridBag()
      .setDefaultFill(GridBagConstraints.BOTH)
      .setDefaultAnchor(GridBagConstraints.CENTER)
      .setDefaultWeightX(0.5)
      .setDefaultWeightY(1.0)
      .setDefaultInsets(0, JBUI.insets(0, 0, 4, 10))
      .setDefaultInsets(1, JBUI.insetsBottom(4))

    g.nextLine()
    val objectsPanel = JBPanel<JBPanel<*>>(GridBagLayout())
    objectsPanel.add(taskComponent, g.next())
    objectsPanel.add(queueComponent, g.next().coverColumn())

    g.nextLine()
    objectsPanel.add(
      timerComponent, g.next())

    objectsTab = JBPanel<JBPanel<*>>(BorderLayout())
    // This toolbar targets the whole objects tab, while the heap toolbar targets heapComponent
    // itself.
    objectsTab.add(setupActionsComponent("FreeRtosObjectsToolbar", objectsTab, "rtos.objectsview"), BorderLayout.WEST)
    objectsTab.add(objectsPanel, BorderLayout.CENTER)

    heapTab = JBPanel<JBPanel<*>>(BorderLayout())
    // The left border separates the heap view from the vertical toolbar placed to its west.
    heapComponent.setBorder(IdeBorderFactory.createBorder(SideBorder.LEFT))
    heapTab.add(setupActionsComponent("FreeRtosHeapToolbar", heapComponent, "rtos.heapview"), BorderLayout.WEST)
    heapTab.add(heapComponent, BorderLayout.CENTER)

    createUpdateListener(objectsTab, "FreeRTOS Object Tab Update")
    createUpdateListener(heapTab, "FreeRTOS Heap Tab Update")
  }

  // Refreshes the views while the component is shown, only when the debuggee is suspended
  private fun createUpdateListener(component: Component, debugName: String) {
    // The collector runs only while the component is on screen, so a hidden tab does not read the
    // target. When the tab is shown again, the replayed signal triggers a fresh read.
    component.launchOnShow(debugName, Dispatchers.UI) {
      updateFlow
        .filter { debugProcess.session.isSuspended }
        .collect {
          // The stop is captured before the read so a failure can be compared against it
          // afterwards. If the same stop is still current, the error is real and is rethrown; if
          // the user resumed meanwhile, the context is null or a different object, and the failure
          // is dropped.
          val stop = debugProcess.session.suspendContext
          try { doUpdateValues() } catch (e: ExecutionException) {
            // The program went on (or the session ended) before the read ran: the next stop reads again.
            if (stop != null && debugProcess.session.suspendContext === stop) throw e
          }
        }
    }
  }

  private fun setupActionsComponent(targetPlace: String, targetComponent: JComponent, helpId: String): JComponent {
    val group = DefaultActionGroup()
    setupActions(group, helpId)
    // Passing false makes the toolbar vertical, which fits its place on the WEST side.
    val toolbar = ActionManager.getInstance().createActionToolbar(targetPlace, group, false)
    toolbar.setTargetComponent(targetComponent)
    return toolbar.getComponent()
  }

  private fun setupActions(group: DefaultActionGroup, helpId: String) {
    // Writes six sections separated by blank lines: tasks, timers, queues, the entries of all
    // queues flattened into one list, heaps, and the blocks of all heaps. Both actions share this
    // one printer.
    val csvPrinter: (PrintWriter) -> Unit = {
      it.writeCsv(*Task.columnNames)
      dataManager.taskData.forEach { t -> t.exportCsv(it) }
      it.println()

      it.writeCsv(*Timer.columnNames)
      dataManager.timerData.forEach { t -> t.exportCsv(it) }
      it.println()

      it.writeCsv(*Queue.columnNames)
      dataManager.queueData.forEach { q -> q.exportCsv(it) }
      it.println()

      it.writeCsv(*QueueData.columnNames)
      dataManager.queueData.flatMap { q -> q.data }.forEach { qd -> qd.exportCsv(it) }
      it.println()

      it.writeCsv(*Heap.columnNames)
      dataManager.heapData.forEach { h -> h.exportCsv(it) }
      it.println()

      it.writeCsv(*HeapBlock.columnNames)
      dataManager.heapData.flatMap { h -> h.blocks }.forEach { hb -> hb.exportCsv(it) }
    }
    group.add(ExportCsvToClipboardAction(csvPrinter))
    group.add(OpenAsCsvInEditorAction(debugProcess, "FreeRTOS", csvPrinter))
    group.addSeparator()
    group.add(ContextHelpAction(helpId))
  }

  fun updateValues() {
    // Returns at once whether or not a tab is collecting; only tabs that are shown act on the
    // signal.
    updateFlow.tryEmit(Unit)
  }

  private suspend fun doUpdateValues() {
    // The views are refreshed in queue, task, timer, heap order in the block passed to updateAll.
    dataManager.updateAll {
      queueComponent.update()
      taskComponent.update()
      timerComponent.update()
      heapComponent.update()
    }
  }

  companion object {
    fun registerObjectsTab(process: CidrDebugProcess, data: FreeRtosDataManager) {
      // Launching in the debug process's scope means the wait and the registration stop when that
      // scope is cancelled.
      process.coroutineScope.launch(CoroutineName("FreeRTOS Register Object/Heap Tabs")) {
        registerObjectsTabTask(process, data)
      }
    }

    /**
     * Once the target first stops and the RTOS scripts find FreeRTOS there, adds the objects and heap tabs to the
     * session; they are read again each time it stops.
     */
    private suspend fun registerObjectsTabTask(process: CidrDebugProcess, data: FreeRtosDataManager) {
      val session = process.session
      if (!session.isSuspended) {
        // The listener removes itself at the first pause. The isActive check skips resuming a
        // continuation that was already cancelled.
        suspendCancellableCoroutine { continuation ->
          session.addSessionListener(object : XDebugSessionListener {
            override fun sessionPaused() {
              session.removeSessionListener(this)
              if (continuation.isActive) continuation.resume(Unit)
            }
          })
        }
      }
      val stop = session.suspendContext
      // If the read fails after the program moved on, the call recurses. It waits for the next
      // pause when the session is running, or reads at once when it has already stopped again.
      val found = try { data.readConfig() } catch (e: ExecutionException) {
        // The program went on before the read ran (it is running): read at a later stop.
        if (stop != null && session.suspendContext === stop) throw e else return registerObjectsTabTask(process, data)
      }
      // When FreeRTOS is not found, no tabs and no pause listener are added.
      if (!found) return
      RtosUsagesCollector.logRtosDetected(process.project, RtosType.FREERTOS)
      // The Swing panels and the run layout content are created on the UI dispatcher.
      withContext(Dispatchers.UI) {
        val registry = FreeRtosRegistry(process, data)
        val ui = session.ui
        ui.addContent(ui.createContent("FreeRtosObjects", registry.objectsTab, EmbeddedBundle.message("freertos.objects.tab.title"), null, null)
                        .apply { isCloseable = false }, 0, PlaceInGrid.center, false)
        ui.addContent(ui.createContent("FreeRtosHeap", registry.heapTab, EmbeddedBundle.message("freertos.heap.tab.title"), null, null)
                        .apply { isCloseable = false }, 0, PlaceInGrid.center, false)
        // Registering with process.uiDisposable removes this listener when that disposable is
        // disposed.
        session.addSessionListener(object : XDebugSessionListener {
          override fun sessionPaused() = registry.updateValues()
        }, process.uiDisposable)
        // The first signal fills the tabs for the stop at which FreeRTOS was detected, before any
        // further pause happens.
        registry.updateValues()
      }
    }
  }
}
