package com.intellij.clion.embedded.execution.rtos.freertos

import com.jetbrains.cidr.execution.debugger.memory.Address
import com.intellij.xdebugger.frame.XDebuggerTreeNodeHyperlink
import java.io.PrintWriter

/** An item held in a queue: its address and its value read as words ([parts]); a long one gets a link to its memory. */
data class QueueData(val number: Int, val address: Address, val parts: List<String>) {
  var link: XDebuggerTreeNodeHyperlink? = null

  val value: String get() = parts.joinToString(" ")

  fun exportCsv(writer: PrintWriter) = writer.writeCsv(number.toString(), to32BitString(address), value)

  companion object {
    val columnNames: Array<String> = arrayOf("#", "Address", "Value")
  }
}
