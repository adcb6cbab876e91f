@file:UseSerializers(AddressAsLongSerializer::class)

package com.intellij.clion.embedded.execution.rtos.freertos

import com.jetbrains.cidr.execution.debugger.memory.Address
import java.io.PrintWriter
import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers

/** A FreeRTOS heap as the RTOS scripts read it (heap_4's ucHeap): its size, free bytes and regions of blocks. */
@Serializable
data class Heap(
  val name: String,
  val start: Address,
  val size: Long,
  val freeBytes: Long,
  val minimumEverFree: Long,
  val regions: List<HeapRegion>,
) {
  val blocks: List<HeapBlock> get() = regions.flatMap { it.blocks }

  fun exportCsv(writer: PrintWriter) =
    writer.writeCsv(name, to32BitString(start), size.toString(), freeBytes.toString(), minimumEverFree.toString())

  companion object {
    val columnNames: Array<String> = arrayOf("Heap", "Start address", "Size", "Free", "Minimum ever free")
  }
}
