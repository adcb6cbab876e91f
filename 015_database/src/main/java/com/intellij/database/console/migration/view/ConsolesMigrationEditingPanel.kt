/*
 * Previews one console file in a Swing panel during migration: a header row with the console and
 * data source title on the left and the last-modified time on the right, then a separator, then a
 * usage preview of the file. setPreview resolves the file's PSI in a read action on a background
 * dispatcher. It then switches to the EDT to fill the labels and the preview. The coroutine
 * carries the caller's modality state, so the EDT step can run while a modal dialog is open.
 */
package com.intellij.database.console.migration.view

import com.intellij.database.DatabaseBundle
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.ui.components.JBLabel
import com.intellij.usageView.UsageInfo
import com.intellij.usages.UsageViewPresentation
import com.intellij.usages.impl.UsagePreviewPanel
import com.intellij.util.ui.JBUI
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JPanel
import javax.swing.JSeparator
import javax.swing.SwingConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.Nls

private const val MINIMAL_SIZE = 50

private const val VERTICAL_INSET = 8

internal class ConsolesMigrationEditingPanel(
  private val project: Project,
  private val scope: CoroutineScope
) : JPanel() {
  private val formatter by lazy {
    // The pattern begins with a space, so every formatted timestamp starts with one; times are
    // rendered in the system default zone.
    DateTimeFormatter.ofPattern(" dd.MM.yyyy HH:mm:ss")
      .withZone(ZoneId.systemDefault())
  }

  private val presentation = UsageViewPresentation()
  private val editor: UsagePreviewPanel = UsagePreviewPanel(project, presentation, false).apply {
    minimumSize = JBUI.size(MINIMAL_SIZE, MINIMAL_SIZE)
  }

  private val consoleLabel = JBLabel()
  private val lastModifiedLabel = JBLabel()

  private val headerPanel = JPanel().apply {
    layout = BoxLayout(this, BoxLayout.X_AXIS)
    add(consoleLabel)
    // The glue absorbs spare width, pushing lastModifiedLabel to the right edge.
    add(Box.createHorizontalGlue())
    add(lastModifiedLabel)
  }

  init {
    add(headerPanel)
    add(JSeparator(SwingConstants.HORIZONTAL))
    add(editor)

    headerPanel.border = JBUI.Borders.empty(VERTICAL_INSET, 0)
    background = editor.background

    // Y_AXIS stacks header, separator and editor top to bottom in the order they were added.
    layout = BoxLayout(this, BoxLayout.Y_AXIS)
  }

  @Nls
  private fun formatTimestamp(lastModified: Long): String {
    // lastModified is in epoch milliseconds; with a UTC default zone, 0 formats as " 01.01.1970
    // 00:00:00".
    val formattedString = formatter.format(Instant.ofEpochMilli(lastModified))
    return DatabaseBundle.message("last.modified.label", formattedString)
  }

  fun setPreview(
    dataSourceName: String,
    consoleName: String,
    virtualFile: VirtualFile
  ) {
    scope.launch(Dispatchers.Default + ModalityState.current().asContextElement()) {
      // Resolve the PSI off the EDT; nothing is shown when the file is gone
      val usageInfo = readAction {
        if (virtualFile.isValid) {
          PsiManager.getInstance(project).findFile(virtualFile)
            ?.let { UsageInfo(it, 0, 0) }
        }
        else {
          null
        }
      } ?: return@launch

      withContext(Dispatchers.EDT) {
        consoleLabel.text = DatabaseBundle.message(
          "consoles.migration.preview.title",
          consoleName,
          dataSourceName
        )

        // Capping the maximum at the preferred size stops BoxLayout from stretching the label,
        // leaving the spare width to the glue.
        consoleLabel.maximumSize = consoleLabel.preferredSize

        lastModifiedLabel.text = formatTimestamp(virtualFile.timeStamp)

        lastModifiedLabel.maximumSize = lastModifiedLabel.preferredSize

        // The preview is rebuilt from the single usage, then revalidated and repainted so the new
        // content is laid out and shown.
        editor.updateLayout(project, listOf(usageInfo))
        editor.revalidate()
        editor.repaint()
      }
    }
  }
}
