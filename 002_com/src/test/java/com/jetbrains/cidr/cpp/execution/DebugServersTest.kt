package com.jetbrains.cidr.cpp.execution

import com.intellij.host.HostProject
import com.intellij.idea.Main
import com.intellij.openapi.components.service
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetService
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.NativeDebugTarget
import com.jetbrains.cidr.cpp.execution.CustomBuildFixture.run
import com.jetbrains.cidr.cpp.execution.CustomBuildFixture.waitFor
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path
import kotlin.concurrent.thread

/** Debug Servers: a debug server of the project's settings is started, shown with its console in the Services view, and stopped. */
class DebugServersTest {
  @TempDir
  lateinit var folder: Path
  private lateinit var project: HostProject

  @AfterEach
  fun close() {
    if (::project.isInitialized) project.close()
    System.clearProperty("cidr.debugger.enableDebugProfiles")
  }

  @Test
  fun `a debug server starts gdbserver, shows its console and the target's TCP console in the Services view, restarts and stops, and its page shows the server's --help`() {
    val port = ServerSocket(0).use { it.localPort }
    val console = ServerSocket(0)
    thread(isDaemon = true) { repeat(2) { n -> console.accept().use { it.getOutputStream().write("target says hi $n\r\n".toByteArray()) } } }
    CustomBuildFixture.write(folder)
    assertEquals(0, ProcessBuilder("gcc", "-g", "-O0", "-o", "hello", "hello.c").directory(folder.toFile()).inheritIO().start().waitFor())
    Files.writeString(folder.resolve(".idea/debugServers"), """<project><component name="DebugServers"><state>
      <testDebugServer name="board" uniqueID="b1" exe="gdbserver" args="127.0.0.1:$port hello" consolePort="${console.localPort}"
       warmUpMs="500" selected="true"/></state></component></project>""")
    System.setProperty("cidr.debugger.enableDebugProfiles", "false")
    project = Main.start(folder)
    run(project, "dialog cancel")
    assertTrue(run(project, "settings DebugServers Server help").contains("text: board\n"))
    assertTrue(run(project, "services").contains("Debug Servers\n  board\n"))
    run(project, "services board")
    run(project, "action DebugTargets.Gdbserver.Run")
    assertTrue(waitFor { run(project, "services board").let { it.contains("Listening on port $port") && it.contains("target says hi 0") } },
               run(project, "services board"))
    run(project, "action DebugTargets.Gdbserver.Restart")
    assertTrue(waitFor { run(project, "services board").contains("target says hi 1") }, run(project, "services board"))
    run(project, "action DebugTargets.Gdbserver.Stop")
    assertTrue(waitFor { run(project, "services board").contains("Process terminated") }, run(project, "services board"))
    val help = run(project, "dialog")
    assertTrue(help.contains("dialog GDB Server Help: ") && help.contains("Usage:"), help)
  }

  @Test
  fun `a listener of the debug servers' changes sees the edited list`() {
    project = Main.start(folder)
    val service = project.service<DebugTargetService>()
    val seen = mutableListOf<List<String>>()
    project.messageBus.connect(project).subscribe(DebugTargetService.changesTopic, object : DebugTargetService.DebugTargetsChangeTopic {
      override fun debugServersChanged(restartRequired: Boolean) {
        seen += service.debugTargets.map { it.id }
      }
    })
    service.debugTargetsUpdated(listOf(TestDebugServer().apply { name = "board"; uniqueID = "b1" }), "b1")
    assertEquals(listOf(listOf(NativeDebugTarget.id, "b1"), listOf(NativeDebugTarget.id, "b1")), seen)
  }
}
