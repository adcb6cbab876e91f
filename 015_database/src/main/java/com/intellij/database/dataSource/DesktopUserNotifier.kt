/*
 * Turns introspection events for one data source into informational IDE notifications in the given
 * project. `notifyLevelAutoSelection` sorts the schemas into groups by their automatically chosen
 * introspection level. It builds an HTML body with one line per non-empty group plus a footer, and
 * attaches a help action. `notifyDiagnosticMonitorFile` picks a title and text from the event type
 * and attaches actions that reveal or open the diagnostic file. Both methods build the text on the
 * calling thread and only schedule the display with `invokeLater`, so the balloon appears
 * afterwards on the UI thread.
 */
package com.intellij.database.dataSource

import com.intellij.database.DatabaseBundle
import com.intellij.database.introspection.DBIntrospectionContext
import com.intellij.database.introspection.isNotEmpty
import com.intellij.database.model.basic.BasicMultiLevelSchema
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.model.properties.Level
import com.intellij.ide.actions.OpenFileAction
import com.intellij.ide.actions.RevealFileAction
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.help.HelpManager
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import org.jetbrains.annotations.Nls
import java.nio.file.Path

internal class DesktopUserNotifier(val project: Project, val dsName: String) : DBIntrospectionContext.UserNotifier {

  private companion object {
    private const val helpId = "introspection.levels"
  }

  override fun notifyLevelAutoSelection(databaseName: String, schemas: Collection<BasicMultiLevelSchema>) {
    // Each schema is compared by identity with one level, so it lands in at most one group. A
    // schema whose auto level is none of L3, L2 or L1 is left out of the message entirely.
    val schemas3 = schemas.filter { it.autoIntrospectionLevel === Level.L3 }
    val schemas2 = schemas.filter { it.autoIntrospectionLevel === Level.L2 }
    val schemas1 = schemas.filter { it.autoIntrospectionLevel === Level.L1 }
    val title = DatabaseBundle.message("introspection.level.autoSelect.notification.title", dsName)

    // Lines come out in the order database, L3, L2, L1, and each ends with `<br/>` and a newline.
    // Empty groups and an empty database name add nothing, but the `<p>` footer is always
    // appended.
    val text = buildString {
      if (databaseName.isNotEmpty()) {
        append(DatabaseBundle.message("introspection.level.autoSelect.notification.database.text", databaseName)).append("<br/>").append('\n')
      }
      if (schemas3.isNotEmpty()) {
        append(makeLevelList(Level.L3, schemas3)).append("<br/>").append('\n')
      }
      if (schemas2.isNotEmpty()) {
        append(makeLevelList(Level.L2, schemas2)).append("<br/>").append('\n')
      }
      if (schemas1.isNotEmpty()) {
        append(makeLevelList(Level.L1, schemas1)).append("<br/>").append('\n')
      }
      append("<p>").append(DatabaseBundle.message("introspection.level.autoSelect.notification.footer")).append("</p>").append('\n')
    }

    // Only the display is deferred. `title` and `text` are already computed, so the lambda
    // captures finished strings.
    ApplicationManager.getApplication().invokeLater {
      NotificationGroupManager.getInstance()
        .getNotificationGroup("Introspection Level Auto-selection")
        .createNotification(title, text, NotificationType.INFORMATION)
        .addAction(LevelsHelpAction)
        .notify(project)
    }
  }

  /**
   * Lists at most six names. For 6 schemas all six are shown. For 8 schemas the first five are
   * shown, followed by the "and more" message with 8 - 5 = 3. A hidden tail therefore always has
   * at least two entries.
   */
  private fun makeLevelList(level: Level, schemas: Collection<BasicSchema>): @Nls String {
    val n = schemas.size
    val list = if (n <= 6) {
      // `joinToString` with no arguments separates names with ", ", which matches the separator
      // used in the truncated branch.
      schemas.joinToString { it.displayName }
    }
    else {
      val listPart1 = schemas.asSequence().take(5).joinToString { it.displayName }
      val listPart2 = DatabaseBundle.message("introspection.level.autoSelect.notification.level.andMore", n - 5)
      "$listPart1, $listPart2"
    }
    // Passes the level's `level` value and the joined names as the two message arguments.
    return DatabaseBundle.message("introspection.level.autoSelect.notification.level.list", level.level, list)
  }

  override fun notifyDiagnosticMonitorFile(eventType: DBIntrospectionContext.DiagnosticNotificationEventType, filePath: Path) {
    // The `when` covers both event types and yields a title-to-text pair, which is destructured
    // right away.
    val (title, text) = run {
      // The absolute form is what the message shows, so the text names the full location even when
      // the path was given relative.
      val filePathStr = filePath.toAbsolutePath().toString()
      when (eventType) {
        DBIntrospectionContext.DiagnosticNotificationEventType.DIAGNOSTIC_STARTED -> {
          DatabaseBundle.message("introspector.diagnostic.notification.start.title") to
            DatabaseBundle.message("introspector.diagnostic.notification.start.text", filePathStr)
        }
        DBIntrospectionContext.DiagnosticNotificationEventType.DIAGNOSTIC_STOPPED -> {
          DatabaseBundle.message("introspector.diagnostic.notification.stop.title") to
            DatabaseBundle.message("introspector.diagnostic.notification.stop.text", filePathStr)
        }
      }
    }

    // Each notification gets its own reveal and open actions, each holding the same path.
    ApplicationManager.getApplication().invokeLater {
      NotificationGroupManager.getInstance()
        .getNotificationGroup("Introspection Diagnostic")
        .createNotification(title, text, NotificationType.INFORMATION)
        .addAction(DiagnosticFileRevealAction(filePath))
        .addAction(DiagnosticFileOpenAction(filePath))
        .notify(project)
    }
  }

  /**
   * A single shared object is attached to every level notification, since it carries no per-call
   * state.
   */
  private object LevelsHelpAction : DumbAwareAction(
    DatabaseBundle.messagePointer("introspection.level.autoSelect.notification.help.action.text")
  ) {
    override fun actionPerformed(e: AnActionEvent) {
      HelpManager.getInstance().invokeHelp(helpId)
    }
  }

  private class DiagnosticFileRevealAction(private val filePath: Path) : DumbAwareAction(
    DatabaseBundle.messagePointer("introspector.diagnostic.notification.action.text")
  ) {
    override fun actionPerformed(e: AnActionEvent) {
      RevealFileAction.openFile(filePath)
    }
  }

  private class DiagnosticFileOpenAction(private val filePath: Path) : DumbAwareAction(
    DatabaseBundle.messagePointer("introspector.diagnostic.notification.open.file.action.text")
  ) {
    override fun actionPerformed(e: AnActionEvent) {
      // If the event has no project, the click does nothing.
      val project = e.project ?: return
      OpenFileAction.openFile(filePath.toString(), project)
    }
  }

}
