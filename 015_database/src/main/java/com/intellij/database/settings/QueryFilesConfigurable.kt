/*
 * Builds the settings page for SQL query files and consoles. Its checkboxes and text fields are
 * bound to the QueryFileAppSettings singleton, and their values are stored only when apply runs.
 * After storing, apply refreshes every open project's tree and editor tabs so the new presentation
 * shows at once. The display-name template field feeds a preview label through a document
 * listener. Clickable variable chips are wired to that same field. RoundedFocusableBorder draws
 * the pill outlines around the chips and the preview.
 */
package com.intellij.database.settings

import com.intellij.database.DatabaseBundle
import com.intellij.database.Dbms
import com.intellij.ide.IdeBundle
import com.intellij.ide.projectView.ProjectView
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.options.BoundSearchableConfigurable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.JBColor
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.scale.JBUIScale
import com.intellij.ui.treeStructure.ProjectViewUpdateCause
import com.intellij.util.ui.JBInsets
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.MacUIUtil
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Component
import java.awt.Cursor
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Rectangle
import java.awt.RenderingHints
import java.util.concurrent.atomic.AtomicReference
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JTextField
import javax.swing.border.Border

class QueryFilesConfigurable: BoundSearchableConfigurable(IdeBundle.message("configurable.DatabaseSettingsConfigurable.sql.files.display.name"), "preferences.sql.files.settings") {

  /**
   * super.apply runs the binding setters first. A setter that throws ConfigurationException (the
   * console name one below) aborts here, so no refresh is scheduled.
   */
  override fun apply() {
    super.apply()
    // The refresh is deferred to a later event-queue turn instead of running inline inside apply.
    ApplicationManager.getApplication().invokeLater {
      ProjectManager.getInstance().openProjects.forEach { project ->
        val projectView = ProjectView.getInstance(project)
        projectView.refresh(ProjectViewUpdateCause.PLUGIN_DBE)
        val fileEditorManager = FileEditorManager.getInstance(project)
        for (file in fileEditorManager.openFiles) {
          // This re-renders each open tab's title and icon, which can depend on the display-name
          // and icon settings just stored.
          fileEditorManager.updateFilePresentation(file)
        }
      }
    }
  }

  override fun createPanel(): DialogPanel {
    val settings = QueryFileAppSettings.getInstance()
    return panel {
      group(DatabaseBundle.message("settings.query.files.presentation")) {
        row {
          checkBox(DatabaseBundle.message("settings.query.files.show.data.source.name.in.files.tree"))
            .bindSelected(settings::showDataSourceNameInFilesTree)
        }
        row {
          checkBox(DatabaseBundle.message("settings.query.files.use.data.source.color.in.files.tree"))
            .bindSelected(settings::useDataSourceColorInFilesTree)
        }
        row {
          checkBox(DatabaseBundle.message("settings.query.files.use.data.source.icon.in.files.tree"))
            .bindSelected(settings::useDataSourceIcon)
        }
      }

      group(DatabaseBundle.message("settings.query.consoles")) {
        lateinit var fileNameTextField: JTextField
        row(DatabaseBundle.message("settings.query.consoles.name")) {
          // Setting okEnabled to false also blocks the dialog's OK button, not just shows the
          // error. The check passes only when getValidFileNameOrNull accepts the untrimmed text.
          val validator: (JTextField) -> ValidationInfo? = {
            if (QueryFileAppSettings.getValidFileNameOrNull(it.text) != null) null
            else
              ValidationInfo(DatabaseBundle.message("settings.default.files.names.validation.error"), it).also {
                it.okEnabled = false
              }
          }
          // The field is captured in a lateinit so that the setter and the reset link can reach
          // it. It is assigned here, before either of them can run.
          fileNameTextField = textField()
            .bindText({ settings.scratchesName }, { c ->
              settings.scratchesName = QueryFileAppSettings.getValidFileNameOrNull(c.trim())
                                       ?: throw ConfigurationException(DatabaseBundle.message("settings.default.files.names.validation.error"))
              // Stores the name getValidFileNameOrNull returns and shows it in the field. A name it
              // refuses aborts apply: the stored name stays and the field keeps the typed text.
              QueryFileAppSettings.getValidFileNameOrNull(c.trim())?.let {
                fileNameTextField.text = it
              }
            })
            .validationOnInput { validator(it) }
            .validationOnApply { validator(it) }
            .align(AlignX.FILL)
            .resizableColumn()
            .component
          link(DatabaseBundle.message("settings.reset.to.default")) {
            // This only changes the field text. The stored name changes on the next apply.
            fileNameTextField.text = "console"
          }
        }
      }

      group(DatabaseBundle.message("settings.query.files.and.consoles.display.names")) {
        row {
          text(DatabaseBundle.message("settings.query.files.and.consoles.display.names.description"))
        }
        // Both references are filled inside the row builders below. Code that runs later in the
        // same panel block, or in callbacks, reads them with get()!!.
        val exampleLabel = AtomicReference<JLabel?>()
        val templateTextField = AtomicReference<JTextField?>()
        row(DatabaseBundle.message("settings.query.scratches.display.template")) {
          // Only an empty field fails. Any other text, including spaces, passes this check.
          val validator: (JTextField) -> ValidationInfo? = {
            if (it.text.isNotEmpty()) null
            else
              ValidationInfo(DatabaseBundle.message("settings.default.empty.field.validator.error"), it).also {
                it.okEnabled = false
              }
          }
          val cell = textField()
            .bindText({ settings.scratchesNameTemplate }, { c ->
              settings.scratchesNameTemplate = c.trim()
              // The trimmed value is written back so the field shows exactly what was stored. The
              // reference is already set at this point, because setters run only on apply, long
              // after the assignment below.
              templateTextField.get()!!.text = c.trim()
            })
            .align(AlignX.FILL)
            .resizableColumn()
            .validationOnInput { validator(it) }
            .validationOnApply { validator(it) }
          // This must happen before the chip row and the preview row are built, since both
          // dereference it immediately.
          templateTextField.set(cell.component)
          link(DatabaseBundle.message("settings.reset.to.default")) {
            templateTextField.get()!!.text = "\$NAME\$ [\$DATASOURCE\$]"
          }.align(AlignX.RIGHT)
        }
        // The empty label keeps the chips lined up under the template field instead of under the
        // labels.
        row("") {
          // Each chip gets the template field plus its variable text. The mouse listener receives
          // both, together with the chip's border and panel.
          variableRow(this, "\$NAME\$", templateTextField.get()!!)
          variableRow(this, "\$DATASOURCE\$", templateTextField.get()!!)
          variableRow(this, "\$SEARCH_PATH\$", templateTextField.get()!!)
          variableRow(this, "\$DATABASE\$", templateTextField.get()!!)
          variableRow(this, "\$SCHEMA\$", templateTextField.get()!!)
        }.bottomGap(BottomGap.SMALL)
          .contextHelp(DatabaseBundle.message("settings.query.file.template.description"))
        // preview of the current template applied to a sample PostgreSQL query file
        row(DatabaseBundle.message("settings.default.files.names.example")) {
          val borderPanel = BorderLayoutPanel().apply {
            // The preview starts from the template text as loaded by the binding, rendered through
            // getNameExample.
            val label = JLabel(getNameExample(templateTextField.get()!!.text)).apply {
              icon = Dbms.POSTGRES.getIcon()
              // The wider insets (4 and 12 against the default 2 and 8) make the preview pill
              // larger than the chips.
              border = RoundedFocusableBorder(this, 4, 12)
            }
            exampleLabel.set(label)
            add(label)
          }
          cell(borderPanel)
        }.bottomGap(BottomGap.SMALL)

        row {
          checkBox(DatabaseBundle.message("settings.query.files.use.template.for.query.files.names"))
            .bindSelected(settings::usePatternForQueryFiles)
        }
        // The listener receives every edit of the template field's document along with the preview
        // label. It does not wait for apply.
        val textListener = QueryFileNameExampleUpdater(exampleLabel, this@QueryFilesConfigurable, templateTextField)
        templateTextField.get()!!.document.addDocumentListener(textListener)
      }
    }.also {
      // Validators are registered only when the configurable has a parent disposable. With none,
      // validationOnInput and validationOnApply are never attached.
      disposable?.let { parent ->
        it.registerValidators(parent)
      }
    }
  }

  @NlsSafe
  internal fun getNameExample(template: String): String {
    // The template is rendered with fixed sample arguments, a file named query.sql and a
    // PostgreSQL data source, to match the Postgres icon set on the preview label.
    return QueryFileAppSettings.getQueryFileDisplayName(template, "query.sql", "PostgreSQL", "guest", "public", "guest.public")
  }

  private fun variableRow(row: Row, @NlsSafe variable: String, textField: JTextField) {
    val borderPanel = BorderLayoutPanel().apply {
      // This leaves a 2-pixel gap on each side, so neighbouring chips do not touch.
      border = JBUI.Borders.empty(0, 2)
      val label = JLabel(variable)
      add(label)
      label.toolTipText = DatabaseBundle.message("settings.query.file.template.description.use", variable)
      label.cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
      label.font = UIUtil.getFont(UIUtil.FontSize.SMALL, label.font)
      label.foreground = UIUtil.getLabelForeground()
      // Each chip gets its own border instance, so the mouse listener can toggle one chip's focus
      // state without affecting the others.
      val roundedBorder = RoundedFocusableBorder(label)
      label.border = roundedBorder
      label.addMouseListener(QueryFileTemplateVariableMouseListener(textField, variable, roundedBorder, this))
    }
    row.cell(borderPanel)
  }


  /**
   * Insets pass through JBUI.insets and so scale with the IDE's UI scale.
   */
  internal class RoundedFocusableBorder(private val component: JComponent, private val topBottomInsets: Int = 2, private val leftRightInsets: Int = 8): Border {
    /**
     * JBColor picks the first color in light themes and the second in dark ones. In dark themes,
     * white at 16% alpha lets the background show through.
     */
    private val borderColor: JBColor = JBColor(Color(0xc9ccd6), Color(1.0f, 1.0f, 1.0f, 0.16f))
    private val focusedBorderColor: JBColor = JBColor(Color(0xa8adbd), Color(1.0f, 1.0f, 1.0f, 0.32f))
    /**
     * This is read only when painting. Changing it has no visible effect until the component
     * repaints.
     */
    var isFocused: Boolean = false

    override fun getBorderInsets(c: Component): JBInsets {
      return JBUI.insets(topBottomInsets, leftRightInsets)
    }

    /**
     * Reporting false lets the parent paint the corners outside the rounded outline.
     */
    override fun isBorderOpaque(): Boolean = false

    override fun paintBorder(c: Component, g: Graphics, x: Int, y: Int, w: Int, h: Int) {
      // Hints and stroke are set on a copy, so the caller's Graphics is left unchanged. The copy
      // is disposed at the end.
      val g2 = g.create() as Graphics2D
      g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, if (MacUIUtil.USE_QUARTZ) RenderingHints.VALUE_STROKE_PURE else RenderingHints.VALUE_STROKE_NORMALIZE)
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
      // The outline uses the component's own size and is shrunk by 1 pixel on every side. For a
      // 60×20 label this gives 58×18, so the 1-pixel stroke stays inside the bounds.
      val r = Rectangle(x, y, component.width, component.height)
      JBInsets.removeFrom(r, JBUI.insets(1))
      g2.stroke = BasicStroke(JBUIScale.scale(1.0f))
      g2.color = if (isFocused) focusedBorderColor else borderColor
      // Using the height as both arc sizes gives fully round ends. With height 18 the arcs are 18,
      // so each end is a semicircle.
      g2.drawRoundRect(r.x, r.y, r.width, r.height, r.height, r.height)
      g2.dispose()
    }
  }
}
