/*
 * Holds one FreeRTOS task snapshot as a serializable record, with every Address field serialized
 * as a Long through the file-wide serializer. exportCsv writes the task as one CSV row whose
 * fields line up with the header in columnNames.
 */
@file:UseSerializers(AddressAsLongSerializer::class)

package com.intellij.clion.embedded.execution.rtos.freertos

import com.jetbrains.cidr.execution.debugger.memory.Address
import java.io.PrintWriter
import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers

@Serializable
internal data class Task(
  val id: Long,
  val name: String,
  val handle: Address,
  val state: String,
  val basePriority: Int,
  val currentPriority: Int,
  val stackBase: Address,
  val stackEnd: Address? = null,
  val stackHWMark: Address? = null,
  val stackTop: Address,
  val eventObjectPtr: Address,
  var eventObject: String = "",
  val runtime: Float? = null,
  val programCounter: Address,
  val posixThreadId: String? = null,
) {
  /**
   * Writes twelve fields in columnNames order. A missing stack end or high-water mark becomes an
   * empty field. The event object pointer, program counter and POSIX thread id are not written.
   */
  fun exportCsv(writer: PrintWriter) = writer.writeCsv(
    id.toString(),
    name,
    to32BitString(handle),
    state,
    basePriority.toString(),
    currentPriority.toString(),
    to32BitString(stackBase),
    stackEnd?.let { to32BitString(it) } ?: "",
    stackHWMark?.let { to32BitString(it) } ?: "",
    to32BitString(stackTop),
    eventObject,
    runtime.toString(),
  )

  companion object {
    // Header row for exportCsv, so its count and order must match that method's arguments.
    val columnNames: Array<String> = arrayOf(
      "TCB #",
      "Name",
      "Handle",
      "State",
      "Base priority",
      "Actual priority",
      "Stack base",
      "Stack end",
      "Stack HW mark",
      "Stack top",
      "Event object",
      "Runtime",
    )
  }
}
