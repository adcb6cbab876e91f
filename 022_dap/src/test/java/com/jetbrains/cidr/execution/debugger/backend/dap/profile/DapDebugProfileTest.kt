package com.jetbrains.cidr.execution.debugger.backend.dap.profile

import com.intellij.cidr.debugger.profiles.CidrDebugProfile
import com.intellij.cidr.debugger.profiles.CidrDebugProfileManager
import com.intellij.cidr.debugger.profiles.CidrDebugProfileType
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.host.HostProject
import com.intellij.idea.Main
import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.fields.ExpandableTextField
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.gdb.GDBDriverConfiguration
import com.jetbrains.cidr.system.HostMachine
import java.awt.Container
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JComponent
import javax.swing.JRadioButton
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir


private fun localToolchain() = CPPToolchains.getInstance().defaultToolchain!!

class DapDebugProfileTest {
  @TempDir
  lateinit var folder: Path

  private val manager get() = CidrDebugProfileManager.getInstance()

  @BeforeEach
  fun configFolder(@TempDir config: Path) {
    System.setProperty("idea.config.path", config.toString())
  }

  @Suppress("UNCHECKED_CAST")
  private fun dapType() = CidrDebugProfileType.EP_NAME.extensionList.single { it.id == DapDebugProfileType.ID } as DapDebugProfileType

  private fun tcpState(port: String?) = dapType().createDefaultState().apply {
    debuggerExecutable = "/usr/bin/lldb-dap"
    debuggerArguments = "--port \$DebuggerPort\$"
    communication = CommunicationKind.TCP
    this.port = port
  }

  @Suppress("UNCHECKED_CAST")
  private fun HostProject.profile(state: DapDebugProfileState): CidrDebugProfile<DapDebugProfileState> {
    val id = manager.createProjectDebugProfile(this, false, "DAP", DapDebugProfileType.ID, state)
    return manager.getProjectDebugProfiles(this).single { it.id == id } as CidrDebugProfile<DapDebugProfileState>
  }

  @Test
  fun `a DAP profile is stored in the project and loaded again`() {
    var project = Main.start(folder)
    val id = manager.createProjectDebugProfile(project, true, "LLDB DAP", DapDebugProfileType.ID, tcpState("4711"))
    project.close()
    assertTrue(Files.readString(folder.resolve(".idea/debug-profiles.xml")).contains("/usr/bin/lldb-dap"))

    project = Main.start(folder)
    val loaded = manager.getProjectDebugProfiles(project, shared = true).single()
    assertEquals(id, loaded.id)
    assertTrue(loaded.type is DapDebugProfileType)
    val state = loaded.state as DapDebugProfileState
    assertEquals(CommunicationKind.TCP, state.communication)
    assertEquals("4711", state.port)
    assertEquals(dapType().createDefaultState().launchParameters, state.launchParameters)
    project.close()
  }

  @Test
  fun `warnings report the first problem of a profile, and a remote host makes it incompatible`() {
    val project = Main.start(folder)
    val type = dapType()
    fun warning(state: DapDebugProfileState, environment: CPPEnvironment? = CPPEnvironment(localToolchain())) =
      type.getWarning(project, project.profile(state), environment)?.description

    assertNull(warning(tcpState("4711")))
    assertEquals("Debugger command is not specified", warning(tcpState("80").apply { debuggerExecutable = " " }))
    assertEquals("Launch parameters are required", warning(tcpState("80").apply { launchParameters = "" }))
    assertEquals("TCP port is not specified", warning(tcpState(null)))
    assertEquals("Invalid TCP port: 47x", warning(tcpState("47x")))
    assertEquals("TCP port 80 is out of range", warning(tcpState("80")))
    assertNull(warning(tcpState("80").apply { communication = CommunicationKind.STDIO }))
    val remote = object : CPPEnvironment(localToolchain()) {
      override fun getHostMachine() = object : HostMachine {
        override fun isRemote() = true
      }
    }
    assertEquals("The DAP debugger supports only local toolchains", warning(tcpState("4711"), remote))
    assertEquals("Incompatible", type.getWarning(project, project.profile(tcpState("4711")), remote)?.text)
    assertThrows(ExecutionException::class.java) {
      type.createDriverConfiguration(project, project.profile(tcpState("4711")), false, false, remote)
    }
    assertNull(type.createDriverConfigurationForAttach(project, project.profile(tcpState("4711")), false, remote))
    project.close()
  }

  private fun Container.tree(): List<java.awt.Component> = components.flatMap { listOf(it) + ((it as? Container)?.tree() ?: emptyList()) }

  private inline fun <reified T : JComponent> Container.all(): List<T> = tree().filterIsInstance<T>()

  @Test
  fun `the settings panel validates the port and writes what is typed to the profile`() {
    val project = Main.start(folder)
    val state = tcpState("4711").apply { communication = CommunicationKind.STDIO }
    val integrated = ArrayList<DialogPanel>()
    val disposable = Disposable {}
    val dialog = panel { dapType().buildSettingsUi(project, state, this, disposable, integrated) }
    assertEquals(2, integrated.size)

    val executable = dialog.all<ExpandableTextField>().first()
    assertEquals("/usr/bin/lldb-dap", executable.text)
    val port = dialog.all<JBTextField>().single { it !is ExpandableTextField }
    assertTrue(!port.isEnabled)
    val tcp = dialog.all<JRadioButton>().single { it.text == "TCP" }
    tcp.isSelected = true
    assertTrue(port.isEnabled)
    port.text = "80"
    executable.text = "  "
    val problems = dialog.validateAll().map { it.message }
    assertEquals(listOf("Debugger executable is required", "Port must be in range 1024..65535"), problems)
    assertTrue(dialog.validateAll().all { it.okEnabled })

    executable.text = " /usr/bin/gdb "
    port.text = "5000"
    assertEquals(emptyList<Any>(), dialog.validateAll())
    (listOf(dialog) + integrated).forEach { it.apply() }
    assertEquals("/usr/bin/gdb", state.debuggerExecutable)
    assertEquals(CommunicationKind.TCP, state.communication)
    assertEquals("5000", state.port)
    assertTrue(state.launchParameters!!.startsWith("{"))
    project.close()
  }

  @Test
  fun `the driver configuration starts the adapter on its port and expands the macros of the launch parameters`() {
    val project = Main.start(folder)
    val state = tcpState("4711").apply { launchParameters = dapType().createDefaultState().launchParameters + "\n" }
    val configuration = dapType().createDriverConfiguration(project, project.profile(state), false, false, CPPEnvironment(localToolchain()))
      as DapProfileDriverConfiguration
    val anyDriver = object : GDBDriverConfiguration() {
      override fun getGDBExecutablePath() = "true"
    }.createDriver(object : DebuggerDriver.Handler {}, ArchitectureType.X86_64)
    val adapter = configuration.createDriverCommandLine(anyDriver, ArchitectureType.X86_64)
    assertEquals(listOf("/usr/bin/lldb-dap", "--port", "4711"), adapter.getCommandLineList(null))

    val inferior = GeneralCommandLine("C:\\work\\a \"b\".exe", "one", "two words")
      .withWorkingDirectory(folder)
      .withEnvironment("KEY", "va\"lue")
    inferior.isPassParentEnvironment = false
    val options = configuration.getDapLaunchOptions(inferior)
    assertEquals("C:/work/a \"b\".exe", options["program"])
    assertEquals(folder.toString().replace('\\', '/'), options["cwd"])
    assertEquals(listOf("one", "two words"), options["args"])
    assertEquals(mapOf("KEY" to "va\"lue"), options["env"])

    assertEquals(mapOf("pid" to 42L), configuration.getDapAttachOptions(42))
    configuration.settings.attachParameters = "{\"pid\": \$Pid\$ \"name\": 1}"
    val e = assertThrows(ExecutionException::class.java) { configuration.getDapAttachOptions(42) }
    assertTrue(e.message!!.startsWith("Attach parameters are invalid: "), e.message)
    assertTrue(e.message!!.endsWith("path \$.pid"), e.message)
    project.close()
  }

  @Test
  fun `the statistics command reports the project's DAP profiles by kind, merged`() {
    val project = Main.start(folder)
    repeat(2) { project.profile(tcpState("4711")) }
    project.profile(tcpState("4711").apply { debuggerExecutable = "/opt/arm-none-eabi-gdb"; launchParameters = "{\"request\": \"launch\"}" })
    val out = ByteArrayOutputStream()
    Main.execute(project, "statistics", PrintStream(out, true))
    val lines = out.toString().lines().filter { it.startsWith("state cidr.dap.debuggers/4 debugger") }
    assertEquals(2, lines.size, out.toString())
    assertTrue(lines.any { it.contains("kind=LLDB_DAP") && it.contains("count=2") && it.contains("launch_request=NOT_SPECIFIED") }, lines.toString())
    assertTrue(lines.any { it.contains("kind=GDB") && it.contains("count=1") && it.contains("launch_request=LAUNCH") }, lines.toString())
    assertTrue(lines.all { it.contains("scope=PROJECT") && it.contains("communication=TCP") })
    project.close()
  }
}
