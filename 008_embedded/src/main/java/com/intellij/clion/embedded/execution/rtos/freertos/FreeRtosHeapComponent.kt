package com.intellij.clion.embedded.execution.rtos.freertos

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBPanel
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ListTableModel
import java.awt.Dimension
import javax.swing.Box
import javax.swing.BoxLayout

/** The heap view: each heap's size and free bytes, and its blocks (where they start, their size, used or free, what holds them). */
class FreeRtosHeapComponent private constructor(private val heapTableModel: ListTableModel<Heap>,
                                                heapTable: TableView<Heap>,
                                                private val blockTableModel: ListTableModel<HeapBlock>,
                                                blockTable: TableView<HeapBlock>,
                                                private val dataGetter: () -> List<Heap>) : JBPanel<JBPanel<*>>() {
  init {
    layout = BoxLayout(this, BoxLayout.Y_AXIS)
    add(JBLabel(EmbeddedBundle.message("freertos.heap.table.name")))
    add(Box.createRigidArea(Dimension(5, 5)))
    add(ScrollPaneFactory.createScrollPane(heapTable))
    add(ScrollPaneFactory.createScrollPane(blockTable))
  }

  fun update() {
    val heaps = dataGetter()
    heapTableModel.items = heaps
    blockTableModel.items = heaps.flatMap { it.blocks }
  }

  companion object {
    fun create(dataManager: FreeRtosDataManager): FreeRtosHeapComponent {
      val heapModel = ListTableModel<Heap>(
        ItemColumn<Heap>(Heap.columnNames[0]) { it.name }, ItemColumn<Heap>(Heap.columnNames[1]) { it.start.to32BitString() },
        ItemColumn<Heap>(Heap.columnNames[2]) { it.size.toString() }, ItemColumn<Heap>(Heap.columnNames[3]) { it.freeBytes.toString() },
        ItemColumn<Heap>(Heap.columnNames[4]) { it.minimumEverFree.toString() })
      val heapTable = createDefaultTableView(heapModel)
      if (!dataManager.config.heapInfoAvailable) {
        heapTable.emptyText.appendLine(EmbeddedBundle.message("freertos.heap.enable.text"))
      }
      val blockModel = ListTableModel<HeapBlock>(HeapBlockStartColumn, HeapBlockSizeColumn, HeapBlockStatusColumn, HeapBlockDetailsColumn)
      return FreeRtosHeapComponent(heapModel, heapTable, blockModel, createDefaultTableView(blockModel), dataManager::heapData)
    }
  }
}
