package com.intellij.cidr.debugger.profiles

import com.intellij.host.HostNotifications
import com.intellij.host.HostProject
import com.intellij.host.HostUi
import com.intellij.idea.Main
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path

class TestProfileState : BaseState() {
  var executable by string()
  var mode by enum(Mode.LOCAL)

  enum class Mode { LOCAL, REMOTE }
}

class TestProfileType : CidrDebugProfileType<TestProfileState> {
  override val id = "test-gdb"
  override val name = "Test GDB"
  override val tileIcon = null
  override val defaultDebugProfileName = "GDB"

  override fun createDefaultState() = TestProfileState().apply { executable = "gdb" }
  override fun createEmptyState() = TestProfileState()

  override fun createDriverConfiguration(project: Project, profile: CidrDebugProfile<TestProfileState>, isElevated: Boolean,
                                         isEmulateTerminal: Boolean, environment: CidrToolEnvironment): DebuggerDriverConfiguration =
    throw UnsupportedOperationException()
}

/** Converts the settings a test puts in [converted]. */
class TestProjectConverter : CidrDebugProfileProjectConverter {
  override suspend fun convertSettingsToDebugProfiles(project: Project) = converted

  companion object {
    @Volatile
    var converted: List<ConvertedProjectDebugProfile> = emptyList()
  }
}

class DebugProfilesTest {
  @TempDir
  lateinit var folder: Path

  private val manager get() = CidrDebugProfileManager.getInstance()

  @BeforeEach
  fun configFolder(@TempDir config: Path) {
    System.setProperty("idea.config.path", config.toString())
    TestProjectConverter.converted = emptyList()
  }

  private fun remoteGdb(share: Boolean) = ConvertedProjectDebugProfile(
    share, "Remote GDB", "test-gdb", TestProfileState().apply { executable = "/opt/gdb"; mode = TestProfileState.Mode.REMOTE })

  private fun HostProject.profileNames() = manager.getDebugProfiles(this).map { it.name }

  @Test
  fun `opening a project converts its settings into profiles, which are saved and loaded again`() {
    TestProjectConverter.converted = listOf(remoteGdb(share = true))
    var project = Main.start(folder)
    assertTrue(CidrDebugProfileInitService.getInstance(project).isFinished())
    val profile = manager.getProjectDebugProfiles(project).single()
    assertEquals("Remote GDB", profile.name)
    assertEquals("/opt/gdb", (profile.state as TestProfileState).executable)
    assertEquals(profile.id, manager.getCurrentDebugProfile(project)?.id)
    project.close()
    assertTrue(Files.readString(folder.resolve(".idea/debug-profiles.xml")).contains("/opt/gdb"))

    TestProjectConverter.converted = emptyList()
    project = Main.start(folder)
    val loaded = manager.getProjectDebugProfiles(project, shared = true).single()
    assertEquals(profile, loaded)
    assertEquals(TestProfileState.Mode.REMOTE, (loaded.state as TestProfileState).mode)
    assertEquals(profile.id, manager.getCurrentDebugProfile(project)?.id)
    project.close()
  }

  @Test
  fun `the conversion action converts again under a prefix and tells when it is done`() {
    val project = Main.start(folder)
    TestProjectConverter.converted = listOf(remoteGdb(share = false))
    val out = ByteArrayOutputStream()
    Main.execute(project, "action DebugProfiles.RunConversion", PrintStream(out, true))
    HostUi.awaitIdle(project)
    assertEquals("performed DebugProfiles.RunConversion", out.toString().trim())
    assertTrue(project.profileNames().single().matches(Regex("Manual conversion [0-9.]+ [0-9:]+: Remote GDB")), project.profileNames().toString())
    assertTrue(HostNotifications.shown().any { it.title == "Debug profile conversion finished" })
    project.close()
  }

  @Test
  fun `storage keeps private, application and shared profiles apart and names them uniquely`() {
    val project = Main.start(folder)
    val settings = TestProfileState().apply { executable = "gdb" }
    val private = manager.createProjectDebugProfile(project, false, "GDB", "test-gdb", settings)
    val shared = manager.createProjectDebugProfile(project, true, "GDB", "test-gdb", settings)
    val second = manager.createProjectDebugProfile(project, false, "GDB", "test-gdb", settings)
    val app = manager.createApplicationDebugProfile("App GDB", "test-gdb", settings)
    // Unique within each storage only; private profiles come first, then the application's, then the shared ones.
    assertEquals(listOf("GDB", "GDB (2)", "GDB"), manager.getProjectDebugProfiles(project).map { it.name })
    val all = CidrDebugProfileStorage.getInstance().getDebugProfiles(project).debugProfiles
    assertEquals(listOf(private, second), all.take(2).map { it.id })
    assertEquals(shared, all.last().id)
    assertTrue(all.last().share && all.last().scope == CidrDebugProfileScope.PROJECT)
    assertEquals(CidrDebugProfileScope.IDE, all.single { it.id == app }.scope)

    val copy = CidrDebugProfilesState().apply { debugProfiles.addAll(all.filter { !it.share }) }.copyProfile(all.first { it.id == second })
    assertEquals("GDB (3)", copy.name)

    manager.deleteProjectDebugProfile(project, shared)
    manager.deleteApplicationDebugProfile(app)
    assertEquals(listOf(private, second), manager.getDebugProfiles(project).map { it.id }.filter { it != app && it != shared }.take(2))
    assertTrue(manager.getDebugProfiles(project).none { it.id == shared || it.id == app })
    project.close()
  }
}
