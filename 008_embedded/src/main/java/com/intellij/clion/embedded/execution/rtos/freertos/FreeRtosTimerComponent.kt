/*
 * Shows timers in a flat table under a heading, and update replaces the model's items with
 * whatever the stored getter returns. The create method builds the columns, and when the
 * configuration has timers switched off it adds a hint line to the table's empty text.
 */
package com.intellij.clion.embedded.execution.rtos.freertos

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBPanel
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ListTableModel

import java.awt.Dimension

import javax.swing.Box
import javax.swing.BoxLayout

class FreeRtosTimerComponent private constructor(private val timerTableModel: ListTableModel<Timer>,
                                                 private val timerComponent: TableView<Timer>,
                                                 private val dataGetter: () -> List<Timer>) : JBPanel<JBPanel<*>>() {
  init {
    layout = BoxLayout(this, BoxLayout.Y_AXIS)
    add(JBLabel(EmbeddedBundle.message("freertos.timer.table.name")))
    add(Box.createRigidArea(Dimension(5, 5)))
    add(ScrollPaneFactory.createScrollPane(timerComponent))
  }

  fun update() {
    // Assigning items swaps the whole list in one step, and an empty list leaves the table showing
    // its empty text.
    timerTableModel.items = dataGetter.invoke()
  }

  companion object {
    fun create(dataManager: FreeRtosDataManager): FreeRtosTimerComponent {

      val infos: Array<ColumnInfo<*, *>> = arrayOf(
        TimerIdColumn, TimerNameColumn, TimerPeriodColumn, TimerStatusColumn, TimerCallbackColumn
      )

      // Spreading the array passes the five columns as varargs, in display order.
      val timerTableModel = ListTableModel<Timer>(*infos)
      val tableView = createDefaultTableView(timerTableModel)


      // This check runs only here, at creation, so the hint reflects the setting at that moment.
      if (!dataManager.config.useTimers) {
        tableView.emptyText.appendLine(EmbeddedBundle.message("freertos.timer.enable.text"))
      }

      return FreeRtosTimerComponent(timerTableModel, tableView, dataManager::timerData)
    }
  }
}
