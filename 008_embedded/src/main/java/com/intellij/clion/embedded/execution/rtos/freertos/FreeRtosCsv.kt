package com.intellij.clion.embedded.execution.rtos.freertos

import com.jetbrains.cidr.execution.debugger.memory.Address
import com.opencsv.CSVWriter
import java.io.PrintWriter

/** One CSV line of the values (a header or an object of the FreeRTOS views). */
fun writeCsv(writer: PrintWriter, vararg values: String) {
  CSVWriter(writer).apply {
    writeNext(values, false)
    flush()
  }
}

@JvmName("writeCsvArray")
fun writeCsv(writer: PrintWriter, values: Array<String>) = writeCsv(writer, *values)

@JvmName("writeCsvTo")
fun PrintWriter.writeCsv(vararg values: String) = writeCsv(this, *values)

@JvmName("writeCsvArrayTo")
fun PrintWriter.writeCsv(values: Array<String>) = writeCsv(this, *values)

/** The address as 8 hex digits, as a 32-bit target's addresses are shown: 0x2000001C. */
fun to32BitString(address: Address): String = String.format("0x%08X", address.unsignedLongValue)

@JvmName("addressTo32BitString")
fun Address.to32BitString(): String = to32BitString(this)
