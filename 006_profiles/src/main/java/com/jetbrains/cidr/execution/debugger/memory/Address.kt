package com.jetbrains.cidr.execution.debugger.memory

/** An address in the debugged target's memory, an unsigned 64-bit number. */
class Address private constructor(val unsignedLongValue: Long) : Comparable<Address> {
  operator fun plus(offset: Long): Address = Address(unsignedLongValue + offset)

  operator fun plus(offset: Int): Address = plus(offset.toLong())

  operator fun minus(offset: Long): Address = Address(unsignedLongValue - offset)

  operator fun minus(offset: Int): Address = minus(offset.toLong())

  override fun compareTo(other: Address): Int = java.lang.Long.compareUnsigned(unsignedLongValue, other.unsignedLongValue)

  /** The address in hex without leading zeros, e.g. 0x2000001c. */
  fun toStringNoZeroPad(): String = "0x" + java.lang.Long.toHexString(unsignedLongValue)

  override fun equals(other: Any?): Boolean = other is Address && other.unsignedLongValue == unsignedLongValue

  override fun hashCode(): Int = unsignedLongValue.hashCode()

  override fun toString(): String = toStringNoZeroPad()

  companion object {
    @JvmStatic
    fun fromUnsignedLong(value: Long): Address = Address(value)

    /** Reads 0x1f, 1f or 0X1F. */
    @JvmStatic
    fun parseHexString(text: String): Address {
      val digits = text.trim().removePrefix("0x").removePrefix("0X")
      return Address(java.lang.Long.parseUnsignedLong(digits, 16))
    }
  }
}
