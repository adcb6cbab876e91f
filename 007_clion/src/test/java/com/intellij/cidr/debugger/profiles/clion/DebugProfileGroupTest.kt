package com.intellij.cidr.debugger.profiles.clion

import com.intellij.cidr.debugger.profiles.CidrCurrentDebugProfileService
import com.intellij.cidr.debugger.profiles.CidrDebugProfile
import com.intellij.cidr.debugger.profiles.CidrDebugProfileApplicationConverter
import com.intellij.cidr.debugger.profiles.CidrDebugProfileManager
import com.intellij.cidr.debugger.profiles.CidrDebugProfileType
import com.intellij.cidr.debugger.profiles.CidrDebugProfilesConfigurable
import com.intellij.cidr.debugger.profiles.CidrDebugProfilesEnabler
import com.intellij.cidr.debugger.profiles.Warning
import com.intellij.clion.profiles.CLionProfileDataKeys
import com.intellij.execution.Executor
import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.host.HostProject
import com.intellij.idea.Main
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.execution.CLionLauncher
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.execution.CidrCommandLineState
import com.jetbrains.cidr.execution.CidrRunProfile
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Path
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane

class TestState : BaseState() {
  var executable by string()
}

/** Warns when the debug session would have no toolchain environment. */
class TestProfileType : CidrDebugProfileType<TestState> {
  override val id = "test-gdb"
  override val name = "Test GDB"
  override val tileIcon = null
  override val defaultDebugProfileName = "GDB"

  override fun createDefaultState() = TestState()
  override fun createEmptyState() = TestState()

  override fun createDriverConfiguration(project: Project, profile: CidrDebugProfile<TestState>, isElevated: Boolean,
                                         isEmulateTerminal: Boolean, environment: CidrToolEnvironment): DebuggerDriverConfiguration =
    throw UnsupportedOperationException()

  override fun getWarning(project: Project, profile: CidrDebugProfile<TestState>, environment: CidrToolEnvironment?): Warning? =
    if (environment == null) Warning("no toolchain", "No toolchain for ${profile.name}") else null
}

class TestEnabler : CidrDebugProfilesEnabler {
  override fun debugProfilesEnabled(project: Project, runConfiguration: RunConfiguration?) = true
}

/** A C/C++ configuration whose launcher runs in a toolchain environment. */
private class TestConfiguration(private val project: Project, private val name: String) : RunConfiguration, CidrRunProfile {
  override fun getProject() = project
  override fun getName() = name
  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState =
    CidrCommandLineState(environment, object : CLionLauncher(environment, this) {
      override fun getRunFileAndEnvironment() = File("/bin/true") to CPPEnvironment(CPPToolchains.getInstance().defaultToolchain!!)
    })
}

private class TestSettings(private val configuration: RunConfiguration) : RunnerAndConfigurationSettings {
  override fun getName(): String = configuration.name
  override fun getUniqueID() = "test." + configuration.name
  override fun getConfiguration() = configuration
}

class DebugProfileGroupTest {
  private lateinit var project: HostProject
  private val manager get() = CidrDebugProfileManager.getInstance()

  @BeforeEach
  fun open(@TempDir folder: Path, @TempDir config: Path) {
    System.setProperty("idea.config.path", config.toString())
    project = Main.start(folder)
    // The application's state outlives a test's config folder in this JVM, and with it the flag of the conversion done
    // once: the application's profiles are made again as a fresh config gets them, only those of the toolchains.
    manager.getApplicationDebugProfiles().forEach { manager.deleteApplicationDebugProfile(it.id) }
    runBlocking { CidrDebugProfileApplicationConverter.runConversion() }
  }

  @AfterEach
  fun close() {
    Main.CONTEXT.clear()
    project.close()
  }

  private fun run(command: String): String {
    val out = ByteArrayOutputStream()
    Main.execute(project, command, PrintStream(out, true))
    return out.toString().trim().replace("\r", "")
  }

  private fun createProfile(name: String) = manager.createProjectDebugProfile(project, false, name, "test-gdb", TestState())

  private fun select(configuration: RunnerAndConfigurationSettings?) = RunManager.getInstance(project).setSelectedConfiguration(configuration)

  private fun switcherDescription(): String? {
    val action = ActionManager.getInstance().getAction("CLionProfiles.Switcher")
    val event = AnActionEvent.createFromAnAction(action, null, "test", Main.dataContext(project))
    action.update(event)
    return event.presentation.description
  }

  @Test
  fun `the switcher lists the debug profiles in natural order and choosing one makes it current`() {
    createProfile("gdb10")
    createProfile("gdb2")
    val end = System.currentTimeMillis() + 5_000
    while (run("action CLionProfiles.Switcher") != "performed CLionProfiles.Switcher" && System.currentTimeMillis() < end) Thread.sleep(50)
    // The GDB profile first comes from the default toolchain (002's converter of the toolchains' debuggers).
    assertEquals("popup:\n  GDB\n  gdb2\n  gdb10\n  Edit Debug Profiles\u2026", run("popup"))

    assertEquals("chose gdb10", run("popup gdb10"))
    assertEquals("gdb10", manager.getCurrentDebugProfile(project)?.name)
    // Without a selected configuration there is no toolchain environment, so the profile's warning shows.
    assertEquals("No toolchain for gdb10", switcherDescription())

    // A profile created while the switcher is in use shows up in it.
    createProfile("gdb3")
    Thread.sleep(1500)
    run("action CLionProfiles.Switcher")
    assertEquals("popup:\n  GDB\n  gdb2\n  gdb3\n  gdb10\n  Edit Debug Profiles\u2026", run("popup"))
  }

  @Test
  fun `the settings button of a profile opens the settings page on that profile`() {
    createProfile("gdb")
    val lldb = createProfile("lldb")
    Main.CONTEXT[CLionProfileDataKeys.PROFILE_ID.name] = lldb
    assertEquals("performed DebugProfiles.OpenSettings.Inline", run("action DebugProfiles.OpenSettings.Inline"))
    val page = ShowSettingsUtil.getInstance().lastShown as CidrDebugProfilesConfigurable
    val list = (page.createComponent() as JPanel).components.filterIsInstance<JScrollPane>().single().viewport.view as JList<*>
    assertEquals("lldb", list.selectedValue)
  }

  @Test
  fun `the selected profile is kept per run configuration, and the warning follows the configuration's toolchain`() {
    val gdb = createProfile("gdb")
    val lldb = createProfile("lldb")
    val app = TestSettings(TestConfiguration(project, "app"))
    val tests = TestSettings(TestConfiguration(project, "tests"))
    RunManager.getInstance(project).addConfiguration(app)
    RunManager.getInstance(project).addConfiguration(tests)
    val group = CidrDebugProfileGroup()

    select(app)
    group.setSelectedProfile(lldb, project)
    select(tests)
    // A configuration seen for the first time starts with the last choice.
    assertEquals(lldb, group.getSelectedProfile(project)?.id)
    group.setSelectedProfile(gdb, project)
    select(app)
    assertEquals(lldb, group.getSelectedProfile(project)?.id)
    assertNull(group.getSelectedProfile(project)?.warning)
    select(tests)
    assertEquals(gdb, CidrCurrentDebugProfileService.getInstance(project).currentDebugProfileId)

    select(null)
    assertEquals("no toolchain", group.getProfiles(null, project).first().warning?.text)
  }
}
