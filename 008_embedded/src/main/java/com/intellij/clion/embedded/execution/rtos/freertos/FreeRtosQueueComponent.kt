/*
 * Shows FreeRTOS queues in a debugger panel: a tree table lists each queue with four child rows
 * for its head, tail, read and write positions, and below it a table holds the data items of the
 * selected queue. The companion's create builds both models and views and wires them so that
 * selecting a queue row fills the data table. It also installs click listeners on both views.
 * Calling update refreshes the panel: it pulls the queue list from the getter, rebuilds the tree
 * under the shared root, empties the data table and attaches links to data entries that have
 * several parts.
 */
package com.intellij.clion.embedded.execution.rtos.freertos

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.ui.JBSplitter
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBPanel
import com.intellij.ui.dualView.TreeTableView
import com.intellij.ui.table.TableView
import com.intellij.ui.treeStructure.treetable.ListTreeTableModelOnColumns
import com.intellij.ui.treeStructure.treetable.TreeColumnInfo
import com.intellij.util.ui.ListTableModel
import com.intellij.xdebugger.frame.XDebuggerTreeNodeHyperlink
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.memory.AddressUtil
import java.awt.Dimension
import java.awt.event.MouseEvent
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.tree.DefaultMutableTreeNode

/**
 * The constructor is private so that instances come only from create, which passes in models and
 * views already wired to each other.
 */
class FreeRtosQueueComponent private constructor(private val queueTableModel: ListTreeTableModelOnColumns,
                                                 private val queueTreeTableView: TreeTableView,
                                                 private val queueDataTableView: TableView<QueueData>,
                                                 private val dataGetter: () -> List<Queue>,
                                                 private val debugProcess: CidrDebugProcess) : JBPanel<JBPanel<*>>() {
  private val myDetailsSplitter: JBSplitter

  init {
    layout = BoxLayout(this, BoxLayout.Y_AXIS)

    val queuePane = ScrollPaneFactory.createScrollPane(queueTreeTableView)
    val queueDataPane = ScrollPaneFactory.createScrollPane(queueDataTableView)
    // The splitter is vertical, with the queue tree above the data table; the tree gets 0.7 of the
    // height by default, and the proportion is kept under the given key.
    myDetailsSplitter = OnePixelSplitter(true, "clion.embedded.freertos.splitter.proportion", 0.7f)
    myDetailsSplitter.firstComponent = queuePane
    myDetailsSplitter.secondComponent = queueDataPane

    add(JBLabel(EmbeddedBundle.message("freertos.queue.table.name")))
    add(Box.createRigidArea(Dimension(5, 5)))
    add(myDetailsSplitter)
  }

  fun update() {
    val items = dataGetter()

    val root = queueTableModel.root as DefaultMutableTreeNode
    // Every update rebuilds the tree from scratch, so any queue that the getter no longer returns
    // disappears from the view.
    root.removeAllChildren()

    for (queue in items) {
      val queueNode = queue.toTreeNode()
      root.add(queueNode)

      // Each child node keeps a reference to its parent queue alongside the label and the pointer
      // value it shows.
      queueNode.add(QueueTreeNode(queue,
                                  EmbeddedBundle.message("freertos.queue.table.head.label"),
                                  queue.head))
      queueNode.add(QueueTreeNode(queue,
                                  EmbeddedBundle.message("freertos.queue.table.tail.label"),
                                  queue.tail))
      queueNode.add(QueueTreeNode(queue,
                                  EmbeddedBundle.message("freertos.queue.table.read.from.label"),
                                  queue.readFrom))
      queueNode.add(QueueTreeNode(queue,
                                  EmbeddedBundle.message("freertos.queue.table.write.to.label"),
                                  queue.writeTo))
    }

    // reload tells the tree table that its structure changed; without it the view would keep
    // showing the old rows.
    queueTableModel.reload()
    // The data table is emptied because its items belonged to the queue selected in the tree
    // before the rebuild.
    queueDataTableView.listTableModel.items = mutableListOf()

    // Links are attached after the reload and only to entries with more than one part; single-part
    // values get no link to the memory view.
    for (queue in items) {
      for (d in queue.data) {
        if (d.parts.size > 1) {
          d.link = QueueDataLink(d)
        }
      }
    }
  }

  inner class QueueDataLink(val data: QueueData) : XDebuggerTreeNodeHyperlink(EmbeddedBundle.message("queue.data.text.double.click.to.see.more")) {
    override fun onClick(event: MouseEvent?) {
      val selection = queueTreeTableView.selection.firstOrNull()
      // The link does nothing unless a queue tree row is selected.
      if (selection !is QueueTreeNode) return
      // If the selected row holds a Queue, the range spans dataItemSize bytes; otherwise it spans
      // four bytes per part, so an entry with 3 parts covers 12 bytes from its address.
      val size = selection.userObject.let {
        if (it is Queue) {
          it.dataItemSize
        }
        else {
          data.parts.size * 4
        }
      }
      showMemoryRange(debugProcess, AddressUtil.toRange(data.address, size))
    }

  }

  companion object {
    fun create(process: CidrDebugProcess,
               dataManager: FreeRtosDataManager): FreeRtosQueueComponent {
      val root = DefaultMutableTreeNode()
      val columns = arrayOf(
        TreeColumnInfo(""),
        QueueNameColumn,
        QueueTypeColumn,
        QueueAddressColumn,
        QueueLengthColumn,
        QueueItemSizeColumn,
        QueueRxColumn,
        QueueTxColumn
      )

      val queueTableModel = ListTreeTableModelOnColumns(root, columns)

      val dataModel = ListTableModel<QueueData>(QueueDataNumber, QueueDataAddressColumn, QueueDataValueColumn)
      val queueTableView = createDefaultTreeTableView(queueTableModel)

      // Adds a hint to the empty text when the queue registry is disabled in the config.
      if (!dataManager.config.queueRegistryEnabled) {
        queueTableView.emptyText.appendLine(EmbeddedBundle.message("freertos.queue.enable.text"))
      }

      queueTableView.selectionModel.addListSelectionListener {
        val selectedNode = queueTableView.selection.firstOrNull()
        // Only rows whose user object is a Queue replace the data items; selecting a head, tail or
        // pointer row leaves the table unchanged.
        if (selectedNode !is QueueTreeNode) return@addListSelectionListener
        val userObject = selectedNode.userObject
        if (userObject is Queue) {
          dataModel.items = userObject.data
        }
      }

      val queueDataTableView = createDefaultTableView(dataModel)

      // Column index 3 in the columns array above is QueueAddressColumn, and the address is read
      // from the clicked QueueTreeNode.
      GotoAddressOnClickListener(queueTableView, process, 3) {
        (it as QueueTreeNode).address
      }.installOn(queueTableView)

      QueueDataClickListener(queueDataTableView).installOn(queueDataTableView)

      // The getter reads dataManager.queueData on every update call, so each refresh sees the
      // manager's current list.
      return FreeRtosQueueComponent(queueTableModel,
                                    queueTableView,
                                    queueDataTableView,
                                    { dataManager.queueData },
                                    process)
    }
  }
}
