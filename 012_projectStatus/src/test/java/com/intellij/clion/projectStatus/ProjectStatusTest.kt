package com.intellij.clion.projectStatus

import com.intellij.clion.projectStatus.listeners.ProjectStatusUpdateListener
import com.intellij.clion.projectStatus.listeners.requestProjectStatusUpdate
import com.intellij.clion.projectStatus.notifications.EditorNotificationWarningProvider
import com.intellij.clion.projectStatus.popup.ProjectFixesProvider
import com.intellij.clion.projectStatus.popup.asProjectFixAction
import com.intellij.clion.projectStatus.widget.Scope
import com.intellij.clion.projectStatus.widget.Status
import com.intellij.clion.projectStatus.widget.WidgetStatusProvider
import com.intellij.execution.RunManagerListener
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.host.HostApplication
import com.intellij.host.HostEventMulticaster
import com.intellij.host.HostProject
import com.intellij.host.HostStatistics
import com.intellij.host.HostVirtualFile
import com.intellij.ide.AppLifecycleListener
import com.intellij.ide.trustedProjects.TrustedProjects
import com.intellij.idea.Main
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.project.workspace.CidrWorkspace
import com.jetbrains.cidr.project.workspace.CidrWorkspaceManager
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path

/** Offers the fixes a test sets. */
class TestFixesProvider : ProjectFixesProvider {
  override suspend fun collectFixes(project: Project, file: VirtualFile?, context: DataContext): List<AnAction> = fixes

  companion object {
    @Volatile
    var fixes: List<AnAction> = emptyList()
  }
}

class ProjectStatusTest {
  companion object {
    @JvmStatic
    @BeforeAll
    fun configFolder(@TempDir config: Path) {
      System.setProperty("idea.config.path", config.toString())
    }
  }

  @TempDir
  lateinit var folder: Path
  private lateinit var project: HostProject

  @BeforeEach
  fun start() {
    Files.writeString(folder.resolve("main.cpp"), "int main() { return 0; }\n")
    project = Main.start(folder)
  }

  @AfterEach
  fun close() {
    TestFixesProvider.fixes = emptyList()
    project.close()
  }

  private fun run(line: String): String {
    val out = ByteArrayOutputStream()
    Main.execute(project, line, PrintStream(out, true, Charsets.UTF_8))
    return out.toString(Charsets.UTF_8)
  }

  private fun uiService() = ProjectStatusUIService.getInstance(project)

  private fun fix(text: String, performed: MutableList<String>): AnAction = object : AnAction(text) {
    override fun actionPerformed(e: AnActionEvent) {
      performed += text
    }
  }

  private fun file(name: String): VirtualFile = HostVirtualFile.of(folder.resolve(name).also { Files.createDirectories(it.parent); Files.writeString(it, "") })

  @Test
  fun `widget shows the status of the opened file and hides for an untrusted project`() {
    uiService().setUiKind(ProjectStatusUIService.UIKind.Widget)
    run("open main.cpp")
    assertTrue(run("statusbar").contains("projectStatusWidgetProvider: tooltip \"Project is not configured; code insight features might not work properly\""))

    TrustedProjects.setProjectTrusted(project, false)
    project.requestProjectStatusUpdate()
    assertTrue(run("statusbar").contains("projectStatusWidgetProvider: hidden"))
  }

  @Test
  fun `banner warns about the opened file and its close button switches to the widget`() {
    run("open main.cpp")
    val banner = run("banner")
    assertTrue(banner.contains("banner Warning: This file does not belong to any project target"), banner)
    assertTrue(banner.contains("[No fixes (disabled)] [close]"), banner)

    // The first close in a run shows the got-it tooltip; the next one switches.
    run("banner close")
    if (uiService().getUiKind() != ProjectStatusUIService.UIKind.Widget) run("banner close")
    assertEquals(ProjectStatusUIService.UIKind.Widget, uiService().getUiKind())
    assertTrue(run("banner").contains("no banner"))
  }

  @Test
  fun `default providers tell not configured, outside the sources and configured`() = runBlocking {
    val main = file("main.cpp")
    val source = file("src/a.cpp")
    fun widget(file: VirtualFile?) = runBlocking { WidgetStatusProvider.EP_NAME.extensionList.firstNotNullOf { it.computeWidgetStatus(project, file) } }
    fun banner(file: VirtualFile) = runBlocking {
      EditorNotificationWarningProvider.EP_NAME.extensionList.firstNotNullOfOrNull { it.computeProjectNotification(project, file) }
    }

    assertEquals("project.is.not.configured", widget(main).kind)
    assertEquals("Project is not configured; code insight features might not work properly", widget(main).description)
    assertEquals("Project is not configured", widget(null).description)

    val workspace = object : CidrWorkspace(project) {
      override val sourceRoots = listOf(folder.resolve("src"))
    }
    CidrWorkspaceManager.getInstance(project).markInitialized(workspace)
    with(widget(main)) {
      assertEquals(Status.Warning, status)
      assertEquals(Scope.File, scope)
      assertEquals("file.doesnt.belong.to.project", kind)
    }
    assertEquals(Status.OK, widget(source).status)
    assertEquals("file.doesnt.belong.to.project", banner(main)?.kind)
    assertNull(banner(source))
    assertNull(banner(file("notes.txt")))
  }

  @Test
  fun `intention is offered while the file has fixes and opens them`() {
    uiService().setUiKind(ProjectStatusUIService.UIKind.Widget)
    run("open main.cpp")
    run("statusbar")
    assertTrue(run("intentions").contains("no intentions"))

    TestFixesProvider.fixes = listOf(fix("Load test project", mutableListOf()))
    project.requestProjectStatusUpdate()
    run("statusbar")
    assertTrue(run("intentions").contains("Show project fixes"))
    val shown = run("intention Show project fixes")
    assertTrue(shown.contains("popup:\n  Load test project\n"), shown)
  }

  @Test
  fun `fixes popup shows no fixes, lists fixes sorted and runs the chosen one with a status update`() {
    uiService().setUiKind(ProjectStatusUIService.UIKind.Widget)
    run("open main.cpp")
    assertTrue(run("statusbar projectStatusWidgetProvider").contains("popup:\n  No fixes (disabled)\n"))

    val performed = mutableListOf<String>()
    TestFixesProvider.fixes = listOf(fix("Reload", performed).asProjectFixAction("cmake.reload.project"),
                                     fix("Load", performed).asProjectFixAction("cmake.load.project"))
    var updates = 0
    project.messageBus.connect(project).subscribe(ProjectStatusUpdateListener.TOPIC, object : ProjectStatusUpdateListener {
      override fun requestUpdate(file: VirtualFile?) {
        updates++
      }
    })
    assertTrue(run("statusbar projectStatusWidgetProvider").contains("popup:\n  Load\n  Reload\n"))
    val before = updates
    assertTrue(run("popup Reload").contains("chose Reload"))
    assertEquals(listOf("Reload"), performed)
    assertTrue(updates > before, "the chosen fix requests a status update")
    assertTrue(HostStatistics.events().any { it.eventId == "project.fix.clicked" && it.data["project_fix_kind"] == "cmake.reload.project" })
  }

  @Test
  fun `UI kind is kept in the workspace file across a restart`() {
    uiService().setUiKind(ProjectStatusUIService.UIKind.Widget)
    project.close()
    assertTrue(Files.readString(folder.resolve(".idea/workspace.xml")).contains("\"uiKindId\":\"Widget\""))

    project = Main.start(folder)
    assertEquals(ProjectStatusUIService.UIKind.Widget, uiService().getUiKind())
    run("open main.cpp")
    assertTrue(run("banner").contains("no banner"))
    uiService().setUiKind(ProjectStatusUIService.UIKind.NotificationBanner)
    val banner = run("banner")
    assertTrue(banner.contains("banner Warning"), banner)
    assertTrue(run("statusbar").contains("no widgets"))
  }

  @Test
  fun `workspace changes, end of indexing, run configuration changes and editor focus request an update`() {
    val requested = mutableListOf<VirtualFile?>()
    project.messageBus.connect(project).subscribe(ProjectStatusUpdateListener.TOPIC, object : ProjectStatusUpdateListener {
      override fun requestUpdate(file: VirtualFile?) {
        requested += file
      }
    })
    CidrWorkspaceManager.getInstance(project).markInitialized(object : CidrWorkspace(project) {
      override val sourceRoots = emptyList<Path>()
    })
    project.messageBus.syncPublisher(DumbService.DUMB_MODE).exitDumbMode()
    project.messageBus.syncPublisher(RunManagerListener.TOPIC).runConfigurationAdded(object : RunnerAndConfigurationSettings {
      override fun getName() = "app"
    })
    assertEquals(listOf<VirtualFile?>(null, null, null), requested)

    val main = file("main.cpp")
    FileEditorManager.getInstance(project).openFile(main, true)
    assertEquals(main, requested.last())
  }

  @Test
  fun `typing and status updates go to the statistics sink, aggregated typing at closing`() {
    uiService().setUiKind(ProjectStatusUIService.UIKind.Widget)
    run("open main.cpp")
    run("statusbar")
    assertTrue(HostStatistics.events().any {
      it.eventId == "project.state.updated" && it.data == mapOf("file_type" to "CPP", "project_state_kind" to "project.is.not.configured")
    })

    run("type xy")
    HostApplication.getInstance().messageBus.syncPublisher(AppLifecycleListener.TOPIC).appClosing()
    assertTrue(HostStatistics.events().any {
      it.eventId == "aggregated.project.state.when.typed" &&
      it.data == mapOf("file_type" to "CPP", "project_state_kind" to "project.is.not.configured", "count" to 2)
    })
  }
}
