package com.jetbrains.cidr.cpp.cmake.console

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.cidr.cpp.cmake.model.CMakeListener
import com.jetbrains.cidr.cpp.cmake.model.CMakeMessage
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeProfileInfo
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace

/**
 * The CMake tool window's consoles, one tab a profile: CMake's output as it runs and the messages of the reload
 * (`FILE:LINE: text`, which the console's filters turn into links).
 */
@Service(Service.Level.PROJECT)
class CMakeOutputConsole(private val project: Project) {
  /** A fix offered beside a message: its link text and what it does. */
  class Fix(val text: String, val action: () -> Unit)

  private val consoles = LinkedHashMap<String, CMakeConsoleViewImpl>()

  /** The console of a profile; its tab is added to the tool window (and selected) the first time. */
  @Synchronized
  fun getConsole(profileName: String): ConsoleView = consoles.getOrPut(profileName) {
    CMakeConsoleViewImpl(project, profileName).also { console ->
      runInEdt {
        getCmakeToolWindow(project)?.contentManager?.let { manager ->
          val content = manager.factory.createContent(console.component, profileName, false)
          manager.addContent(content)
          manager.setSelectedContent(content)
        }
      }
    }
  }

  /** Shows a CMake run of the profile: the console is cleared, then gets the process's output as it comes. */
  fun attachConsoleToProcess(profileName: String, handler: ProcessHandler) {
    getConsole(profileName).apply {
      clear()
      attachToProcess(handler)
    }
  }

  /** Prints the messages of a profile's reload in its console. */
  fun listener(profileName: String): CMakeListener = object : CMakeListener {
    override fun message(message: CMakeMessage) {
      val place = message.file?.let { file -> message.line?.let { "$file:$it: " } ?: "$file: " } ?: ""
      val type = if (message.level == CMakeMessage.MessageLevel.INFO) ConsoleViewContentType.NORMAL_OUTPUT else ConsoleViewContentType.ERROR_OUTPUT
      getConsole(profileName).print("${message.level}: $place${message.text}\n", type)
    }

    override fun messageWithFix(message: CMakeMessage, fix: Fix) {
      message(message)
      getConsole(profileName).print("  (${fix.text})\n", ConsoleViewContentType.SYSTEM_OUTPUT)
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): CMakeOutputConsole = project.service()

    /** The profile of the event's CMake console, else of the CMake tool window's selected tab. */
    @JvmStatic
    fun findCurrentConsoleProfile(project: Project, e: AnActionEvent): CMakeProfileInfo? {
      val console = e.getData(LangDataKeys.CONSOLE_VIEW) as? CMakeConsoleViewImpl
                    ?: getCmakeToolWindow(project)?.contentManager?.selectedContent?.component as? CMakeConsoleViewImpl
                    ?: return null
      return console.profileInfo ?: CMakeWorkspace.getInstance(project).getCMakeProfileInfoByName(console.profileName)
    }

    @JvmStatic
    fun getCmakeToolWindow(project: Project): ToolWindow? =
      ToolWindowManager.getInstance(project).getToolWindow(CMakeToolWindowFactory.TOOLWINDOW_ID)
  }
}
