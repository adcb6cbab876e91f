/*
 * Serializable record of one heap region whose inclusive end address is fixed at construction;
 * free space derives from used, which callers set.
 */
package com.intellij.clion.embedded.execution.rtos.freertos

import com.jetbrains.cidr.execution.debugger.memory.Address
import kotlinx.serialization.Serializable

@Serializable
data class HeapRegion(
  val number: Int,
  @Serializable(with = AddressAsLongSerializer::class) val start: Address,
  val size: Long,
  var blocks: MutableList<HeapBlock> = mutableListOf()
) {
  @Serializable(with = AddressAsLongSerializer::class)
  val end: Address = start + size - 1
  var used: Long = 0L
  val free: Long
    get() = size - used
}
