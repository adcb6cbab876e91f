package com.intellij.clion.embedded.execution.rtos.freertos

import com.intellij.util.ui.ColumnInfo
import com.jetbrains.cidr.execution.debugger.memory.Address
import javax.swing.tree.DefaultMutableTreeNode

/** A row of the tasks view: a task (shown by its TCB number), or one of its stack addresses under it (shown by [label]). */
class TasksTreeNode private constructor(internal val task: Task?, private val label: String, private val address: Address?) : DefaultMutableTreeNode(task) {
  constructor(label: String, address: Address?) : this(null, label, address)

  internal constructor(task: Task) : this(task, task.id.toString(), task.handle)

  /** The address the row's handle column shows (a task's TCB). */
  val handle: Address? get() = address

  override fun toString(): String = label
}

internal fun toTasksTreeNode(task: Task): TasksTreeNode = TasksTreeNode(task)

/** A row of the queues view: a queue, or one of its pointers under it (shown by [label]) at [address]. */
class QueueTreeNode(val queue: Queue, private val label: String?, val address: Address) : DefaultMutableTreeNode(label ?: queue) {
  override fun toString(): String = label ?: ""
}

fun Queue.toTreeNode(): QueueTreeNode = QueueTreeNode(this, null, address)

/** A column of a tree view over nodes of type [N]: its text for a node, empty for other rows. */
abstract class NodeColumn<N : Any>(name: String, private val nodeClass: Class<N>, private val text: (N) -> String?) : ColumnInfo<Any?, String>(name) {
  override fun valueOf(item: Any?): String = item?.takeIf { nodeClass.isInstance(it) }?.let { text(nodeClass.cast(it)) } ?: ""
}

/** A column of a table of [T]. */
open class ItemColumn<T>(name: String, private val text: (T) -> String) : ColumnInfo<T, String>(name) {
  override fun valueOf(item: T): String = text(item)
}

object TaskNameColumn : NodeColumn<TasksTreeNode>(Task.columnNames[1], TasksTreeNode::class.java, { it.task?.name })
object TaskHandleColumn : NodeColumn<TasksTreeNode>(Task.columnNames[2], TasksTreeNode::class.java, { it.handle?.to32BitString() })
object TaskStateColumn : NodeColumn<TasksTreeNode>(Task.columnNames[3], TasksTreeNode::class.java, { it.task?.state })
object TaskPriorityColumn : NodeColumn<TasksTreeNode>("Priority", TasksTreeNode::class.java, {
  it.task?.let { t -> if (t.basePriority == t.currentPriority) "${t.currentPriority}" else "${t.currentPriority} (base ${t.basePriority})" }
})
/** The stack's use: bytes used of its size where its end is known, else the fewest bytes it ever had free. */
object TaskStackUsageColumn : NodeColumn<TasksTreeNode>("Stack usage", TasksTreeNode::class.java, {
  it.task?.let { t ->
    val end = t.stackEnd
    val mark = t.stackHWMark
    when {
      end != null -> "${end.unsignedLongValue - t.stackTop.unsignedLongValue} / ${end.unsignedLongValue - t.stackBase.unsignedLongValue} B"
      mark != null -> "min free ${mark.unsignedLongValue - t.stackBase.unsignedLongValue} B"
      else -> ""
    }
  }
})
object TaskEventObjectColumn : NodeColumn<TasksTreeNode>(Task.columnNames[10], TasksTreeNode::class.java, { it.task?.eventObject })
object TaskRuntimeColumn : NodeColumn<TasksTreeNode>(Task.columnNames[11], TasksTreeNode::class.java, { it.task?.runtime?.let { r -> "%.1f%%".format(r) } })

object QueueNameColumn : NodeColumn<QueueTreeNode>(Queue.columnNames[0], QueueTreeNode::class.java, { n -> n.queue.name.takeIf { n.userObject is Queue } })
object QueueTypeColumn : NodeColumn<QueueTreeNode>(Queue.columnNames[1], QueueTreeNode::class.java, { n -> n.queue.type.takeIf { n.userObject is Queue } })
object QueueAddressColumn : NodeColumn<QueueTreeNode>(Queue.columnNames[2], QueueTreeNode::class.java, { it.address.to32BitString() })
object QueueLengthColumn : NodeColumn<QueueTreeNode>("Length", QueueTreeNode::class.java, { n -> "${n.queue.currentLength} / ${n.queue.maxLength}".takeIf { n.userObject is Queue } })
object QueueItemSizeColumn : NodeColumn<QueueTreeNode>(Queue.columnNames[5], QueueTreeNode::class.java, { n -> n.queue.dataItemSize.toString().takeIf { n.userObject is Queue } })
object QueueRxColumn : NodeColumn<QueueTreeNode>(Queue.columnNames[6], QueueTreeNode::class.java, { n -> n.queue.rxWaitingTasks.second.size.toString().takeIf { n.userObject is Queue } })
object QueueTxColumn : NodeColumn<QueueTreeNode>(Queue.columnNames[7], QueueTreeNode::class.java, { n -> n.queue.txWaitingTasks.second.size.toString().takeIf { n.userObject is Queue } })

object QueueDataNumber : ItemColumn<QueueData>(QueueData.columnNames[0], { it.number.toString() })
object QueueDataAddressColumn : ItemColumn<QueueData>(QueueData.columnNames[1], { it.address.to32BitString() })
/** An item's words; a long item links to its memory (double click). */
object QueueDataValueColumn : ItemColumn<QueueData>(QueueData.columnNames[2], { d -> listOfNotNull(d.value, d.link?.linkText).joinToString("  ") })

object TimerIdColumn : ItemColumn<Timer>(Timer.columnNames[0], { it.id.toString() })
object TimerNameColumn : ItemColumn<Timer>(Timer.columnNames[1], { it.name })
object TimerPeriodColumn : ItemColumn<Timer>(Timer.columnNames[2], { it.period.toString() })
object TimerStatusColumn : ItemColumn<Timer>(Timer.columnNames[3], { it.status })
object TimerCallbackColumn : ItemColumn<Timer>(Timer.columnNames[4], { it.callback })

object HeapBlockStartColumn : ItemColumn<HeapBlock>(HeapBlock.columnNames[0], { it.start.to32BitString() })
object HeapBlockSizeColumn : ItemColumn<HeapBlock>(HeapBlock.columnNames[1], { it.size.toString() })
object HeapBlockStatusColumn : ItemColumn<HeapBlock>(HeapBlock.columnNames[2], { it.status.toString() })
object HeapBlockDetailsColumn : ItemColumn<HeapBlock>(HeapBlock.columnNames[3], { it.details })
