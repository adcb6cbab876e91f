/*
 * Shows a panel that lists tasks in a tree table. Each refresh pulls a new task list through the
 * stored getter, rebuilds the tree under the model's shared root, and then reloads the model. The
 * companion's create method wires the columns, the address click listener and the getter together.
 * Construction leaves the root empty, so update must be called before any task appears.
 */
package com.intellij.clion.embedded.execution.rtos.freertos

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBPanel
import com.intellij.ui.dualView.TreeTableView
import com.intellij.ui.treeStructure.treetable.ListTreeTableModelOnColumns
import com.intellij.ui.treeStructure.treetable.TreeColumnInfo
import com.intellij.util.ui.ColumnInfo
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess

import java.awt.Dimension

import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.tree.DefaultMutableTreeNode

class FreeRtosTasksComponent private constructor(
  private val taskTableModel: ListTreeTableModelOnColumns,
  private val taskComponent: TreeTableView,
  private val dataGetter: () -> List<Task>
) : JBPanel<JBPanel<*>>() {

  /**
   * Stacks the heading, a fixed 5x5 gap and the scrollable tree table vertically, in that order.
   */
  init {
    layout = BoxLayout(this, BoxLayout.Y_AXIS)
    add(JBLabel(EmbeddedBundle.message("freertos.task.table.name")))
    add(Box.createRigidArea(Dimension(5, 5)))
    add(ScrollPaneFactory.createScrollPane(taskComponent))
  }

  /**
   * Every child of the root is cleared before the new ones are added, so repeated calls don't
   * duplicate tasks, and an empty list leaves the table empty.
   */
  fun update() {
    val items: List<Task> = dataGetter.invoke()
    (taskTableModel.root as DefaultMutableTreeNode).removeAllChildren()

    for (task in items) {
      val tasksTreeNode = toTasksTreeNode(task)
      (taskTableModel.root as DefaultMutableTreeNode).add(tasksTreeNode)
      // Each task node gets three leaf rows, for stack start, stack end and high-water mark,
      // holding the task's own values.
      tasksTreeNode.add(TasksTreeNode(EmbeddedBundle.message("freertos.task.table.stack.start.label"), task.stackBase))
      tasksTreeNode.add(TasksTreeNode(EmbeddedBundle.message("freertos.task.table.stack.end.label"), task.stackEnd))
      tasksTreeNode.add(TasksTreeNode(EmbeddedBundle.message("freertos.task.table.stack.hwmark.label"), task.stackHWMark))
    }

    // The nodes were edited directly rather than through the model, so without reload the view
    // would not learn that the root's children changed.
    taskTableModel.reload()
  }

  companion object {

    fun create(process: CidrDebugProcess, dataManager: FreeRtosDataManager): FreeRtosTasksComponent {
      // The first entry is the tree column that draws the hierarchy. The order here fixes the
      // column indexes, so the handle column sits at index 2, the index the click listener below
      // is given.
      val infos: Array<ColumnInfo<*, *>> = arrayOf(
        TreeColumnInfo(EmbeddedBundle.message("freertos.task.table.id.column")),
        TaskNameColumn,
        TaskHandleColumn,
        TaskStateColumn,
        TaskPriorityColumn,
        TaskStackUsageColumn,
        TaskEventObjectColumn,
        TaskRuntimeColumn
      )

      val taskTableModel = ListTreeTableModelOnColumns(DefaultMutableTreeNode(), infos)
      val taskTableView = createDefaultTreeTableView(taskTableModel)

      // Add address link
      GotoAddressOnClickListener(taskTableView, process, 2, { c -> (c as TasksTreeNode).handle })
        .installOn(taskTableView)

      // A function reference is passed, so each update reads taskData from the data manager again.
      return FreeRtosTasksComponent(taskTableModel, taskTableView, dataManager::taskData)
    }
  }
}
