package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.clion.embedded.execution.QemuFirmwareTest
import com.intellij.idea.Main
import com.intellij.xdebugger.XDebuggerManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

/**
 * Live watches from the program's start: the GDB Server profile with live watches on debugs the QEMU firmware (QEMU
 * behind the host's stand-in server that takes several GDBs); the editor action adds the selected global to the Live
 * Watches tab, whose second GDB samples it while the firmware runs; the table is copied and the history exported as CSV.
 */
class LiveWatchesTest : QemuFirmwareTest() {
  @Test
  fun `a global added to live watches is sampled while the firmware runs and its history exported as CSV`() {
    val port = buildFirmware()
    writeProfileWorkspace(port, """<option name="downloadType" value="NONE"/><option name="isResetAfterLoad" value="false"/>""", liveWatches = true)
    project = Main.start(folder)
    assertTrue(run("debug CLion_External_Run").contains("session fw running"))
    run("open main.c")
    val at = Files.readString(folder.resolve("main.c")).indexOf("counter")
    run("selection $at ${at + "counter".length}")
    run("action EditorAddToLiveWatches")

    val row = Regex("row: \\| counter \\| volatile unsigned int \\| (\\d+) \\| \\d+ \\| \\d+ \\| (\\d+)")
    var watches = run("tab Live Watches; 1500")
    for (i in 0 until 10) {
      if ((row.find(watches)?.groupValues?.get(2)?.toInt() ?: 0) >= 2) break
      watches = run("tab Live Watches; 500")
    }
    // the value changed between samples while the firmware ran
    assertTrue((row.find(watches)?.groupValues?.get(2)?.toInt() ?: 0) >= 2, watches)
    // the columns are headed by their texts, in the tab and in the table copied as CSV
    assertTrue(watches.contains("columns: | Watch | Type | Value | Max | Min | Changes"), watches)
    LiveWatchesTreeTable.findLiveWatchesTreeTable(XDebuggerManager.getInstance(project).currentSession!!.ui)!!.copyDataCsvToClipboard(false)
    assertTrue(run("clipboard").startsWith("clipboard: Watch,Type,Value,Max,Min,Changes\\n"))

    run("tab Live Watches; Export History to CSV")
    val csv = run("editor 500").lines().drop(1).filter { it.isNotEmpty() }
    assertEquals("\"Time, s\",counter", csv[0])
    val values = csv.drop(1).mapNotNull { it.substringAfter(',').toLongOrNull() }
    assertTrue(values.size >= 2 && values.zipWithNext().all { (a, b) -> a <= b } && values.last() > values.first(), csv.joinToString("\n"))
  }
}
