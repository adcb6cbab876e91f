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
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorUtils
import com.jetbrains.cidr.cpp.cmake.model.CMakeListener
import com.jetbrains.cidr.cpp.cmake.model.CMakeMessage
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeProfileInfo
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The CMake tool window's consoles, one tab a profile: CMake's output as it runs and the messages of the reload
 * (`FILE:LINE: text`, which the console's filters turn into links). After each reload a console's text is kept in its
 * profile's log file in the build directory, which a new console shows until its first CMake run.
 */
@Service(Service.Level.PROJECT)
class CMakeOutputConsole(private val project: Project) {
  /** A fix offered beside a message: its link text and what it does. */
  class Fix(val text: String, val action: () -> Unit)

  private val consoles = LinkedHashMap<String, CMakeConsoleViewImpl>()

  /** The console work, one job after the other in the order it was asked for. */
  private val consoleScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  private val consoleJobs = Channel<Job>(Channel.UNLIMITED)

  init {
    consoleScope.launch { consoleJobs.consumeAsFlow().collect(CMakeOutputConsoleJobJoiner) }
    project.messageBus.connect().subscribe(CMakeWorkspaceListener.TOPIC, object : CMakeWorkspaceListener {
      override fun reloadingFinished(canceled: Boolean) = reloadingFinished()
    })
  }

  private fun runInFlowAsync(block: suspend (CoroutineScope) -> Unit): Job =
    consoleScope.launch(start = CoroutineStart.LAZY) { block(this) }.also { consoleJobs.trySend(it) }

  /** Runs the block in the consoles' turn, unless it has expired by then. */
  fun invokeInConsoleDispatcher(expired: (() -> Boolean)?, runnable: suspend () -> Unit): Job =
    runInFlowAsync(CMakeOutputConsoleInvokeInConsoleDispatcherInlinedRunInFlowAsyncClosure(expired, runnable))

  /** The console of the profile with that id (its place among the profiles the last reload collected). */
  fun getConsole(profileId: Int): ConsoleView =
    getConsole(CMakeWorkspace.getInstance(project).profileInfos[profileId].profile.name)

  /** The console of a profile; its tab is added to the tool window (in place of the empty one it starts with) and selected the first time. */
  @Synchronized
  fun getConsole(profileName: String): ConsoleView = consoles.getOrPut(profileName) {
    CMakeConsoleViewImpl(project, profileName).also { console ->
      console.profileInfo?.let { info ->
        invokeInConsoleDispatcher(null) { doLoadLogFile(console, getOutputLogFile(info.generationDir.toPath())) }
      }
      runInEdt {
        getCmakeToolWindow(project)?.contentManager?.let { manager ->
          manager.contents.filter { it.component !is CMakeConsoleViewImpl }.forEach { manager.removeContent(it, true) }
          val content = manager.factory.createContent(console.component, profileName, false)
          manager.addContent(content)
          manager.setSelectedContent(content)
        }
      }
    }
  }

  /**
   * Shows a CMake run of the profile: the console is cleared, then gets the process's output as it comes; returns once
   * the console listens, before the process starts.
   */
  fun attachConsoleToProcess(profileId: Int, handler: ProcessHandler) {
    val console = getConsole(profileId)
    invokeInConsoleDispatcher(null) { console.clear() }
    val attached = runInFlowAsync(CMakeOutputConsoleAttachConsoleToProcessAttachHandlerClosure(this, profileId, handler))
    runBlocking {
      suspendCancellableCoroutine { attached.invokeOnCompletion(CMakeOutputConsoleAttachConsoleToProcessResumeClosure(it)) }
    }
  }

  /** Each console's text goes to its profile's log file, once the CMake process it shows (if any) has ended. */
  private fun reloadingFinished() {
    for ((profileName, console) in synchronized(this) { consoles.toList() }) {
      val generationDir = CMakeWorkspace.getInstance(project).getCMakeProfileInfoByName(profileName)?.generationDir ?: continue
      val logFile = getOutputLogFile(generationDir.toPath())
      val finished = AtomicBoolean()
      val finishOnce: suspend () -> Unit = {
        if (Files.isDirectory(logFile.parent) && finished.compareAndSet(false, true)) {
          val text = console.text
          withContext(Dispatchers.IO) { CMakeOutputConsoleReloadingFinishedWriteLogFileClosure(logFile, text).invoke(this) }
        }
      }
      val handler = console.processHandler
      handler?.addProcessListener(CMakeOutputConsoleReloadingFinishedProcessListener(this, finishOnce))
      if (handler == null || handler.isProcessTerminated) invokeInConsoleDispatcher(null, finishOnce)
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

    override fun attachTo(handler: ProcessHandler) {
      attachConsoleToProcess(CMakeWorkspace.getInstance(project).profileInfos.indexOfFirst { it.profile.name == profileName }, handler)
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

    /** The console shows that CMake process (the last it was attached to). */
    @JvmStatic
    fun setConsoleProcessHandler(console: ConsoleView, handler: ProcessHandler) {
      (console as CMakeConsoleViewImpl).processHandler = handler
    }

    /** Where a build directory keeps the console text of its last reload. */
    @JvmStatic
    fun getOutputLogFile(generationDir: Path): Path = CMakeGeneratorUtils.getCMakeFilesIDEFile(generationDir, "log.txt")

    /** A console shows the log file's text, if there is one, scrolled to its end once it shows. */
    private suspend fun doLoadLogFile(console: CMakeConsoleViewImpl, logFile: Path) {
      if (!withContext(Dispatchers.IO) { CMakeOutputConsoleCompanionDoLoadLogFileExistsClosure(logFile).invoke(this) }) return
      val text = withContext(Dispatchers.IO) { CMakeOutputConsoleCompanionDoLoadLogFileTextClosure(logFile).invoke(this) }
      console.print(text, ConsoleViewContentType.NORMAL_OUTPUT)
      console.addHierarchyListener(CMakeOutputConsoleCompanionDoLoadLogFileScrollToEndListener(console))
    }

    @JvmStatic
    fun getCmakeToolWindow(project: Project): ToolWindow? =
      ToolWindowManager.getInstance(project).getToolWindow(CMakeToolWindowFactory.TOOLWINDOW_ID)
  }
}
