/*
 * Builds a fixed-size summary dialog for console migration. The constructor relabels the inherited
 * migrate button, disables it when the project has no default queries path, then packs the window.
 * createCenterPanel stacks localized labels in one GridBagLayout column by reusing a single
 * constraints object, whose row index addWithConstrains advances after each add. The noPath flag
 * is computed once and used twice: it disables the button and adds a warning row at the bottom of
 * the panel.
 */
package com.intellij.database.console.migration.dialog

import com.intellij.database.DatabaseBundle
import com.intellij.database.console.migration.ConsolesMigrationManagerImpl
import com.intellij.database.settings.QueryFileSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.components.JBLabel
import com.intellij.util.PlatformUtils
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil

import icons.DatabaseIcons

import java.awt.Color
import java.awt.Component
import java.awt.FlowLayout
import java.awt.GridBagConstraints
import java.awt.GridBagLayout

import javax.swing.Action
import javax.swing.Box
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel

import kotlinx.coroutines.CoroutineScope

private const val DEFAULT_MARGIN: Int = 8

private const val BIG_MARGIN: Int = 30

private const val GAP_BETWEEN_TITLE_AND_POINTS: Int = 20

/**
 * A simple migration dialog. It only contains a summary about what is happening during migration.
 */
class SimpleConsolesMigrationDialog(
    project: Project,
    coroutineScope: CoroutineScope,
    migrationInfo: ConsolesMigrationManagerImpl.MigrationInfo,
    onMigrated: () -> Unit
) : ConsolesMigrationDialog(project, coroutineScope, migrationInfo, onMigrated) {

  /**
   * Evaluated once at construction, and declared above the init block so it is already set when
   * init reads it.
   */
  private val noPath = QueryFileSettings.getDefaultQueriesPath(project) == null

  init {
    // getButton may give null, so both button changes go through safe calls and do nothing when
    // there is no button.
    val migrateButton = getButton(migrateAction)
    migrateButton?.text = DatabaseBundle.message("consoles.migration.apply.all")

    // migration is not possible without a default queries path
    if (noPath) migrateButton?.isEnabled = false

    // Packing after the button text change sizes the window to its contents, and resizing is then
    // turned off.
    pack()
    isResizable = false
  }

  /**
   * Overrides the inherited action list so that only these three actions are returned, in this
   * order.
   */
  override fun getActions(): Array<Action> {
    return arrayOf(
      neverShowAction,
      advancedSettingsAction,
      migrateAction
    )
  }

  override fun createCenterPanel(): JComponent? {
    val panel = JPanel().apply {
      layout = GridBagLayout()
    }

    // The same constraints serve every row: column 0, full width, anchored top-left. Rows stack 0,
    // 1, 2 and on in call order, and only the insets change between groups.
    GridBagConstraints().apply {
      gridx = 0
      gridy = 0
      weightx = 1.0
      weighty = 0.0
      fill = GridBagConstraints.HORIZONTAL
      anchor = GridBagConstraints.NORTHWEST

      // The title gets a 20-pixel bottom gap, scaled by JBUI. The rows after it get 8, and the
      // last bullet gets none.
      insets = JBUI.insetsBottom(GAP_BETWEEN_TITLE_AND_POINTS)
      panel.addWithConstrains(createLabel(DatabaseBundle.message("consoles.migration.simple.dialog.description", getProductName())), this)

      insets = JBUI.insetsBottom(DEFAULT_MARGIN)
      panel.addWithConstrains(createLabel(DatabaseBundle.message("consoles.migration.simple.dialog.what.is.happening")), this)
      panel.addWithConstrains(createLabelWithIcon(DatabaseBundle.message("consoles.migration.simple.dialog.line1"), DatabaseIcons.DbmsBlue), this)
      panel.addWithConstrains(createLabelWithIcon(DatabaseBundle.message("consoles.migration.simple.dialog.line2"), DatabaseIcons.RunHistoryBlue), this)
      panel.addWithConstrains(createLabelWithIcon(DatabaseBundle.message("consoles.migration.simple.dialog.line3"), DatabaseIcons.AudioToAudioBlue), this)

      insets = JBUI.emptyInsets()
      panel.addWithConstrains(createLabelWithIcon(DatabaseBundle.message("consoles.migration.simple.dialog.line4"), DatabaseIcons.ShieldBlue), this)

      // The warning row is added only when there is no default queries path. It sits 30 below the
      // last bullet and uses the error color.
      if (noPath) {
        insets = JBUI.insetsTop(BIG_MARGIN)
        panel.addWithConstrains(createLabel(DatabaseBundle.message("consoles.migration.simple.dialog.no.project.path"), foreground = UIUtil.getErrorForeground()), this)
      }
    }

    // The empty border is 8 on the top, left and bottom, and 30 on the right.
    return panel.apply {
      border = JBUI.Borders.empty(DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN, BIG_MARGIN)
    }
  }

  /**
   * Chooses the product wording placed into the description message: the DataGrip string when
   * running in that IDE, otherwise the plugin wording.
   */
  private fun getProductName(): String {
    if (PlatformUtils.isDataGrip()) {
      return DatabaseBundle.message("consoles.migration.simple.dialog.description.datagrip")
    }

    return DatabaseBundle.message("consoles.migration.simple.dialog.description.database.plugin")
  }

  /**
   * Icon and text share one left-aligned FlowLayout line with zero gaps, so the 10-pixel scaled
   * strut is the only space between them.
   */
  private fun createLabelWithIcon(@NlsContexts.Label text: String, icon: Icon): JComponent {
    return JPanel().apply {
      alignmentX = Component.LEFT_ALIGNMENT
      layout = FlowLayout(FlowLayout.LEFT, 0, 0)
      add(JBLabel(icon))
      add(Box.createHorizontalStrut(JBUI.scale(10)))
      add(JBLabel(text))
    }
  }

  /**
   * A null foreground leaves the label's default color in place.
   */
  private fun createLabel(@NlsContexts.Label text: String, foreground: Color? = null): JBLabel {
    return JBLabel(text).apply {
      if (foreground != null) this.foreground = foreground
    }
  }

  /**
   * Changes the caller's constraints: after each add, gridy goes up by one, so the next call lands
   * on the next row.
   */
  private fun JPanel.addWithConstrains(component: JComponent, constraints: GridBagConstraints) {
    this.add(component, constraints)
    constraints.gridy++
  }
}
