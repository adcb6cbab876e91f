package com.intellij.clion.embedded.debugger.peripheralview

import com.jetbrains.cidr.execution.debugger.backend.LLMemoryHunk
import com.jetbrains.cidr.execution.debugger.memory.Address
import com.jetbrains.cidr.execution.debugger.memory.AddressRange
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The peripheral view's model read from an SVD file of QEMU's lm3s6965evb, with values as the target's memory gives them. */
class SvdParserTest {
  @Test
  fun `peripherals, registers and fields of an SVD file, and their values from the target's memory`() {
    val root = SvdRoot()
    val file = javaClass.getResourceAsStream("/lm3s6965.svd")!!.use { root.addFile(it, "lm3s6965.svd", "/lm3s6965.svd") }
    assertEquals(listOf("SYSCTL", "UART0", "UART1", "SYSTICK"), file.children.map { it.name })
    val uart1 = file.children[2]
    // derivedFrom copies the registers; dim makes one register an index
    assertEquals(listOf("DR", "FR", "IBRD_FBRD0", "IBRD_FBRD1"), uart1.children.map { it.name })
    assertEquals("0x4000d028", SvdRoot.addressToString(uart1.children[3].address).lowercase())
    val did0 = file.children[0].children[0]
    assertFalse(did0.access.isWritable)
    assertEquals(listOf(0 to 8, 8 to 8, 16 to 8), did0.children.map { it.bitOffset to it.bitWidth })

    // nothing is shown until activated; a loaded file is shown whole
    assertTrue(root.activeRegisters.isEmpty())
    root.activate(file)
    root.treeTableModel.resetActiveCache()
    assertEquals(4, root.treeTableModel.getChildCount(file))
    assertEquals(13, root.activeRegisters.size)

    val ctrl = file.children[3].children[0]
    ctrl.updateFromMemory(LLMemoryHunk(AddressRange(ctrl.address, ctrl.address + 3), byteArrayOf(0x05, 0, 0x01, 0)))
    assertEquals("0x00010005", ctrl.displayValue)
    val enable = ctrl.children[0]
    assertEquals("ON", enable.displayValue)
    enable.format = Format.BIN
    assertEquals("0b1", enable.displayValue)
    assertEquals(1L, ctrl.children[1].value)

    // an edit of a field sets its bits of the register, written least significant byte first
    enable.value = 0
    assertEquals(SvdValue.SvdValueState.DIRTY, ctrl.state)
    assertEquals(listOf<Byte>(4, 0, 1, 0), ctrl.toBytes().toList())
    assertEquals(0L, tryParseWriteEnumValue(enable, "OFF"))
    // a read that changed the value is told as a change
    ctrl.updateFromMemory(LLMemoryHunk(AddressRange(Address.fromUnsignedLong(0xE000E010), Address.fromUnsignedLong(0xE000E013)), byteArrayOf(0x04, 0, 0, 0)))
    assertEquals(SvdValue.SvdValueState.CHANGED, ctrl.state)
    assertEquals(SvdValue.SvdValueState.CHANGED, ctrl.children[1].state)
    assertEquals(SvdValue.SvdValueState.NOT_CHANGED, enable.state)
  }
}
