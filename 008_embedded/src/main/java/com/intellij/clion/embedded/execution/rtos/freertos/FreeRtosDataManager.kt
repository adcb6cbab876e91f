package com.intellij.clion.embedded.execution.rtos.freertos

import com.intellij.clion.embedded.execution.rtos.tryDecodeJsonFromConsoleOutput
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.memory.AddressUtil
import kotlinx.coroutines.future.await
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

/**
 * The FreeRTOS objects of the stopped target, read through the RTOS scripts GDB loaded: `$rtos_name()`,
 * `$rtos_tasks()` and `$rtos_objects(KIND)` print them as JSON; a queue's items are read from its storage.
 */
class FreeRtosDataManager(private val process: CidrDebugProcess) {
  var config: FreeRtosConfig = FreeRtosConfig()
    private set
  internal var taskData: List<Task> = emptyList()
    private set
  var queueData: List<Queue> = emptyList()
    private set
  var timerData: List<Timer> = emptyList()
    private set
  var heapData: List<Heap> = emptyList()
    private set

  /** Reads the kernel's configuration once the target is stopped; false when the scripts find no FreeRTOS there. */
  suspend fun readConfig(): Boolean {
    val read = process.postCommand(CidrDebugProcess.SuspendedDebuggerCommand { driver ->
      if (print(driver, "\$rtos_name()", String.serializer().nullable) != "FreeRTOS") null
      else print(driver, "\$rtos_objects(\"config\")", FreeRtosConfig.serializer())
    }).await() ?: return false
    config = read
    return true
  }

  /** Reads the tasks, queues (with their items), timers and heap of the stopped target, then runs [onUpdated]. */
  suspend fun updateAll(onUpdated: () -> Unit) {
    process.postCommand(CidrDebugProcess.SuspendedDebuggerCommand { driver ->
      val queues = print(driver, "\$rtos_objects(\"queues\")", ListSerializer(Queue.serializer())).orEmpty()
      queues.forEach { it.data.addAll(readItems(driver, it)) }
      val tasks = print(driver, "\$rtos_tasks()", ListSerializer(Task.serializer())).orEmpty()
      for (task in tasks) {
        task.eventObject = queues.firstOrNull { task.eventObjectPtr == it.rxWaitingTasks.first || task.eventObjectPtr == it.txWaitingTasks.first }?.name ?: ""
      }
      queueData = queues
      taskData = tasks
      timerData = if (config.useTimers) print(driver, "\$rtos_objects(\"timers\")", ListSerializer(Timer.serializer())).orEmpty() else emptyList()
      heapData = if (config.heapInfoAvailable) print(driver, "\$rtos_objects(\"heap\")", ListSerializer(Heap.serializer())).orEmpty() else emptyList()
    }).await()
    onUpdated()
  }

  /** The items a queue holds, oldest first (the next read is after readFrom, wrapping at its tail), as 32-bit words. */
  private fun readItems(driver: DebuggerDriver, queue: Queue): List<QueueData> {
    val size = queue.dataItemSize
    if (size <= 0) return emptyList()
    return (0 until queue.currentLength.toInt()).map { i ->
      var address = queue.readFrom + (i + 1L) * size
      if (address >= queue.tail) address = queue.head + (address.unsignedLongValue - queue.tail.unsignedLongValue)
      val bytes = driver.dumpMemory(AddressUtil.toRange(address, size)).flatMap { it.bytes.asList() }
      QueueData(i, address, bytes.chunked(4).map { word -> "0x" + word.reversed().joinToString("") { "%02X".format(it) } })
    }
  }

  /** What a script function prints, decoded (null where it prints nothing the serializer reads). */
  private fun <T> print(driver: DebuggerDriver, function: String, serializer: KSerializer<T>): T? {
    driver.executeConsoleCommand("set print elements unlimited")
    try {
      return tryDecodeJsonFromConsoleOutput(driver.executeConsoleCommand("p/r $function"), serializer)
    }
    finally {
      driver.executeConsoleCommand("set print elements 256")
    }
  }
}
