/*
 * Edits an import's list of column mappings as a table with three columns: target column name,
 * target column type and source column. Source columns come from the detected-columns collection
 * of the parent model, or else from the columns of the source table it references. Target columns
 * come from the table referenced by the mapping's TABLE_REF. Auto mappings are built by
 * getMapping: explicit rows are applied first, then ColumnMappingStrategy pairs the remaining
 * insertable targets with unused sources. Auto mappings, source columns and target names are
 * cached; a relevant model change clears the caches and queues one validateMapping run on the UI
 * thread, which reloads the items through resetImpl.
 */
package com.intellij.database.dbimport.editor.editor

import com.intellij.database.DatabaseBundle
import com.intellij.database.Dbms
import com.intellij.database.console.JdbcEngineUtils
import com.intellij.database.datagrid.AutoValueDescriptor
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.dbimport.ColumnMappingStrategy
import com.intellij.database.dbimport.ImportUtilCore
import com.intellij.database.dbimport.editor.DbImportAutoTableManager
import com.intellij.database.dbimport.editor.DbImportDataPreviewManager
import com.intellij.database.dbimport.editor.data.DataSourceData
import com.intellij.database.dbimport.editor.data.DbTableSourceData
import com.intellij.database.dbimport.editor.data.DetectedColumnsData
import com.intellij.database.dbimport.editor.data.DetectedColumnsData.ColId
import com.intellij.database.dbimport.editor.data.DetectedColumnsData.Column
import com.intellij.database.dbimport.editor.data.MappingData
import com.intellij.database.dbimport.editor.data.MappingData.ColumnMapping
import com.intellij.database.dbimport.editor.model.state.DbAutoReferenceModelState
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicLikeColumn
import com.intellij.database.model.basic.BasicTable
import com.intellij.database.model.meta.BasicMetaObject
import com.intellij.database.model.meta.BasicMetaUtils
import com.intellij.database.psi.DbDataSource
import com.intellij.database.schemaEditor.ElementIdentity
import com.intellij.database.schemaEditor.model.DbEditorModel
import com.intellij.database.schemaEditor.model.DbEditorModelController
import com.intellij.database.schemaEditor.model.DbEditorModelListener
import com.intellij.database.schemaEditor.model.DbModelRef
import com.intellij.database.schemaEditor.model.state.DbCollectionModelState
import com.intellij.database.schemaEditor.model.state.DbReferenceModelState
import com.intellij.database.schemaEditor.ui.DbEditorController
import com.intellij.database.schemaEditor.ui.DbTableCollectionEditor
import com.intellij.database.types.DasUnresolvedTypeReference
import com.intellij.database.util.DbSqlUtil
import com.intellij.database.util.TypeNameColumnDescriptor
import com.intellij.database.util.Version
import com.intellij.database.view.DatabaseDialogsHelper
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.ComboBoxTableRenderer
import com.intellij.openapi.util.text.StringUtil
import com.intellij.sql.psi.SqlCodeFragment
import com.intellij.sql.psi.SqlPsiFacade
import com.intellij.ui.CommonActionsPanel
import com.intellij.ui.EditorTextField
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.table.TableView
import com.intellij.util.ObjectUtils
import com.intellij.util.containers.JBIterable
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ImmutableColumnInfo
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil

import it.unimi.dsi.fastutil.ints.IntOpenHashSet

import java.awt.Component
import java.util.Collections
import java.util.Comparator

import javax.swing.DefaultCellEditor
import javax.swing.JTable
import javax.swing.JTextField
import javax.swing.table.TableCellEditor
import javax.swing.table.TableCellRenderer

/**
 * Table editor over the ColumnMapping collection held in the given model reference; the rows
 * themselves are immutable, so every cell edit yields a new ColumnMapping.
 */
class DbMappingColumnsEditor<E: BasicElement>(
  controller: DbEditorController,
  model: DbModelRef<E, DbCollectionModelState<ColumnMapping>>
) : DbTableCollectionEditor<E, ColumnMapping>(controller, model, true) {
  init {
    myTable.setShowVerticalLines(false)
    myTable.setShowHorizontalLines(false)
  }

  override fun createModelListener(): DbEditorModelListener {
    return object: DbEditorModelListener {
      /**
       * Any model change updates toolbar visibility and may drop the caches; the repaint follows
       * because the renderers read the cached source columns and target names.
       */
      override fun modified(model: DbEditorModel<*, *>) {
        resetAutoMappings(model)
        myTable.repaint()
      }
    }
  }

  override fun onTableModelChanged() {
    // Item changes made by resetImpl while validateMapping runs are not passed on to the base
    // class.
    if (!myValidating) super.onTableModelChanged()
  }

  override fun createColumns(): JBIterable<ColumnInfo<ColumnMapping, *>> {
    // Column order here is the order shown: target name, target type, source.
    return JBIterable.of(TargetColumnInfo(), TargetColumnTypeInfo(), SourceColumnInfo())
  }

  override fun createDecorator(): ToolbarDecorator {
    return super.createDecorator().setRemoveAction {
      // Rows are handled in descending order so that removeAt on a higher index does not shift the
      // lower selected indices still to be handled.
      val selection = myTable.selectedRows.sortedDescending()
      val items = getItems().toMutableList()

      val usages: MutableMap<ColId, MutableList<ColumnMapping>> = mutableMapOf()
      // Groups every row by source id, then drops the selected rows from their groups, so each
      // group ends up holding the rows that stay.
      items.forEach { usages.getOrPut(it.srcId) { mutableListOf() }.add(it) }
      for (i in selection) {
        val item = items[i]
        usages[item.srcId]?.remove(item)
      }

      // A removed row whose source is used by no other row stays with an empty target; otherwise it is dropped
      for (i in selection) {
        val item = items[i]
        val usage = usages[item.srcId]

        // A row whose target name is already empty is deleted outright, so removing such a
        // placeholder row a second time removes it completely.
        if (item.tgtName.isEmpty() || usage != null && usage.isNotEmpty()) items.removeAt(i)
        else {
          items[i] = item.copy(tgtName = "", isAuto = false)
          // The kept row joins its group again, so a lower selected row with the same source
          // counts as used. Example: rows 0 and 1 both use source s1 and both are selected; row 1
          // is kept with an empty target, then row 0 is removed, leaving one placeholder for s1.
          usage?.add(items[i])
        }
      }

      setItems(items)
    }
  }

  fun getSourceColumns(): List<Column> {
    // The cached list is cleared only by invalidateMappings, and SourceColumnInfo relies on it
    // keeping the same instance until then.
    mySourceColumnsCache?.let { return it }
    return Collections.unmodifiableList(getSourceColumnsImpl()).also { mySourceColumnsCache = it }
  }

  private fun getSourceColumnsImpl(): List<Column> {
    val controller = controller.modelController
    val parent = this.controller.getParent(identity)
    val collection = DbCollectionModelState.resolve(controller, parent, DetectedColumnsData.COLUMNS)
    if (collection != null) {
      // Detected columns take precedence; the list is copied before it is cached.
      return ArrayList(collection.items)
    }
    else {
      val tableRef = DbReferenceModelState.resolveReference(controller, parent, DbTableSourceData.TABLE_REF)
      // Falls back to the columns of the table referenced by the parent's TABLE_REF, using each
      // column name as both id and source name and its type specification as the type.
      return getColumns(controller, tableRef)
        .map { Column(ColId(it.name), it.name, null, it.dasType.specification) }
        .toList()
    }
  }

  private fun getTargetColumnNames(): Map<String, String> {
    myTargetColumnNamesCache?.let { return it }
    // Maps each target column name to its type specification; if two columns share a name,
    // associate keeps the last one.
    return getTargetColumnsImpl().associate { it.name to it.dasType.specification }.also { myTargetColumnNamesCache = it }
  }

  fun getTargetColumnsImpl(): JBIterable<BasicLikeColumn> {
    val controller = controller.modelController
    val tgtTableRef = getTargetTableId()
    // Columns are sorted by position; the result is empty when no target table resolves.
    return getColumns(controller, tgtTableRef)
  }

  private fun getTargetTableId(): ElementIdentity<BasicTable>? {
    return DbReferenceModelState.resolveReference(controller.modelController, identity, MappingData.TABLE_REF)
  }

  internal fun getTargetColumnType(mapping: ColumnMapping, column: Column?): String {
    // Outside auto mode an existing target column with that name supplies the type; otherwise, or
    // when no such column exists, DbImportAutoTableManager derives a type from the source column.
    if (!isAutoMode()) {
      getTargetColumnNames()[mapping.tgtName]?.let { return it }
    }
    return DbImportAutoTableManager.getTypeName(column, controller.modelController, identity)
  }

  override fun createContextMenu(): ActionGroup {
    // The menu offers CleanupNonExisting and the SimplifyName action from DbCsvColumnsEditor.
    return DefaultActionGroup(CleanupNonExisting(), DbCsvColumnsEditor.SimplifyName())
  }

  private fun isAutoMode(): Boolean {
    // Auto mode holds only when the TABLE_REF state is a DbAutoReferenceModelState with
    // definesTable set; it decides toolbar visibility and whether the target cells can be edited.
    val state = controller.modelController
      .resolveState(identity, MappingData.TABLE_REF, DbAutoReferenceModelState::class.java)
    return state != null && state.definesTable
  }

  fun getAutoMapping(col: String): ColId? {
    // Returns the source id auto-mapped to the target column named col, or null when no auto
    // mapping has that target.
    return getAutoMappings().firstNotNullOfOrNull { (desc, value) ->
      value.id.takeIf { col == desc.name }
    }
  }

  private fun resetAutoMappings(model: DbEditorModel<*, *>) {
    updateToolbarPresence()
    // When the auto-mapping cache is already cleared and a validation is already queued, there is
    // nothing left to invalidate.
    if (myAutoMappingsCache == null && myNeedsValidation) return

    val affectsMapping = isAutoMappingAffected(model)
    if (affectsMapping) invalidateMappings()
  }

  private fun updateToolbarPresence() {
    // The add and remove toolbar is shown only in auto mode.
    UIUtil.findComponentOfType(component, CommonActionsPanel::class.java)?.isVisible = isAutoMode()
  }

  private fun invalidateMappings() {
    // All three caches are cleared together because the auto mappings are built from the other
    // two.
    myAutoMappingsCache = null
    mySourceColumnsCache = null
    myTargetColumnNamesCache = null

    if (myNeedsValidation) return
    // The flag is set before invokeLater, so further changes made before the queued run fold into
    // that one run.
    myNeedsValidation = true

    // Uses the controller's modality state so the run can still execute while a modal dialog is
    // open.
    ApplicationManager.getApplication().invokeLater(::validateMapping, controller.modalityState)
  }

  private fun validateMapping() {
    // Skips the run when the flag was already cleared by an earlier run.
    if (!myNeedsValidation) return

    try {
      myValidating = true
      resetImpl()
    }
    finally {
      // Cleared in finally, so if resetImpl throws, table changes are still forwarded afterwards
      // and later changes can queue a new run.
      myNeedsValidation = false
      myValidating = false
    }
  }

  @Volatile private var myNeedsValidation: Boolean = false
  @Volatile private var myValidating: Boolean = false

  /**
   * Models are matched by identity reference: a detected-columns change matters only for this
   * editor's parent, and any other change matters when its model is the target table or a direct
   * child of it.
   */
  private fun isAutoMappingAffected(model: DbEditorModel<*, *>): Boolean {
    val modId = model.identity
    val modKey = model.modelInternalKey
    if (modKey === DetectedColumnsData.COLUMNS) {
      return controller.getParent(identity) === modId
    }
    else {
      val tgtId = getTargetTableId() ?: return false
      if (tgtId !== model.identity && tgtId !== controller.getParent(model.identity)) return false
      return true
    }
  }

  private var myAutoMappingsCache: Map<AutoValueDescriptor, DetectedColumnDescriptor>? = null

  /**
   * Built from the current rows with ignoreAuto false, so rows flagged isAuto still count as
   * explicit mappings; an unresolved data source yields an empty map.
   */
  private fun getAutoMappings(): Map<AutoValueDescriptor, DetectedColumnDescriptor> {
    myAutoMappingsCache?.let { return it }

    val columns = getSourceColumns()
    val mappings = items
    val dataSource = DataSourceData.getDataSource(controller.modelController, getTargetTableId()) as? DasDataSource
    val targetCols = getTargetColumnsImpl()
    val defaultMappings = DbMappingColumnsEditor.getDefaultMappings(columns, targetCols, mappings, dataSource, false)
    myAutoMappingsCache = defaultMappings
    return defaultMappings
  }

  private var mySourceColumnsCache: List<Column>? = null
  private var myTargetColumnNamesCache: Map<String, String>? = null

  /**
   * Source column descriptor whose column number is its index in the source list.
   */
  class DetectedColumnDescriptor(val id: ColId, val num: Int, name: String, typeName: String) : TypeNameColumnDescriptor(name, typeName),
                                                                                                                   GridColumn {
    override fun getColumnNumber(): Int = num
  }

  inner class TargetColumnInfo : ImmutableColumnInfo<ColumnMapping, String>(DatabaseBundle.message("column.name.target.column")),
                                 DbCsvColumnsEditor.SimplifyName.SimplifiableMarker {
    /**
     * A changed name keeps the row's source unless it is the auto placeholder; then it takes the
     * auto mapping of the old name, or not mapped. Example: (MY_AUTO, "id") renamed to "key",
     * where "id" auto-maps to s3, becomes (s3, "key", same override, isAuto false).
     */
    override fun withValue(mapping: ColumnMapping, value: String): ColumnMapping {
      if (mapping.tgtName == value) return mapping
      val id = mapping.srcId.takeIf { !isAuto(it) } ?: getAutoMapping(mapping.tgtName) ?: ColId("")
      return ColumnMapping(id, value, mapping.tgtTypeOverride, false)
    }

    override fun isCellEditable(mapping: ColumnMapping): Boolean {
      return isAutoMode()
    }

    override fun valueOf(value: ColumnMapping): String {
      return value.tgtName
    }

    override fun getEditor(item: ColumnMapping?): TableCellEditor {
      return DefaultCellEditor(JTextField())
    }

    override fun getRenderer(mapping: ColumnMapping): TableCellRenderer {
      // A new renderer is built for each request from the current cached target names.
      val targetColumnNames = getTargetColumnNames()
      return TargetColumnInfoRenderer(targetColumnNames)
    }
  }

  private inner class SourceColumnInfo : ImmutableColumnInfo<ColumnMapping, Column>(DatabaseBundle.message("column.name.source.column")) {
    override fun valueOf(value: ColumnMapping): Column {
      // Only the id matters here: the name is the id value and the type is empty, and
      // MyMappingCellEditor.getTextFor resolves the display text by id.
      return Column(value.srcId, value.srcId.value, null, "")
    }

    override fun isCellEditable(value: ColumnMapping): Boolean {
      return true
    }

    override fun getRenderer(value: ColumnMapping): TableCellRenderer {
      val columns = getSourceColumns()
      // The renderer is reused while getSourceColumns returns the same cached list; after
      // invalidateMappings a new list instance triggers a new renderer.
      if (mappingEditor == null || mappingEditor!!.myAccessibleValues !== columns) {
        mappingEditor = MyMappingCellEditor(columns)
      }
      return mappingEditor!!
    }

    override fun getEditor(value: ColumnMapping): TableCellEditor {
      // A fresh combo editor is made for each edit and opens on a single click.
      return MyMappingCellEditor(getSourceColumns()).withClickCount(1)
    }

    override fun withValue(item: ColumnMapping, value: Column): ColumnMapping {
      // Choosing a source always clears isAuto on the row.
      return ColumnMapping(value.id, item.tgtName, item.tgtTypeOverride, false)
    }

    private var mappingEditor: MyMappingCellEditor? = null
  }

  inner class TargetColumnTypeInfo : ImmutableColumnInfo<ColumnMapping, String?>(
    DatabaseBundle.message("column.name.target.column.type")
  ) {
    override fun withValue(mapping: ColumnMapping, value: String?): ColumnMapping {
      // An empty type is stored as a null override; the recursive call runs only once because null
      // is not "".
      if (value == "") return withValue(mapping, null)
      if (mapping.tgtTypeOverride == value) return mapping
      val id = mapping.srcId.takeIf { !isAuto(it) } ?: getAutoMapping(mapping.tgtName) ?: ColId("")
      return ColumnMapping(id, mapping.tgtName, value, false)
    }

    override fun isCellEditable(mapping: ColumnMapping): Boolean {
      return isAutoMode()
    }

    override fun valueOf(value: ColumnMapping): String? {
      return value.tgtTypeOverride
    }

    override fun getEditor(item: ColumnMapping?): TableCellEditor {
      val editor = createEditor(findDataSource())
      // The source column is looked up only in auto mode; otherwise the editor gets null.
      val srcCol = if (isAutoMode() && item != null) {
        getSourceColumns().find { it.id == item.srcId }
      } else null
      return TargetColumnTypeInfoEditor(editor, item, this@DbMappingColumnsEditor, srcCol)
    }

    private fun findDataSource(): DbDataSource? {
      return DbImportDataPreviewManager.findDataSource(controller.modelController, identity, MappingData.DATA_SOURCE_REF)
    }

    private fun createEditor(dataSource: DbDataSource?): EditorTextField {
      // The type editor is an SQL type fragment in the dialect of the mapping's data source.
      val file: SqlCodeFragment = SqlPsiFacade.getInstance(controller.project)
        .createTypeElementFragment(DbSqlUtil.getLanguage(dataSource), dataSource, null, "")
      val editor = DatabaseDialogsHelper.createLanguageEditorField(file)
      editor.setFontInheritedFromLAF(true)
      editor.addSettingsProvider { it.setBorder(JBUI.Borders.empty(4, 6)) }
      return editor
    }

    override fun getRenderer(mapping: ColumnMapping): TableCellRenderer {
      val srcCol = if (isAutoMode()) {
        getSourceColumns().find { it.id == mapping.srcId }
      } else null
      return TargetColumnTypeInfoRenderer(this@DbMappingColumnsEditor, mapping, srcCol)
    }
  }

  /**
   * Combo entries are the auto and not-mapped placeholders followed by the given source columns.
   */
  private inner class MyMappingCellEditor(val myAccessibleValues: List<Column>) : ComboBoxTableRenderer<Column>(withExtraItems(
    myAccessibleValues)) {
    private val myAccessibleValuesById = myAccessibleValues.associateBy { it.id }

    protected fun getPreferredSizeMaxValues(): Int = 10

    override fun getTextFor(value: Column): String {
      // Text is chosen in this order: not mapped, the auto placeholder, a row flagged isAuto shown
      // as the auto label plus its source name, and finally the column name, falling back to the
      // id value.
      if (isNotMapped(value)) return DatabaseBundle.message("not.mapped")
      if (isAuto(value)) return getAutoMappingText(null)
      val autoId = curCol?.takeIf { it.isAuto }?.srcId
      if (autoId != null) return getAutoMappingText(autoId)

      return findExisting(value.id)?.name ?: value.name
    }

    private fun getAutoMappingText(autoId: ColId?): String {
      val mappedColumn = autoId?.let { findExisting(it)?.name ?: it.value }
      // Example: for a source column named price the text is the auto label followed by "
      // (price)"; with no id only the label is shown.
      return DatabaseBundle.message("label.auto") + if (mappedColumn == null) "" else " ($mappedColumn)"
    }

    private fun findExisting(id: ColId): Column? {
      return myAccessibleValuesById[id]
    }

    /**
     * Holds the row being rendered; getTextFor and customizeComponent read it.
     */
    private var curCol: ColumnMapping? = null
    override fun getTableCellRendererComponent(table: JTable,
                                               value: Any,
                                               isSelected: Boolean,
                                               hasFocus: Boolean,
                                               row: Int,
                                               column: Int): Component {
      val editorItems = this@DbMappingColumnsEditor.items
      // A row outside the item range leaves no current row.
      curCol = if (row in 0 until editorItems.size) editorItems[row] else null
      return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column)
    }

    override fun customizeComponent(value: Column?, table: JTable, isSelected: Boolean) {
      super.customizeComponent(value, table, isSelected)
      val color = when {
        // Grey text marks a missing value, an empty source name (the not-mapped entry) or a row
        // whose target name is empty.
        value == null || StringUtil.isEmpty(value.srcName) || curCol?.tgtName?.isEmpty() == true -> UIUtil.getLabelDisabledForeground()
        else -> UIUtil.getLabelForeground()
      }
      setForeground(color)
    }
  }

  /**
   * Deletes the selected rows whose target name is not a column of the target table.
   */
  private inner class CleanupNonExisting : DumbAwareAction(DatabaseBundle.message("action.remove.non.existent.column.text")) {
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

    override fun update(e: AnActionEvent) {
      val table = getTable(e)
      val existing = getTargetColumnNames()
      // Enabled only when the table shows a TargetColumnInfo column and at least one selected row
      // names a missing target column.
      e.presentation.setEnabledAndVisible(findTargetColumnInfo(table) != null && table?.selectedObjects?.find { it.tgtName !in existing } != null)
    }

    override fun actionPerformed(e: AnActionEvent) {
      val table = getTable(e) ?: return
      val info = findTargetColumnInfo(table) ?: return
      val existing = getTargetColumnNames()
      // The selected row indices are compared against each item's position in the model list.
      val selection = IntOpenHashSet(table.selectedRows)
      val model = table.tableViewModel
      val items = ArrayList(model.items)
      val it = items.listIterator()
      var row = -1
      while (it.hasNext()) {
        val item = it.next()
        row++
        // row counts every item returned by next, so it stays the row's position in the model
        // even after earlier items are removed.
        if (!selection.contains(row)) continue
        if (item.tgtName !in existing) it.remove()
      }
      // The filtered list replaces the model items in a single call.
      model.setItems(items)
    }

    private fun findTargetColumnInfo(table: TableView<ColumnMapping>?): DbMappingColumnsEditor<*>.TargetColumnInfo? {
      return table?.tableViewModel?.columnInfos?.firstNotNullOfOrNull { it as? DbMappingColumnsEditor<*>.TargetColumnInfo }
    }

    private fun getTable(e: AnActionEvent): TableView<ColumnMapping>? {
      return e.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT) as? TableView<ColumnMapping>
    }
  }

  companion object {
    fun isAuto(value: Column): Boolean = isAuto(value.id)

    fun isNotMapped(value: Column): Boolean = isNotMapped(value.id)

    /**
     * The auto placeholder is recognised by equality with MY_AUTO.
     */
    fun isAuto(value: ColId): Boolean = MY_AUTO == value

    /**
     * An empty id value means not mapped.
     */
    fun isNotMapped(value: ColId): Boolean = value.value.isEmpty()

    private fun getColumns(controller: DbEditorModelController, tableId: ElementIdentity<*>?): JBIterable<BasicLikeColumn> {
      // Finds the column child kind under the table's meta object, lists the table's children from
      // the controller's actual owner, keeps those that resolve to BasicLikeColumn and sorts them
      // by position; returns an empty result if the table id, column meta or owner is missing.
      val colMeta: BasicMetaObject<*>? = tableId?.let { BasicMetaUtils.findChild(it.metaObject, ObjectKind.COLUMN) }
      val owner = controller.actualOwner
      if (colMeta != null && owner != null && tableId != null) {
        val iterable = owner.getChildren(tableId, colMeta).filterMap { owner.find(it) as BasicLikeColumn? }
        return iterable.sort(Comparator.comparing(BasicLikeColumn::getPosition))
      }
      else {
        return JBIterable.empty()
      }
    }

    fun getDefaultMappings(columns: List<Column>,
                           targetCols: JBIterable<BasicLikeColumn>,
                           mappings: List<ColumnMapping>,
                           dataSource: DasDataSource?,
                           ignoreAuto: Boolean
    ): Map<AutoValueDescriptor, DetectedColumnDescriptor> {
      // Without a data source there is no target dialect, so no mapping is made.
      if (dataSource == null) return emptyMap()
      val dbms = dataSource.dbms
      // A missing version is treated as Version.INFINITY.
      val version = ObjectUtils.chooseNotNull(dataSource.version, Version.INFINITY)
      // Each source column's list index becomes its descriptor number.
      val sourceColumns = columns.mapIndexed { idx, c -> asDescriptor(dbms, version!!, idx, c) }
      val targetColumns: List<AutoValueDescriptor> = targetCols.map { ImportUtilCore.createDescriptor(it) }.toList()
      return getMapping(dbms, sourceColumns, targetColumns, mappings, ignoreAuto)
    }

    // Explicit mappings come first; the remaining insertable targets are matched against the unused sources
    fun getMapping(
      targetDbms: Dbms,
      sourceColumns: List<DetectedColumnDescriptor>,
      targetColumns: List<AutoValueDescriptor>,
      mappings: List<ColumnMapping>,
      ignoreAuto: Boolean
    ): Map<AutoValueDescriptor, DetectedColumnDescriptor> {
      val res = mutableMapOf<AutoValueDescriptor, DetectedColumnDescriptor>()
      // First pass: each target with a matching row takes that row's source, but only if the
      // source id exists among the source columns.
      for (consumer in targetColumns) {
        val producer = findMapping(mappings, consumer, ignoreAuto)?.let { mapping ->
          sourceColumns.find { it.id == mapping.srcId }
        }
        if (producer != null) res[consumer] = producer
      }
      val mappedSources = res.values.toSet()
      // Targets with a mapping whose source is missing are left out of the second pass unless the
      // source is the auto placeholder, as are targets that do not take part in an insert.
      val toInsert = targetColumns.filter { consumer ->
        consumer !in res && findMapping(mappings, consumer, ignoreAuto).let { it == null || isAuto(it.srcId) } &&
        JdbcEngineUtils.shouldParticipateInInsert(targetDbms, consumer, true)
      }
      // Example: targets a, b, c, d; rows (s2, "b"), (MY_AUTO, "c"), (empty id, "d"); sources s1,
      // s2, s3. Pass one maps b to s2. The strategy then gets a and c, provided they take part in
      // an insert, together with s1 and s3, while d stays unmapped.
      val remaining = sourceColumns.filter { it !in mappedSources }
      // Keys from the strategy are targets not already in res, so first-pass results are never
      // replaced.
      res += ColumnMappingStrategy.map(toInsert, remaining)
      return res
    }

    private fun findMapping(mappings: List<ColumnMapping>, consumer: AutoValueDescriptor, ignoreAuto: Boolean): ColumnMapping? {
      // Returns the first row whose target name matches; with ignoreAuto set, rows flagged isAuto
      // are skipped.
      return mappings.find { (!ignoreAuto || !it.isAuto) && it.tgtName == consumer.name }
    }

    fun asDescriptor(dbms: Dbms, version: Version, idx: Int, c: Column): DetectedColumnDescriptor {
      val desc = ImportUtilCore.asDescriptor(c.srcName, DasUnresolvedTypeReference.of(c.type))
      // The detected type is treated as coming from Dbms.UNKNOWN at Version.INFINITY and converted
      // to the target dialect; a null conversion result throws at the non-null assertion.
      val typeName = ImportUtilCore.convertTypeName(Dbms.UNKNOWN, Version.INFINITY, dbms, version, desc)
      return DetectedColumnDescriptor(c.id, idx, c.srcName, typeName!!)
    }

  }
}

/**
 * Id of the auto placeholder entry, shared by isAuto and withExtraItems.
 */
internal val MY_AUTO: ColId = ColId("\u0000auto")
/**
 * Empty id of the not-mapped entry, which matches isNotMapped.
 */
private val MY_NOT_MAPPED: ColId = ColId("")


// Prepends the "auto" and "not mapped" placeholder entries to the given columns
internal fun withExtraItems(columns: List<Column>): Array<Column?> {
  // Two placeholder slots are followed by the columns; for example 3 columns give 5 entries, with
  // column i at index i + 2.
  val right = arrayOfNulls<Column>(2 + columns.size)
  right[0] = Column(MY_AUTO, MY_AUTO.value, null, "")
  right[1] = Column(MY_NOT_MAPPED, MY_NOT_MAPPED.value, null, "")
  columns.withIndex().forEach { (i, column) -> right[i + 2] = column }
  return right
}
