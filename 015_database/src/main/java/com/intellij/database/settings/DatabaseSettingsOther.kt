/*
 * Builds the "Other" database settings page with the Kotlin UI DSL. Checkboxes, combo boxes and a
 * text field are bound to the shared DatabaseSettings object, and name-based foreign-key rules are
 * edited in a two-column table. The table model is the working copy of the rules: onReset fills it
 * from NameBasedRelationSettings, onIsModified compares the rules read back from it, and onApply
 * stores them. After the base class applies every binding, apply announces the change through
 * fireSettingsChanged.
 */
package com.intellij.database.settings

import com.intellij.database.DatabaseBundle.message
import com.intellij.database.explorer.DatabaseExplorerFlags
import com.intellij.database.model.NameBasedRelationProvider
import com.intellij.database.model.NameBasedRelationProvider.Rule
import com.intellij.database.settings.DatabaseSettings.ContextTemplateTarget
import com.intellij.database.util.DbImplUtilCore
import com.intellij.icons.AllIcons
import com.intellij.ide.IdeBundle
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.BoundSearchableConfigurable
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.Comparing
import com.intellij.sql.SqlBundle
import com.intellij.sql.psi.SqlFileResolveMode
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.LabelPosition
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.toMutableProperty
import com.intellij.ui.dsl.builder.toNullableProperty
import com.intellij.ui.dsl.listCellRenderer.textListCellRenderer
import com.intellij.ui.table.JBTable
import com.intellij.util.containers.JBIterable
import org.intellij.lang.regexp.RegExpLanguage
import java.awt.Dimension
import java.util.TreeSet
import java.util.Vector
import javax.swing.JPanel
import javax.swing.table.DefaultTableModel

class DatabaseSettingsOther : BoundSearchableConfigurable(IdeBundle.message("configurable.DatabaseSettingsConfigurable.Other.display.name"), "preferences.database.other", "database.other") {
  /**
   * Rules are written to this settings instance only on apply; until then, edits live only in the
   * table model.
   */
  private val fkSettings = NameBasedRelationProvider.NameBasedRelationSettings.getInstance()
  /**
   * Assigned in createForeignKeysTable, which must run before anything that reads it.
   */
  internal lateinit var foreignKeysTable : JBTable

  /**
   * super.apply runs every binding's apply callback, including the foreign-key rules, so listeners
   * notified on the next line already see the stored values.
   */
  override fun apply() {
    super.apply()
    DatabaseSettings.fireSettingsChanged()
  }

  override fun createPanel(): DialogPanel {
    // The table must exist before the panel is built, because createForeignKeysTablePanel and the
    // row callbacks read the lateinit foreignKeysTable.
    createForeignKeysTable()
    val settings = DatabaseSettings.getSettings()

    return panel {
      group(title = message("settings.modify.object")) {
        row {
          checkBox(message("settings.confirm.cancellation.for.dialogs.that.modify.schema"))
            .bindSelected(settings::confirmCancellation)
        }
      }
      group(title = message("settings.refactoring")) {
        row {
          // The checkbox offers a preview, but the stored flag means skipping it, so both the
          // getter and the setter negate it: checked means skipRefactoringPreview is false.
          checkBox(message("settings.show.preview.of.valid.script.when.updating.source.text"))
            .bindSelected({ !settings.skipRefactoringPreview }, { settings.skipRefactoringPreview = !it })
        }
      }
      group(title = message("settings.ddl.mappings")) {
        row {
          checkBox(message("label.suggest.dumping.ddl.for.new.mappings"))
            .bindSelected(settings::suggestDdlDumping)
        }
      }
      group(title = message("settings.code.generation")) {
        row {
          comboBox(
            ContextTemplateTarget.values().toList(),
            textListCellRenderer {
              // The null branch covers the renderer being asked to draw no selection; the enum
              // branches make the when exhaustive.
              when (it) {
                null -> ""
                ContextTemplateTarget.OPEN_IN_NEW_CONSOLE -> message("settings.context.template.target.in.new.console")
                ContextTemplateTarget.APPEND_TO_EXISTING_CONSOLE -> message("settings.context.template.target.append.to.existing.console")
              }
            })
            .label(message("settings.context.template.target"), LabelPosition.LEFT)
            .applyToComponent { setMinLength(30) }
            .bindItem(settings::contextTemplateTarget.toNullableProperty())
        }
      }
      // With the new settings UI enabled, this group is absent, so this page neither resets nor
      // applies rememberFilterState.
      if (!DatabaseExplorerFlags.useNewSettingsUI()) {
        group(title = message("settings.database.explorer")) {
          row {
            checkBox(message("settings.remember.whether.the.filter.is.on"))
              .bindSelected(settings::rememberFilterState)
          }
        }
      }
      group(title = message("settings.virtual.foreign.keys")) {
        row {
          // The table is not a standard bound component, so apply, reset and the modified check
          // are supplied as callbacks that go through the fkRules property.
          cell(createForeignKeysTablePanel())
            .align(AlignX.FILL)
            .onApply { fkSettings.fkRules = fkRules }
            .onReset { resetFkRules() }
            .onIsModified { !Comparing.equal(fkSettings.fkRules, fkRules) }
        }.topGap(TopGap.SMALL).bottomGap(BottomGap.SMALL)
      }
      group(title = message("settings.resolution")) {
        row {
          comboBox(SqlFileResolveMode.values().toList(), textListCellRenderer { it?.displayName })
            .label(message("settings.default.console.resolve.mode"), LabelPosition.LEFT)
            .applyToComponent { setMinLength(30) }
            .bindItem(settings::defaultResolveMode.toNullableProperty())
        }
      }
      group(title = message("settings.editor")) {
        row {
          textField()
            .label(message("settings.custom.delimiter"), LabelPosition.LEFT)
            .bindText(settings::customDelimiter.toMutableProperty())

        }
      }
    }
  }

  private fun createForeignKeysTablePanel(): JPanel {
    return ToolbarDecorator.createDecorator(foreignKeysTable).apply {
      setAddAction { addRule() }
      setAddActionName(SqlBundle.message("settings.add.rule"))
      // Removal works through the DefaultTableModel, so it edits the working copy only.
      setRemoveAction { doRemoveRows(foreignKeysTable) { model, row -> (model as DefaultTableModel).removeRow(row) } }
      setRemoveActionName(SqlBundle.message("settings.remove.rule"))
      // Removal is disabled while a cell editor is active, so a row cannot be deleted under an
      // open edit.
      setRemoveActionUpdater { !foreignKeysTable.isEditing }
      addExtraAction(object : DumbAwareAction(SqlBundle.messagePointer("settings.check"), SqlBundle.messagePointer("settings.test.rule"), AllIcons.RunConfigurations.TestState.Run) {
        override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

        override fun actionPerformed(e: AnActionEvent) {
          // selectedRow is -1 when no row is selected; update disables the action in that case.
          val row = foreignKeysTable.selectedRow
          if (row != -1) {
            checkRule(row)
          }
        }

        override fun update(e: AnActionEvent) {
          e.presentation.isEnabled = foreignKeysTable.selectedRow != -1
        }
      })
    }.createPanel().apply {
      // A width of -1 leaves the width to the layout, while the height is fixed at 150 pixels.
      preferredSize = Dimension(-1, 150)
    }
  }

  private fun createForeignKeysTable() {
    foreignKeysTable = JBTable().apply {
      emptyText.text = SqlBundle.message("settings.no.column.reference.rules")
      emptyText.appendSecondaryText(SqlBundle.message("settings.add.rule"), SimpleTextAttributes.LINK_ATTRIBUTES) {
        addRule()
      }
    }
    // Column 0 holds the match pattern and column 1 the target (replace) pattern; resetFkRules,
    // fkRules and checkRule all rely on this order.
    val model = foreignKeysTable.model as DefaultTableModel
    model.addColumn(SqlBundle.message("settings.column.pattern"))
    model.addColumn(SqlBundle.message("settings.target.column.pattern"))

    val project = DbImplUtilCore.getAnyProject()
    val renderer = ForeignKeysRenderer(project, RegExpLanguage.INSTANCE, disposable!!)
    val editor = ForeignKeysCellEditor(project, this)

    // Only the first column gets the regexp-aware renderer and editor; the second column keeps the
    // table defaults.
    val firstColumn = foreignKeysTable.columnModel.getColumn(0)
    firstColumn.cellRenderer = renderer
    firstColumn.cellEditor = editor

    initTable(foreignKeysTable)
  }

  private fun resetFkRules() {
    val model = foreignKeysTable.model as DefaultTableModel
    val fkRules = fkSettings.fkRules
    // setNumRows trims or pads the model to the rule count before every row is overwritten, so no
    // stale rows remain. For example, a model with 5 rows and 3 stored rules ends with exactly 3
    // rows.
    model.setNumRows(fkRules.size)
    for ((i, rule) in fkRules.withIndex()) {
      model.setValueAt(rule.match, i, 0)
      model.setValueAt(rule.replace, i, 1)
    }
  }

  /**
   * Reads every table row and turns null or non-string cells into "". A row is kept if its match
   * is non-empty or its replace is empty. So ("", "id") is dropped, while ("", "") and ("x", "")
   * are kept. The TreeSet orders the rules and stores rows that compare equal only once.
   */
  private val fkRules: Set<Rule>
    get() {
      val model = foreignKeysTable.model as DefaultTableModel
      @Suppress("UNCHECKED_CAST")
      val dataVector = model.dataVector as Vector<Vector<*>>
      return JBIterable.from(dataVector).map { r ->
        NameBasedRelationProvider.Rule(r.get(0) as? String ?: "", r.get(1) as? String ?: "")
      }.filter { r -> r.match.isNotEmpty() || r.replace.isEmpty() }.addAllTo(TreeSet())
    }

  private fun checkRule(row: Int) {
    val model = foreignKeysTable.model

    // Builds the rule from the row's current cells, with the same "" fallback that fkRules uses.
    val rule = Rule(
      model.getValueAt(row, 0) as? String ?: "",
      model.getValueAt(row, 1) as? String ?: ""
    )

    val dialog = FkRuleCheckerDialog(rule)
    // showAndGet returns true only when the dialog is confirmed; the edited rule then replaces
    // both cells of the same row.
    if (dialog.showAndGet()) {
      val newRule = dialog.currentRule
      model.setValueAt(newRule.match, row, 0)
      model.setValueAt(newRule.replace, row, 1)
    }
  }

  private fun addRule() {
    val model = foreignKeysTable.model as DefaultTableModel
    // The cast picks the array overload of addRow; the null array appends a row of nulls, which
    // fkRules later reads as "".
    model.addRow(null as Array<Any?>?)
    editLastRow(foreignKeysTable)
  }
}
