/*
 * Keeps the auto-created target tables and column mapping lists of the import editor in line with
 * their sources and with the user's edits. Each editor model event is turned into the identities
 * of the tables and mappings it affects. These identities are queued in a throttled set and later
 * processed in batches inside a controller transaction on a background coroutine. For a mapping,
 * the table reference is reconciled first: a target table is created, reused, dropped or switched
 * to an existing table. The column mapping list is then rebuilt, either automatically or by
 * matching it to an existing table's columns. For an auto-defined table, the companion rebuilds
 * its name, columns and types from the mapping and its source, which is CSV, scripted, a database
 * table or a query.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.DatabaseBundle
import com.intellij.database.Dbms
import com.intellij.database.datagrid.AutoValueDescriptor
import com.intellij.database.datagrid.DataConsumer
import com.intellij.database.datagrid.JdbcColumnDescriptor
import com.intellij.database.dbimport.ImportManager
import com.intellij.database.dbimport.ImportUtilCore
import com.intellij.database.dbimport.editor.data.CsvSourceData
import com.intellij.database.dbimport.editor.data.DataSourceData
import com.intellij.database.dbimport.editor.data.DbQuerySourceData
import com.intellij.database.dbimport.editor.data.DbTableSourceData
import com.intellij.database.dbimport.editor.data.DetectedColumnsData
import com.intellij.database.dbimport.editor.data.DetectedColumnsData.ColId
import com.intellij.database.dbimport.editor.data.DetectedColumnsData.Column
import com.intellij.database.dbimport.editor.data.FakeRootData
import com.intellij.database.dbimport.editor.data.MappingData
import com.intellij.database.dbimport.editor.data.MappingData.ColumnMapping
import com.intellij.database.dbimport.editor.data.ScriptedSourceData
import com.intellij.database.dbimport.editor.editor.DbMappingColumnsEditor
import com.intellij.database.dbimport.editor.editor.DbMappingColumnsEditor.DetectedColumnDescriptor
import com.intellij.database.dbimport.editor.model.state.DbAutoDefinitionState
import com.intellij.database.dbimport.editor.model.state.DbAutoReferenceModelState
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.ModelUtil
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicLikeColumn
import com.intellij.database.model.basic.BasicLikeTable
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicModMixinElement
import com.intellij.database.model.basic.BasicModModel
import com.intellij.database.model.basic.BasicModRoot
import com.intellij.database.model.basic.BasicModTable
import com.intellij.database.model.basic.BasicModTableOrViewColumn
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.model.basic.BasicTable
import com.intellij.database.model.basic.WrapperElement
import com.intellij.database.model.basic.WrapperElementFactory
import com.intellij.database.model.families.ModPositioningNamingFamily
import com.intellij.database.model.families.ModSingletonFamily
import com.intellij.database.model.meta.BasicMetaReference
import com.intellij.database.model.meta.BasicMetaReferenceList
import com.intellij.database.model.meta.BasicMetaUtils
import com.intellij.database.model.meta.BasicResolveAssistant
import com.intellij.database.model.meta.findChild
import com.intellij.database.model.meta.typedMetaObject
import com.intellij.database.model.properties.BasicReference
import com.intellij.database.model.properties.DataTypeFactory
import com.intellij.database.model.properties.references.BasicNameReference
import com.intellij.database.schemaEditor.DbDirectModelModifier
import com.intellij.database.schemaEditor.DbModelTransactionManager
import com.intellij.database.schemaEditor.ElementIdentity
import com.intellij.database.schemaEditor.ElementOwner
import com.intellij.database.schemaEditor.MultiElementIdentity
import com.intellij.database.schemaEditor.model.DbEditorModel
import com.intellij.database.schemaEditor.model.DbEditorModelController
import com.intellij.database.schemaEditor.model.DbEditorModelListener
import com.intellij.database.schemaEditor.model.DbModelIdentity
import com.intellij.database.schemaEditor.model.DbModelRef
import com.intellij.database.schemaEditor.model.DbModelResetHelper
import com.intellij.database.schemaEditor.model.applier.DbNameModelApplier
import com.intellij.database.schemaEditor.model.applier.DbReferenceModelApplier
import com.intellij.database.schemaEditor.model.state.DbCollectionModelState
import com.intellij.database.schemaEditor.model.state.DbReferenceModelState
import com.intellij.database.schemaEditor.model.state.DbStructureNodeState
import com.intellij.database.schemaEditor.model.state.DbStructureObjectModelState
import com.intellij.database.schemaEditor.ui.isAncestor
import com.intellij.database.script.generator.NamingServices
import com.intellij.database.types.DasType
import com.intellij.database.types.DasUnresolvedTypeReference
import com.intellij.database.util.DasUtil
import com.intellij.database.util.DbImplUtil
import com.intellij.database.util.Version
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Condition
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.util.ObjectUtils
import com.intellij.util.PathUtilRt
import com.intellij.util.containers.JBIterable
import com.intellij.util.containers.JBTreeTraverser

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.sql.Types

/**
 * Built once per controller. Construction both subscribes to the controller's model events and
 * starts the update loop in the controller's coroutine scope, so callers need no separate start
 * step.
 */
class DbImportAutoTableManager(private val myController: DbEditorModelController) {
  /**
   * Identities of tables and mappings waiting for an update. The event listener fills it, and the
   * processor below drains it in batches.
   */
  private val myScheduledUpdates = ThrottleSet<ElementIdentity<*>>()
  private val myScheduledUpdatesProcessor = ThrottleSetProcessor(myScheduledUpdates, DbImportAutoTableManagerMyScheduledUpdatesProcessorClosure(this))
  private val scope: CoroutineScope

  init {
    scope = myController.coroutineScope
    // Creation, modification, removal and apply all take the same path. The model is mapped to the
    // identities it affects and those are queued, so no table or mapping work runs inside the
    // event callback itself.
    myController.eventDispatcher.addListener(object : DbEditorModelListener {
      override fun created(model: DbEditorModel<*, *>) {
        process(model)
      }

      override fun modified(model: DbEditorModel<*, *>) {
        process(model)
      }

      override fun removed(model: DbEditorModel<*, *>) {
        process(model)
      }

      override fun applied(model: DbEditorModel<*, *>) {
        process(model)
      }

      private fun process(model: DbEditorModel<*, *>) {
        scheduleTableUpdate(model)
      }
    })
    val modalityState = myController.modalityState
    // The processing loop runs on the default dispatcher but carries the controller's modality
    // state, and it is named so it can be told apart in coroutine dumps.
    scope.launch(Dispatchers.Default + modalityState.asContextElement() + CoroutineName("DbImportAutoTableManager.ScheduledUpdates")) {
      myScheduledUpdatesProcessor.startProcessing()
    }
  }

  /**
   * Handles one batch fetched from the queue. The whole batch runs inside a single controller
   * transaction with a progress title, and the transaction is driven by an applier that receives
   * the fetcher and this manager.
   */
  internal suspend fun processScheduledUpdates(fetcher: ThrottleSetProcessor<ElementIdentity<*>>.ThrottleSetFetcher) {
    withContext(Dispatchers.Default) {
      myController.transactionManager.inTransaction(DatabaseBundle.message("progress.title.updating.new.table.structures"), this,
                                                    DbImportAutoTableManagerScheduledUpdatesApplier(fetcher, this@DbImportAutoTableManager))
    }
  }

  /**
   * Only enqueues. processAffectedObjects decides which identities are affected, and each one is
   * added to the throttled set.
   */
  private fun scheduleTableUpdate(model: DbEditorModel<*, *>) {
    processAffectedObjects(myController, model, DbImportAutoTableManagerScheduleTableUpdateClosure(myScheduledUpdates))
  }

  /**
   * Suspends on the scheduled update processor, so a caller can wait for queued updates.
   */
  suspend fun join() = myScheduledUpdatesProcessor.join()

  /**
   * Dispatches each queued identity by kind. Identities that cast to BasicModTable are filled as
   * auto tables; otherwise identities that cast to the mapping meta have their table reference and
   * column list updated. Any other identity is ignored.
   */
  internal fun updateScheduledObjects(data: Sequence<ElementIdentity<*>>, transaction: DbModelTransactionManager.DbModelTransaction) {
    for (it in data) {
      ElementIdentity.tryCast(it, BasicModTable::class.java)?.let {
        updateAutoTable(transaction, it)
      } ?: ElementIdentity.tryCast(it, MappingData.META)?.let { updateMapping(transaction, it) }
    }
  }

  /**
   * Works in two steps. First the table reference is reconciled, which may create, switch or drop
   * the target table. Then the column mapping list is rebuilt against the source columns, using
   * the target table's own columns when the mapping points at an existing table. It returns early
   * when the reference model or the column collection cannot be resolved.
   */
  private fun updateMapping(transaction: DbModelTransactionManager.DbModelTransaction, id: ElementIdentity<WrapperElement<MappingData>>) {
    val tableRefModel = myController.resolveModel(DbModelIdentity(id, MappingData.TABLE_REF))?.tryCastState { it as DbAutoReferenceModelState<BasicTable> } ?: return
    updateAutoReferenceDefinesTable(tableRefModel, id)
    val mappingColumnsModel = myController.resolveModel(DbModelIdentity(id, MappingData.COLUMN_MAPPINGS))
    val mappingColumnsState = DbCollectionModelState.tryCastItem(mappingColumnsModel?.state, MappingData.COLUMN_MAPPINGS) ?: return
    // tryCastItem already gave null for a missing model; this second check lets the compiler treat
    // mappingColumnsModel as non-null below.
    if (mappingColumnsModel == null) return

    val sourceColumns = getSourceColumns(id)
    // definesTable is read after updateAutoReferenceDefinesTable, so it reflects any switch to or
    // from an existing table made just above.
    if (!tableRefModel.state.definesTable) {
      val targetColumns = getColumns(tableRefModel.state.targetId).toList()
      updateManualMappingColumns(mappingColumnsState, sourceColumns, tableRefModel.state.targetId, targetColumns)
    }
    else {
      updateAutoMappingColumns(mappingColumnsModel.dbms, mappingColumnsState, sourceColumns)
    }
    // The rebuilt list is written to the actual model only when the controller has an actual
    // owner.
    myController.actualOwner?.let { mappingColumnsModel.applier.apply(mappingColumnsModel, it) }
  }

  /**
   * Reconciles a mapping's table reference with its schema and text. A target outside the
   * mapping's schema is cleared, and dropped first if the mapping had created it. A created table
   * whose typed reference now resolves to a different table is replaced by that table, and the
   * mapping stops defining it. A mapping with no target gets a table it defines, either its cached
   * earlier target or a new identity under the schema. The state is applied to the actual owner at
   * the end unless an early return skips it.
   */
  private fun updateAutoReferenceDefinesTable(tableRefModel: DbEditorModel<WrapperElement<MappingData>, DbAutoReferenceModelState<BasicTable>>,
                                              id: ElementIdentity<WrapperElement<MappingData>>) {
    val actualOwner = myController.actualOwner ?: return
    val tableRefState = tableRefModel.state
    // Null when the mapping has no resolvable schema reference. isValidRef then accepts only a
    // target with no parent.
    val schemaId = DbReferenceModelState.resolveReference(myController, id, MappingData.SCHEMA_REF)
    tableRefState.targetId?.let {
      if (!isValidRef(actualOwner, it, schemaId, id)) {
        if (tableRefState.definesTable) {
          dropTable(it, actualOwner)
        }
        tableRefState.setTargetId(null, null, tableRefState.actualRef, tableRefState.value)
      }
    }
    if (tableRefState.definesTable && tableRefState.targetId != null) {
      // An auto-named mapping keeps its created table, so the typed-text check below only applies
      // to a user-given name.
      if (tableRefState.isAutoName) return
      val reference = id.metaObject.getReference(MappingData.TABLE_REF) ?: return

      val ref = tableRefState.actualRef
      // Resolves the mapping's current reference against the actual model. If it names an existing
      // table other than the created one, the mapping switches to that table.
      val textualId = BasicMetaUtils.resolve(
        actualOwner.find(id),
        reference.referenceDesc,
        ref,
        actualOwner.resolveAssistant
      )?.let { actualOwner.identify(it) }
      if (textualId == null) return
      if (textualId == tableRefState.targetId) {
        return
      }

      // The table this mapping created is dropped before the switch, so it does not stay behind as
      // an orphan.
      tableRefState.targetId?.let { dropTable(it, actualOwner) }
      val existingSm = myController.getStructureNodeModel(textualId)
      val sm = existingSm ?: myController.createStructureNodeModel(textualId)

      tableRefState.setTargetId(textualId, DbModelRef(sm), ref, tableRefState.value)
      // Models below the newly resolved table are reset only when its structure node model had to
      // be created here, so an already tracked table keeps its editor state.
      if (existingSm == null) {
        DbModelResetHelper.reset(myController, actualOwner, myController.allModels.filter { isAncestor(myController.matcher, textualId, it.identity, false) })
      }
      tableRefState.definesTable = false
    }
    else {
      // An existing table chosen by the user stays as it is. Only a missing target leads to a
      // created table.
      if (tableRefState.targetId != null) return
      val prevTarget = tableRefState.createdTargetIdCache
      val tgtId: ElementIdentity<BasicTable>?
      // a previously created target is reused only when it is no longer alive and still belongs to the schema
      if (prevTarget != null && myController.getObjectModel(prevTarget)?.state?.isDropped != false && myController.matcher.getParent(prevTarget) == schemaId) {
        tgtId = prevTarget
      }
      else if (schemaId != null) {
        val reference = id.metaObject.getReference(MappingData.TABLE_REF) ?: return
        // Among the reference's possible target metas, picks the one whose parent meta is the
        // schema's meta. With no match the method returns without applying.
        val tgtMeta = reference.referenceDesc.targets.find { schemaId.metaObject == it.parent }?.tryCast(BasicTable::class.java) ?: return
        tgtId = myController.matcher.create(schemaId, tgtMeta)
        // Cached so a later pass can revive the same identity, for example after the schema
        // reference is cleared and restored.
        tableRefState.createdTargetIdCache = tgtId
      }
      else {
        tgtId = null
      }
      // Brings the target back to life: its object model is marked as not dropped, its structure
      // node is registered, its auto definition leaves manual mode, and the element is created in
      // the actual owner if needed.
      tgtId?.let {
        myController.createObjectEditorModel(it).state.isDropped = false
        myController.createStructureNodeModel(it).register()
        DbAutoDefinitionState.resolve(myController, it)?.isInManualMode = false
        actualOwner.findOrCreate(it)
      }
      tableRefState.definesTable = true
      // An auto-named mapping with no schema gets only a name taken from its source. Otherwise the
      // name comes from the existing reference, then from the state's text value, then from the
      // source default name. For example, with no reference and a value of orders, it becomes a
      // name reference to orders.
      if (tableRefState.isAutoName && tgtId == null) {
        val text = getSourceDefaultName(actualOwner, id)
        tableRefState.setTargetId(null, null, BasicNameReference.create(text), text)
      }
      else {
        val ref = tableRefState.actualRef ?: BasicNameReference.create(tableRefState.value as String) ?: BasicNameReference.create(getSourceDefaultName(actualOwner, id))
        val sm = tgtId?.let { DbModelRef(myController.createStructureNodeModel(it)) }
        tableRefState.setTargetId(tgtId, sm, ref, tableRefState.value)
      }
    }
    tableRefModel.applier.apply(tableRefModel, actualOwner)
  }

  private fun getSourceDefaultName(actualOwner: ElementOwner,
                                   id: ElementIdentity<WrapperElement<MappingData>>): String {
    // The mapping's parent is its source, so the default name is derived from the source element,
    // for example a CSV file name.
    return getSourceDefaultName(actualOwner.getParent(id)?.let { actualOwner.find(it) },
                                actualOwner.resolveAssistant)
  }

  /**
   * Walks the structure tree rooted at the table's node, covering the table and its structure
   * children such as columns. Each node's object is marked as dropped, the node is unregistered
   * from the controller, and its identity is dropped from the actual owner.
   */
  private fun dropTable(prevId: ElementIdentity<BasicTable>, actualOwner: ElementOwner) {
    JBTreeTraverser.from<DbModelRef<*, *>> {
      (it.state as? DbStructureNodeState<*, *>)?.structureChildren
    }.withRoot(DbModelRef.create(myController.getStructureNodeModel(prevId))).forEach { node ->
      (node.state as DbStructureNodeState<*, *>).objectRef?.let { it.state?.isDropped = true }
      node.unregister(myController)
      actualOwner.drop(node.identity)
    }
  }

  private fun isValidRef(actualOwner: ElementOwner,
                         targetId: ElementIdentity<BasicTable>,
                         schemaId: ElementIdentity<BasicSchema>?,
                         id: ElementIdentity<WrapperElement<MappingData>>): Boolean {
    // Equality of the parent identities only. A null schemaId therefore matches a target with no
    // parent in the actual owner.
    return actualOwner.getParent(targetId) == schemaId
  }

  /**
   * Rebuilds the mapping list of a table that the mapping defines itself. Manual entries keep
   * their target names, and auto entries take unique names derived from their source columns.
   * Entries whose source disappeared are re-matched by name when possible. Source columns that no
   * entry uses get new auto entries, placed in source column order.
   */
  private fun updateAutoMappingColumns(targetDbms: Dbms,
                                       mappingColumnsModel: DbCollectionModelState<ColumnMapping>,
                                       srcColumns: List<Column>) {
    val current = mappingColumnsModel.items.toMutableList()
    // Source ids that already have a manual entry with a target name. Manual entries that have no
    // target name for the same source are duplicates and are removed.
    val defined = current.asSequence().filter { it.tgtName.isNotEmpty() && !it.isAuto }.map { it.srcId }.toSet()
    current.removeIf { it.tgtName.isEmpty() && !it.isAuto && it.srcId in defined }
    val srcById = LinkedHashMap<ColId, Column>()
    for (c in srcColumns) {
      srcById[c.id] = c
    }
    val unmappedCols = HashSet<ColumnMapping>()
    val usedSrc = HashSet<Column>()
    // Only manual names start as occupied. Auto names are generated afresh below, so they cannot
    // collide with the manual names.
    val occupiedNames = current.filter { !it.isAuto }.mapTo(HashSet()) { it.tgtName }
    // Manual entries are processed first so they claim their source columns before any auto entry.
    // An auto entry that reuses an already claimed source is then cleared.
    mapUsages(current, srcById, unmappedCols, usedSrc, occupiedNames, false)
    mapUsages(current, srcById, unmappedCols, usedSrc, occupiedNames, true)
    // Drops auto entries whose source id no longer resolves, including those cleared during the
    // auto pass. Such entries can still be in unmappedCols, but mapUnmapped only rewrites entries
    // that remain in current.
    current.removeIf { it.isAuto && srcById[it.srcId] == null }

    mapUnmapped(targetDbms, current, srcColumns, unmappedCols, usedSrc)
    insertUnused(current, usedSrc, srcColumns, srcById, occupiedNames)
    mappingColumnsModel.setItems(current)
  }

  /**
   * Re-points entries whose source column vanished, by matching the target names of all current
   * entries against the source columns through the mapping editor's matcher. Entries the matcher
   * pairs get the matched source id, and that source counts as used. Entries it does not pair stay
   * unchanged.
   */
  private fun mapUnmapped(targetDbms: Dbms,
                          current: MutableList<ColumnMapping>,
                          srcColumns: List<Column>,
                          unmappedCols: HashSet<ColumnMapping>,
                          usedSrc: MutableSet<Column>,) {
    if (unmappedCols.isEmpty()) return
    val tgt = LinkedHashMap<ColumnMapping, AutoValueDescriptor>()
    for (c in current) {
      // Each target descriptor carries only the entry's target name and Types.OTHER, so the
      // matcher has no target type to use.
      val cd: JdbcColumnDescriptor = DataConsumer.Column(0, c.tgtName, Types.OTHER, null, null)
      tgt[c] = AutoValueDescriptor.DelegateDescriptor(cd, false, false, false)
    }
    val mapping = DbMappingColumnsEditor.getMapping(targetDbms, srcColumns.mapIndexed { idx, c -> DetectedColumnDescriptor(c.id, idx, c.srcName, "") }, tgt.values.toList(), current, false)
    current.replaceAll { m ->
      val mappedId = if (m !in unmappedCols) null else mapping[tgt[m]!!]?.id
      if (mappedId != null) {
        val srcC = srcColumns.find { it.id == mappedId }
        if (srcC != null) {
          usedSrc += srcC
        }
        // The entry counts as auto again only when its target name equals the matched column's
        // name.
        m.copy(
          srcId = mappedId,
          isAuto = m.tgtName == srcC?.name,
        )
      }
      else m
    }
  }

  /**
   * Runs over the entries of one kind, either manual or auto. Entries whose source is missing go
   * to unmappedCols. In the auto pass, an entry whose source is already used has its name reserved
   * and its source id cleared. Any other auto entry is renamed to a unique name based on the
   * source. Example: sources a and b, manual a to x, auto a, auto b. The manual pass uses a. The
   * auto a is then cleared and its name reserved, and auto b gets a name based on b that avoids x
   * and a.
   */
  private fun mapUsages(current: MutableList<ColumnMapping>,
                        srcById: Map<ColId, Column>,
                        unmappedCols: MutableSet<ColumnMapping>,
                        usedSrc: MutableSet<Column>,
                        occupiedNames: MutableSet<String>,
                        auto: Boolean) {
    for ((i, col) in current.withIndex()) {
      if (col.isAuto == auto) {
        val mapped = srcById[col.srcId]
        if (mapped == null) {
          unmappedCols += col
          continue
        }
        // usedSrc.add runs for manual entries too, which records their sources. The clearing
        // applies only in the auto pass.
        if (!usedSrc.add(mapped) && auto) {
          occupiedNames.add(col.tgtName)
          current[i] = col.copy(srcId = ColId(""))
          continue
        }
        if (auto) {
          val s = DbNameModelApplier.generateUniqueName(mapped.name, occupiedNames)
          occupiedNames.add(s)
          current[i] = col.copy(tgtName = s)
        }
      }
    }
  }

  private fun insertUnused(current: MutableList<ColumnMapping>,
                           usedSrc: Set<Column>,
                           srcColumns: List<Column>,
                           srcById: Map<ColId, Column>,
                           occupiedNames: MutableSet<String>,) {
    // When every source column is already used, nothing is added.
    if (usedSrc.size != srcColumns.size) {
      // Each new entry is auto and gets a unique target name, which is reserved at once so later
      // new entries do not repeat it.
      val toInsert = srcColumns.filterNot { it in usedSrc }.mapTo(mutableListOf()) {
        val name = DbNameModelApplier.generateUniqueName(it.name, occupiedNames)
        occupiedNames.add(name)
        ColumnMapping(it.id, name, null, true)
      }
      insertOrdered(current, toInsert, srcColumns)
    }
  }

  private fun insertOrdered(current: MutableList<ColumnMapping>,
                            toInsert: MutableList<ColumnMapping>,
                            srcColumns: List<Column>) {
    if (toInsert.isEmpty()) return
    // Orders new entries by their source's position. An entry whose source id is not in the list
    // gets -1 and sorts first.
    val indices = srcColumns.indices { id }
    sortAndInsertOrdered(current, toInsert) {
      indices.getInt(it.srcId)
    }
  }

  private fun sortAndInsertOrdered(current: MutableList<ColumnMapping>,
                                   toInsert: MutableList<ColumnMapping>,
                                   idxProvider: (ColumnMapping) -> Int) {
    // toInsert must be sorted before the merge, because insetOrderedInner takes candidates
    // strictly in list order.
    if (toInsert.size > 1) toInsert.sortWith(ColumnMappingIndexComparator<Any>(idxProvider))
    insetOrderedInner(current, toInsert, Comparator.comparing<ColumnMapping, Int>(idxProvider))
  }

  // merges the sorted toInsert items into current, placing each before the first element it compares less than
  private fun insetOrderedInner(current: MutableList<ColumnMapping>, toInsert: List<ColumnMapping>, comparator: Comparator<ColumnMapping>) {
    var iIdx = 0
    var cIdx = 0
    // The bound uses the growing size so a candidate can be appended once current is exhausted.
    // Example: current at positions 0, 2, 4 and candidates 1, 3, 5 give 0, 1, 2, 3, 4, 5, with 5
    // appended when the current element is null. After an insertion cIdx moves onto the displaced
    // element, which is compared again with the next candidate.
    while (cIdx <= current.size && iIdx < toInsert.size) {
      val m = current.getOrNull(cIdx)
      val candidate = toInsert[iIdx]
      if (m == null || comparator.compare(candidate, m) < 0) {
        current.add(cIdx, candidate)
        iIdx++
      }
      cIdx++
    }
  }

  /**
   * Aligns the mapping list with the columns of an existing target table. Pairs suggested by the
   * default matcher become new auto entries, or re-point existing auto entries with the same
   * target name. Auto entries for target names the matcher did not pair are removed. Every target
   * column that is still not covered gets an auto entry with no source.
   */
  private fun updateManualMappingColumns(mappingColumnsModel: DbCollectionModelState<ColumnMapping>,
                                         srcColumns: List<Column>,
                                         targetId: ElementIdentity<*>?,
                                         targetColumns: List<BasicLikeColumn>) {
    val columns = mappingColumnsModel.items.toMutableList()

    val mappings = getMappings(columns, srcColumns, targetId, targetColumns)
    val colIdxByTgt = columns.indices { tgtName }
    val newMappings = ArrayList<ColumnMapping>()
    for ((tgt, src) in mappings) {
      // removeInt both finds and removes the key, and gives -1 when the name has no entry. The
      // names left afterwards are the target names that the matcher did not pair.
      val idx = colIdxByTgt.removeInt(tgt.name)
      if (idx == -1) {
        newMappings += ColumnMapping(src.id, tgt.name, null, true)
      }
      else {
        val c = columns[idx]
        // Manual entries keep their chosen source even when the matcher suggests another one.
        if (c.isAuto && c.srcId != src.id) {
          columns[idx] = c.copy(srcId = src.id)
        }
      }
    }

    val indices = targetColumns.indices { name }
    val prevSrcIndices = columns.indices { srcId }
    val srcIndices = srcColumns.indices { id }
    // New entries are ordered by a comparator chain built from the target column index map, the
    // previous source index map and the source index map. They are then merged into the list using
    // target column positions.
    newMappings.sortWith(ThenBySrcIndexComparator(
      ThenByPrevSrcIndexComparator(
        TargetIndexComparator(indices), prevSrcIndices), srcIndices))
    insetOrderedInner(columns, newMappings, TgtNameIndexComparatorA<Any>(indices))

    if (!colIdxByTgt.isEmpty()) {
      // Only auto entries are removed. A manual entry whose target name went unpaired is kept.
      columns.removeIf { it.isAuto && it.tgtName in colIdxByTgt }
    }

    val used = columns.mapTo(HashSet()) { it.tgtName }
    // Placeholders have an empty source id and a target name. They are merged into the list by the
    // target column's position.
    val toInsert = targetColumns.asSequence().filter { it.name !in used }.map { ColumnMapping(ColId(""), it.name, null, true) }.toList()
    insetOrderedInner(columns, toInsert, TgtNameIndexComparatorB<Any>(indices))

    mappingColumnsModel.items = columns
  }

  // maps each key to the index of its element; missing keys give -1
  private inline fun <S, T> List<S>.indices(key: S.() -> T): Object2IntOpenHashMap<T> {
    // Unknown keys read as -1 through the default return value. When a key occurs more than once,
    // the last index wins because later entries overwrite earlier ones.
    val indexed = Object2IntOpenHashMap<T>()
    indexed.defaultReturnValue(-1)
    forEachIndexed { i, c ->
      indexed[c.key()] = i
    }
    return indexed
  }

  private fun getMappings(columnMappings: MutableList<ColumnMapping>,
                          srcColumns: List<Column>,
                          targetId: ElementIdentity<*>?,
                          targetColumns: List<BasicLikeColumn>): Map<AutoValueDescriptor, DetectedColumnDescriptor> {
    // Uses the data source of the target table as the type context for the default matcher.
    val dataSource = DataSourceData.getDataSource(myController, targetId) as DasDataSource?
    return DbMappingColumnsEditor.getDefaultMappings(srcColumns, JBIterable.from(targetColumns), columnMappings, dataSource, true)
  }

  /**
   * Source columns come from the detected columns of the mapping's parent source when it has them.
   * Otherwise they come from the columns of the table referenced by a table source, each with an
   * id built from the column name and its type specification, in position order. The id is the
   * plain name, and fillTable later looks up source columns by that same key.
   */
  private fun getSourceColumns(id: ElementIdentity<WrapperElement<MappingData>>): List<Column> {
    val parentId = myController.matcher.getParent(id)
    return DbCollectionModelState.resolve(myController, parentId, DetectedColumnsData.COLUMNS)?.let { ArrayList(it.items) }
           ?: DbReferenceModelState.resolveReference(myController, parentId, DbTableSourceData.TABLE_REF)
             .let { getColumns(it).map { c ->
               Column(ColId(c.name), c.name, null, c.dasType.specification)
             }.toList() }
  }

  private fun getColumns(tableId: ElementIdentity<*>?): JBIterable<BasicLikeColumn> {
    // Returns an empty iterable when there is no table, its meta has no column child kind, or the
    // controller has no actual owner.
    val colMeta = tableId?.let { tableId.metaObject.findChild(ObjectKind.COLUMN)?.tryCast(BasicLikeColumn::class.java) } ?: return JBIterable.empty()
    val owner = myController.actualOwner ?: return JBIterable.empty()
    // Columns are sorted by position, and a missing position counts as 0.
    return owner.getChildren(tableId, colMeta).filterMap { owner.find(it) }
      .sort(Comparator.comparing<BasicLikeColumn?, Short> { it?.position ?: 0 })
  }

  private fun updateAutoTable(transaction: DbModelTransactionManager.DbModelTransaction, id: ElementIdentity<BasicModTable>) {
    fillTable(transaction, myController, id)
  }

  companion object {
    /**
     * A table can be defined by a mapping only if it is absent from the original model, meaning it
     * was created in this editor. With no original owner, every table qualifies.
     */
    fun canBeDefinedByMapping(controller: DbEditorModelController, tableId: ElementIdentity<*>): Boolean {
      return controller.matcher.originalOwner?.find(tableId) == null
    }

    /**
     * Routes a changed model to the identities to update. An auto-definition state queues itself,
     * which is a table. A source queues each of its mappings together with their target tables. A
     * column-like element queues the mappings that point to its parent table. A mapping queues
     * itself and its target table. Any other model queues nothing.
     */
    private fun processAffectedObjects(controller: DbEditorModelController, model: DbEditorModel<*, *>,
                                       consumer: (ElementIdentity<*>) -> Unit) {
      val i = model.identity
      val meta = i.metaObject
      when {
        model.state is DbAutoDefinitionState -> consumer(i)
        DbImportDataPreviewManager.isSourceKind(meta.kind) -> processSource(controller, i, consumer)
        meta.kindOf(BasicLikeColumn::class.java) -> controller.matcher.getParent(i)?.let {
          processDependentMappings(controller, it, consumer)
        }
        meta.kind == MappingData.KIND -> processMapping(controller, i, consumer)
      }
    }

    private fun processMapping(controller: DbEditorModelController, identity: ElementIdentity<*>, consumer: (ElementIdentity<*>) -> Unit) {
      // The mapping is queued before its target table.
      consumer(identity)
      DbReferenceModelState.resolveReference(controller, identity, MappingData.TABLE_REF)?.let {
        consumer(it)
      }
    }

    private fun processDependentMappings(controller: DbEditorModelController, identity: ElementIdentity<*>, consumer: (ElementIdentity<*>) -> Unit) {
      visitMappings(identity, controller) {
        // Only mappings whose table reference resolves to exactly the identity of the changed
        // column's parent are queued.
        if (DbReferenceModelState.resolveReference(controller, it, MappingData.TABLE_REF) == identity) {
          consumer(it)
        }
      }
    }

    private inline fun visitMappings(identity: ElementIdentity<*>,
                                     controller: DbEditorModelController,
                                     mappingConsumer: (ElementIdentity<*>) -> Unit) {
      // Climbs to the nearest ancestor of the FakeRootData kind. Without one no mapping is
      // visited. The search then scans every source family under that root and every mapping in
      // each source.
      val rootId = generateSequence(identity, RootIdFunction(controller)).find { it.metaObject.kind == FakeRootData.KIND } ?: return
      val node = DbStructureObjectModelState.resolve(controller, rootId) ?: return
      node.families.forEach { p ->
        if (DbImportDataPreviewManager.isSourceKind(p.state.metaObject.kind)) {
          p.state.collection.forEach { s ->
            val mappingsFamily = s.state.getFamily(MappingData.KIND) ?: return@forEach
            mappingsFamily.state.collection.forEach { m ->
              mappingConsumer(m.identity)
            }
          }
        }
      }
    }

    private fun processSource(controller: DbEditorModelController, identity: ElementIdentity<*>, consumer: (ElementIdentity<*>) -> Unit) {
      // Looks up the collection of mapping children under the source and handles each one as
      // processMapping does.
      DbStructureObjectModelState.resolve(
        controller, identity, MappingData.META.get(identity.metaObject))?.collection?.forEach { processMapping(controller, it.identity, consumer) }
    }

    /**
     * Rebuilds an auto-defined table inside a transaction. It does nothing for tables from the
     * original model or tables in manual mode. When no mapping defines the table any more, the
     * table is marked as dropped and unregistered. Otherwise the mapping's table reference is
     * resolved in the actual model, and the table is refilled from the mapping and its source.
     */
    fun fillTable(transaction: DbModelTransactionManager.DbModelTransaction, controller: DbEditorModelController, tableId: ElementIdentity<BasicModTable>) {
      if (!canBeDefinedByMapping(controller, tableId)) return
      val autoDefState = DbAutoDefinitionState.resolve(controller, tableId)
      if (autoDefState == null || autoDefState.isInManualMode) return
      val defSourceId = autoDefState.getAutoDefinitionSource(controller)
      if (defSourceId == null) {
        controller.getStructureNodeModel(tableId)?.let {
          it.state.objectRef.let { it.state.isDropped = true }
          it.unregister()
        }
        return
      }
      val mappingId = ElementIdentity.tryCast(defSourceId, MappingData.META)
      // The defining source must be a mapping whose parent is the source element; in any other
      // case nothing is filled.
      val sourceId = mappingId?.let { controller.matcher.getParent(it) } ?: return
      DbDirectModelModifier.modifyActualModelDirectly(transaction, controller) { owner ->
        val mapping = owner.find(mappingId)
        val source = owner.find(sourceId)
        if (mapping != null && source != null) {
          // The actual model must resolve the mapping's reference to this very table. A different
          // element, compared by identity, fails with an AssertionError.
          val table = BasicMetaUtils.resolve(mapping, MappingData.TABLE_REF, owner.resolveAssistant) as? BasicModTable
                      ?: return@modifyActualModelDirectly null
          val resolvedTableId = owner.identify(table)
          if (tableId !== resolvedTableId) throw AssertionError("Inconsistent model")
          fillTable(controller.project, owner, table, mapping, source)
          // The structure node state is recreated after filling, so the editor can see the columns
          // that were regenerated.
          controller.createStructureNodeModelState(tableId)
        }
        null
      }
    }

    /**
     * Picks the filler by source kind, checked in the order CSV, scripted, database table, query.
     * The first match wins, and any other kind leaves the table unchanged.
     */
    private fun fillTable(project: Project, owner: ElementOwner,
                          table: BasicModTable,
                          mapping: WrapperElement<MappingData>,
                          source: BasicElement) {
      val csvSource = WrapperElementFactory.tryCastWrapper(source, CsvSourceData::class.java)
      if (csvSource != null) {
        fillCsvSourceTable(project, owner, table, mapping, csvSource)
        return
      }

      val scriptedSource = WrapperElementFactory.tryCastWrapper(source, ScriptedSourceData::class.java)
      if (scriptedSource != null) {
        fillScriptedSourceTable(project, owner, table, mapping, scriptedSource)
        return
      }

      val dbSource = WrapperElementFactory.tryCastWrapper(source, DbTableSourceData::class.java)
      if (dbSource != null) {
        fillDbSourceTable(project, owner, table, mapping, dbSource)
        return
      }

      val querySource = WrapperElementFactory.tryCastWrapper(source, DbQuerySourceData::class.java)
      if (querySource != null) {
        fillDbQuerySourceTable(project, owner, table, mapping, querySource)
      }
    }

    private fun fillDbSourceTable(project: Project,
                                  owner: ElementOwner,
                                  table: BasicModTable,
                                  mapping: WrapperElement<MappingData>,
                                  dbSource: WrapperElement<DbTableSourceData>) {
      // Nothing happens when the source table reference does not resolve.
      val srcTable = BasicMetaUtils.resolve(dbSource, DbTableSourceData.TABLE_REF, owner.resolveAssistant) ?: return
      val srcDs = DbImportDataPreviewManager.findDataSource(project, owner, dbSource, DbTableSourceData.DATA_SOURCE_REF)
      val srcTblId = owner.identify(srcTable)
      // The source table's column children are looked up through the owner, with the results
      // discarded, before the modifier uses the source table.
      ensureColumnsArePulled(owner, srcTblId)
      val dataSource = DbImportDataPreviewManager.findDataSource(project, owner, mapping, MappingData.DATA_SOURCE_REF)
      table.model.modify(BasicModRoot::class.java,
                                            DbSourceTableModifier<Any>(table, dataSource, srcTable, srcDs, mapping, dbSource, owner))
    }

    /**
     * Derives a default table name from the source kind. File sources use their file name without
     * extension, a table source uses the referenced table's name, and a query source uses its
     * name. Everything else, including a null source, gives dummy.
     */
    private fun getSourceDefaultName(source: BasicElement?, resolveAssistant: BasicResolveAssistant): String {
      val csvSource = WrapperElementFactory.tryCastWrapper(source, CsvSourceData::class.java)
      if (csvSource != null) {
        return getCsvSourceDefaultName(csvSource)
      }
      val scriptedSource = WrapperElementFactory.tryCastWrapper(source, ScriptedSourceData::class.java)
      if (scriptedSource != null) {
        return getScriptedSourceDefaultName(scriptedSource)
      }
      val dbSource = WrapperElementFactory.tryCastWrapper(source, DbTableSourceData::class.java)
      if (dbSource != null) {
        return getTableSourceDefaultName(dbSource, resolveAssistant)
      }
      val querySource = WrapperElementFactory.tryCastWrapper(source, DbQuerySourceData::class.java)
      if (querySource != null) {
        return getQuerySourceDefaultName(querySource)
      }
      return "dummy"
    }

    private fun getTableSourceDefaultName(dbSource: WrapperElement<DbTableSourceData>, resolveAssistant: BasicResolveAssistant): String {
      return getTableDefaultName(BasicMetaUtils.resolve(dbSource, DbTableSourceData.TABLE_REF, resolveAssistant))
    }

    internal fun getTableDefaultName(srcTable2: BasicLikeTable?): String {
      return srcTable2?.name ?: "dummy"
    }

    /**
     * Covers every child kind of the source table meta that is a column, and finds each child
     * identity the owner lists for it.
     */
    private fun ensureColumnsArePulled(owner: ElementOwner, sourceTblId: ElementIdentity<BasicLikeTable>) {
      sourceTblId.metaObject.children.asSequence().filter { it.kind == ObjectKind.COLUMN }
        .flatMap { owner.getChildren(sourceTblId, it) }.forEach { owner.find(it) }
    }

    private fun fillCsvSourceTable(project: Project, owner: ElementOwner, table: BasicModTable, mapping: WrapperElement<MappingData>, csvSource: WrapperElement<CsvSourceData>) {
      val dataSource = DbImportDataPreviewManager.findDataSource(project, owner, mapping, MappingData.DATA_SOURCE_REF)
      table.model.modify(BasicModRoot::class.java,
                                            CsvSourceTableModifier<Any>(table, csvSource, dataSource, mapping, owner))
    }

    private fun fillScriptedSourceTable(project: Project, owner: ElementOwner, table: BasicModTable, mapping: WrapperElement<MappingData>, scriptedSource: WrapperElement<ScriptedSourceData>) {
      val dataSource = DbImportDataPreviewManager.findDataSource(project, owner, mapping, MappingData.DATA_SOURCE_REF)
      table.model.modify(BasicModRoot::class.java,
                                            ScriptedSourceTableModifier<Any>(table, scriptedSource, dataSource, mapping, owner))
    }

    internal fun getCsvSourceDefaultName(csvSource: WrapperElement<CsvSourceData>): String {
      // Takes the last path segment and strips its extension, so a path ending in users.csv gives
      // users.
      return FileUtilRt.getNameWithoutExtension(PathUtilRt.getFileName(csvSource.delegate.path))
    }

    internal fun getScriptedSourceDefaultName(scriptedSource: WrapperElement<ScriptedSourceData>): String {
      return FileUtilRt.getNameWithoutExtension(PathUtilRt.getFileName(scriptedSource.delegate.path))
    }

    private fun fillDbQuerySourceTable(project: Project, owner: ElementOwner, table: BasicModTable, mapping: WrapperElement<MappingData>, querySource: WrapperElement<DbQuerySourceData>) {
      val dataSource = DbImportDataPreviewManager.findDataSource(project, owner, mapping, MappingData.DATA_SOURCE_REF)
      val srcDataSource = DbImportDataPreviewManager.findDataSource(project, owner, querySource, DbQuerySourceData.DATA_SOURCE_REF)
      val srcDbms = srcDataSource?.dbms ?: Dbms.UNKNOWN
      val srcVersion = srcDataSource?.version ?: Version.INFINITY
      table.model.modify(BasicModRoot::class.java,
                                            DbQuerySourceTableModifier<Any>(table, srcDbms, srcVersion, querySource, dataSource, mapping, owner))
    }

    internal fun getQuerySourceDefaultName(querySource: WrapperElement<DbQuerySourceData>): String {
      return querySource.delegate.getName()
    }

    /**
     * Fills a table from detected columns, as found in a file or query source. Every child is
     * first marked as sync-pending. Each mapping entry with a target name then renews the column
     * at the next position, starting at 1. Entries with an empty target name are skipped and do
     * not use up a position. For example, entries a to id, b to nothing and c to name give id at 1
     * and name at 2. Children still pending afterwards are removed and the families are re-sorted.
     */
    internal fun fillTable(table: BasicModTable,
                           srcDbms: Dbms,
                           srcVersion: Version,
                           source: DetectedColumnsData,
                           dataSource: DasDataSource?,
                           mapping: WrapperElement<MappingData>) {
      val dbms = dataSource?.dbms ?: Dbms.UNKNOWN
      // Without a target data source, the type context is an unknown DBMS at the infinite version.
      val version = ObjectUtils.chooseNotNull(dataSource?.version, Version.INFINITY)
      val srcColumnById = LinkedHashMap<ColId, Column>()
      for (c in source.columns) {
        srcColumnById[c.id] = c
      }
      val columns = mapping.delegate.columnMappings
      for (f in table.families) {
        f.markChildrenAsSyncPending()
      }
      var idx = 0
      for (desc in columns) {
        if (desc.tgtName.isEmpty()) continue
        val srcColumn = srcColumnById[desc.srcId]
        val column = (table.familyOf(ObjectKind.COLUMN) as ModPositioningNamingFamily<*>).renewAt((idx + 1).toShort(), desc.tgtName) as BasicModTableOrViewColumn
        val ns = NamingServices.getNamingService(dbms, table.model, table.database)
        DbNameModelApplier.setNameFromText(ns, column, null, desc.tgtName, false)
        // The column type is the user override if set, otherwise the source's detected type
        // converted to the target DBMS, otherwise the target's default string type.
        column.setStoredType(DasUnresolvedTypeReference.of(DataTypeFactory.of(desc.tgtTypeOverride ?: (srcColumn?.let { getDetectedTypeName(srcColumn, srcDbms, srcVersion, dbms, version) } ?: getDefaultTypeName(dbms, version)))))
        idx++
      }
      for (f in table.families) {
        f.removeSyncPendingChildren()
        f.sort()
      }
    }

    /**
     * Works out the target type text for one source column. It uses the target data source of the
     * mapping. For a table source, the type comes from the real source table column whose name
     * equals the column id. Other sources convert the detected type. The default string type is
     * used whenever a column or its source cannot be found.
     */
    fun getTypeName(srcColumn: Column?, controller: DbEditorModelController,
                    mappingId: ElementIdentity<*>): String {
      val dataSource = DbImportDataPreviewManager.findDataSource(controller, mappingId, MappingData.DATA_SOURCE_REF)
      val dbms = dataSource?.dbms ?: Dbms.UNKNOWN
      val version = ObjectUtils.chooseNotNull(dataSource?.version, Version.INFINITY)
      if (srcColumn == null) return getDefaultTypeName(dbms, version)
      val sourceId = controller.matcher.getParent(mappingId) ?: return getDefaultTypeName(dbms, version)
      // The source data source is looked up through the table source's reference for every source
      // kind.
      val srcDataSource = DbImportDataPreviewManager.findDataSource(controller, sourceId, DbTableSourceData.DATA_SOURCE_REF)
      val srcDbms = srcDataSource?.dbms ?: Dbms.UNKNOWN
      val srcVersion = ObjectUtils.chooseNotNull(srcDataSource?.version, Version.INFINITY)
      return if (sourceId.metaObject.kind == DbTableSourceData.KIND) {
        val sourceTableId = DbReferenceModelState.resolveReference(controller, sourceId, DbTableSourceData.TABLE_REF)
        // The lazy chain stops at the first missing step, whether table, columns or matching
        // column, and falls back to the default type.
        val sourceTable by lazy { sourceTableId?.let { controller.actualOwner?.find(it) } }
        val columns by lazy { (sourceTable ?: return@lazy null).columns }
        val sourceColumn by lazy { (columns ?: return@lazy null).find { it.name == srcColumn.id.value } }
        sourceColumn?.let { getType(it, srcDbms, srcVersion, dbms, version)?.specification } ?: getDefaultTypeName(dbms, version)
      }
      else {
        getDetectedTypeName(srcColumn, srcDbms, srcVersion, dbms, version)
      }
    }

    private fun getDetectedTypeName(column: Column, srcDbms: Dbms, srcVersion: Version, dbms: Dbms, version: Version): String {
      // The detected type text is wrapped in an unresolved type reference under an empty name, so
      // it can be converted from the source DBMS to the target DBMS.
      val d = ImportUtilCore.asDescriptor("", DasUnresolvedTypeReference.of(column.type))
      return ImportUtilCore.convertTypeName(srcDbms, srcVersion, dbms, version, d)
    }

    /**
     * Names the filled table and connects the mapping to it. An auto-named mapping gets a name
     * that is unique among the other tables in scope, optionally simplified, and its table and
     * data source references are then written back to point at this table. Otherwise the name is
     * taken from the mapping's reference. Finally, references inside the table that used the old
     * name are re-pointed at the table.
     */
    internal fun setTableName(owner: ElementOwner,
                              dataSource: DasDataSource?,
                              table: BasicModTable,
                              mapping: WrapperElement<MappingData>,
                              defaultName: String?, simplify: Boolean) {
      val origName = table.name
      val s = if (mapping.delegate.isAutoName) {
        // Collects names only from sibling kinds that are table-like, and the table itself is
        // excluded so it does not conflict with its own name.
        val conflictMetas = table.metaObject.parent?.children?.filter { it.kindOf(BasicLikeTable::class.java) }?.takeIf { it.isNotEmpty() }
        val pf = conflictMetas?.let {
          owner.resolveAssistant.findAllInScope(table.parent, { true }, conflictMetas.toTypedArray())
        } ?: JBIterable.empty()
        if (defaultName != null) {
          val baseName = if (simplify) DbImplUtil.simplify(defaultName, false) else defaultName
          DbNameModelApplier.generateUniqueName(baseName, pf.filter { it !== table }.map(DasUtil.TO_NAME).toSet())
        }
        else ""
      }
      else (mapping.delegate.tableRef)?.name ?: ""
      table.setName(s)
      table.setNameScripted(true)
      // The name is quoted unless the reference is plain, so a missing reference also gives a
      // quoted name.
      table.setNameQuoted((mapping.delegate.tableRef)?.isPlain != true)
      if (mapping.delegate.isAutoName) {
        val ref = DbReferenceModelApplier.asEditorRef(owner, mapping, table, MappingData.TABLE_REF)
        mapping.delegate.dataSourceRef = if (dataSource == null) null else BasicNameReference.create(dataSource.uniqueId)
        mapping.delegate.tableRef = ref
      }
      // Runs after the rename. Name references in the table subtree that still hold origName are
      // replaced with references to the table.
      table.patchReferencesRec(origName, table)
    }

    /**
     * Copies a database table into the target. Unless dataOnly is set, the table's matched
     * properties and all its non-column children are copied first. Each child reuses a pending
     * element that matches the source child's lookup predicate, or a new one. Columns then follow
     * the mapping entries, each optionally prefilled from its source column and given a position,
     * name and converted type. Children not reused are removed at the end.
     */
    internal fun fillTable(table: BasicModTable,
                           dataSource: DasDataSource?,
                           srcTable: BasicElement?,
                           srcDataSource: DasDataSource?,
                           mapping: WrapperElement<MappingData>,
                           dataOnly: Boolean) {
      srcTable ?: return
      table.setName(srcTable.name)
      val srcColumns = if (srcTable is BasicLikeTable) srcTable.columns else JBIterable.empty<BasicLikeColumn>()
      val columnMeta = BasicMetaUtils.findChild(table.metaObject, ObjectKind.COLUMN)
      // Without a column kind on the table meta, only the name is set and no child is marked or
      // removed.
      columnMeta ?: return
      val srcDbms = srcDataSource?.dbms ?: Dbms.UNKNOWN
      val dbms = dataSource?.dbms ?: Dbms.UNKNOWN
      val srcVersion = ObjectUtils.chooseNotNull(srcDataSource?.version, Version.INFINITY)
      val version = ObjectUtils.chooseNotNull(dataSource?.version, Version.INFINITY)
      val srcColumnById = LinkedHashMap<ColId, BasicLikeColumn>()
      for (element in srcColumns) {
        element as BasicLikeColumn
        // Source columns are keyed by name, so a mapping's source id has to equal the source
        // column name to find it.
        srcColumnById[ColId(element.name)] = element
      }

      for (f in table.families) {
        f.markChildrenAsSyncPending()
      }
      if (!dataOnly) {
        BasicMetaUtils.copyMatchedProperties(srcTable, table, true, true, true)
        for (f in srcTable.families) {
          if (f.metaObject.kind == ObjectKind.COLUMN) continue
          val tf = table.familyOf(f.metaObject.kind)
          tf ?: continue
          for (src in f) {
            val lookupPredicate = ModelUtil.getLookupPredicate(src)
            // Reusing a pending child that matches keeps an existing element instead of recreating
            // it. A singleton family returns its single element instead of a new one.
            val tgt = tf.find { (it as BasicModMixinElement).isSyncPending && lookupPredicate.test(it) }?.apply {
              resetSyncPending()
            } ?: if (tf is ModSingletonFamily<*>) tf.createOrGet() as BasicModElement else tf.createNewOne()

            tgt.modifySnapshot(src) { }
          }
        }
      }
      var idx = 0
      for (desc in (mapping.delegate.columnMappings)) {
        if (desc.tgtName.isEmpty()) continue
        val srcColumn = srcColumnById[desc.srcId]
        // The pre-increment makes positions start at 1. Entries with an empty target name do not
        // advance them.
        val column = (table.familyOf(ObjectKind.COLUMN) as ModPositioningNamingFamily<*>).renewAt((++idx).toShort(), desc.tgtName) as BasicModTableOrViewColumn
        // In dataOnly mode the snapshot starts empty instead of being cloned from the source
        // column.
        column.modifySnapshot(srcColumn.takeIf { !dataOnly }) {
          setPosition(idx.toShort())
          val ns = NamingServices.getNamingService(dbms, table.model, table.database)
          DbNameModelApplier.setNameFromText(ns, this, srcColumn, desc.tgtName, false)
          // The type is chosen in order: user override, then the source column type converted to
          // the target DBMS, then the default string type.
          val type: DasType = desc.tgtTypeOverride?.let { DasUnresolvedTypeReference.of(DataTypeFactory.of(it)) } ?: (srcColumn?.let { getType(srcColumn, srcDbms, srcVersion, dbms, version) }
                                                                                                                        ?: DasUnresolvedTypeReference.of(DataTypeFactory.of(getDefaultTypeName(dbms, version))))
          setStoredType(type)
        }
      }
      for (f in table.families) {
        f.removeSyncPendingChildren()
        f.sort()
      }
    }

    /**
     * Applies the substitution to this element and to every descendant, depth first.
     */
    private fun BasicModElement.patchReferencesRec(origName: String, tgt: BasicElement) {
      patchReferences(origName, tgt)
      children.forEach { c -> c.patchReferencesRec(origName, tgt) }
    }

    // replaces name references to origName with references to tgt
    private fun <T : BasicModElement> T.patchReferences(origName: String, tgt: BasicElement) {
      // Only single references and reference lists are rewritten. Any other kind of reference
      // property is left alone.
      for (r in typedMetaObject.references) {
        val property: Any = r
        when (property) {
          is BasicMetaReference<*, *> -> {
            @Suppress("UNCHECKED_CAST")
            val reference = property as BasicMetaReference<T, BasicReference>
            getSubstitution(origName, tgt, reference)?.let { reference.set(this, it) }
          }
          is BasicMetaReferenceList<*, *> -> {
            @Suppress("UNCHECKED_CAST")
            val references = property as BasicMetaReferenceList<T, BasicReference>
            getSubstitution(origName, tgt, references)?.let { references.set(this, it) }
          }
          else -> {
          }
        }
      }
    }

    private fun <T : BasicModElement> T.getSubstitution(origName: String, tgt: BasicElement, r: BasicMetaReference<T, *>): BasicReference? {
      // Substitutes only when tgt's meta is an allowed target of the reference and the current
      // value is a name reference equal to origName. Otherwise the result is null and the property
      // is not written.
      return tgt.takeIf { t -> r.referenceDesc.targets.any { t.metaObject == it } }?.let { r.get(this) }
        ?.let { ref -> (ref as? BasicNameReference)?.takeIf { it.name == origName }?.let { _ -> BasicNameReference.create(tgt) } }
    }

    private fun <T : BasicModElement> T.getSubstitution(origName: String,
                                                        tgt: BasicElement,
                                                        r: BasicMetaReferenceList<T, *>): List<BasicReference>? {
      // The list is copied only on the first match, and each matching name reference is replaced
      // at the same index. When nothing matches, null is returned and the property is left
      // untouched.
      return tgt.takeIf { t -> r.referenceDesc.targets.any { t.metaObject == it } }?.let { r.get(this) }
        ?.let { refs ->
          var newRefs: MutableList<BasicReference>? = null
          refs.forEachIndexed { idx, ref ->
            if (ref is BasicNameReference && ref.name == origName) {
              if (newRefs == null) {
                newRefs = refs.toMutableList()
              }
              newRefs!![idx] = BasicNameReference.create(tgt)!!
            }
          }
          newRefs
        }
    }

    // edits a detached copy (optionally prefilled from toClone) and copies the result back
    private inline fun <T : BasicModElement> T.modifySnapshot(toClone: BasicElement?, action: T.() -> Unit) {
      // A fresh data object of the element's meta receives the optional clone source and the edits
      // before its properties are copied onto the element.
      val o = typedMetaObject.newDataObject()
      toClone?.let { BasicMetaUtils.copyMatchedProperties(it, o, true, true, true) }
      o.action()
      BasicMetaUtils.copyProperties(o, this, true, true)
    }

    private fun getType(column: BasicLikeColumn, srcDbms: Dbms, srcVersion: Version, dbms: Dbms, version: Version): DasType {
      return ImportUtilCore.convertTypeName(srcDbms, srcVersion, dbms, version, column.dasType)
    }

    /**
     * The fallback column type is the name of the string merger type that ImportManager gives for
     * the target DBMS and version.
     */
    private fun getDefaultTypeName(dbms: Dbms, version: Version): String {
      return ImportManager.of(dbms, version).stringMerger.name
    }

    /**
     * True when there is no original owner, or when every identity in the selection is missing
     * from the original model. A null selection with an original owner gives false.
     */
    fun isNew(controller: DbEditorModelController, selected: ElementIdentity<*>?): Boolean {
      return controller.matcher.originalOwner?.let { oOwner -> all(selected, Condition { oOwner.find(it) == null }) } ?: true
    }

    private fun all(selected: ElementIdentity<*>?, condition: Condition<ElementIdentity<*>>): Boolean {
      // A multi-identity is expanded and passes only if no member fails the condition. A single
      // identity must be non-null and pass.
      return if (selected is MultiElementIdentity<*>) {
        MultiElementIdentity.expand(selected).find { !condition.value(it) } == null
      }
      else {
        selected != null && condition.value(selected)
      }
    }
  }
}
