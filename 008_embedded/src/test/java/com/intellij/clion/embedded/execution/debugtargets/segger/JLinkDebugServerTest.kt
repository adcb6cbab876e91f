package com.intellij.clion.embedded.execution.debugtargets.segger

import com.intellij.clion.embedded.execution.QemuFirmwareTest
import com.intellij.idea.Main
import com.intellij.openapi.components.service
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetService
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.GenericDebugTarget
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

/**
 * SEGGER J-Link: a J-Link debug server the project keeps is read, shown in its editor and started with the
 * command line its settings give; J-Link's GDB server can't be had here, so the start fails as it would without it.
 */
class JLinkDebugServerTest : QemuFirmwareTest() {
  @AfterEach
  fun profilesOn() {
    System.clearProperty("cidr.debugger.enableDebugProfiles")
  }

  @Test
  fun `the J-Link server is read, edited and started with its device, interface, port, speed and RTT console`() {
    System.setProperty("idea.config.path", config.toString())
    System.setProperty("cidr.debugger.enableDebugProfiles", "false")
    val server = folder.resolve("JLinkGDBServerCLExe")
    Files.createDirectories(folder.resolve(".idea"))
    Files.writeString(folder.resolve(".idea/debugServers"), """<project><component name="DebugServers"><state>
      <jlink-debug-target name="board" uniqueID="j1" selected="true"><gdbserver exe="$server"/><target device="STM32F401RE"/>
      <connection port="2331"/><console enabled="true"/></jlink-debug-target></state></component></project>""")
    project = Main.start(folder)

    val page = run("settings DebugServers")
    assertTrue(page.contains("combo: $server") && page.contains("combo: STM32F401RE"), page)
    val parameters = project.service<DebugTargetService>().debugTargets.filterIsInstance<GenericDebugTarget>().single().debugTargetParameters
    assertEquals("-nogui -select USB -halt -device STM32F401RE -if SWD -noir -port 2331 -speed 8000 -nosinglerun -RTTTelnetPort 19021",
                 parameters.buildGdbServerRunParameters(project).programParameters)

    run("services board")
    run("action DebugTargets.Gdbserver.Run")
    Thread.sleep(1000)
    val node = run("services board")
    assertTrue(node.contains("Cannot run program \"$server\""), node)
  }
}
