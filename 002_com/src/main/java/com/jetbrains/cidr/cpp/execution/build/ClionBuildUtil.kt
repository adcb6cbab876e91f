/*
 * Computes a default parallel build job count and opens or reuses the build log tab in the
 * Messages tool window. createBuildConsole must run on the event dispatch thread. It reuses an
 * existing tab's console only when that tab holds a matching non-null session id; otherwise it
 * builds a new console and tab. On either path it then attaches the build process and subscribes a
 * build-notification listener.
 */
package com.jetbrains.cidr.cpp.execution.build

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.impl.ExecutionManagerImpl
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindowId
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentFactory
import com.intellij.util.ContentsUtil
import com.intellij.util.concurrency.ThreadingAssertions
import com.jetbrains.cidr.CidrRunnerBundle
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.execution.build.CidrBuild.BuildContentRemoveListener
import com.jetbrains.cidr.execution.build.CidrBuild.BuildContext
import com.jetbrains.cidr.execution.build.CidrBuildListener
import java.io.File
import javax.swing.JComponent
import kotlin.math.floor
import kotlin.math.max

const val ACTION_PLACE: String = "CLionBuildConsole"

@JvmOverloads
fun getDefaultBuildProcesses(cpuCount: Int = Runtime.getRuntime().availableProcessors()): Int {
  // Takes the larger of cpuCount minus two and 80 percent rounded down, never below 1: 8 CPUs
  // gives max(6, 6)=6, 16 gives max(14, 12)=14, and 2 gives max(0, 1)=1.
  return max(1, max(cpuCount - 2, floor(cpuCount * 0.8).toInt()))
}

fun createBuildConsole(
  project: Project,
  environment: CPPEnvironment,
  baseDir: File?,
  taskName: String,
  preBuildMessage: String?,
  buildSessionId: Any?,
  context: BuildContext,
): ConsoleView {
  ThreadingAssertions.assertEventDispatchThread()
  val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(ToolWindowId.MESSAGES_WINDOW)!!
  val contentManager = toolWindow.getContentManager()
  // Tabs are matched by localized display name, so only the first tab titled as the build log is
  // considered.
  val usedContent: Content? = contentManager.getContents().find {
    it.displayName == CidrRunnerBundle.message("build.logToolWindowName")
  }

  // A null buildSessionId always forces a new console, even when a build log tab exists.
  val consoleView: ConsoleViewImpl = if (usedContent != null &&
                                         usedContent.getComponent() is ConsoleViewImpl &&
                                         buildSessionId != null &&
                                         buildSessionId == CLionBuildUtil.getBuildSessionId(usedContent)) {
    (usedContent.getComponent() as ConsoleViewImpl).also {
      // Separates this build's output from the earlier run still shown in the reused console.
      it.print("\n", ConsoleViewContentType.NORMAL_OUTPUT)
                                                        }
  }
  else {
    (CLionBuildConsoleBuilder(project, environment, baseDir).console as ConsoleViewImpl).also { consoleView ->
      val component: JComponent = consoleView.component

      val content = ContentFactory.getInstance().createContent(component, CidrRunnerBundle.message("build.logToolWindowName"), true)
      content.setPreferredFocusableComponent(component)

      ContentsUtil.addOrReplaceContent(contentManager, content, true)

      if (buildSessionId != null) {
        // Storing the id lets a later call with the same session find and reuse this console.
        content.putUserData(ExecutionManagerImpl.EXECUTION_SESSION_ID_KEY, buildSessionId)
      }

      // Ties the console's lifetime to the tab, so disposing the tab disposes the console.
      Disposer.register(content, consoleView)
      contentManager.addContentManagerListener(BuildContentRemoveListener(project, contentManager, content, context))
    }
  }

  // Set on both paths, so a reused console carries the current build's context.
  consoleView.putClientProperty(BuildContext::class.java, context)
  consoleView.attachToProcess(context.processHandler)

  // Each call opens a new connection and hands it to the listener with the build id and process
  // handler.
  val buildConnection = project.messageBus.connect()
  val buildListener: CidrBuildListener = CLionBuildUtil.notificationListener(buildConnection,
                                                                             context.id,
                                                                             context.processHandler,
                                                                             taskName,
                                                                             preBuildMessage)
  buildConnection.subscribe(CidrBuildListener.TOPIC, buildListener)

  return consoleView
}
