/*
 * Shared helpers for the tool actions. jLinkSessionData reads session data from the debug target's
 * process handler. startTool finds the tool executable, builds its command line and launches it. A
 * missing executable or a failed start is reported to the user as a project notification.
 */
package com.intellij.clion.embedded.execution.debugtargets.segger

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.execution.debugtargets.DEBUG_TARGET_PROCESS_HANDLER
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.notification.BrowseNotificationAction
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.newvfs.ManagingFS

import java.io.IOException

private val LOG = Logger.getInstance(SeggerToolAction::class.java)

private const val NOTIFICATION_GROUP = "Embedded Development"

/**
 * Returns null when the event has no debug target process handler or the handler holds no session
 * data. The actions and the group use this null both to hide themselves and to skip running.
 */
internal fun jLinkSessionData(e: AnActionEvent): JLinkSessionData? = run {
  val handler = e.getData(DEBUG_TARGET_PROCESS_HANDLER) ?: return@run null
  handler.getUserData(JLINK_SESSION_DATA)
}

internal fun startTool(project: Project, tool: SeggerTool, session: JLinkSessionData) {
  val executable = tool.findExecutable()
  // A missing executable is not treated as a failure: the user gets a warning with a link to the
  // tool's download page, and nothing is started.
  if (executable == null) {
    val notInstalled = Notification(
      NOTIFICATION_GROUP,
      EmbeddedBundle.message("segger.tool.not.installed.title", tool.presentableName),
      EmbeddedBundle.message("segger.tool.not.installed.content", tool.executableName),
      NotificationType.WARNING,
    )
    notInstalled.addAction(BrowseNotificationAction(
      EmbeddedBundle.message("segger.tool.download.action.text"),
      tool.downloadUrl,
    ))
    Notifications.Bus.notify(notInstalled, project)
    return
  }
  val commandLine = GeneralCommandLine()
    .withExePath(executable.toString())
    .withParameters(tool.commandLineArguments(session))
    .withWorkingDirectory(session.symbolFile.parent)
  try {
    // Ensure that everything, for instance program file to load, has already been synchronized to the virtual filesystem
    ManagingFS.getInstance().flushPendingUpdates()
    // The process is started, but it is not waited on and its handler is not kept.
    OSProcessHandler(commandLine).startNotify()
  }
  catch (e: ExecutionException) {
    notifyStartFailed(project, tool, commandLine, e)
  }
  catch (e: IOException) {
    notifyStartFailed(project, tool, commandLine, e)
  }
}

/**
 * Logs the full command line with the exception, then shows an error notification with the
 * exception's localized message.
 */
private fun notifyStartFailed(project: Project, tool: SeggerTool, commandLine: GeneralCommandLine, e: Exception) {
  LOG.warn("Cannot start ${commandLine.commandLineString}", e)
  Notifications.Bus.notify(
    Notification(
      NOTIFICATION_GROUP,
      EmbeddedBundle.message("segger.tool.start.failed.title", tool.presentableName),
      EmbeddedBundle.message("segger.tool.start.failed.content", e.localizedMessage),
      NotificationType.ERROR,
    ),
    project,
  )
}
