package com.jetbrains.cidr.execution.debugger.memory

object AddressUtil {
  /** The [size] bytes from [address] on. */
  @JvmStatic
  fun toRange(address: Address, size: Int): AddressRange = AddressRange(address, address + (size.coerceAtLeast(1) - 1))
}
