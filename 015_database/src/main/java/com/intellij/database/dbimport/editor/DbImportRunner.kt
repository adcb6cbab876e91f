/*
 * Turns an import configuration tree, held by an ElementOwner under a root element, into a list of
 * DataImporter objects and runs them one after another with progress reporting. The private
 * builder collects the root's source children (CSV, scripted, database table and database query,
 * in that order) and turns each into a SourceDefinition that says how rows are read and which
 * columns they produce. It then creates one importer per mapping child of that source. Each
 * importer's target table, column mapping and error-file settings are resolved through the owner's
 * resolve assistant. The runner stops at the first importer that does not report success.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.DatabaseBundle
import com.intellij.database.actions.ImportAction
import com.intellij.database.actions.ImportEditorContext
import com.intellij.database.actions.ImportSourceType
import com.intellij.database.csv.CsvFormat
import com.intellij.database.datagrid.DataGridListModel
import com.intellij.database.dbimport.CachedDataSourceType
import com.intellij.database.dbimport.DataImporter
import com.intellij.database.dbimport.DatabaseSourceType
import com.intellij.database.dbimport.ErrorTaskInfo
import com.intellij.database.dbimport.ImportInfo
import com.intellij.database.dbimport.ImportSettings
import com.intellij.database.dbimport.ImportUtilCore
import com.intellij.database.dbimport.ReaderTask
import com.intellij.database.dbimport.csv.CsvSourceType
import com.intellij.database.dbimport.editor.data.CsvSourceData
import com.intellij.database.dbimport.editor.data.DataSourceData
import com.intellij.database.dbimport.editor.data.DbQuerySourceData
import com.intellij.database.dbimport.editor.data.DbTableSourceData
import com.intellij.database.dbimport.editor.data.DetectedColumnsData
import com.intellij.database.dbimport.editor.data.MappingData
import com.intellij.database.dbimport.editor.data.ScriptedSourceData
import com.intellij.database.dbimport.editor.editor.DbCsvFormatEditor
import com.intellij.database.dbimport.editor.editor.DbErrorsPathEditor
import com.intellij.database.dbimport.editor.editor.DbMappingColumnsEditor
import com.intellij.database.dbimport.scripted.ScriptedSourceType
import com.intellij.database.extractors.DatabaseFormatterCreator
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.model.basic.BasicTable
import com.intellij.database.model.basic.ContextMetaObjectFactory
import com.intellij.database.model.basic.WrapperElement
import com.intellij.database.model.meta.BasicMetaUtils
import com.intellij.database.model.meta.BasicResolveAssistant
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbNamespace
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.psi.DbTable
import com.intellij.database.schemaEditor.ElementIdentity
import com.intellij.database.schemaEditor.ElementOwner
import com.intellij.database.util.DasUtil
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.ObjectPaths
import com.intellij.database.util.traceableFrame
import com.intellij.grid.scripting.impl.DataLoaderManager
import com.intellij.grid.scripting.impl.ScriptedGridDataHookUp
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.platform.util.progress.internalCurrentStepAsSequential
import com.intellij.util.containers.JBIterable
import com.intellij.util.text.nullize
import java.io.FileWriter
import java.nio.charset.StandardCharsets
import java.util.concurrent.CancellationException

/**
 * Holds the importers built by the companion's create; the list order is the order in which
 * imports run.
 */
internal class DbImportRunner(val importers: List<DataImporter>) {
  /**
   * Returns true only when every importer succeeded; an empty list is treated as an error rather
   * than as a trivial success.
   */
  suspend fun runImport(): Boolean {
    if (importers.isEmpty()) throw RuntimeException("Nothing to import")
    // Splits the current progress into one sequential step per importer, so each importer's
    // progress is reported as its share of the whole.
    internalCurrentStepAsSequential(importers.size).use {
      with(it.reporter) {
        for (importer in importers) {
          // An early return leaves the remaining importers unrun, so a failed import is never
          // followed by later ones.
          if (!itemStep { runImport(importer) }) return false
        }
      }
    }
    return true
  }

  /**
   * A null or false result from importData both count as failure, since only an exact true passes
   * the comparison.
   */
  private suspend fun runImport(importer: DataImporter): Boolean =
    traceableFrame(DatabaseBundle.message("progress.title.importing.data")) { importer.importData() == true }

  companion object {
    /**
     * Entry point: the owner holds the edited configuration, rootId is the element whose children
     * are the sources, and the cached-data manager may supply rows already loaded for database
     * sources.
     */
    fun create(project: Project, targetOwner: ElementOwner, rootId: ElementIdentity<*>, cachedDataManager: DbImportCachedDataManager) =
      DbImportBuilder(project, targetOwner, rootId, cachedDataManager).createRunner()

    /**
     * Reads the configuration once, at runner creation; edits to the owner made later do not
     * affect an already built runner.
     */
    private class DbImportBuilder(private val myProject: Project, private val myTargetOwner: ElementOwner, private val myRootId: ElementIdentity<*>, private val myCachedDataManager: DbImportCachedDataManager){
      fun createRunner(): DbImportRunner {
        return DbImportRunner(createImporters().toList())
      }

      // One importer per mapping of every source that could be created
      private fun createImporters() =
        getSourceElements().flatten { srcId ->
          val srcDef = createSource(srcId) ?: return@flatten JBIterable.empty<DataImporter>()
          // A source that createSource cannot build is skipped together with all its mappings; a
          // source with no mappings contributes no importer.
          getMappings(srcId).map { createImporter(srcDef, it) }
        }

      private fun createImporter(srcDef: SourceDefinition, mapping: WrapperElement<MappingData>): DataImporter {
        val resolveAssistant = myTargetOwner.resolveAssistant
        return createImporter(srcDef, mapping, resolveAssistant)
      }

      // The order of the appends fixes the import order: all CSV sources first, then scripted,
      // table and query sources.
      private fun getSourceElements(): JBIterable<ElementIdentity<*>> {
        return JBIterable.empty<ElementIdentity<*>>()
          .append(getChildren(myRootId, CsvSourceData.META))
          .append(getChildren(myRootId, ScriptedSourceData.META))
          .append(getChildren(myRootId, DbTableSourceData.META))
          .append(getChildren(myRootId, DbQuerySourceData.META))
      }

      // The child meta object depends on the parent's meta object, so the same data class is
      // looked up per parent kind.
      private fun <T : BasicElement> getChildren(parentId: ElementIdentity<*>, ctxMeta: ContextMetaObjectFactory.BasicContextMetaObject<T>): JBIterable<ElementIdentity<T>> =
        myTargetOwner.getChildren(parentId, ctxMeta.get(parentId.metaObject))

      // Mapping identities that the owner cannot find are dropped silently by filterMap.
      private fun getMappings(parentId: ElementIdentity<*>): JBIterable<WrapperElement<MappingData>> =
        myTargetOwner.getChildren(parentId, MappingData.META.get(parentId.metaObject))
          .filterMap { myTargetOwner.find(it) }

      // Returns null when the identity matches none of the four source kinds or its element is
      // missing; createImporters then skips it.
      private fun createSource(srcId: ElementIdentity<*>): SourceDefinition? {
        val csvId = ElementIdentity.tryCast(srcId, CsvSourceData.META)
        if (csvId != null) {
          val csv: WrapperElement<CsvSourceData> = myTargetOwner.find(csvId) ?: return null
          return createCsvSource(csv)
        }

        val scriptedId = ElementIdentity.tryCast(srcId, ScriptedSourceData.META)
        if (scriptedId != null) {
          val scripted = myTargetOwner.find(scriptedId) ?: return null
          return createScriptedSource(scripted)
        }

        // Cached rows are looked up only for the two database kinds; CSV and scripted sources
        // return before this point.
        val cachedData = myCachedDataManager.getCachedData(myTargetOwner, srcId)

        val tableSourceId = ElementIdentity.tryCast(srcId, DbTableSourceData.META)
        if (tableSourceId != null) {
          val tblData = myTargetOwner.find(tableSourceId) ?: return null
          return createDbTableSource(tblData, cachedData, myTargetOwner.resolveAssistant)
        }

        val querySourceId = ElementIdentity.tryCast(srcId, DbQuerySourceData.META)
        if (querySourceId != null) {
          val queryData = myTargetOwner.find(querySourceId) ?: return null
          return createDbQuerySource(queryData, cachedData, myTargetOwner.resolveAssistant)
        }
        return null
      }

      private fun createDbTableSource(dbSrc: WrapperElement<DbTableSourceData>,
                                      cachedData: DataGridListModel?,
                                      assistant: BasicResolveAssistant): SourceDefinition {
        // The table is resolved in the edited model and then mapped to the original owner via
        // toOriginal, because only an original element can be located in the live data source.
        val srcDataSource = findDataSource(BasicMetaUtils.resolve(dbSrc, DbTableSourceData.DATA_SOURCE_REF, assistant))
        val srcLds = srcDataSource?.let { DbImplUtilCore.getMaybeLocalDataSource(it) }
        val origSrcTable = toOriginal(myTargetOwner, BasicMetaUtils.resolve(dbSrc, DbTableSourceData.TABLE_REF, assistant))
        val dbSrcTable = srcDataSource?.findElement(origSrcTable) as? DbTable
        // Either an unknown data source or a table the data source no longer contains ends in the
        // exception below.
        if (srcLds != null && dbSrcTable != null) {
          // Without cached data the table is read live from the database; with cached data the
          // rows copied by getRows are imported, and the table is still passed along.
          val type = if (cachedData == null) DatabaseSourceType(srcLds, srcDataSource!!, dbSrcTable, srcDataSource.project)
                     else CachedDataSourceType(srcDataSource!!, srcLds, dbSrcTable.name, getRows(cachedData), dbSrcTable, DatabaseFormatterCreator(srcLds.dbms))
          // Producer columns come from the original table, with positions matching column order,
          // so the first column has index 0.
          val producers = origSrcTable!!.columns.mapIndexed { idx, c ->
            val d = ImportUtilCore.createDescriptor(c)
            DbMappingColumnsEditor.DetectedColumnDescriptor(DetectedColumnsData.ColId(d.name), idx, d.name, d.typeName!!)
          }
          return SourceDefinition(type, producers, null)
        }
        else {
          throw RuntimeException("Source table not specified")
        }
      }

      private fun createDbQuerySource(dbSrc: WrapperElement<DbQuerySourceData>,
                                      cachedData: DataGridListModel?,
                                      assistant: BasicResolveAssistant): SourceDefinition {
        val srcDataSource = findDataSource(BasicMetaUtils.resolve(dbSrc, DbQuerySourceData.DATA_SOURCE_REF, assistant))
        // Unlike the table source, the local data source is requested before the null check, and
        // both values must be non-null to proceed.
        val srcLds = DbImplUtilCore.getMaybeLocalDataSource(srcDataSource)
        if (srcDataSource != null && srcLds != null) {
          // The resolved namespace becomes the query's search path, so unqualified names in the
          // query resolve against it.
          val srcNamespace = BasicMetaUtils.resolve(dbSrc, DbQuerySourceData.TARGET_REF, assistant)
          val query =  dbSrc.delegate.query
          val type = if (cachedData == null) DatabaseSourceType(srcLds, srcDataSource, dbSrc.name, query, srcDataSource.project, ObjectPaths.searchPathOf(
            srcNamespace), null, DatabaseFormatterCreator(srcDataSource.dbms))
                     else CachedDataSourceType(srcDataSource, srcLds, dbSrc.name, getRows(cachedData), null, query, ObjectPaths.searchPathOf(srcNamespace), DatabaseFormatterCreator(srcDataSource.dbms))

          // Query columns are taken from the stored configuration, not from running the query, so
          // they reflect what was detected when the import was set up.
          val producers = dbSrc.delegate.columns.mapIndexed { idx, c ->
            DbMappingColumnsEditor.DetectedColumnDescriptor(c.id, idx, c.srcName, c.type)
          }
          return SourceDefinition(type, producers, null)
        }
        else {
          throw RuntimeException("Query context is not specified")
        }
      }

      // Copies each grid row into a plain array, one value per cell; a model with zero rows gives
      // an empty list.
      fun getRows(model: DataGridListModel): List<Array<Any?>> {
        return model.rows.map { r ->
          Array(r.size) { i -> r.getValue(i) }
        }
      }

      private fun createImporter(definition: SourceDefinition,
                                 mapping: WrapperElement<MappingData>,
                                 assistant: BasicResolveAssistant): DataImporter {
        // No data source means the table is never resolved, so both cases reach the
        // CancellationException below.
        val dataSource = findDataSource(BasicMetaUtils.resolve(mapping, MappingData.DATA_SOURCE_REF, assistant))
        val table: BasicTable? = dataSource?.let { BasicMetaUtils.resolve(mapping, MappingData.TABLE_REF, assistant) }
        if (table == null) throw CancellationException("No target table specified")
        val destMetaObject = dataSource!!.dbms
        // Consumers are the target table's columns in table order; getMapping pairs them with the
        // source producers using the saved column mappings.
        val consumers = table.columns.map { ImportUtilCore.createDescriptor(it) }.toList()
        val rawMapping = DbMappingColumnsEditor.getMapping(destMetaObject, definition.producers, consumers, mapping.delegate.columnMappings, false)
        // Columns without a source id stay unmapped
        val colMapping = rawMapping.filter { it.value.id.value.isNotEmpty() }
        // The nearest ancestor of the table that exists in the original model is used, and the
        // namespace is that element itself or its closest namespace parent; it can be null.
        val namespace = DasUtil.getParentOfClass(findAnyOrigByTarget(myTargetOwner, table), BasicNamespace::class.java, false)
        val info = ImportInfo.Builder()
          .producerName(definition.sourceType.producerName)
          .producers(definition.producers)
          .csvFormat(definition.csvFormat)
          .consumer(table)
          .consumers(consumers)
          .mapping(colMapping)
          .context(ImportEditorContext(dataSource, dataSource.findElement(namespace) as? DbNamespace, null))
          .errorTaskInfo(createErrorTaskInfo(mapping.delegate))
          .insertAsNull(mapping.delegate.inconvertibleAsNull)
          .lockTable(mapping.delegate.disableConstraints)
          .build(definition.sourceType as ImportSourceType)
        // the import's choices are remembered for the next import
        ImportSettings.store(info)

        // The source type is cast both to ImportSourceType above and to ReaderTask.SourceFactory
        // here, so every source type built by this builder must implement both.
        return DataImporter(myProject, definition.sourceType as ReaderTask.SourceFactory, info)
      }

      // Looks the data source up by its stored id through DbPsiFacade.
      private fun findDataSource(dsElement: WrapperElement<DataSourceData>?): DbDataSource? {
        val id = dsElement?.delegate?.dataSourceId
        return DbPsiFacade.getInstance(myProject).findDataSource(id)
      }

      // csvFormat is set only by createCsvSource; the other source kinds pass null.
      private class SourceDefinition(val sourceType: ImportAction.SourceType,
                                     val producers: List<DbMappingColumnsEditor.DetectedColumnDescriptor>,
                                     val csvFormat: CsvFormat?)

      companion object {
        private fun createCsvSource(csv: WrapperElement<CsvSourceData>): SourceDefinition {
          val csvData = csv.delegate
          // The path is refreshed from disk before lookup, so a file created after the last VFS
          // refresh is still found.
          val file = LocalFileSystem.getInstance().refreshAndFindFileByPath(csvData.path) ?: throw RuntimeException("File not found " + csvData.path)
          // The configured charset is set on the file itself so that the CSV reader decodes with
          // it.
          file.charset = csvData.charset
          val csvSource = CsvSourceType(file, 1048576)
          // CSV cells are text, so every producer column is typed TEXT whatever its content.
          val producers = csvData.columns.mapIndexed { idx, c ->
            DbMappingColumnsEditor.DetectedColumnDescriptor(c.id, idx, c.srcName, "TEXT")
          }
          // The effective format, not the editable one, is passed on, and a configuration without
          // a usable format aborts the whole runner creation.
          val format = DbCsvFormatEditor.DynamicCsvFormat.from(csvData) ?: throw RuntimeException("No format CSV found")
          return SourceDefinition(csvSource, producers, format.effectiveFormat)
        }

        /**
         * Like the CSV source, a missing file or an unknown loader throws, which aborts building
         * every importer.
         */
        private fun createScriptedSource(scripted: WrapperElement<ScriptedSourceData>): SourceDefinition {
          val scriptedData = scripted.delegate
          val sourceFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(scriptedData.path) ?: throw RuntimeException("File not found " + scriptedData.path)
          // nullize turns an empty loader name into null, so an empty name and an unregistered one
          // both end in the same exception.
          val loader = scriptedData.loader.nullize()?.let { DataLoaderManager.getInstance().getDataLoader(it) } ?: throw RuntimeException("No loader " + scriptedData.loader + " found")
          val producers = scriptedData.columns.mapIndexed { idx, c ->
            DbMappingColumnsEditor.DetectedColumnDescriptor(c.id, idx, c.srcName, c.type)
          }
          // The header flag is written into the file's loader config as well as passed to
          // ScriptedSourceType, so both agree on whether the first row is data.
          ScriptedGridDataHookUp.ScriptedLoaderFileConfig.modify(sourceFile) {
            it.withFirstRowIsHeader(scriptedData.firstRowIsHeader);
          }
          return SourceDefinition(ScriptedSourceType(loader, sourceFile, scriptedData.firstRowIsHeader, 100), producers, null)
        }

        /**
         * The error file path comes from the mapping settings; a null path means no error file.
         */
        private fun createErrorTaskInfo(mapping: MappingData): ErrorTaskInfo {
          val path = DbErrorsPathEditor.getErrorsPath(mapping)
          // The writer is created only when the supplier is invoked, not while the importer is
          // being built, and it writes UTF-8.
          return ErrorTaskInfo({ if (path == null) null else FileWriter(path, StandardCharsets.UTF_8) }, path)
        }

        /**
         * Returns null when the owner has no original or tgt is null; otherwise the element with
         * the same identity in the original, which may also be null.
         */
        fun <E : BasicElement> toOriginal(owner: ElementOwner, tgt: E?): E? = owner.original?.let { if (tgt == null) null else it.findElement(owner.identify(tgt)) }

        // Walks up from the target towards the root until an element present in the original owner is found
        fun findAnyOrigByTarget(owner: ElementOwner, target: BasicElement?): BasicElement? {
          // Without an original owner there is nothing to match against, so the result is null.
          val oOwner = owner.original ?: return null
          var id: ElementIdentity<*>? = target?.let { owner.identify(it) }
          while (id != null) {
            val res = oOwner.find(id)
            if (res != null) return res
            // When the root is reached without a match, getParent yields null and the loop ends
            // with a null result.
            id = owner.getParent(id)
          }
          return null
        }
      }
    }
  }
}
