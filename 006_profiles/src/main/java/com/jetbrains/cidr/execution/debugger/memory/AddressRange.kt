package com.jetbrains.cidr.execution.debugger.memory

/** The addresses from [start] to [endInclusive], both included. */
data class AddressRange(val start: Address, val endInclusive: Address) {
  val size: Long get() = endInclusive.unsignedLongValue - start.unsignedLongValue + 1

  operator fun contains(address: Address): Boolean = address >= start && address <= endInclusive

  operator fun contains(range: AddressRange): Boolean = contains(range.start) && contains(range.endInclusive)

  override fun toString(): String = "$start..$endInclusive"
}
