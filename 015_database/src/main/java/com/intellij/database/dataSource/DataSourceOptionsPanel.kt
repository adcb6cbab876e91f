/*
 * Builds a scrollable settings form for a LocalDataSource that covers connection behaviour,
 * introspection, code style, before-connection steps and session templates. The constructor
 * creates the sub-editors and lays them out in five groups with the Kotlin UI DSL. After that,
 * reset copies a data source into the controls and saveData writes the controls back.
 * useLevelsProperty is set from the DBMS, shows either the introspection-level row or the
 * source-loading row, and tells saveData which of the two values to store. Static helpers in the
 * companion build the code-style model, the combo texts and an SQL init-script editor with macro
 * insertion.
 */
package com.intellij.database.dataSource

import com.intellij.database.DatabaseBundle
import com.intellij.database.DatabaseBundle.message
import com.intellij.database.Dbms
import com.intellij.database.console.ExecutionEnvironmentHelper
import com.intellij.database.dataSource.ui.BeforeConnectionStepsPanel
import com.intellij.database.dataSource.ui.DbOptionsEditor
import com.intellij.database.dataSource.url.JdbcUrlParserUtil
import com.intellij.database.introspection.DBIntrospectionOptions
import com.intellij.database.introspection.DBIntrospectorFactory
import com.intellij.database.introspection.DBIntrospectorFeatures
import com.intellij.database.model.ModelExternalData
import com.intellij.database.model.properties.Level
import com.intellij.database.run.ConsoleRunConfiguration
import com.intellij.database.run.actions.TxIsolation
import com.intellij.database.schemaEditor.ui.ManualPopupButton
import com.intellij.database.util.DataSourceUtil
import com.intellij.database.util.DbSqlUtilCore
import com.intellij.database.util.DbUIUtil
import com.intellij.database.util.TimeZoneTextField
import com.intellij.database.view.DatabaseDialogsHelper
import com.intellij.execution.ExecutionBundle
import com.intellij.featureStatistics.FeatureUsageTracker
import com.intellij.icons.AllIcons
import com.intellij.ide.macro.EditorMacro
import com.intellij.ide.macro.Macro
import com.intellij.ide.macro.MacrosDialog
import com.intellij.ide.macro.PromptingMacro
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.psi.impl.source.codeStyle.CodeStyleSchemesImpl
import com.intellij.sql.SqlFileType
import com.intellij.sql.dialects.SqlLanguageDialect
import com.intellij.sql.formatter.settings.SqlCodeStyles
import com.intellij.sql.formatter.settings.SqlDialectSpecificCodeStyleScheme
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.EditorTextField
import com.intellij.ui.EnumComboBoxModel
import com.intellij.ui.ExpandableEditorSupport
import com.intellij.ui.ExtendableEditorSupport
import com.intellij.ui.SortedComboBoxModel
import com.intellij.ui.TextFieldWithAutoCompletion
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.listCellRenderer.textListCellRenderer
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.accessibility.AccessibleContextUtil
import com.intellij.util.ui.update.UiNotifyConnector
import java.util.function.Predicate
import java.util.function.Supplier
import javax.swing.ComboBoxModel
import javax.swing.JComponent
import javax.swing.ScrollPaneConstants
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * The configurable supplies the project, the edited data source, the option target and data
 * context, the secret service, the test-connection manager and a live temporary data source; it is
 * also the disposal parent for every editor field in the panel.
 */
internal class DataSourceOptionsPanel(private val configurable: DataSourceConfigurable) {
  /**
   * Holds the auto-commit flag and the isolation level. The same instance is handed to the
   * transaction-mode action built in init, so choices made there are what saveData reads.
   */
  private val selector = DataSourceGeneralPanel.MyTxIsolationSelector()
  /**
   * True when the DBMS supports multilevel introspection. Layout rows bind their visibility to it
   * through visibleIf, so changing it re-shows rows without rebuilding the panel.
   */
  private val useLevelsProperty = AtomicBooleanProperty(false)

  private val readOnlyCheckBox: JBCheckBox = JBCheckBox(message("data.source.read.only.label"))
  private val keepAliveEnable: JBCheckBox = JBCheckBox(message("data.source.keep.alive.label"))
  private val autoCloseEnable: JBCheckBox = JBCheckBox(message("data.source.auto.disconnect.label"))
  private val autoSyncCheckBox: JBCheckBox = JBCheckBox(message("data.source.auto.sync.label"))
  private val checkOutdatedCheckBox: JBCheckBox = JBCheckBox(message("data.source.warn.outdated.label"))
  private val trackNamespaces: JBCheckBox = JBCheckBox(message("settings.track.databases.schemas.creation.and.deletion"))
  private val useMiniCat: JBCheckBox = JBCheckBox(message("data.source.pre.introspected.label"))
  private val singleDatabaseMode: JBCheckBox = JBCheckBox(message("data.source.single.database.mode.label"))

  /**
   * Timeouts are entered in seconds as free text. They are parsed only on save and are enabled
   * only while their checkbox is selected.
   */
  private val keepAliveTimeout: JBTextField = JBTextField()
  private val autoCloseTimeout: JBTextField = JBTextField()

  /**
   * Lists the four LevelItem entries; LI_AUTO stands for a null level.
   */
  private val introspectionLevelSelector: ComboBox<LevelItem> = ComboBox(LevelItemComboBoxModel())
  private val sourceLoadingCombo: ComboBox<DBIntrospectionOptions.SourceLoading> =
    ComboBox(EnumComboBoxModel(DBIntrospectionOptions.SourceLoading::class.java))
  private val switchControlBox: ComboBox<SchemaControl> = ComboBox(EnumComboBoxModel(SchemaControl::class.java))
  private val connectionModeCombo: ComboBox<ConnectionMode> = ComboBox(EnumComboBoxModel(ConnectionMode::class.java))
  /**
   * Starts empty; init replaces its model with the sorted code-style names for the DBMS dialect.
   */
  private val codeStyleComboBox: ComboBox<String> = ComboBox()
  /**
   * Its model is replaced in init by a list whose first item is null, rendered as the "none"
   * entry, followed by the session template ids.
   */
  private val introspectionSessionTemplate: ComboBox<String> = ComboBox()
  private val externalModelData: TextFieldWithBrowseButton = TextFieldWithBrowseButton()

  /**
   * Both option editors are built over the same target and differ only in the provider filter:
   * CONNECTION options versus INTROSPECTION options.
   */
  private val connectionOptionsEditor: DbOptionsEditor<LocalDataSource>
  private val introspectionOptionsEditor: DbOptionsEditor<LocalDataSource>
  private val initScript: EditorTextField
  private val timeZoneField: TextFieldWithAutoCompletion<String>
  /**
   * Created early in init because the transaction action component is built against it before the
   * layout is assigned to it.
   */
  private val root: JBScrollPane

  private val sessionTemplates: DataSourceSessionTemplatesPanel
  private val beforeRunStepsPanel: BeforeConnectionStepsPanel

  fun getComponent(): JComponent = root

  fun getSessionTemplates(): DataSourceSessionTemplatesPanel = sessionTemplates

  /**
   * A null level selects LI_AUTO, so clearing the level shows the automatic entry rather than an
   * empty combo.
   */
  fun setIntrospectionLevel(level: Level?) {
    introspectionLevelSelector.setSelectedItem(LevelItem.of(level))
  }

  fun setSourceLoading(mode: DBIntrospectionOptions.SourceLoading) {
    sourceLoadingCombo.setSelectedItem(mode)
  }

  /**
   * Only flips the property; the bound rows update their visibility by themselves.
   */
  fun updateDbms(dbms: Dbms) {
    useLevelsProperty.set(DBIntrospectorFeatures.supportsMultilevelIntrospection(dbms))
  }

  fun hidePassword() {
    sessionTemplates.hidePassword()
  }

  fun reloadCredentials() {
    sessionTemplates.reloadCredentials()
  }

  /**
   * Writes every control into the data source, then lets the two option editors and the session
   * templates panel apply their own state last.
   */
  fun saveData(dataSource: LocalDataSource) {
    val useMultiLevel = useLevelsProperty.get()
    dataSource.isAutoCommit = selector.isAuto
    dataSource.setTxIsolation(selector.getIsolation().isolation)
    dataSource.isAutoSynchronize = autoSyncCheckBox.isSelected
    val readOnly = readOnlyCheckBox.isSelected
    // The read-only change is reported only for non-temporary data sources and only when the flag
    // actually changes. This must run before the assignment below, because it compares against the
    // old value.
    if (!dataSource.isTemporary && dataSource.isReadOnly != readOnly) {
      FeatureUsageTracker.getInstance().triggerFeatureUsed("db.readonly.datasource")
    }
    dataSource.isReadOnly = readOnly
    // With multilevel off the stored level is null; with it on, LI_AUTO also yields null, and
    // LI_1..LI_3 yield their level.
    dataSource.setIntrospectionLevel(if (useMultiLevel) (introspectionLevelSelector.selectedItem as? LevelItem)?.level else null)
    // Source loading is written only when multilevel is off, so otherwise the previous value is
    // kept. With no selection it falls back to NO_SOURCES.
    if (!useMultiLevel) dataSource.setSourceLoading(sourceLoadingCombo.selectedItem as? DBIntrospectionOptions.SourceLoading ?: DBIntrospectionOptions.SourceLoading.NO_SOURCES)
    dataSource.setIntrospectorSessionId(introspectionSessionTemplate.item)
    dataSource.setCodeStyleName(codeStyleComboBox.selectedItem as? String)
    dataSource.setSchemaControl(switchControlBox.selectedItem as? SchemaControl)
    dataSource.schemaMapping.isUseMiniCat = useMiniCat.isSelected()
    // Inverted mapping: a checked single-database box stores isRewriteBounds = false; reset
    // applies the same inversion.
    dataSource.isRewriteBounds = !singleDatabaseMode.isSelected()
    dataSource.setConnectionMode(connectionModeCombo.selectedItem as? ConnectionMode ?: ConnectionMode.DEFAULT_CONNECTION_MODE)
    dataSource.setCheckOutdated(checkOutdatedCheckBox.isSelected)
    dataSource.setTrackNamespaces(trackNamespaces.isSelected())
    dataSource.setInitScript(initScript.getText())
    dataSource.setKeepAlive(keepAliveEnable.isSelected)
    dataSource.setAutoClose(autoCloseEnable.isSelected)
    // Non-numeric or empty text falls back to 0, e.g. "30" gives 30 and "abc" or "" gives 0.
    dataSource.setKeepAliveTimeout(StringUtil.parseInt(keepAliveTimeout.getText(), 0))
    dataSource.setAutoCloseTimeout(StringUtil.parseInt(autoCloseTimeout.getText(), 0))
    // Surrounding whitespace is trimmed and blank text becomes null, e.g. " UTC " gives "UTC" and
    // "   " gives null.
    dataSource.setTimeZone(StringUtil.nullize(StringUtil.trim(timeZoneField.getText()), true))
    // Stored before-tasks are replaced as a whole: cleared first, then refilled from the panel's
    // current task list.
    dataSource.beforeTasks.clear()
    dataSource.beforeTasks.addAll(DataSourceUtil.storeBeforeTasks(beforeRunStepsPanel.getTasks()))
    // A blank path clears the external data path by passing null.
    ModelExternalData.setExternalDataPath(dataSource, StringUtil.nullize(externalModelData.text, true))
    connectionOptionsEditor.apply(dataSource)
    introspectionOptionsEditor.apply(dataSource)
    sessionTemplates.save(dataSource)
  }

  /**
   * Fills every control from the data source; it mirrors saveData field by field.
   */
  fun reset(dataSource: LocalDataSource) {
    val dbms = dataSource.dbms
    // Runs first so the level/source-loading row visibility matches this data source before values
    // are put into the combos.
    updateDbms(dbms)
    selector.toggle(null, dataSource.isAutoCommit)
    selector.select(TxIsolation.of(dataSource.getTxIsolation()), null)
    autoSyncCheckBox.setSelected(dataSource.isAutoSynchronize)
    readOnlyCheckBox.setSelected(dataSource.isReadOnly)
    setIntrospectionLevel(dataSource.introspectionLevel)
    sourceLoadingCombo.setSelectedItem(dataSource.sourceLoading)
    val cc = introspectionSessionTemplate.getModel()
    // The session id is selected on the model directly; the list itself is kept current by
    // updateTemplatesList.
    cc.setSelectedItem(dataSource.introspectorSessionId)
    singleDatabaseMode.setSelected(!dataSource.isRewriteBounds)
    switchControlBox.setSelectedItem(dataSource.schemaControl)
    useMiniCat.setSelected(dataSource.schemaMapping.isUseMiniCat)
    connectionModeCombo.setSelectedItem(dataSource.connectionMode)
    checkOutdatedCheckBox.setSelected(dataSource.shouldCheckOutdated())
    // The outdated-check box stays selectable only when the outdated check is supported for this
    // DBMS. The tooltip below is set only when the box is disabled and is cleared otherwise.
    checkOutdatedCheckBox.setEnabled(DBIntrospectorFactory.isOutdatedCheckSupported(dataSource.dbms, false, null))
    checkOutdatedCheckBox.setToolTipText(if (checkOutdatedCheckBox.isEnabled()) null else message("data.source.settings.options.outdated.check.unsupported"))
    trackNamespaces.setSelected(dataSource.shouldTrackNamespaces())
    initScript.setText(dataSource.initScript ?: "")
    keepAliveEnable.setSelected(dataSource.isKeepAlive)
    autoCloseEnable.setSelected(dataSource.isAutoClose)
    keepAliveTimeout.setText(dataSource.keepAliveTimeout.toString())
    autoCloseTimeout.setText(dataSource.autoCloseTimeout.toString())
    timeZoneField.setText(dataSource.timeZone ?: "")
    externalModelData.setText(ModelExternalData.getExternalDataPath(dataSource) ?: "")

    connectionOptionsEditor.reset(dataSource)
    introspectionOptionsEditor.reset(dataSource)

    codeStyleComboBox.setSelectedItem(dataSource.getCodeStyleName())
    // A fresh console run configuration for the project is used to turn the stored before-task
    // data into task objects for the panel.
    val runConfiguration = ConsoleRunConfiguration.newConfiguration(configurable.project)
    beforeRunStepsPanel.doReset(DataSourceUtil.instantiateBeforeTasks(runConfiguration, dataSource.beforeTasks))

    sessionTemplates.reset(dataSource)

    // Needed because setSelected on a checkbox fires no ActionEvent, so the listeners added in
    // init do not run during reset.
    updateTimeouts()
  }

  private fun updateTimeouts() {
    keepAliveTimeout.setEnabled(keepAliveEnable.isSelected)
    autoCloseTimeout.setEnabled(autoCloseEnable.isSelected)
  }

  /**
   * Rebuilds the template list with a leading null, the "none" entry, followed by all session ids.
   * The unchecked cast lets that null sit in a String list.
   */
  private fun updateTemplatesList(model: CollectionComboBoxModel<String>) {
    val numbers = mutableListOf<String?>()
    numbers.add(null)
    numbers.addAll(sessionTemplates.getSessionIds())
    model.replaceAll(numbers as List<String>)
    introspectionLevelSelector.revalidate()
  }

  /**
   * Combo entries for introspection levels. toString returns the localized name, which the combo
   * shows because it has no custom renderer.
   */
  private enum class LevelItem(@JvmField val level: Level?, private val namePointer: Supplier<String>) {
    LI_AUTO(null, DatabaseBundle.messagePointer("database.introspection.level.auto.name")),
    LI_1(Level.L1, DatabaseBundle.messagePointer("database.introspection.level.1.name")),
    LI_2(Level.L2, DatabaseBundle.messagePointer("database.introspection.level.2.name")),
    LI_3(Level.L3, DatabaseBundle.messagePointer("database.introspection.level.3.name"));

    override fun toString(): String = namePointer.get()

    companion object {
      // Maps a nullable level to its entry: null gives LI_AUTO and each concrete level gives its
      // matching item.
      fun of(level: Level?): LevelItem = when (level) {
        null -> LI_AUTO
        Level.L1 -> LI_1
        Level.L2 -> LI_2
        Level.L3 -> LI_3
      }
    }
  }

  /**
   * Offers all LevelItem values in declaration order: auto, 1, 2, 3.
   */
  private class LevelItemComboBoxModel : EnumComboBoxModel<LevelItem>(LevelItem::class.java)

  companion object {
    @JvmStatic
    fun createCodeStyleComboBox(dialect: SqlLanguageDialect?): ComboBoxModel<String> {
      val codeStyleNamesModel = SortedComboBoxModel(String.CASE_INSENSITIVE_ORDER)
      val regularSchemes = CodeStyleSchemesImpl.getSchemeManager().allSchemes
      val specificSchemes = listSpecificSchemes(dialect)
      for (scheme in regularSchemes) {
        codeStyleNamesModel.add(scheme.name)
      }
      for (scheme in specificSchemes) {
        codeStyleNamesModel.add(scheme.name)
      }
      return codeStyleNamesModel
    }

    /**
     * Keeps a dialect-specific scheme only if it targets exactly this dialect and actually carries
     * SQL settings for it.
     */
    private fun listSpecificSchemes(dialect: SqlLanguageDialect?): List<SqlDialectSpecificCodeStyleScheme> =
      if (dialect == null) emptyList()
      else SqlCodeStyles.listSpecificSchemes()
        .filter { it.getApplicableDialect() == dialect }
        .filter { checkScheme(it, dialect) }
        .toList()

    /**
     * Passes when SQL settings exist for the dialect in the scheme's code-style settings.
     */
    private fun checkScheme(it: SqlDialectSpecificCodeStyleScheme, dialect: SqlLanguageDialect) =
      SqlCodeStyles.pickSqlSettingsIfExists(it.getCodeStyleSettings(), dialect) != null

    @JvmStatic
    fun getSchemaSwitchComboText(value: SchemaControl): String = when (value) {
      SchemaControl.AUTOMATIC -> message("data.source.settings.options.schema.switch.auto")
      SchemaControl.MANUAL -> message("data.source.settings.options.schema.switch.manual")
      else -> message("data.source.settings.options.schema.switch.disabled")
    }

    @JvmStatic
    fun getSourceLoadingComboText(value: DBIntrospectionOptions.SourceLoading): String = when (value) {
      DBIntrospectionOptions.SourceLoading.USER_SOURCES -> message("data.source.settings.options.source.loading.all.excl.system")
      DBIntrospectionOptions.SourceLoading.USER_AND_SYSTEM_SOURCES -> message("data.source.settings.options.source.loading.all")
      else -> message("data.source.settings.options.source.loading.none")
    }

    @JvmStatic
    fun createInitScriptField(project: Project, dialect: Supplier<out SqlLanguageDialect?>): EditorTextField {
      val initScript = EditorTextField("", project, SqlFileType.INSTANCE)
      ExpandableEditorSupport(initScript)
      // Offers every macro except file-path macros, editor macros and prompting macros.
      addMacroSupport(initScript) { macro: Macro -> !MacrosDialog.Filters.FILE_PATH.test(macro) && macro !is EditorMacro && macro !is PromptingMacro }
      initScript.setPreferredWidth(JBUI.scale(200))
      UiNotifyConnector.installOn(initScript, DataSourceOptionsPanelInitScriptLanguageUpdater(initScript, dialect))
      return initScript
    }

    /**
     * Adds macros support to [textField].
     *
     * @see show
     */
    @JvmStatic
    fun addMacroSupport(textField: EditorTextField, macroFilter: Predicate<in Macro>) {
      val insertMacro = ExtendableTextComponent.Extension.create(AllIcons.General.InlineVariables, AllIcons.General.InlineVariablesHover,
                                                                 ExecutionBundle.message("insert.macros")) { show(textField, macroFilter, null) }
      // The macro button is attached through a settings provider, so it is added to each editor
      // the field creates rather than only to the current one.
      textField.addSettingsProvider { editor -> ExtendableEditorSupport.setupExtension(editor, null, insertMacro) }
    }

    /**
     * Show dialog to select and insert macro to [textComponent]. Selected macro will be placed in the current caret position or replace
     * selection if any.
     *
     * @param textComponent component to insert a macro
     * @param filter        specifies which macros should be displayed
     * @param userMacros    user macros passed to the dialog
     */
    @JvmStatic
    fun show(textComponent: EditorTextField, filter: Predicate<in Macro>, userMacros: Map<String, String>?) {
      val dialog = MacrosDialog(textComponent, filter, userMacros)
      if (dialog.showAndGet()) {
        val macro = dialog.getSelectedMacroName()
        if (macro != null) {
          // The document edit runs inside a write command, as changing editor documents requires.
          WriteCommandAction.runWriteCommandAction(textComponent.getProject(), null, null, Runnable {
            val caret = textComponent.getCaretModel().getCurrentCaret()
            val selectionStart = caret.getSelectionStart()
            val selectionEnd = caret.getSelectionEnd()
            val position: Int
            // A non-empty selection is deleted and the macro goes where it started; otherwise the
            // macro is inserted at the caret.
            if (selectionStart < selectionEnd) {
              textComponent.getDocument().deleteString(selectionStart, selectionEnd)
              position = selectionStart
            }
            else {
              position = caret.getOffset()
            }
            // Names that already start with $ or % are inserted as they are; others are wrapped,
            // e.g. ProjectFileDir becomes $ProjectFileDir$.
            val nameToInsert = if (macro.startsWith("$") || macro.startsWith("%")) macro else "\$$macro\$"
            textComponent.getDocument().insertString(position, nameToInsert)
            // Puts the caret right after the inserted text, e.g. position 10 with a 16-character
            // name gives 26.
            textComponent.setCaretPosition(position + nameToInsert.length)
          })
        }
      }
      // Focus returns to the field whether or not a macro was chosen.
      IdeFocusManager.findInstance().requestFocus(textComponent, true)
    }
  }

  /**
   * Runs when the panel is constructed. It builds sub-components and models, lays out the form,
   * wires listeners, and then loads the configurable's data source into the option editors.
   */
  init {
    val project = configurable.project
    val dataSource = configurable.dataSource
    val dbms = dataSource.dbms
    // Set before the layout so the visibleIf bindings start from the right state.
    useLevelsProperty.set(DBIntrospectorFeatures.supportsMultilevelIntrospection(dbms))
    connectionOptionsEditor = DbOptionsEditor(project, configurable.target, { it.location == DbOptionProvider.UiLocation.CONNECTION },
                                              null, configurable.dataContext, 2)
    introspectionOptionsEditor = DbOptionsEditor(project, configurable.target, { it.location == DbOptionProvider.UiLocation.INTROSPECTION },
                                                 null, configurable.dataContext, 2)
    sessionTemplates = DataSourceSessionTemplatesPanel(project, configurable.secretService, dataSource, { configurable.tempDataSource },
                                                       configurable.testConnectionManager)
    beforeRunStepsPanel = BeforeConnectionStepsPanel(project)
    // The dialect is taken from the temporary data source each time it is requested, so DBMS
    // changes made elsewhere in the dialog are picked up.
    initScript = createInitScriptField(project) { DbSqlUtilCore.getSqlDialect(configurable.tempDataSource.dbms) }
    root = JBScrollPane()

    // The DBMS time-zone manager supplies the completion list for the field and, through
    // canChange, decides whether the time-zone row is shown.
    val manager = ExecutionEnvironmentHelper.EP.forDbms(dbms).timeZoneManager
    timeZoneField = TimeZoneTextField.create(project, manager.availableTimeZones)
    ManualPopupButton.install(timeZoneField, false)
    val fcd = FileChooserDescriptorFactory.createSingleFileDescriptor("xml").withTitle(
      message("DataSourceConfigurable.choose.external.model.data"))
    externalModelData.addBrowseFolderListener(project, fcd)

    val noneItem = message("data.source.settings.options.source.loading.none")
    // Each renderer gets its own text for a null item; the session-template combo shows its null
    // entry as "none".
    sourceLoadingCombo.setRenderer(textListCellRenderer(noneItem) { getSourceLoadingComboText(it) })
    switchControlBox.setRenderer(textListCellRenderer(message("data.source.settings.options.schema.switch.auto")) { getSchemaSwitchComboText(it) })
    connectionModeCombo.setRenderer(textListCellRenderer(ConnectionMode.DEFAULT_CONNECTION_MODE.displayValue) { it.displayValue })
    introspectionSessionTemplate.setRenderer(textListCellRenderer(message("action.DatabaseConfigEditor.none.text")) {
      sessionTemplates.getSessionName(it)
    })
    // The same model instance is refilled whenever the session templates change, so the
    // introspection template choices follow edits in the templates group.
    val model = CollectionComboBoxModel<String>()
    updateTemplatesList(model)
    introspectionSessionTemplate.setModel(model)
    sessionTemplates.onModelChanged(Runnable { updateTemplatesList(model) })
    // The code-style list depends on the SQL dialect of the DBMS at construction time.
    codeStyleComboBox.setModel(DataSourceOptionsPanel.createCodeStyleComboBox(DbSqlUtilCore.getSqlDialect(dbms)))

    DatabaseDialogsHelper.setTextFieldLanguage(initScript, DbSqlUtilCore.getSqlDialect(dataSource))

    // The transaction-mode action shares the selector, so its edits are what saveData stores.
    val txComponent = DbUIUtil.createActionComponent(DataSourceGeneralPanel.DataSourceTxModeAction(selector, dbms), root)
    val tzVisible = manager.canChange()
    val txVisible = DataSourceUtil.isTransactionsSupported(dbms)

    val mainPanel = panel {
      group(message("data.source.connection.title")) {
        row { cell(readOnlyCheckBox) }
        // The transaction row is shown only for DBMSes with transaction support, and the time-zone
        // row only when the manager allows changing it.
        row(message("data.source.transaction.control.label")) { cell(txComponent) }.visible(txVisible)
        row(message("data.source.switch.schema.label")) { cell(switchControlBox) }
        row(message("data.source.time.zone.label")) { cell(timeZoneField).resizableColumn().align(AlignX.FILL) }.visible(tzVisible)
        row {
          cell(keepAliveEnable)
          cell(keepAliveTimeout).columns(18)
          label(message("DataSourceOptionsPanel.sec"))
        }
        row {
          cell(autoCloseEnable)
          cell(autoCloseTimeout).columns(18)
          label(message("DataSourceOptionsPanel.sec"))
        }
        // Single-database mode is offered only when the data source URL is bound to one database.
        row { cell(singleDatabaseMode) }.visible(JdbcUrlParserUtil.isDatabaseBounded(dataSource))
        row(message("data.source.connection.mode.label")) { cell(connectionModeCombo) }
          .contextHelp(message("data.source.connection.mode.description"))
        row {
          val editor = connectionOptionsEditor.getComponent()
          cell(editor).align(AlignX.FILL)
        }
        row(message("data.source.startup.script.label")) { cell(initScript).resizableColumn().align(AlignX.FILL) }
      }
      group(message("data.source.editor.url.label.Introspection.title")) {
        row { cell(autoSyncCheckBox) }
        // Because the two rows bind to opposite states of the same property, exactly one of them
        // is visible at any time.
        row(message("introspectionLevel.selector.label")) { cell(introspectionLevelSelector) }.visibleIf(useLevelsProperty)
        row(message("data.source.load.sources.label")) { cell(sourceLoadingCombo) }.visibleIf(useLevelsProperty.not())
        row(message("data.source.use.session.template")) { cell(introspectionSessionTemplate).resizableColumn().align(AlignX.FILL) }
        row { cell(checkOutdatedCheckBox) }
        row { cell(trackNamespaces) }
        row { cell(useMiniCat) }
        row {
          val editor = introspectionOptionsEditor.getComponent()
          cell(editor).align(AlignX.FILL)
        }
        row {
          label(message("data.source.external.data.label")).applyToComponent {
            setToolTipText(message("data.source.external.data.label.tooltip"))
          }
          cell(externalModelData).resizableColumn().align(AlignX.FILL)
        }
      }
      group(message("data.source.other.title")) {
        row(message("data.source.code.style.label")) { cell(codeStyleComboBox) }
      }
      group(message("before.connection")) {
        row { cell(beforeRunStepsPanel).align(AlignX.FILL) }
      }
      group(message("data.source.session.templates")) {
        row { cell(sessionTemplates.getComponent()).align(AlignX.FILL) }
      }
    }
    // Horizontal scrolling is turned off so the form fits the viewport width.
    root.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER)
    root.setViewportView(mainPanel)

    // Toggling a checkbox enables or disables its timeout field at once.
    keepAliveEnable.addActionListener { updateTimeouts() }
    autoCloseEnable.addActionListener { updateTimeouts() }
    connectionModeCombo.putClientProperty("StatusVisibleFunction", null)
    DatabaseDialogsHelper.setupEnclosingScrollPane(root)
    // The option editors are loaded here with the initial data source, and loaded again on every
    // reset.
    connectionOptionsEditor.reset(dataSource)
    introspectionOptionsEditor.reset(dataSource)

    // Every EditorTextField under the root is disposed together with the configurable.
    UIUtil.uiTraverser(root).filter(EditorTextField::class.java).forEach { it.setDisposedWith(configurable) }
    val editor = initScript.getEditor(true)
    if (editor != null) {
      // The init-script editor gets a rounded border that tracks whether its content has focus,
      // merged with 5 pixels of empty padding.
      editor.setBorder(JBUI.Borders.merge(RoundedBorder { editor.getContentComponent().hasFocus() }, JBUI.Borders.empty(5), false))
    }
    // The action component has no visible label of its own, so it gets the transaction-control
    // label as its accessible name, with the mnemonic ampersand handled.
    txComponent.getAccessibleContext().setAccessibleName(UIUtil.replaceMnemonicAmpersand(message("data.source.transaction.control.label")))

    // Each timeout field's accessible name combines its checkbox label with a seconds suffix,
    // because the visible "sec" label is a separate component.
    keepAliveTimeout.getAccessibleContext().setAccessibleName(
      AccessibleContextUtil.combineAccessibleStrings(message("data.source.keep.alive.label"),
                                                     message("inline.text.field.accessible.name.time.in.prefix", message(
                                                       "DataSourceOptionsPanel.sec"))))
    autoCloseTimeout.getAccessibleContext().setAccessibleName(
      AccessibleContextUtil.combineAccessibleStrings(message("data.source.auto.disconnect.label"),
                                                     message("inline.text.field.accessible.name.time.in.prefix", message(
                                                       "DataSourceOptionsPanel.sec"))))
  }
}
