package com.intellij.clion.embedded.debugger.peripheralview

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.execution.ui.EmbeddedMessages
import com.intellij.execution.ExecutionException
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.execution.ui.layout.PlaceInGrid
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.EDT
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.JBPanelWithEmptyText
import com.intellij.ui.components.JBScrollPane
import com.intellij.xdebugger.XDebugSessionListener
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.awt.BorderLayout
import java.io.IOException

/**
 * The Peripherals tab of an embedded debug session: the registers of the loaded SVD files, read from the target
 * each time it stops.
 */
class SvdPanel private constructor(private val debugProcess: CidrDebugProcess) : JBPanelWithEmptyText(BorderLayout()) {
  private val windowState = SvdWindowState.getInstance(debugProcess.project).state

  val table: SvdTreeTable = SvdTreeTable.create(debugProcess, windowState)

  init {
    table.setRegisterCellEditor(SvdValueCellEditor(table, debugProcess))
    val group = DefaultActionGroup(object : DumbAwareAction(EmbeddedBundle.message("svd.load.file.action"), null, AllIcons.Actions.MenuOpen) {
      override fun actionPerformed(e: AnActionEvent) {
        val descriptor = FileChooserDescriptorFactory.createSingleFileDescriptor("svd")
        FileChooser.chooseFile(descriptor, this@SvdPanel, debugProcess.project, null)?.let { loadFile(it) }
      }
    })
    val toolbar = ActionManager.getInstance().createActionToolbar("SvdPanel", group, false)
    toolbar.targetComponent = table
    add(toolbar.component, BorderLayout.WEST)
    add(JBScrollPane(table), BorderLayout.CENTER)
    debugProcess.session.addSessionListener(object : XDebugSessionListener {
      override fun sessionPaused() {
        debugProcess.coroutineScope.launch { refresh() }
      }

      override fun sessionResumed() {
        debugProcess.coroutineScope.launch(Dispatchers.EDT) { table.setAutoUpdate(false) }
      }
    })
    debugProcess.coroutineScope.launch {
      table.restoreStateAsync()
      refresh()
    }
  }

  /** Adds the SVD file's peripherals to the view, all of them shown, and reads them if the target is stopped. */
  fun loadFile(file: VirtualFile) {
    debugProcess.coroutineScope.launch {
      val svdFile = try {
        withContext(Dispatchers.IO, SvdFileInputStreamOpener(file)).use {
          table.root.addFile(it, file.name, file.path)
        }
      }
      catch (e: IOException) {
        EmbeddedMessages.showErrorMessage(debugProcess.project, e.javaClass.name, e.localizedMessage.orEmpty())
        return@launch
      }
      withContext(Dispatchers.EDT) {
        table.root.activate(svdFile)
        windowState.loadedFiles = (windowState.loadedFiles + file.path).distinct().toMutableList()
        table.root.treeTableModel.notifyTreeUpdated()
        windowState.notifyTreeChange(table)
      }
      refresh()
    }
  }

  /** Reads the shown readable registers from the stopped target. */
  suspend fun refresh() {
    if (!debugProcess.session.isSuspended) return
    val registers = table.root.activeRegisters.filter { it.access.isReadable }
    if (registers.isEmpty()) return
    debugProcess.debuggerCommandExecutor.executeCommandSuspend { driver ->
      for (register in registers) {
        try {
          val hunk = driver.dumpMemory(register.addressRange).singleOrNull()
          if (hunk != null && register.addressRange in hunk.range) register.updateFromMemory(hunk) else register.readFailed()
        }
        catch (e: ExecutionException) {
          register.readFailed()
        }
      }
    }
    withContext(Dispatchers.EDT) {
      table.setAutoUpdate(true)
      table.root.treeTableModel.notifyValuesChanged()
    }
  }

  companion object {
    const val CONTENT_ID = "peripherals"

    @JvmStatic
    fun registerPeripheralTab(debugProcess: CidrDebugProcess, ui: RunnerLayoutUi) {
      val panel = SvdPanel(debugProcess)
      val content = ui.createContent(CONTENT_ID, panel, EmbeddedBundle.message("svd.tab.title"), null, null)
      content.isCloseable = false
      ui.addContent(content, 0, PlaceInGrid.right, false)
      PeripheralViewUsagesCollector.PERIPHERAL_VIEW_SHOWN.log(debugProcess.project, panel.table.root.activeNodes.size)
    }
  }
}
