/*
 * Serializable timer record that writes itself as one CSV row.
 */
package com.intellij.clion.embedded.execution.rtos.freertos

import java.io.PrintWriter
import kotlinx.serialization.Serializable

@Serializable
data class Timer(
  val id: Long,
  val name: String,
  val period: Long,
  val status: String,
  val callback: String
) {
  companion object {
    val columnNames = arrayOf("ID", "Name", "Period", "Status", "Callback")
  }

  fun exportCsv(writer: PrintWriter) {
    // Argument order must match columnNames, since headers pair with fields by position.
    writeCsv(writer, id.toString(), name, period.toString(), status, callback)
  }
}
