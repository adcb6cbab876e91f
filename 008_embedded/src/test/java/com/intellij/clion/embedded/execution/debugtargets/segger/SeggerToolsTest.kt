package com.intellij.clion.embedded.execution.debugtargets.segger

import com.intellij.clion.embedded.execution.wizard.GdbWizardOptions
import com.intellij.host.HostProject
import com.intellij.idea.Main
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path

/**
 * SEGGER tools: Ozone and SystemView can't be had here, so their actions stay hidden without a J-Link
 * session, and the command lines a session gives them are checked.
 */
class SeggerToolsTest {
  @TempDir
  lateinit var folder: Path
  private lateinit var project: HostProject

  @AfterEach
  fun close() {
    if (::project.isInitialized) project.close()
  }

  @Test
  fun `Ozone and SystemView get the J-Link session's device, interface, speed and program`() {
    project = Main.start(folder)
    val out = ByteArrayOutputStream()
    Main.execute(project, "action Embedded.OpenInOzone", PrintStream(out, true))
    assertTrue(out.toString().contains("disabled Embedded.OpenInOzone"), out.toString())

    val session = JLinkSessionData("STM32F401RE", GdbWizardOptions.Companion.TransportInterface.SWD, "4000", Path.of("/fw/app.elf"))
    assertEquals(listOf("-select", "USB", "-device", "STM32F401RE", "-if", "SWD", "-speed", "4000", "-programfile", "/fw/app.elf"),
                 SeggerTool.OZONE.commandLineArguments(session))
    assertEquals(listOf("-recorder", "J-Link", "-device", "STM32F401RE", "-if", "SWD", "-start"),
                 SeggerTool.SYSTEM_VIEW.commandLineArguments(session.copy(speed = "auto")))
  }
}
