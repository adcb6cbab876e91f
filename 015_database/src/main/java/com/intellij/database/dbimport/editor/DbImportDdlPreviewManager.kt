/*
 * Keeps SQL DDL previews in step with edits to tables and views in a schema editor model. A
 * listener on the controller's event dispatcher maps each changed element to its nearest table or
 * view ancestor and adds that identity to a throttled set, which a processor drains in batches.
 * For each drained identity, the preview component is found or created on the EDT. A create or
 * alter script is then built on a background dispatcher from the current owner, compared with its
 * original when the element already exists there. The resulting text is written back on the EDT.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.dbimport.editor.data.DataSourceData
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.ElementDelta
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.basic.BasicTableOrView
import com.intellij.database.schemaEditor.ElementIdentity
import com.intellij.database.schemaEditor.ElementOwner
import com.intellij.database.schemaEditor.model.DbEditorModel
import com.intellij.database.schemaEditor.model.DbEditorModelController
import com.intellij.database.schemaEditor.model.DbEditorModelListener
import com.intellij.database.script.generator.ScriptCategory
import com.intellij.database.script.generator.ScriptGenerator
import com.intellij.database.script.generator.ScriptGenerators
import com.intellij.database.script.generator.ScriptingAlterTaskBuilder
import com.intellij.database.script.generator.ScriptingResult
import com.intellij.database.script.generator.ScriptingSingleModelTaskBuilder
import com.intellij.database.script.generator.ScriptingTask
import com.intellij.database.view.ui.SqlPreviewComponent
import com.intellij.openapi.application.EDT
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.containers.JBIterable
import com.intellij.util.containers.JBTreeTraverser
import java.util.Objects
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Tracks changes to the model and updates the preview of affected tables/views if needed.
 */
class DbImportDdlPreviewManager(
  private val myController: DbEditorModelController
) {
  /**
   * Cache of preview components keyed by table or view identity. getOrCreatePreview fills it
   * lazily, and removePreview drops an entry when its element or data source can no longer be
   * resolved.
   */
  private val myPreviewComponents = HashMap<ElementIdentity<*>, SqlPreviewComponent>()

  // collect scheduled updates. In case of frequent modifications it gives the ability to gather them up
  // and to execute in one small batch
  private val myScheduledUpdates = ThrottleSet<ElementIdentity<*>>()
  private val myScheduledUpdatesProcessor = ThrottleSetProcessor(myScheduledUpdates, DbImportDdlPreviewManagerMyScheduledUpdatesProcessorClosure(this))

  init {
    // All four event kinds are handled the same way, so an edit to a child such as a column
    // becomes an update of the table or view that owns it.
    myController.eventDispatcher.addListener(object : DbEditorModelListener {
      override fun created(model: DbEditorModel<*, *>) = process(model)
      override fun modified(model: DbEditorModel<*, *>) = process(model)
      override fun removed(model: DbEditorModel<*, *>) = process(model)
      override fun applied(model: DbEditorModel<*, *>) = process(model)

      private fun process(model: DbEditorModel<*, *>) {
        val identity = model.getIdentity()
        getPreviewAbleParent(identity)
          ?.let(::schedulePreviewUpdate)
      }
    })
  }

  /**
   * Climbs parents through the matcher. For example, a column identity fails canPreview, while its
   * parent table passes and is returned. An element with no table or view ancestor yields null,
   * and nothing is scheduled.
   */
  private fun getPreviewAbleParent(identity: ElementIdentity<*>): ElementIdentity<*>? {
    var id: ElementIdentity<*>? = identity
    while (id != null) {
      if (canPreview(id)) {
        return id
      }
      id = myController.matcher.getParent(id)
    }
    return null
  }

  private fun schedulePreviewUpdate(identity: ElementIdentity<*>) {
    if (!canPreview(identity)) {
      return
    }
    myScheduledUpdates.add(identity)
  }

  /**
   * Schedules preview update and waits for its completion.
   */
  suspend fun join(): Boolean {
    // schedule processing
    updatePreviews()
    // The result is whatever the processor's join reports, after the preceding call has forced a
    // processing attempt.
    return myScheduledUpdatesProcessor.join()
  }

  suspend fun updatePreviews() {
    // The CoroutineName labels this coroutine in debugging output, and the processing attempt runs
    // on the EDT.
    withContext(Dispatchers.EDT + CoroutineName("DbImportDdlPreviewManager.ScheduledUpdates")) {
      myScheduledUpdatesProcessor.tryProcessOnce()
    }
  }

  /**
   * It is expected to be called for processing scheduled updates from {@link #myScheduledUpdates}
   */
  suspend fun processScheduledUpdates(fetcher: ThrottleSetProcessor<ElementIdentity<*>>.ThrottleSetFetcher) {
    withContext(Dispatchers.EDT, DbImportDdlPreviewManagerScheduledUpdatesRunner(fetcher, this))
  }

  /**
   * Runs in three phases: EDT, then a background dispatcher, then EDT. A null from either earlier
   * phase stops the update, so the existing text stays unless removePreview cleared it.
   */
  internal suspend fun updatePreview(id: ElementIdentity<*>) {
    // update model on EDT
    val previewComponent = updatePreviewComponent(id) ?: return
    // generate new script on worker thread
    val script = generateScript(previewComponent, id) ?: return
    // update the text itself in edt
    updatePreviewText(previewComponent, script)
  }

  internal suspend fun updatePreviewText(previewComponent: SqlPreviewComponent, script: ScriptingResult) {
    withContext(Dispatchers.EDT) { Companion.updatePreviewText(previewComponent, script.scriptText) }
  }

  internal suspend fun updatePreviewComponent(id: ElementIdentity<*>): SqlPreviewComponent? {
    return withContext(Dispatchers.EDT) {
      // A null owner makes find return null, which takes the same path as a deleted table and
      // removes the preview.
      myController.accessActualOwner { owner ->
        val table = owner?.find(id)
        if (table == null) {
          removePreview(id)
          return@accessActualOwner null
        }

        // A table whose data source cannot be resolved also loses its preview, because script
        // generation depends on that data source's dbms.
        val dataSource = DataSourceData.getDataSource(myController, id)
                         as DasDataSource?
        if (dataSource == null) {
          removePreview(id)
          return@accessActualOwner null
        }

        getOrCreatePreview(id, dataSource)
      }
    }
  }

  internal suspend fun generateScript(previewComponent: SqlPreviewComponent, id: ElementIdentity<*>): ScriptingResult? {
    // Generation runs off the EDT. A null owner returns null, which leaves the preview text as it
    // was.
    return withContext(Dispatchers.Default) {
      myController.accessActualOwner { owner ->
        if (owner == null) {
          null
        }
        else {
          val dataSource = previewComponent.dataSource
          val task = buildTask(dataSource, owner, id)
          // The generator is picked by the dbms of the data source stored in the component when it
          // was created, not by resolving it again.
          val generator = ScriptGenerators.forDbms(previewComponent.dataSource.dbms)
          generator.makeScript(myController.project, task)
        }
      }
    }
  }

  private fun removePreview(id: ElementIdentity<*>) {
    // The query is cleared on the component being evicted, so any UI that still shows it goes
    // blank.
    myPreviewComponents.remove(id)?.setQuery("")
  }

  /**
   * Returns null for elements that are not tables or views, or that have no data source. Otherwise
   * it creates the component on demand, with empty text until the first scheduled update fills it.
   */
  fun getPreview(id: ElementIdentity<*>): SqlPreviewComponent? {
    if (!canPreview(id)) {
      return null
    }
    val dataSource = DataSourceData.getDataSource(myController, id)
                     as DasDataSource?
    return if (dataSource != null) getOrCreatePreview(id, dataSource) else null
  }

  @RequiresEdt
  private fun getOrCreatePreview(id: ElementIdentity<*>, dataSource: DasDataSource): SqlPreviewComponent? {
    if (!canPreview(id)) {
      return null
    }
    // The data source is used only when the component is first created; later calls reuse the
    // cached component even if a different data source is passed.
    return myPreviewComponents.computeIfAbsent(
      id
    ) { SqlPreviewComponent(myController.project, dataSource, null, "", true) }
  }

  companion object {
    /**
     * Only tables and views can be previewed.
     */
    private fun canPreview(identity: ElementIdentity<*>): Boolean {
      // Uses a kind check rather than an exact match, so meta-objects that are kinds of table or
      // view also qualify.
      return identity.metaObject.kindOf(BasicTableOrView::class.java)
    }

    private fun buildTask(
      dataSource: DasDataSource,
      owner: ElementOwner,
      identity: ElementIdentity<out BasicElement>
    ): ScriptingTask {
      val original = owner.original
      // An element present in the original gets an alter script; otherwise it gets a create
      // script. For example, a table newly added in the editor has no original entry, so it is
      // scripted as CREATE_COMPLETE.
      return if (original != null && original.find(identity) != null) {
        // we have to alter existing table
        buildAlterTask(dataSource, original, owner, identity)
      }
      else {
        // we have to create a new table
        buildCreateTask(dataSource, owner, identity)
      }
    }

    private fun buildAlterTask(
      dataSource: DasDataSource,
      original: ElementOwner,
      owner: ElementOwner,
      identity: ElementIdentity<out BasicElement>
    ): ScriptingTask {
      val targetModel = requireNotNull(owner.getModel(identity))
      val sourceModel = requireNotNull(original.getModel(identity))
      val builder = ScriptingAlterTaskBuilder(sourceModel, targetModel)

      // The first pass pairs every element in the edited subtree with its original counterpart.
      // Added children have a null src, so their delta describes an addition.
      for (id in owner.traverser().withRoot(identity)) {
        val src = original.find(id)
        val tgt = owner.find(id) ?: continue
        builder.correspondence.add(ElementDelta.create(src, tgt))
      }
      // The second pass records only elements missing from the edited owner, as deletions.
      // Elements present in both owners were already added by the first pass and are not added
      // again.
      for (id in original.traverser().withRoot(identity)) {
        val src = original.find(id)
        val tgt = owner.find(id)
        if (tgt == null) {
          builder.correspondence.add(ElementDelta.create(src, null))
        }
      }

      return builder.build()
    }

    private fun buildCreateTask(
      dataSource: DasDataSource,
      owner: ElementOwner,
      identity: ElementIdentity<out BasicElement>
    ): ScriptingTask {
      val model = requireNotNull(owner.getModel(identity))
      val builder = ScriptingSingleModelTaskBuilder(model, ScriptCategory.CREATE_COMPLETE)

      // filterMap drops identities that do not resolve to an element in the owner.
      owner.traverser()
        .withRoot(identity)
        .traverse()
        .filterMap { owner.find(it) }
        .addAllTo(builder.elements)

      return builder.build()
    }

    private fun ElementOwner.getModel(identity: ElementIdentity<out BasicElement>): BasicModel? {
      return find(identity)?.model
    }

    private fun ElementOwner.traverser(): JBTreeTraverser<ElementIdentity<*>> {
      // A node's children are produced by iterating over each child kind of its meta-object and
      // flattening the owner's children of that kind.
      return JBTreeTraverser.from { id ->
        JBIterable.from(id.metaObject.children).flatten { getChildren(id, it) }
      }
    }

    internal fun updatePreviewText(
      previewComponent: SqlPreviewComponent,
      text: String
    ) {
      previewComponent.setQuery(text);
    }
  }
}
