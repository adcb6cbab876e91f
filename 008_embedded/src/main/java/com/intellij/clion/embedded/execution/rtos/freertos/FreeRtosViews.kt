package com.intellij.clion.embedded.execution.rtos.freertos

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileTypes.PlainTextFileType
import com.intellij.testFramework.LightVirtualFile
import com.intellij.ui.ClickListener
import com.intellij.ui.dualView.TreeTableView
import com.intellij.ui.table.TableView
import com.intellij.ui.treeStructure.treetable.ListTreeTableModelOnColumns
import com.intellij.util.ui.ListTableModel
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.memory.Address
import com.jetbrains.cidr.execution.debugger.memory.AddressRange
import com.jetbrains.cidr.execution.debugger.memory.AddressUtil
import java.awt.event.MouseEvent
import javax.swing.ListSelectionModel

/** A tree table of the FreeRTOS views: its root hidden, one row selected at a time. */
fun createDefaultTreeTableView(model: ListTreeTableModelOnColumns): TreeTableView = TreeTableView(model).apply {
  setRootVisible(false)
  setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
}

fun <T> createDefaultTableView(model: ListTableModel<T>): TableView<T> = TableView(model).apply {
  setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
}

/** A click on the address column ([column]) of a row shows the memory at the row's address ([address] of its node). */
class GotoAddressOnClickListener(private val view: TreeTableView,
                                 private val process: CidrDebugProcess,
                                 private val column: Int,
                                 private val address: (Any) -> Address?) : ClickListener() {
  override fun onClick(event: MouseEvent, clickCount: Int): Boolean {
    val row = view.rowAtPoint(event.point)
    if (row < 0 || view.columnAtPoint(event.point) != column) return false
    val node = view.getValueAt(row) ?: return false
    showMemoryRange(process, AddressUtil.toRange(address(node) ?: return false, MEMORY_BYTES))
    return true
  }

  companion object {
    private const val MEMORY_BYTES = 64
  }
}

/** A double click on a queue item that has a link follows it. */
class QueueDataClickListener(private val view: TableView<QueueData>) : ClickListener() {
  override fun onClick(event: MouseEvent, clickCount: Int): Boolean {
    if (clickCount != 2) return false
    val row = view.rowAtPoint(event.point)
    val link = view.getRow(row.takeIf { it >= 0 } ?: return false).link ?: return false
    link.onClick(event)
    return true
  }
}

/** Shows the target's memory in the range: read through the debugger, as a hex dump in an editor tab. */
fun showMemoryRange(process: CidrDebugProcess, range: AddressRange) {
  process.postCommand(CidrDebugProcess.SuspendedDebuggerCommand { it.dumpMemory(range) }).thenAccept { hunks ->
    val dump = hunks.joinToString("\n") { hunk ->
      hunk.bytes.asList().chunked(16).withIndex().joinToString("\n") { (line, bytes) ->
        (hunk.range.start + line * 16L).to32BitString() + "  " + bytes.joinToString(" ") { "%02X".format(it) }
      }
    }
    ApplicationManager.getApplication().invokeLater {
      FileEditorManager.getInstance(process.project).openFile(LightVirtualFile("Memory ${range.start.to32BitString()}.txt", PlainTextFileType.INSTANCE, dump), true)
    }
  }
}
