package com.intellij.clion.embedded.debugger.peripheralview

import com.intellij.clion.embedded.execution.QemuFirmwareTest
import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files

/**
 * The Peripherals tab from the program's start: the GDB Server debug profile debugs the QEMU firmware; the embedded
 * content provider adds the Peripherals and Live Watches tabs; an SVD file loaded in the tab shows its peripherals,
 * registers and fields, read from the stopped target through GDB;
 * a file that is no SVD file is reported to the user.
 */
class PeripheralViewTest : QemuFirmwareTest() {
  @Test
  fun `an SVD file loaded in the Peripherals tab shows the registers read from QEMU, another file is reported`() {
    val port = buildFirmware()
    writeProfileWorkspace(port, """<option name="downloadType" value="NONE"/><option name="isResetAfterLoad" value="false"/>""")
    project = Main.start(folder)
    run("break main.c:7")
    val started = run("debug CLion_External_Run")
    assertTrue(started.contains("paused in step main.c:7"), started)
    val tabs = run("tab")
    assertTrue(tabs.contains("tab: Peripherals") && tabs.contains("tab: Live Watches"), tabs)

    // a file that is no SVD file is reported to the user
    run("dialog File=" + Files.writeString(folder.resolve("notes.txt"), "not an SVD file"))
    run("tab Peripherals; Load SVD File; 1000")
    var notifications = run("notifications")
    for (i in 0 until 20) {
      if (notifications.contains("prolog")) break
      Thread.sleep(500)
      notifications = run("notifications")
    }
    assertTrue(notifications.contains("[Embedded] java.io.IOException: Content is not allowed in prolog."), notifications)

    // the Load SVD File button's file chooser takes the test resource; the registers are read in the background
    run("dialog File=" + File(javaClass.getResource("/lm3s6965.svd")!!.toURI()))
    var peripherals = run("tab Peripherals; Load SVD File; 1000")
    for (i in 0 until 20) {
      if (peripherals.contains("DID0 | 0x")) break
      peripherals = run("tab Peripherals; 500")
    }
    // SYSCTL's device identification as QEMU gives it, a field by its enumerated value; UART0's flags
    assertTrue(peripherals.contains("row: | DID0 | 0x10010002 | Device identification 0"), peripherals)
    assertTrue(peripherals.contains("row: | CLASS | FURY |"), peripherals)
    assertTrue(peripherals.contains("row: | UART0 | 0x4000c000 | UART 0\n  row: | DR | 0x00000000 | Data"), peripherals)
    assertTrue(peripherals.contains("row: | FR | 0x00000090 | Flag\n  row: | TXFE | EMPTY |"), peripherals)
  }
}
