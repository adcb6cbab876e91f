/*
 * Turns introspected database objects into DDL script files in the output directory of an SQL
 * (DDL) data source. The actions group the selected elements by data source and pick or create a
 * compatible SQL data source. Before generating, they let the user abort when introspection
 * details still need syncing. expandAndDump and dump build a CREATE_COMPLETE scripting task, and
 * generate runs it under a command with a modal progress window. A layout script consumer feeds
 * each produced file into a session, and completing that session returns the files. The
 * mapping-based dump walks the saved DdlMapping entries and skips each invalid one with an error
 * notification.
 */
package com.intellij.database.actions

import com.intellij.database.DatabaseBundle
import com.intellij.database.dataSource.DdlMapping
import com.intellij.database.dataSource.DdlMappingsManager
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.psi.DataSourceManager
import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.psi.DbPsiFacadeImpl
import com.intellij.database.util.DbImplUtil
import com.intellij.database.util.adjustPaidTier
import com.intellij.database.util.DetailsSyncHelper
import com.intellij.database.view.selectedDataSources
import com.intellij.database.view.selectedDbElements
import com.intellij.database.view.ui.DataSourceManagerDialog
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.sql.database.SqlDataSource
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.util.containers.JBIterable
import javax.swing.JList
import javax.swing.ListSelectionModel
import com.intellij.database.ConnDatabaseNotifications
import com.intellij.database.DatabasePluginId
import com.intellij.database.dataSource.DataSourceSchemaMapping
import com.intellij.database.extensions.SchemaLayoutScripts
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicTable
import com.intellij.database.model.meta.BasicMetaModel
import com.intellij.database.model.meta.BasicMetaUtils
import com.intellij.database.script.generator.ScriptCategory
import com.intellij.database.script.generator.ScriptGenerators
import com.intellij.database.script.generator.ScriptedScriptConsumer
import com.intellij.database.script.generator.ScriptingOptionStatic
import com.intellij.database.script.generator.ScriptingOptions
import com.intellij.database.script.generator.ScriptingResult
import com.intellij.database.script.generator.ScriptingSingleModelTaskBuilder
import com.intellij.database.script.generator.ScriptingTaskBuilder
import com.intellij.database.script.generator.getCodeStyle
import com.intellij.database.util.ObjectPaths
import com.intellij.database.util.TreePattern
import com.intellij.database.util.TreePatternUtils
import com.intellij.ide.extensionResources.ExtensionsRootType
import com.intellij.ide.script.IdeScriptException
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.containers.JBTreeTraverser
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

/**
 * Dumps elements selected under exactly one local data source into an SQL data source whose meta
 * model matches, asking the user to pick one when the selection does not decide it.
 */
class DumpToDdlDataSourceAction : AnAction() {
  /**
   * update runs off the UI thread, so getElementsByDs reads the data context there.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val map = getElementsByDs(e).toMutableMap()
    // Only local data sources count toward enabling. For example, a table in local source A plus a
    // file in DDL source B gives the map {A, B}, which becomes {A}, so the action is enabled.
    map.entries.removeIf { it.key !is LocalDataSource }
    e.presentation.setEnabledAndVisible(map.size == 1)
    e.adjustPaidTier()
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val map = getElementsByDs(e)
    // singleOrNull yields null for zero or for two or more local data sources, and the action then
    // does nothing.
    val (ds, elements) = map.entries.asSequence()
                           .filter { it.key is LocalDataSource }
                           .singleOrNull() ?: return

    val introspectionSource = ds as LocalDataSource
    // An SQL data source selected alongside is used directly only when exactly one selected SQL
    // data source is compatible; otherwise the user chooses via the popup.
    val ddlSource = map.keys.asSequence().mapNotNull { it as? SqlDataSource }
                      .filter { isCompatible(it, introspectionSource) }
                      .singleOrNull()

    ddlSource?.let { dump(project, introspectionSource, elements, it) } ?: chooseSqlDataSource(project, e, introspectionSource, elements)
  }

  /**
   * Requires a BasicModel. Each selected element is checked for missing introspection details, and
   * the user may abort. The dump is limited to the local data source's introspection scope and
   * passes dropExtra as true.
   */
  private fun dump(project: Project, ds: LocalDataSource, elements: List<DbElement>, sqlDs: SqlDataSource) {
    val model = ds.model as? BasicModel ?: return
    val syncHelper = DetailsSyncHelper.of(sqlDs.project, ds, null)
    elements.forEach(syncHelper!!::check)
    if (syncHelper.askAbortIfSyncRequired(DatabaseBundle.message("button.dump"))) return

    expandAndDump(project,
                  sqlDs,
                  model,
                  ds.introspectionScope,
                  elements.mapNotNull { DbImplUtil.getMaybeBasicElement(it) },
                  true)
  }

  private fun chooseSqlDataSource(project: Project, e: AnActionEvent, ds: LocalDataSource, elements: List<DbElement>) {
    // The candidate new data source is created before the popup is shown, so it can be offered as
    // the last list entry.
    val newOne = instantiateSqlDataSource(project)
    val sqlDataSources = compatibleSqlDataSources(project, ds)
    // With no compatible existing data source, the popup is skipped and the user goes straight to
    // the dialog that creates the new one.
    if (sqlDataSources.isEmpty() && newOne != null) {
      return createSqlDataSourceAndDump(project, ds, elements, newOne)
    }
    JBPopupFactory.getInstance()
      .createPopupChooserBuilder(if (newOne != null) sqlDataSources + newOne else sqlDataSources)
      .setRenderer(object : ColoredListCellRenderer<SqlDataSource>() {
        override fun customizeCellRenderer(list: JList<out SqlDataSource>,
                                           value: SqlDataSource?,
                                           index: Int,
                                           selected: Boolean,
                                           hasFocus: Boolean) {
          if (value == null) return
          // The unsaved candidate is shown under the name createSqlDataSourceAndDump will give it,
          // "<local name> (DDL)".
          if (value == newOne) {
            append(ds.name + " (DDL)")
          }
          else {
            // The icon comes from the registered data source with the same uniqueId; it stays null
            // when none is found.
            icon = DbPsiFacade.getInstance(project).findDataSource(value.uniqueId)?.getIcon(0)
            append(value.name)
          }
        }
      })
      .setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
      .setItemChosenCallback { chosen ->
        if (chosen == newOne && newOne != null) createSqlDataSourceAndDump(project, ds, elements, newOne)
        else dump(project, ds, elements, chosen!!)
      }
      .createPopup()
      .showInBestPositionFor(e.dataContext)
  }

  /**
   * Copies the name, code style and DBMS from the local data source, then shows the data source
   * manager dialog for the new wrapper.
   */
  private fun createSqlDataSourceAndDump(project: Project, ds: LocalDataSource, elements: List<DbElement>, sqlDs: SqlDataSource) {
    sqlDs.name = ds.name + " (DDL)"
    sqlDs.setCodeStyleName(ds.getCodeStyleName())
    sqlDs.setDefinedDbms(ds.dbms)
    val facade = DbPsiFacade.getInstance(project) as DbPsiFacadeImpl
    val wr = facade.createDataSourceWrapperElement(sqlDs, DataSourceManager.byDataSource(project, SqlDataSource::class.java)!!)
    DataSourceManagerDialog.showDialog(facade, listOf(wr), null)
    // The dump runs only if the data source is registered after the dialog, which means the user
    // kept it.
    if (DbPsiFacade.getInstance(project).findDataSource(sqlDs.uniqueId) != null) {
      dump(project, ds, elements, sqlDs)
    }
  }

  /**
   * Obtains a new SQL data source from the manager's create action, which hands it over through a
   * callback. Returns null when there is no manager or action, or when the callback was not called
   * before actionPerformed returned.
   */
  private fun instantiateSqlDataSource(project: Project): SqlDataSource? {
    val manager = DataSourceManager.byDataSource(project, SqlDataSource::class.java) ?: return null
    var newOne: SqlDataSource? = null
    // the create action hands the new data source over through this callback
    val createAction = manager.getCreateDataSourceAction {
      newOne = it
    }
    createAction ?: return null
    createAction.actionPerformed(AnActionEvent.createFromDataContext("unknown", null, SimpleDataContext.getProjectContext(project)))
    return newOne
  }

  /**
   * Lists every project data source whose delegate is an SQL data source that passes isCompatible.
   */
  private fun compatibleSqlDataSources(project: Project, ds: LocalDataSource): List<SqlDataSource> {
    return DbPsiFacade.getInstance(project).dataSources.mapNotNull {
      (it.delegate as? SqlDataSource)?.takeIf { sds -> isCompatible(sds, ds) }
    }
  }

  /**
   * Compatibility means both models share the same meta model.
   */
  private fun isCompatible(sqlDs: SqlDataSource, ds: LocalDataSource) = sqlDs.model.metaModel == ds.model.metaModel

  /**
   * Runs saved DDL mappings that touch any selected data source, whether it is the mapping's
   * source or its DDL target.
   */
  class Configured : AnAction() {
    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
      // Taking two is enough to tell "exactly one" apart from "several".
      val pairs = getMappings(e).take(2).toList()
      if (pairs.size == 1) {
        val dbFacade = DbPsiFacade.getInstance(e.project!!)
        val p = pairs[0]
        // If the mapping's source data source is selected, the text names the DDL target ("dump
        // to"); otherwise it names the source ("update from").
        val byLds = e.dataContext.selectedDataSources.any { it.uniqueId == p.dataSourceId }
        e.presentation.setText(if (byLds) DatabaseBundle.message("action.dump.to.text", dbFacade.findDataSource(p.ddlDataSourceId)?.name)
                               else DatabaseBundle.message("action.update.from.text", dbFacade.findDataSource(p.dataSourceId)?.name))
      }
      else {
        e.presentation.setText(templateText)
      }
      e.presentation.setEnabledAndVisible(pairs.isNotEmpty())
    }

    override fun actionPerformed(e: AnActionEvent) {
      val project = e.project!!
      val mappings = getMappings(e)
      // Passes true, so the user is asked about syncing details before each mapping is dumped.
      dump(project, mappings, true)
    }

    /**
     * Keeps mappings whose source resolves to a BasicModel, whose DDL data source exists and whose
     * scope is set.
     */
    fun getMappings(e: AnActionEvent): JBIterable<DdlMapping> {
      val project = e.project ?: return JBIterable.empty()
      val dataSources = e.dataContext.selectedDataSources.mapTo(HashSet()) { it.uniqueId }
      val dbFacade = DbPsiFacade.getInstance(project)
      return JBIterable.from(DdlMappingsManager.getInstance(project).mappings)
        .filter {
          (dataSources.contains(it.dataSourceId) || dataSources.contains(it.ddlDataSourceId))
          && dbFacade.findDataSource(it.dataSourceId)?.model is BasicModel
          && dbFacade.findDataSource(it.ddlDataSourceId) != null
          && it.scope != null
        }
    }
  }

  /**
   * Regenerates files for each selected SQL data source from its own model, with no scope filter.
   */
  class LayoutAction : AnAction() {
    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
      val presentation = e.presentation
      val any = getElementsByDs(e).keys.any { it is SqlDataSource }
      presentation.setEnabledAndVisible(any)
    }

    override fun actionPerformed(e: AnActionEvent) {
      getElementsByDs(e).forEach { (ds, elements) ->
        if (ds is SqlDataSource) expandAndDump(e.project!!,
                                               ds,
                                               ds.model as BasicModel,
                                               null,
                                               elements.mapNotNull { DbImplUtil.getMaybeBasicElement(it) },
                                               true)
      }
    }
  }
}

/**
 * Any exception from createScriptConsumer becomes a null result.
 */
fun createScriptConsumerSafe(project: Project,
                             sqlDs: SqlDataSource,
                             writer: (path: Path, scriptingResult: ScriptingResult) -> Unit): ScriptedScriptConsumer? {
  return runCatching { createScriptConsumer(project, sqlDs, writer) }.getOrNull()
}


@Throws(IOException::class, IdeScriptException::class)
fun createScriptConsumer(project: Project,
                         sqlDs: SqlDataSource,
                         writer: (path: Path, scriptingResult: ScriptingResult) -> Unit): ScriptedScriptConsumer? {
  // The layout script is looked up by the name stored on the SQL data source.
  val layout: Path? = SchemaLayoutScripts.findScript(sqlDs.outputLayout)
  if (layout == null || !Files.exists(layout)) {
    // When no layout scripts exist at all, the bundled ones are extracted so that a later attempt
    // can find them. This call still throws.
    if (SchemaLayoutScripts.getScriptFiles().isEmpty()) {
      ExtensionsRootType.getInstance().extractBundledResources(DatabasePluginId.get(), "")
    }

    throw IOException("Script " + sqlDs.outputLayout + " not found")
  }

  val outputPath: String? = sqlDs.outputPath
  // A missing output path is reported as an IOException, like a missing layout.
  val outPath: Path = outputPath?.let { Paths.get(it) } ?: throw IOException("No output path specified")

  return ScriptedScriptConsumer.createScriptedConsumer(project, layout, outPath, writer)
}

/**
 * Runs generation inside an undoable command with a synchronous modal progress window; the false
 * argument makes it non-cancellable. The LinkedHashSet keeps the files in generation order, which
 * selectFile relies on when it opens the first one.
 */
fun generate(project: Project, sqlDs: SqlDataSource, task: ScriptingTaskBuilder, dropExtra: Boolean): Set<VirtualFile> {
  val result = LinkedHashSet<VirtualFile>()

  CommandProcessor.getInstance().executeCommand(project, {
    val progressManager = ProgressManager.getInstance()
    progressManager.runProcessWithProgressSynchronously(
      { result.addAll(generateUnderCommand(project, sqlDs, task, dropExtra, progressManager.progressIndicator)) },
      DatabaseBundle.message("dialog.title.generating"),
      false,
      project,
    )
  }, DatabaseBundle.message("dialog.title.generating.migration.script"), null)

  return result
}

private fun generateUnderCommand(
  project: Project,
  sqlDs: SqlDataSource,
  task: ScriptingTaskBuilder,
  dropExtra: Boolean,
  indicator: ProgressIndicator,
): Set<VirtualFile> {
  // Flushes unsaved editor documents to disk on the write thread before any files are written.
  WriteAction.runAndWait<RuntimeException> { FileDocumentManager.getInstance().saveAllDocuments() }

  val service = project.service<DumpToDdlDataSourceFileManager>()
  val session = service.createSession(sqlDs)
  // Scripting options and code style are both taken from the SQL data source's own settings.
  task.setOptions(ScriptingOptionStatic.importScriptingOptions(sqlDs.scriptOptions))
  task.setCodeStyle(getCodeStyle(sqlDs))

  try {
    val consumer = createScriptConsumer(project, sqlDs) { file, txt ->
      indicator.text = file.fileName.toString()
      // Files whose script text is empty are not added to the session.
      txt.scriptText.apply {
        if (isNotEmpty()) {
          session.add(file, this)
        }
      }
    }

    task.consumer = consumer
    // The consumer was already assigned to the task; a null consumer stops generation with an
    // error notification.
    if (consumer == null) {
      ConnDatabaseNotifications.DATABASE_VIEW_GROUP()
        .createNotification(
          DatabaseBundle.message("notification.content.failed.to.instantiate.layout"),
          MessageType.ERROR,
        )
        .setDisplayId("DumpToDdlDataSourceAction.failed.to.create.layout")
        .notify(project)
      return emptySet()
    }

    ScriptGenerators.makeScript(project, task.build())
  }
  catch (pce: ProcessCanceledException) {
    // Cancellation is rethrown so the progress machinery sees it instead of an error notification.
    throw pce
  }
  catch (th: Throwable) {
    // Any other failure is shown as a notification, and the session is left uncompleted.
    ConnDatabaseNotifications.DATABASE_VIEW_GROUP()
      .createNotification(
        th.message ?: th.toString(),
        MessageType.ERROR)
      .setDisplayId("DumpToDdlDataSourceAction.dump.error")
      .notify(project)
    return emptySet()
  }

  // Completing the session with the dropExtra flag produces the returned file set.
  return session.complete(dropExtra)
}

/**
 * Groups the selected elements by the delegate of their data source; the key order of the HashMap
 * is unspecified.
 */
internal fun getElementsByDs(e: AnActionEvent): Map<DasDataSource, List<DbElement>> {
  return e.dataContext.selectedDbElements
    .groupByTo(HashMap()) {
      it.getDataSource().getDelegate()
    }
}

/**
 * Processes each mapping in turn. A missing source or DDL data source, a non-BasicModel model or
 * an empty scope produces a notification and skips only that mapping.
 */
fun dump(
  project: Project,
  mappings: Iterable<DdlMapping>,
  checkForSyncNecessity: Boolean,
) {
  val dbFacade = DbPsiFacade.getInstance(project)

  for (scope in mappings) {
    val lds = DbImplUtil.getMaybeLocalDataSource(dbFacade.findDataSource(scope.dataSourceId))
    if (lds == null) {
      ConnDatabaseNotifications.DATABASE_VIEW_GROUP()
        .createNotification(
          DatabaseBundle.message(
            if (scope.dataSourceId == null) {
              "notification.content.no.data.source.specified"
            }
            else {
              "notification.content.non.existing.data.source.specified"
            }
          ),
          MessageType.ERROR)
        .setDisplayId("DumpToDdlDataSourceAction.no.db.data.source")
        .notify(project)

      continue
    }

    val sqlDs = DbImplUtil.getMaybeSqlDataSource(dbFacade.findDataSource(scope.ddlDataSourceId))
    if (sqlDs == null) {
      ConnDatabaseNotifications.DATABASE_VIEW_GROUP()
        .createNotification(
          DatabaseBundle.message(
            if (scope.ddlDataSourceId == null) {
              "notification.content.no.ddl.data.source.specified"
            }
            else {
              "notification.content.non.existing.ddl.data.source.specified"
            }
          ),
          MessageType.ERROR)
        .setDisplayId("DumpToDdlDataSourceAction.no.ddl.data.source")
        .notify(project)

      continue
    }

    val model = lds.model
    if (model !is BasicModel) {
      ConnDatabaseNotifications.DATABASE_VIEW_GROUP()
        .createNotification(
          DatabaseBundle.message("notification.content.nothing.to.dump"),
          MessageType.ERROR)
        .setDisplayId("DumpToDdlDataSourceAction.no.objects")
        .notify(project)

      continue
    }

    // With a mapping scope, the pattern is built from the model objects that match both the
    // introspection scope and the mapping scope, and their paths are merged into one pattern.
    // Without one, the introspection scope is used as is.
    val mayBePattern =
      scope.scope
        ?.let { mScope ->
          TreePatternUtils.UNION_PROCESSOR.merge(model.basicTraverser().expandAndFilter {
            DataSourceSchemaMapping.matches(lds.introspectionScope, it) && DataSourceSchemaMapping.matches(mScope, it)
                                                              }
                                                             .map { DataSourceSchemaMapping.asPattern(ObjectPaths.of(it)) })
        } ?: lds.introspectionScope

    if (mayBePattern.isEmpty()) {
      ConnDatabaseNotifications.DATABASE_VIEW_GROUP()
        .createNotification(
          DatabaseBundle.message("notification.content.no.introspected.schemas.in.mapping.scope"),
          MessageType.ERROR)
        .setDisplayId("DumpToDdlDataSourceAction.no.introspected.schemas")
        .notify(project)

      continue
    }

    // Checks every visible object in the pattern for missing details.
    val syncHelper = DetailsSyncHelper.of(sqlDs.project, lds, null)
    val elements = DbImplUtil.traverseVisibleObjects(model.basicTraverser(), mayBePattern)

    if (checkForSyncNecessity
        && syncHelper.check(elements).askAbortIfSyncRequired(DatabaseBundle.message("button.dump"))) {
      // Aborting the sync prompt returns from the whole function, so the remaining mappings are
      // not dumped either.
      return
    }

    // Starts from the model root and narrows the traversal through the pattern.
    expandAndDump(sqlDs.project, sqlDs, model, mayBePattern, listOf(model.root), true)
  }
}

/**
 * Walks breadth-first from the given roots, limited by scope. Expansion skips system tables and
 * auto-created objects, so their children are not visited either.
 */
fun expandAndDump(
  project: Project,
  sqlDs: SqlDataSource,
  model: BasicModel,
  scope: TreePattern?,
  be: Iterable<BasicElement>,
  dropExtra: Boolean,
): Set<VirtualFile> {
  val elements = model.basicTraverser().withRoots(be)
    .filterByScope(scope, model.metaModel)
    .expandAndFilter { (it !is BasicTable || !it.isSystem) && !it.isAutoCreated }
    .bfsTraversal()

  return dump(project, sqlDs, model, elements, dropExtra)
}

/**
 * Builds a CREATE_COMPLETE task over the elements. An empty element list gives a "nothing to dump"
 * notification and an empty result instead of running generation.
 */
fun dump(
  project: Project,
  sqlDs: SqlDataSource,
  model: BasicModel,
  elements: Iterable<BasicElement>,
  dropExtra: Boolean,
): Set<VirtualFile> {
  val task = ScriptingSingleModelTaskBuilder(model, ScriptCategory.CREATE_COMPLETE).apply {
    getElements().addAll(elements)
  }
  if (task.getElements().isEmpty()) {
    ConnDatabaseNotifications.DATABASE_VIEW_GROUP()
      .createNotification(
        DatabaseBundle.message("notification.content.nothing.to.dump"),
        MessageType.ERROR)
      .setDisplayId("DumpToDdlDataSourceAction.no.objects")
      .notify(project)

    return emptySet()
  }

  return generate(project, sqlDs, task, dropExtra)
}

private fun JBTreeTraverser<BasicElement>.filterByScope(scope: TreePattern?, meta: BasicMetaModel<*>): JBTreeTraverser<BasicElement> =
  // an empty scope (none set: the data source's default namespaces) leaves out nothing, as in the explorer
  if (scope != null && !scope.isEmpty()) {
    // Takes the first meta object of the schema kind. Visible objects in scope are kept only when
    // that schema kind is an ancestor of their kind in the meta model.
    val metaSc = meta.findMetaObjects(ObjectKind.SCHEMA).first()
    DbImplUtil.traverseVisibleObjects(this, scope).filter {
      BasicMetaUtils.isAncestor(metaSc, it.metaObject, true)
    }
  }
  else this

/**
 * Opens the first file in an editor and focuses it; an empty set does nothing.
 */
fun selectFile(project: Project, files: Set<VirtualFile>) {
  files.firstOrNull()?.let {
    OpenFileDescriptor(project, it).navigate(true)
  }
}
