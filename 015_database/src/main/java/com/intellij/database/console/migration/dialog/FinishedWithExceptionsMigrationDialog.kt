/*
 * Reports a migration that ended with errors. It shows a warning header and, for each failed
 * console, a separator and a collapsible entry. The entry's link reveals the console file, and
 * clicking its header shows or hides the root cause's stack trace. "Back to migration settings"
 * closes the dialog and asks the manager to force a new migration of the consoles not in
 * migratedConsoles. "Close" cancels the dialog and runs onMigrated. The title-bar cross does not
 * close the dialog, so one of these two buttons must be used.
 */
package com.intellij.database.console.migration.dialog

import com.intellij.database.DatabaseBundle.message
import com.intellij.database.console.ConsolesMigrationManager
import com.intellij.database.console.migration.ConsolesMigrationManagerImpl
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.icons.AllIcons
import com.intellij.ide.actions.RevealFileAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.HyperlinkLabel
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ExceptionUtil
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Component
import java.awt.FlowLayout
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.event.ActionEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.nio.file.Paths
import javax.swing.Action
import javax.swing.Box
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSeparator
import javax.swing.SwingConstants
import javax.swing.event.HyperlinkEvent

/**
 * Empty border on every side of the warning header.
 */
private const val BORDER_SIZE = 20

private const val DEFAULT_MARGIN = 8

/**
 * Left indent of the stack trace; four times this value (80) is the right padding of each error
 * entry.
 */
private const val BIG_MARGIN = 20

/**
 * Failed migration dialog.
 * Displays errors that occurred during migration.
 */
internal class FinishedWithExceptionsMigrationDialog(project: Project,
                                                     private val errors: List<ErrorInfo>,
                                                     private val migratedConsoles: List<VirtualFile>,
                                                     private val oldMigrationInfo: ConsolesMigrationManagerImpl.MigrationInfo,
                                                     private val onMigrated: () -> Unit) : DialogWrapper(project) {
  /**
   * One failed console: its file, the data source name shown in its title, and the throwable whose
   * message and root-cause trace are displayed.
   */
  data class ErrorInfo(
    val file: VirtualFile,
    val dataSourceName: String,
    val error: Throwable
  )

  /**
   * Walks down to the root cause and joins only its frames, one per line, with HTML breaks because
   * the text is placed in an HTML label. For a wrapper exception around an SQL exception, only the
   * SQL exception's frames are shown.
   */
  private fun getCauseStackTraces(error: Throwable): String {
    val rootCause = ExceptionUtil.getRootCause(error)
    return rootCause.stackTrace.joinToString("<br>") { it.toString() }
  }

  /**
   * Creates "Something went wrong" message and error list.
   */
  override fun createCenterPanel(): JComponent? {
    val tableWithErrors = JBScrollPane()
    val panelWithErrors = JPanel(GridBagLayout())
    val gbc = GridBagConstraints()
    // Every cell takes the full horizontal weight, no vertical weight, sits at the top left, and
    // starts at row 0.
    gbc.weightx = 1.0
    gbc.weighty = 0.0
    gbc.anchor = GridBagConstraints.NORTHWEST
    gbc.insets = JBUI.insetsBottom(2)
    gbc.gridx = 0
    gbc.gridy = 0
    // Each error takes two rows: a full-width separator, then its entry with no fill so it keeps
    // its preferred width. With two errors, rows 0 to 3 are used and the glue lands on row 4.
    errors.forEach {
      gbc.fill = GridBagConstraints.HORIZONTAL
      panelWithErrors.add(JSeparator(SwingConstants.HORIZONTAL).apply {
        foreground = JBUI.CurrentTheme.CustomFrameDecorations.separatorForeground()
      }, gbc)
      gbc.fill = GridBagConstraints.NONE
      gbc.gridy++
      panelWithErrors.add(createCollapsiblePanel(it), gbc)
      gbc.gridy++
    }
    gbc.weighty = 1.0 // to push everything to the top
    panelWithErrors.add(Box.createVerticalGlue(), gbc)
    val descriptionPanel = JPanel(FlowLayout(FlowLayout.LEFT)).apply {
      add(JBLabel(AllIcons.General.WarningDialog))
      add(Box.createHorizontalStrut(JBUI.scale(10)))
      add(JBLabel(message("consoles.migration.dialog.text.something.went.wrong")))
      border = JBUI.Borders.empty(BORDER_SIZE)
    }
    val wrapperPanel = JPanel(BorderLayout()).apply {
      add(descriptionPanel, BorderLayout.NORTH)
      add(panelWithErrors, BorderLayout.CENTER)
    }
    // The header and the error list scroll together as one view.
    tableWithErrors.setViewportView(wrapperPanel)
    return tableWithErrors
  }

  private val advancedSettingsAction = object : DialogWrapperAction(message("consoles.migration.error.dialog.back.to.migration.settings")) {
    override fun doAction(e: ActionEvent) {
      // The dialog is closed with the OK code first. A new migration is started only if the
      // project's service is the implementation class; onMigrated is not called on this path.
      close(OK_EXIT_CODE)
      (project.getService(ConsolesMigrationManager::class.java) as? ConsolesMigrationManagerImpl)?.forceMigrate(project, buildNewMigrationInfo(), true)
    }
  }

  private val closeDialogAction = object : DialogWrapperAction(message("consoles.migration.error.dialog.close")) {
    override fun doAction(e: ActionEvent) {
      close(CANCEL_EXIT_CODE)
      // Runs after the dialog is closed.
      onMigrated()
    }
  }

  override fun createActions(): Array<Action> {
    return arrayOf(advancedSettingsAction, closeDialogAction)
  }

  /**
   * Clicking the title-bar cross leaves the dialog open, so the user has to choose one of the two
   * actions.
   */
  override fun shouldCloseOnCross(): Boolean = false

  /**
   * This block must come after the action properties, because property initializers run in
   * declaration order and init() calls createActions, which reads those properties.
   */
  init {
    init()
    title = message("consoles.migration.dialog.title.something.went.wrong")
    // Called after init() has built the content, so the dialog cannot shrink below its laid-out
    // size.
    rootPane.minimumSize = rootPane.preferredSize
    rootPane.defaultButton = getButton(closeDialogAction)
  }

  /**
   * Creates a collapsible expandable panel with error description.
   */
  private fun createCollapsiblePanel(errorInfo: ErrorInfo): JComponent {
    // Starts hidden and is shown by clicking the entry header.
    val exceptionDescription = JBLabel(message("consoles.migration.error.message.to.stacktrace",
                                               errorInfo.error.message, getCauseStackTraces(errorInfo.error))).apply {
      border = JBUI.Borders.empty(DEFAULT_MARGIN, BIG_MARGIN, 0, 0)
      alignmentX = Component.LEFT_ALIGNMENT
      isVisible = false
    }

    val title = HyperlinkLabel().apply {
      setHtmlText(
        message("consoles.migration.console.name.to.error",
                errorInfo.file.nameWithoutExtension, errorInfo.dataSourceName, errorInfo.error.message))
      addHyperlinkListener {
        // Only link clicks reveal the file; hover events are ignored.
        if (it.eventType == HyperlinkEvent.EventType.ACTIVATED) {
          RevealFileAction.openFile(Paths.get(errorInfo.file.path))
        }
      }
    }

    // The down arrow marks a collapsed entry and the up arrow an expanded one.
    val arrow = JLabel(AllIcons.General.ArrowDown)
    val panel = JPanel(BorderLayout())
    val header = JPanel(FlowLayout(FlowLayout.LEFT)).apply {
      add(arrow)
      add(Box.createHorizontalStrut(JBUI.scale(DEFAULT_MARGIN)))
      add(title)
      alignmentX = Component.LEFT_ALIGNMENT
      isFocusable = true
      addMouseListener(object : MouseAdapter() {
        override fun mouseClicked(e: MouseEvent) {
          super.mouseClicked(e)
          // The description's visibility is the only expansion state; each click flips it together
          // with the icon.
          val isExpanded = exceptionDescription.isVisible
          when {
            isExpanded -> {
              arrow.icon = AllIcons.General.ArrowDown
              exceptionDescription.isVisible = false
            }
            else -> {
              arrow.icon = AllIcons.General.ArrowUp
              exceptionDescription.isVisible = true
            }
          }
        }
      })
    }
    val arrowAlignment = BorderLayout.NORTH
    panel.add(header, arrowAlignment)
    panel.add(exceptionDescription, BorderLayout.CENTER)
    // Gives each entry 8 pixels on the left and 80 on the right.
    panel.border = JBUI.Borders.empty(0, DEFAULT_MARGIN, 0, BIG_MARGIN * 4)
    return panel
  }

  /**
   * Called when "Back to migration settings" is clicked.
   * Builds new [ConsolesMigrationManagerImpl.MigrationInfo]
   * based on the old migration info without the already migrated consoles.
   */
  private fun buildNewMigrationInfo(): ConsolesMigrationManagerImpl.MigrationInfo {
    // Project, file name template and queries directory are carried over unchanged; only the
    // console maps drop the consoles already migrated.
    return ConsolesMigrationManagerImpl.MigrationInfo(
      project = oldMigrationInfo.project,
      allConsoles = filterMigrated(oldMigrationInfo.allConsoles),
      consolesToMigrate = filterMigratedMutable(oldMigrationInfo.consolesToMigrate),
      fileNameTemplate = oldMigrationInfo.fileNameTemplate,
      queriesDirectory = oldMigrationInfo.queriesDirectory
    )
  }

  /**
   * Removes migrated files from each data source's list and drops data sources left with no files.
   * For example, {A:[f1,f2], B:[f3]} with f1 and f3 migrated becomes {A:[f2]}.
   */
  private fun filterMigrated(map: Map<LocalDataSource, List<VirtualFile>>):
    Map<LocalDataSource, List<VirtualFile>> {
    return map.mapValues {
      it.value.filter { file -> !migratedConsoles.contains(file) }
    }.filterValues { it.isNotEmpty() }
  }

  /**
   * Unlike filterMigrated, this keeps data sources whose list becomes empty: the same input gives
   * {A:[f2], B:[]}. It returns fresh mutable lists and a fresh mutable map.
   */
  private fun filterMigratedMutable(map: Map<LocalDataSource, List<VirtualFile>>):
    MutableMap<LocalDataSource, MutableList<VirtualFile>> {
    return map.mapValues {
      it.value.filter { file -> !migratedConsoles.contains(file) }.toMutableList()
    }.toMutableMap()
  }
}
