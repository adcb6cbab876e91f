package com.jetbrains.cidr.cpp.toolchains.docker

import com.intellij.cidr.debugger.profiles.CidrDebugProfile
import com.intellij.cidr.debugger.profiles.CidrDebugProfileApplicationConverter
import com.intellij.cidr.debugger.profiles.CidrDebugProfileCompatibilityChecker
import com.intellij.cidr.debugger.profiles.CidrDebugProfileType
import com.intellij.cidr.debugger.profiles.Warning
import com.intellij.execution.RunManager
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.cidr.cpp.execution.docker.RunRosettaGDBExtension
import com.jetbrains.cidr.cpp.execution.docker.profile.RosettaGdbDebugProfileConverter
import com.jetbrains.cidr.cpp.execution.docker.profile.RosettaGdbDebugProfileType
import com.jetbrains.cidr.execution.CidrRunConfigurationExtensionBase
import com.jetbrains.cidr.lang.workspace.OCRunConfiguration
import com.intellij.host.HostProject
import com.intellij.idea.Main
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceReloadTask
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.cpp.toolchains.docker.host.DockerHostLocal
import com.jetbrains.cidr.toolchains.EnvironmentProblems
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/**
 * A Docker toolchain as the settings keep it (cpp.toolchains.xml, the server in remote-servers.xml) on the image
 * `docker.test.image` (default local/gcc:1, which .ci/run makes): needs a running docker daemon (.ci/run starts one); without one the tests are skipped, and
 * CidrDockerRunOptionsTest still checks the `docker run` options a toolchain's settings give.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DockerToolchainTest {
  private val root: Path = Files.createTempDirectory("docker-toolchain")
  private val folder: Path = root.resolve("proj")
  private lateinit var project: HostProject

  @BeforeAll
  fun open() {
    assumeTrue(ProcessBuilder("docker", "info").redirectErrorStream(true).start().run { inputStream.readAllBytes(); waitFor() == 0 }, "no docker daemon")
    val config = root.resolve("config/options")
    Files.createDirectories(folder.resolve(".idea/tools"))
    Files.createDirectories(config)
    Files.writeString(folder.resolve("hello.c"), "#include <stdio.h>\nint main(int argc, char **argv) {\n  printf(\"hello from %s\\n\", argv[0]);\n  return 3;\n}\n")
    Files.writeString(folder.resolve("Makefile"), "hello: hello.c\n\tgcc -o hello hello.c\n")
    Files.writeString(folder.resolve(".idea/tools/External Tools.xml"), """<project><component name="CLionProjectToolManager"><tools><toolSet name="External Tools">
      <tool name="make"><exec><option name="COMMAND" value="make"/><option name="PARAMETERS" value="hello"/><option name="WORKING_DIRECTORY" value="${'$'}ProjectFileDir${'$'}"/></exec></tool>
      </toolSet></tools></component></project>""")
    Files.writeString(folder.resolve(".idea/customTargets.xml"), """<project><component name="CLionExternalBuildManager"><state><target name="hello"><configuration name="hello">
      <build type="TOOL"><tool actionId="Tool_External Tools_make"/></build></configuration></target></state></component></project>""")
    Files.writeString(folder.resolve(".idea/workspace.xml"), """<project><component name="RunManager"><state selected="hello">
      <configuration name="hello" type="CLion_External_Run" TARGET_NAME="hello" CONFIG_NAME="hello" RUN_PATH="hello">
      <method v="2"><option name="CLION.COMPOUND.BUILD" enabled="true"/></method></configuration></state></component></project>""")
    Files.writeString(config.resolve("remote-servers.xml"), """<application><component name="RemoteServers"><state>
      <remote-server name="Docker" type="docker"><configuration/></remote-server></state></component></application>""")
    Files.writeString(config.resolve("cpp.toolchains.xml"), """<application><component name="CPPToolchains"><toolchains>
      <toolchain name="Docker" toolSetKind="DOCKER" debuggerKind="BUNDLED_GDB"><docker-credentials server="Docker" image="${System.getProperty("docker.test.image", "local/gcc:1")}"/></toolchain>
      </toolchains></component></application>""")
    System.setProperty("idea.config.path", root.resolve("config").toString())
    System.setProperty("idea.system.path", root.resolve("system").toString())
    project = Main.start(folder)
  }

  @AfterAll
  fun close() {
    if (::project.isInitialized) project.close()
  }

  private fun run(command: String): String = ByteArrayOutputStream().also { Main.execute(project, command, PrintStream(it, true)) }.toString()

  @Test
  fun `the run configuration's program runs in a container of the toolchain's image, the project bound into it, and the runtime is counted`() {
    val out = run("run CLion_External_Run")
    assertTrue(out.contains("hello from /tmp/proj/hello") && out.contains("exit code 3"), out)
    assertTrue(run("statistics").contains("cidr.docker.runtime.usage/1 created {type=LOCAL}"))
  }

  @Test
  fun `short commands run in one pooled container of the image, paths mapped into it, and the toolchains page reads the compiler's version there`() {
    val toolchain = CPPToolchains.getInstance().defaultToolchain
    val host = CPPToolchains.createCPPEnvironment(project, toolchain, EnvironmentProblems(), true)!!.hostMachine as DockerHostLocal
    assertEquals("/tmp/proj/hello.c", host.pathMapper.convertToRemote(folder.resolve("hello.c").toString()))
    val version = host.runProcess(GeneralCommandLine("gcc", "--version"), null, 60_000)
    assertTrue(version.exitCode == 0 && version.stdout.startsWith("gcc"), version.stdout + version.stderr)
    val first = host.runProcess(GeneralCommandLine("hostname"), null, 60_000).stdout
    assertEquals(first, host.runProcess(GeneralCommandLine("cat", "/etc/hostname"), null, 60_000).stdout)
    assertNotEquals(java.net.InetAddress.getLocalHost().hostName, first.trim())
    // the toolchains page: the Docker rows (server, image), the compiler's version and what CMake finds, read in the container
    val page = run("settings CPPToolchains")
    assertTrue(page.contains("label: Server:\n  combo: Docker") && page.contains("label: Image:\n  combo: ${System.getProperty("docker.test.image", "local/gcc:1")}") &&
               page.contains("label: gcc (") && page.contains("label: Build tool: /usr/bin/make, C compiler: /usr/bin/cc, C++ compiler: /usr/bin/c++"), page)
  }

  @Test
  fun `a process reads its input from a project file whose path has a space`() {
    val input = Files.writeString(folder.resolve("in put.txt"), "from the file\n")
    val host = CPPToolchains.createCPPEnvironment(project, CPPToolchains.getInstance().defaultToolchain, EnvironmentProblems(), true)!!.hostMachine
    val process = host.createProcessBuilder().build(GeneralCommandLine("cat").withInput(input.toFile())).process
    val out = String(process.inputStream.readAllBytes()) + String(process.errorStream.readAllBytes())
    assertTrue(process.waitFor(60, TimeUnit.SECONDS) && process.exitValue() == 0 && out == "from the file\n", out)
  }

  @Test
  fun `a CMake project loads, builds and runs in the container, the paths of CMake's reply read as this machine's`() {
    val sources = Files.createDirectories(root.resolve("cm"))
    Files.writeString(sources.resolve("CMakeLists.txt"), "cmake_minimum_required(VERSION 3.20)\nproject(cm C)\nadd_executable(hi hi.c)\n")
    Files.writeString(sources.resolve("hi.c"), "#include <stdio.h>\nint main(int argc, char **argv) {\n  printf(\"hi from %s\\n\", argv[0]);\n  return 0;\n}\n")
    val cmake = Main.start(sources)
    try {
      CMakeWorkspace.getInstance(cmake).scheduleReload(CMakeWorkspaceReloadTask.force()).get(120, TimeUnit.SECONDS)
      val out = ByteArrayOutputStream().also { Main.execute(cmake, "run CMakeRunConfiguration hi", PrintStream(it, true)) }.toString()
      assertTrue(out.contains("hi from /tmp/cm/cmake-build-debug/hi") && out.contains("exit code 0"), out)
    }
    finally {
      cmake.close()
    }
  }

  @Test
  fun `the Rosetta GDB profile and run extension are registered and, off Apple silicon, offer nothing and refuse debugging`() {
    val type = CidrDebugProfileType.EP_NAME.extensionList.filterIsInstance<RosettaGdbDebugProfileType>().single()
    assertTrue(type.isHidden)
    val converter = CidrDebugProfileApplicationConverter.EP_NAME.extensionList.filterIsInstance<RosettaGdbDebugProfileConverter>().single()
    assertEquals(emptyList<Any>(), converter.createRosettaDebugProfiles(CPPToolchains.getInstance().toolchains))
    val profile = CidrDebugProfile("rosetta", type, type.defaultDebugProfileName, type.createDefaultState())
    val configuration = RunManager.getInstance(project).allConfigurationsList.single()
    fun compatible(executor: com.intellij.execution.Executor) =
      CidrDebugProfileCompatibilityChecker.isCompatible(profile, configuration, ExecutionEnvironment(executor, configuration, project, null))
    assertFalse(compatible(DefaultDebugExecutor.getDebugExecutorInstance()))
    assertTrue(compatible(DefaultRunExecutor.getRunExecutorInstance()))
    assertEquals(Warning.Incompatible(CidrDockerBundle.message("rosetta.warning.requires.apple.silicon")), type.getWarning(project, profile, null))

    // the run extension is behind its registry key, off by default: it stays off and counts nothing
    val extension = ExtensionPointName.create<CidrRunConfigurationExtensionBase>("cidr.runConfigurationExtension").extensionList
      .filterIsInstance<RunRosettaGDBExtension>().single()
    val environment = CPPToolchains.createCPPEnvironment(project, CPPToolchains.getInstance().defaultToolchain, EnvironmentProblems(), true)!!
    assertFalse(extension.isEnabledFor(configuration as OCRunConfiguration<*, *>, environment, null))
    assertFalse(run("statistics").contains("cidr.docker.rosetta.extension.usage"))
    // switched on, it asks for the image's architecture, takes an x86_64 image alone and is counted
    System.setProperty("clion.docker.rosetta.extension.enabled", "true")
    try {
      val x86 = CidrDockerUtil.getImageArchitecture(environment.hostMachine) == ArchitectureType.X86_64
      assertEquals(x86, extension.isEnabledFor(configuration, environment, null))
      val statistics = run("statistics")
      val event = statistics.lines().firstOrNull { it.contains("cidr.docker.rosetta.extension.usage/1 enabled") }.orEmpty()
      assertTrue(event.contains("requested=true") && event.contains("used=$x86"), statistics)
    }
    finally {
      System.clearProperty("clion.docker.rosetta.extension.enabled")
    }
  }
}
