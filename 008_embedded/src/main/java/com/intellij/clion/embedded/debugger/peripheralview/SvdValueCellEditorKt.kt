/*
 * Helpers for the value cell editor: finding a value's owning register, checking a number against
 * its bit mask, and parsing text as an enum name or a number.
 */
@file:JvmName("SvdValueCellEditorKt")

package com.intellij.clion.embedded.debugger.peripheralview

internal fun SvdValue<*>.getRegister(): SvdRegister = (this as? SvdRegister) ?: (this as SvdField).parent

internal fun isValueInRange(svdValue: SvdValue<*>, value: Long): Boolean {
  // Example: with bitMask 0x0F, the value 0x1F keeps bit 0x10 after masking, so it is rejected.
  val mask = svdValue.bitMask.inv()
  // Negative values are checked through their complement, so sign-extended input still fits the field
  return if (value >= 0) {
    (value and mask) == 0L
  }
  else {
    (value.inv() and mask) == 0L
  }
}

internal fun tryParseWriteEnumValue(field: SvdField, text: String): Long? {
  if (!field.isWriteEnumSupported) return null
  val enumValue = field.svdEnumWrite.getEnumValue(text)
  return enumValue?.value
}

internal fun decodeLongOrNull(text: String): Long? {
  return try {
    if (text.startsWith("0b"))
      text.substring(2).toLong(2)
    else
      java.lang.Long.decode(text)
  }
  catch (e: NumberFormatException) {
    null
  }
}
