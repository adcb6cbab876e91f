package com.jetbrains.cidr.cpp.execution

import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.host.HostProject
import com.intellij.icons.AllIcons
import com.intellij.idea.Main
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyValue
import com.jetbrains.cidr.cpp.execution.CustomBuildFixture.run
import com.jetbrains.cidr.cpp.execution.compound.CidrCompoundConfigurationHelper
import com.jetbrains.cidr.cpp.execution.compound.CidrCompoundRunConfigurationSettingsEditor
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbServerLauncher
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbServerRunConfiguration
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.execution.CidrCommandLineState
import com.jetbrains.cidr.execution.CidrConfigurationTypeBase
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path

/** A GDB server configuration as the embedded ones are made on the base: it starts Debian's gdbserver and debugs through it. */
class TestGdbServerConfigurationType : CidrConfigurationTypeBase(ID, "Test GDB Server", "A GDB server configuration of the tests",
                                                                 NotNullLazyValue.createValue { AllIcons.RunConfigurations.Application }) {
  init {
    addFactory(object : ConfigurationFactory(this) {
      override fun getId(): String = ID

      override fun createTemplateConfiguration(project: Project): RunConfiguration = object : GdbServerRunConfiguration(project, this, "") {
        override fun getState(executor: Executor, env: ExecutionEnvironment) =
          CidrCommandLineState(env, GdbServerLauncher(env, this, CPPToolchains.getInstance().defaultToolchain!!))
      }
    })
  }

  override fun createEditor(project: Project): SettingsEditor<out RunConfiguration> =
    CidrCompoundRunConfigurationSettingsEditor(project, CidrCompoundConfigurationHelper(project))

  companion object {
    const val ID = "TestGdbServer"
  }
}

/** The GDB-server base: the server is started with the configuration's arguments, gdb connects to it and debugs, the session ends with the server. */
class GdbServerRunTest {
  @TempDir
  lateinit var folder: Path
  @TempDir
  lateinit var config: Path
  private lateinit var project: HostProject

  @AfterEach
  fun close() {
    if (::project.isInitialized) project.close()
  }

  @Test
  fun `the GDB server configuration starts gdbserver, gdb debugs the program through it, and the session ends with the server`() {
    val port = serverConfiguration("server", "hello", " far")
    project = Main.start(folder)
    run(project, "break hello.c:5")
    val stopped = run(project, "debug ${TestGdbServerConfigurationType.ID} server")
    assertTrue(stopped.endsWith("paused in main hello.c:5 (breakpoint hello.c:5)\n"), stopped)
    assertEquals("argc = 2 (int)\n", run(project, "evaluate argc"))
    run(project, "unbreak hello.c:5")
    // gdbserver ends with its program, and the session with the server: whichever gdb or the server tells first
    val ended = run(project, "continue")
    assertTrue(ended.startsWith("session server ended, exit code "), ended)
    assertTrue(run(project, "console").contains("Listening on port $port"))
  }

  @Test
  fun `closing the project ends its debug session and the server`() {
    val port = serverConfiguration("server", "hello")
    val project = Main.start(folder)
    run(project, "break hello.c:5")
    assertTrue(run(project, "debug ${TestGdbServerConfigurationType.ID} server").endsWith("paused in main hello.c:5 (breakpoint hello.c:5)\n"))
    project.close()
    assertTrue(ProcessHandle.current().descendants().noneMatch { it.info().commandLine().orElse("").contains("127.0.0.1:$port") })
  }

  @Test
  fun `stop ends the session and the server after the program printed a long line`() {
    // a firmware's UART digits: one line of 100000 characters, not ended yet when the session stops
    Files.writeString(folder.resolve("long.c"), "#include <stdio.h>\nint main(void) {\n  for (int i = 0; i < 100000; i++) putchar('0' + i % 10);\n" +
                                                "  fflush(stdout);\n  return 0;\n}\n")
    serverConfiguration("long", "long")
    project = Main.start(folder)
    run(project, "break long.c:5")
    assertTrue(run(project, "debug ${TestGdbServerConfigurationType.ID} long").endsWith("paused in main long.c:5 (breakpoint long.c:5)\n"))
    val stopped = run(project, "stop")
    assertTrue(stopped.startsWith("session long ended"), stopped)
  }

  /** Writes the GDB server configuration NAME of the program built here from PROGRAM.c; the server's port. */
  private fun serverConfiguration(name: String, program: String, args: String = ""): Int {
    val port = ServerSocket(0).use { it.localPort }
    System.setProperty("idea.config.path", config.toString())
    CustomBuildFixture.write(folder, """<configuration name="$name" type="${TestGdbServerConfigurationType.ID}" TARGET_NAME="hello" CONFIG_NAME="hello"
      RUN_PATH="$program" PROGRAM_PARAMS="127.0.0.1:$port $folder/$program$args">
      <custom-gdb-server version="1" gdb-connect="127.0.0.1:$port" executable="gdbserver" warmup-ms="0" download-type="NONE"/></configuration>""")
    assertEquals(0, ProcessBuilder("gcc", "-g", "-O0", "-o", program, "$program.c").directory(folder.toFile()).inheritIO().start().waitFor())
    return port
  }
}
