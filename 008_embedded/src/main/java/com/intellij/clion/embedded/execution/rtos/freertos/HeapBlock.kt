/*
 * Holds one heap block as a serializable record with an inclusive address range, tests whether it
 * lies inside a heap region, and writes itself as one CSV row.
 */
package com.intellij.clion.embedded.execution.rtos.freertos

import com.jetbrains.cidr.execution.debugger.memory.Address
import java.io.PrintWriter
import kotlinx.serialization.Serializable

@Serializable
data class HeapBlock(var details: String = "Free", @Serializable(with = AddressAsLongSerializer::class) val start: Address, val size: Long, val status: HeapBlockStatus = HeapBlockStatus.FREE) {

  companion object {

    val columnNames: Array<String> = arrayOf("Start address", "Size", "Status", "Details")

  }
  @Serializable(with = AddressAsLongSerializer::class)
  val end: Address = start + size - 1

  fun fits(region: HeapRegion): Boolean {
    // Both comparisons are inclusive, so matching bounds still count as fitting.
    return start >= region.start && end <= region.end
  }

  fun exportCsv(writer: PrintWriter) {
    // Field order matches columnNames.
    writeCsv(writer, arrayOf(to32BitString(start), size.toString(), status.toString(), details))
  }
}
