package com.intellij.clion.profiles.frontend

import com.intellij.clion.profiles.CLionProfile
import com.intellij.clion.profiles.CLionProfileGroup
import com.intellij.clion.profiles.WarningMessage
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.host.HostProject
import com.intellij.idea.Main
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ConfigurableWithId
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import javax.swing.JLabel

/** A group of profiles the test sets, with its selection kept per group. */
class TestProfileGroup : CLionProfileGroup {
  override val id = "test-profiles"
  override val name = "Test profiles"
  override val configurableId = "test.profiles"

  override fun getProfiles(runConfiguration: RunConfiguration?, project: Project): List<CLionProfile> = profiles

  override fun getSelectedProfile(project: Project): CLionProfile? = profiles.find { it.id == selected }

  override fun setSelectedProfile(profileId: String, project: Project) {
    selected = profileId
  }

  override fun isApplicable(runConfiguration: RunConfiguration?, project: Project) = true

  class Profile(id: String, name: String, override val warning: WarningMessage? = null) : CLionProfile(id, name)

  companion object {
    @Volatile
    var profiles: List<CLionProfile> = emptyList()

    @Volatile
    var selected: String? = null
  }
}

class TestProfilesConfigurable : ConfigurableWithId {
  override fun getId() = "test.profiles.page"
  override fun getDisplayName() = "Test profiles"
  override fun createComponent() = JLabel("profiles")
}

class CLionProfileSwitcherTest {
  private lateinit var project: HostProject

  @BeforeEach
  fun open(@TempDir folder: Path) {
    TestProfileGroup.profiles = listOf(TestProfileGroup.Profile("gdb", "Bundled GDB"),
                                       TestProfileGroup.Profile("lldb", "A very long LLDB profile name",
                                                                WarningMessage("missing", "LLDB is not installed")))
    TestProfileGroup.selected = "gdb"
    project = Main.start(folder)
  }

  @AfterEach
  fun close() = project.close()

  private fun run(command: String): String {
    val out = ByteArrayOutputStream()
    Main.execute(project, command, PrintStream(out, true))
    return out.toString().trim()
  }

  /** Runs the switcher until the frontend has the backend's groups, at most 5 seconds. */
  private fun openSwitcher(): String {
    val end = System.currentTimeMillis() + 5_000
    var result = run("action CLionProfiles.Switcher")
    while (result != "performed CLionProfiles.Switcher" && System.currentTimeMillis() < end) {
      Thread.sleep(50)
      result = run("action CLionProfiles.Switcher")
    }
    return result
  }

  private fun presentation(): AnActionEvent {
    val action = ActionManager.getInstance().getAction("CLionProfiles.Switcher")
    val event = AnActionEvent.createFromAnAction(action, null, "test", Main.dataContext(project))
    action.update(event)
    return event
  }

  @Test
  fun `choosing a profile in the switcher selects it in the backend group`() {
    assertEquals("performed CLionProfiles.Switcher", openSwitcher())
    assertEquals("popup:\n  Bundled GDB\n  A very long LLDB profile name\n  Edit Test profiles\u2026", run("popup").replace("\r", ""))

    assertEquals("chose A very long LLDB profile name", run("popup A very long LLDB profile name"))
    assertEquals("lldb", TestProfileGroup.selected)

    // The selected profile's name is cut to 20 characters and its warning shows as the description.
    val event = presentation()
    assertEquals("A very lo\u2026ofile name", event.presentation.text)
    assertEquals("LLDB is not installed", event.presentation.description)

    openSwitcher()
    run("popup Edit Test profiles\u2026")
    assertSame(TestProfilesConfigurable::class.java, ShowSettingsUtil.getInstance().lastShown!!.javaClass)
  }
}
