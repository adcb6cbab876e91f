package com.intellij.clion.langSwitcher

import com.intellij.clion.langSwitcher.feedback.RadFeedbackService
import com.intellij.host.HostFeedbackSender
import com.intellij.host.HostNotifications
import com.intellij.host.HostProject
import com.intellij.host.HostStatistics
import com.intellij.idea.Main
import com.intellij.openapi.wm.impl.welcomeScreen.TabbedWelcomeScreen
import com.intellij.platform.feedback.FeedbackSurvey
import com.intellij.platform.feedback.InIdeFeedbackSurveyConfig
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeFalse
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.awt.Component
import java.awt.Container
import java.awt.GraphicsEnvironment
import java.awt.Window
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties
import java.util.concurrent.TimeUnit
import javax.swing.JButton
import javax.swing.JTabbedPane
import javax.swing.JTextArea
import javax.swing.SwingUtilities
import kotlin.concurrent.thread

class LangSwitcherTest {
  companion object {
    private const val SELECTOR = "idea.suppressed.plugins.set.selector"

    lateinit var dir: Path
    lateinit var config: Path
    lateinit var project: HostProject

    @BeforeAll
    @JvmStatic
    fun start() {
      dir = Files.createTempDirectory("langSwitcher")
      config = dir.resolve("config")
      System.setProperty("idea.config.path", config.toString())
      project = Main.start(Files.createDirectories(dir.resolve("project")))
    }
  }

  @AfterEach
  fun clearProperties() {
    listOf(SELECTOR, "classic.feedback.form").forEach(System::clearProperty)
    CLionLanguagePluginKind.entries.forEach { System.clearProperty("idea.suppressed.plugins.set.${it.suppressedSetId}") }
  }

  /** Selects the kind's suppressed plugin set, as a start with these system properties would. */
  private fun runOn(kind: CLionLanguagePluginKind) {
    System.setProperty(SELECTOR, kind.suppressedSetId)
    System.setProperty("idea.suppressed.plugins.set.${kind.suppressedSetId}", kind.other.mainPluginId)
  }

  private fun openProject(name: String): HostProject = HostProject.open(Files.createDirectories(dir.resolve(name)))

  private fun <T : Component> find(root: Component, type: Class<T>, test: (T) -> Boolean = { true }): T? {
    if (type.isInstance(root) && test(type.cast(root))) return type.cast(root)
    if (root is Container) root.components.forEach { child -> find(child, type, test)?.let { return it } }
    return null
  }

  private fun idea(configDir: Path): Properties =
    Properties().apply { Files.newBufferedReader(configDir.resolve("idea.properties")).use { load(it) } }

  @Test
  fun `the engine is classic while the classic plugin is not suppressed`() {
    assertEquals(CLionLanguagePluginKind.Classic, CLionLanguagePluginKind.current())
    runOn(CLionLanguagePluginKind.Radler)
    assertEquals(CLionLanguagePluginKind.Radler, CLionLanguagePluginKind.current())
  }

  @Test
  fun `startup on the new engine logs it and records the launch, and selections go to idea properties`() {
    runOn(CLionLanguagePluginKind.Radler)
    openProject("radler")
    assertTrue(HostStatistics.events().any { it.eventId == "nova.selected.on.start" && it.data["enabled"] == true })
    assertTrue(RadFeedbackService.getInstance().wasNovaLaunched())
    assertEquals(0, RadFeedbackService.getInstance().daysSinceLastNovaSessionStarted())

    val imported = Files.createDirectories(dir.resolve("imported"))
    CLionStartupEngineSelector.configsImported(imported)
    assertEquals("classic", idea(imported).getProperty(SELECTOR))
    assertEquals("org.jetbrains.plugins.clion.radler", idea(imported).getProperty("idea.suppressed.plugins.set.classic"))
    assertTrue(Files.exists(imported.resolve("nova.promo.pending")))

    CLionStartupEngineSelector.select(CLionLanguagePluginKind.Radler)
    assertEquals("radler", idea(config).getProperty(SELECTOR))
    assertEquals("switched.to.nova", HostStatistics.events().last().eventId)
    assertEquals("Restart required", HostNotifications.shown().last().title)
  }

  @Test
  fun `the promo dialog offered after a config import switches to the new engine`() {
    assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display")
    CLionStartupEngineSelector.configsImported(config)
    thread(isDaemon = true) {
      while (true) {
        val button = Window.getWindows().filter { it.isShowing }.firstNotNullOfOrNull { w ->
          find(w, JButton::class.java) { it.text == CLionLangSwitcherBundle.message("switch.dialog.switch.to.nova") }
        }
        if (button != null) {
          SwingUtilities.invokeLater { button.doClick() }
          break
        }
        Thread.sleep(100)
      }
    }
    openProject("promo")
    assertEquals("radler", idea(config).getProperty(SELECTOR))
    assertFalse(Files.exists(config.resolve("nova.promo.pending")))
    assertTrue(HostStatistics.events().any { it.eventId == "switched.to.nova" })
  }

  /** The promo dialog shown by the program's start, in a display (the tests' JVM is headless), answered by a typed command. */
  @Test
  fun `the promo dialog at the program's start takes the typed window command`() {
    assumeTrue(System.getenv("DISPLAY") != null, "the dialog is shown in a window (.ci/run runs the tests under xvfb-run)")
    val started = Files.createDirectories(dir.resolve("startedConfig"))
    CLionStartupEngineSelector.configsImported(started)
    val program = ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Didea.config.path=$started",
                                 "-cp", System.getProperty("java.class.path"), "com.intellij.idea.Main", Files.createDirectories(dir.resolve("started")).toString())
      .redirectErrorStream(true).redirectOutput(dir.resolve("started.txt").toFile()).start()
    try {
      program.outputStream.writer().use { it.write("window ${CLionLangSwitcherBundle.message("switch.dialog.switch.to.nova")}\nquit\n") }
      assertTrue(program.waitFor(120, TimeUnit.SECONDS)) { Files.readString(dir.resolve("started.txt")) }
    }
    finally {
      program.destroy()
    }
    assertEquals("radler", idea(started).getProperty(SELECTOR))
  }

  @Test
  fun `on the new engine the welcome tab enables the remote development plugins`() {
    assertEquals(0, (TabbedWelcomeScreen().welcomePanel as JTabbedPane).tabCount)
    runOn(CLionLanguagePluginKind.Radler)
    Files.createDirectories(config)
    Files.write(config.resolve("disabled_plugins.txt"), listOf("com.jetbrains.gateway", "other.plugin"))
    val tabs = TabbedWelcomeScreen().welcomePanel as JTabbedPane
    assertEquals(CLionLangSwitcherBundle.message("remote.stub.welcome.tab.title"), tabs.getTitleAt(0))
    val button = find(tabs.getComponentAt(0), JButton::class.java)!!
    SwingUtilities.invokeAndWait { button.doClick() }
    assertEquals(listOf("other.plugin"), Files.readAllLines(config.resolve("disabled_plugins.txt")))
    assertEquals("Restart required", HostNotifications.shown().last().title)
  }

  @Test
  fun `classic users who tried the new engine get the survey, and what they write is sent`() {
    runOn(CLionLanguagePluginKind.Radler)
    openProject("tried")
    clearProperties()
    val type = FeedbackSurvey.EP_NAME.extensionList.single().feedbackSurveyType
    assertFalse(type.isSuitableToShow(project))
    System.setProperty("classic.feedback.form", "true")
    assertTrue(type.isSuitableToShow(project))
    type.showNotification(project)
    assertEquals("Share feedback about CLion Nova", HostNotifications.shown().last().title)

    SwingUtilities.invokeAndWait {
      val dialog = (type.config as InIdeFeedbackSurveyConfig).createFeedbackDialog(project, false)
      find(dialog.rootPane, JTextArea::class.java)!!.text = "completion was slow"
      dialog.okAction.actionPerformed(null)
    }
    val report = HostFeedbackSender.reports().last()
    assertEquals("clion_classic_feedback", report.reportId)
    assertEquals("completion was slow", report.fields["why_switched_back"])
    assertEquals(2, report.fields["format_version"])
    assertEquals(true, report.fields["auto_close"])
  }

  @Test
  fun `the statistics command reports the engine state`() {
    val out = ByteArrayOutputStream()
    Main.execute(project, "statistics", PrintStream(out, true))
    assertTrue(out.toString().contains("state clion.engine/1 classic {enabled=true}"), out.toString())
    assertTrue(out.toString().contains("state clion.engine/1 nova {enabled=false}"), out.toString())
  }
}
