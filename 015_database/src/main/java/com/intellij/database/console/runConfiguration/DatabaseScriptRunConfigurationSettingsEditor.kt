package com.intellij.database.console.runConfiguration

import com.intellij.database.DatabaseBundle
import com.intellij.database.actions.DatabaseViewActions
import com.intellij.database.console.runConfiguration.DatabaseScriptRunConfigurationOptions.Target
import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.util.DbSqlUtil
import com.intellij.database.util.ObjectPath
import com.intellij.icons.AllIcons
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.sql.psi.SqlFile
import com.intellij.ui.CollectionListModel
import com.intellij.ui.JBColor
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTextArea
import com.intellij.ui.table.TableView
import com.intellij.util.PathUtil
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.ListTableModel
import com.intellij.util.ui.update.UiNotifyConnector
import java.awt.Component
import java.util.concurrent.ConcurrentHashMap
import javax.swing.DefaultComboBoxModel
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.table.DefaultTableCellRenderer

/**
 * The page of a script run configuration: what runs (the typed script, or the files, each with the state of its analysis in
 * the targets' SQL dialects) and the targets it runs on (data sources, each with the schema it runs in, if one is set).
 */
class DatabaseScriptRunConfigurationSettingsEditor(val project: Project, createConfiguration: () -> DatabaseScriptRunConfiguration)
  : SettingsEditor<DatabaseScriptRunConfiguration>() {

  /** A target: its data source (null when the project has no data source of that id) and the schema it runs in. */
  class TargetItem(val target: Target, val ds: LocalDataSource?) {
    constructor(storage: DataSourceStorage, target: Target) : this(target, storage.getDataSourceById<LocalDataSource>(target.dataSourceId))

    val path: ObjectPath? get() = ObjectPath.deserialize(target.namespace)

    override fun toString(): String =
      (ds?.name ?: DatabaseBundle.message("DatabaseScriptRunConfigurationSettingsEditor.unknown.target")) + (path?.let { " / ${it.displayName}" } ?: "")
  }

  /** What the analysis of a file finds, per dialect. */
  enum class ProblemType { SYNTAX_ERROR }

  /** A file's path as its name and folder; red when no file is there. */
  class FileRenderer(private val project: Project) : DefaultTableCellRenderer() {
    override fun getTableCellRendererComponent(table: JTable, value: Any?, isSelected: Boolean, hasFocus: Boolean, row: Int, column: Int): Component {
      val path = value as? String ?: ""
      super.getTableCellRendererComponent(table, PathUtil.getFileName(path) + "  " + PathUtil.getParentPath(path), isSelected, hasFocus, row, column)
      foreground = if (LocalFileSystem.getInstance().findFileByPath(path) == null) JBColor.RED else table.foreground
      return this
    }
  }

  /** A file's analysis: missing, still running, or each dialect's problems (the count and the first one), else OK. */
  inner class StatusRenderer : DefaultTableCellRenderer() {
    override fun getTableCellRendererComponent(table: JTable, value: Any?, isSelected: Boolean, hasFocus: Boolean, row: Int, column: Int): Component {
      val result = value as FileAnalysisResult
      val problems = result.perLanguage.flatMap { (language, found) -> found.map { (_, p) -> "$language: ${p.second.get()} (${p.first})" } }
      val text = when {
        result.computing -> "analysing..."
        !result.exists -> "no such file"
        problems.isEmpty() -> if (languages.isEmpty()) DatabaseBundle.message("DatabaseScriptRunConfigurationSettingsEditor.Targets.missing") else "OK"
        else -> problems.joinToString("; ")
      }
      return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column)
    }
  }

  /** The recently used targets (a data source's id, then '/' and the schema's path when one is set). */
  val LRU_KEY: String = "DatabaseScriptRunConfiguration.targets"

  internal val analysisResult: MutableMap<String, FileAnalysisResult> = ConcurrentHashMap()
  private var languages: List<com.intellij.lang.Language> = emptyList()

  private val modeBox = ComboBox(DefaultComboBoxModel(DatabaseScriptRunConfigurationOptions.Mode.entries.toTypedArray()))
  private val textArea = JBTextArea(8, 60)
  private val filesModel = object : ListTableModel<String>(FilesNameColumn(this), StatusColumn(this)) {
    // An edited path takes the row's place.
    override fun setValueAt(value: Any?, row: Int, column: Int) {
      if (column != 0 || value !is String) return super.setValueAt(value, row, column)
      items[row] = value
      fireTableRowsUpdated(row, row)
    }
  }
  private val filesTable = TableView(filesModel)
  private val targetsModel = CollectionListModel<TargetItem>()
  private val targetsList = TargetsList(this, targetsModel)

  val textPanel: JComponent = JBScrollPane(textArea)
  val filesPanel: JComponent = ToolbarDecorator.createDecorator(filesTable)
    .setAddAction { filesModel.addRow("") }
    .setRemoveAction { filesTable.selectedRows.sortedDescending().forEach { filesModel.removeRow(it) } }
    .createPanel()
  private val targetsPanel: JComponent = ToolbarDecorator.createDecorator(targetsList)
    .setAddAction { button ->
      val items = DataSourceStorage.getProjectStorage(project).dataSources.map { TargetItem(Target(it.uniqueId, null), it) }
      JBPopupFactory.getInstance().createListPopup(TargetsPopupStep(items, this, null)).show(button.preferredPopupPoint)
    }
    .setRemoveAction { targetsList.selectedIndices.sortedDescending().forEach { targetsModel.remove(it) } }
    .addExtraAction(TargetsAction(this, DatabaseBundle.message("run.configuration.script.recent.targets"), AllIcons.General.History))
    .createPanel()
  val mainPanel: JPanel = FormBuilder.createFormBuilder()
    .addLabeledComponent(DatabaseBundle.message("run.configuration.script.mode"), modeBox)
    .addLabeledComponent(DatabaseBundle.message("run.configuration.script.text"), textPanel)
    .addLabeledComponent(DatabaseBundle.message("run.configuration.script.files"), filesPanel)
    .addLabeledComponent(DatabaseBundle.message("run.configuration.script.targets"), targetsPanel)
    .panel

  init {
    filesModel.addTableModelListener(EditorTableModelListener(this))
    targetsModel.addListDataListener(EditorListModelListener(this))
    UiNotifyConnector.installOn(mainPanel, MainPanelActivatable(this))
    UiNotifyConnector.installOn(textPanel, TextPanelActivatable(this))
  }

  override fun createEditor(): JComponent = mainPanel

  /** Adds the targets that are not among the targets yet. */
  fun addTargets(items: List<TargetItem>) {
    for (item in items) {
      if (targetsModel.items.none { it.target.dataSourceId == item.target.dataSourceId && it.target.namespace == item.target.namespace }) {
        targetsModel.add(TargetItem(Target(item.target.dataSourceId, item.target.namespace), item.ds))
      }
    }
  }

  /** The SQL dialects of the targets' data sources, which the files are analysed in. */
  fun updateLanguage() {
    languages = targetsModel.items.mapNotNull { it.ds }.map { DbSqlUtil.getSqlDialect(it) }.distinct()
  }

  /** Analyses each file in the background: whether it is there, and the syntax errors each dialect finds in it. */
  fun analyse() {
    val dialects = languages
    for (path in filesModel.items) {
      val result = analysisResult.getOrPut(path) { FileAnalysisResult() }
      result.computing = true
      ApplicationManager.getApplication().executeOnPooledThread {
        ReadAction.run<RuntimeException> {
          val file = LocalFileSystem.getInstance().findFileByPath(path)
          result.exists = file != null && !file.isDirectory
          result.perLanguage.clear()
          if (result.exists) {
            val text = String(file!!.contentsToByteArray(), file.charset)
            for (dialect in dialects) {
              val errors = syntaxErrors(SqlFile(project, file.name, text, dialect, file))
              if (errors.isEmpty()) continue
              result.perLanguage[dialect.displayName] =
                mutableMapOf(ProblemType.SYNTAX_ERROR to Pair(ErrorDescriptionGetter(errors[0]).invoke(), Ref.create(errors.size)))
            }
          }
          result.computing = false
        }
        ApplicationManager.getApplication().invokeLater { filesTable.repaint() }
      }
    }
  }

  private fun syntaxErrors(element: PsiElement): List<PsiErrorElement> =
    (if (element is PsiErrorElement) listOf(element) else emptyList()) + element.children.flatMap { syntaxErrors(it) }

  override fun resetEditorFrom(s: DatabaseScriptRunConfiguration) {
    val options = s.options
    modeBox.selectedItem = options.mode
    textArea.text = options.text ?: ""
    val storage = DataSourceStorage.getProjectStorage(project)
    targetsModel.replaceAll(options.targets.map { TargetItem(storage, Target(it.dataSourceId, it.namespace)) })
    analysisResult.clear()
    filesModel.items = options.files.toMutableList()
  }

  override fun applyEditorTo(s: DatabaseScriptRunConfiguration) {
    val options = s.options
    options.mode = modeBox.selectedItem as DatabaseScriptRunConfigurationOptions.Mode
    options.text = textArea.text.ifEmpty { null }
    options.files = filesModel.items.map { it.trim() }.filter { it.isNotEmpty() }.toMutableList()
    options.targets = targetsModel.items.map { Target(it.target.dataSourceId, it.target.namespace) }.toMutableList()
    val names = options.targets.mapNotNull { t -> t.dataSourceId?.let { id -> id + (t.namespace?.let { "/$it" } ?: "") } }
    if (names.isNotEmpty()) DatabaseViewActions.addToLRUNames(project, 10, LRU_KEY, names)
  }
}
