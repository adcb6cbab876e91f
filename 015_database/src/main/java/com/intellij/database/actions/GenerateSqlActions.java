/*
 * Turns selected database objects into SQL DDL in one of two ways: from the introspected model
 * through the scripting service, or loaded from the live database through a session. The show,
 * copy and open-in-console actions work from the model, and copy and console generation run
 * synchronously under a modal progress. There the elements are grouped by model, each group is
 * checked for a pending details sync, and the per-model scripts are joined. The copy-from-database
 * action picks a definition provider for the first selected object's data source and calls
 * generateDbDdl. That method chains one asynchronous load per database batch, and every batch
 * appends to a single shared StringBuilder.
 */
package com.intellij.database.actions;

import com.intellij.database.ConnDatabaseNotifications;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.DbModelRegistry;
import com.intellij.database.Dbms;
import com.intellij.database.console.session.DatabaseSessionManager;
import com.intellij.database.console.session.SessionsUtil;
import com.intellij.database.dataSource.DataSourceSchemaMapping;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.connection.DGDepartment;
import com.intellij.database.dataSource.url.JdbcUrlParserUtil;
import com.intellij.database.dialects.AbstractDefinitionProvider;
import com.intellij.database.dialects.DefinitionProvider;
import com.intellij.database.model.ModelFun;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicMultiDatabaseRoot;
import com.intellij.database.model.basic.BasicNamespaceOwner;
import com.intellij.database.model.basic.BasicNode;
import com.intellij.database.model.basic.BasicRoot;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.basic.BasicSchemaObject;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.script.generator.ScriptCategory;
import com.intellij.database.script.generator.ScriptGenerators;
import com.intellij.database.script.generator.ScriptingResult;
import com.intellij.database.script.generator.ScriptingSingleModelTask;
import com.intellij.database.script.generator.ScriptingSingleModelTaskBuilder;
import com.intellij.database.script.generator.UtilKt;
import com.intellij.database.script.generator.ui.ScriptGeneratorTool;
import com.intellij.database.util.AsyncTask;
import com.intellij.database.util.AsyncUtil;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbUIUtil;
import com.intellij.database.util.DbeTierUtil;
import com.intellij.database.util.DetailsSyncHelper;
import com.intellij.database.util.ErrorHandler;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPaths;
import com.intellij.database.util.SearchPath;
import com.intellij.database.util.TreePattern;
import com.intellij.database.view.DatabaseContextFun;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("ComponentNotRegistered")
public final class GenerateSqlActions {
  /**
   * Reads the elements from the event's data context; with scriptsOnly set, only schemas and
   * schema objects pass, and null entries are dropped.
   */
  static @NotNull JBIterable<BasicElement> getElements(AnActionEvent e, boolean scriptsOnly) {
    JBIterable<BasicElement> result = DatabaseContextFun.getActualElements(e.getDataContext());
    return scriptsOnly ? result.filter(o -> isElementScriptable(o)) : result;
  }

  /**
   * Appends the database-side definitions of objects into out and returns a task that completes
   * after every batch is written. The first object fixes the data source and the namespace path,
   * so all objects are expected to share that data source. When the source is database-bounded,
   * objects outside the first object's namespace are deferred to a recursive call, which takes its
   * own path from the first deferred object. An empty list or a non-local data source gives an
   * already completed task and appends nothing.
   */
  public static AsyncTask<Void> generateDbDdl(final @NotNull DefinitionProvider provider,
                                              @NotNull List<DbElement> objects,
                                              @NotNull ErrorHandler handler,
                                              @NotNull StringBuilder out,
                                              boolean multipleDbs) {
    final DbElement first = ContainerUtil.getFirstItem(objects);
    LocalDataSource ds = first == null ? null : DbImplUtil.getMaybeLocalDataSource(first.getDataSource());
    // Nothing is appended in this case, so a caller that copies out gets an empty string.
    if (ds == null) return AsyncTask.completed(null);
    ObjectPath path = ObjectPaths.of(DasUtil.getNamespace(first));
    List<DbElement> out2;
    List<DbElement> in;
    // Example: tables from databases A and B, with an A table first, put the A tables into in and
    // the B tables into out2. The B tables are then loaded in a second pass with their own
    // session.
    if (JdbcUrlParserUtil.isDatabaseBounded(ds)) {
      in = new ArrayList<>(objects.size());
      out2 = new ArrayList<>();
      for (DbElement object : objects) {
        (JdbcUrlParserUtil.outOfBounds(ds, path, ObjectPaths.of(object)) ? out2 : in).add(object);
      }
    }
    else {
      in = objects;
      out2 = null;
    }
    Project project = first.getProject();
    SearchPath searchPath = SearchPath.of(path);
    // The session's search path is the first object's namespace, so the load runs in that object's
    // database and schema context.
    return DatabaseSessionManager.getFacade(project, ds, null, searchPath, false, handler, DGDepartment.CODE_GENERATION)
      .runAsync(SessionsUtil.function(connection -> {
        // The "-- Database <catalog>" header is written only when another batch follows or this
        // call is itself a follow-up. Example: for A and B, the header is written once for A and
        // once for B; a single-database selection gets no header.
        if ((out2 != null && !out2.isEmpty()) || multipleDbs) {
          out.append("-- Database ").append(DasUtil.getCatalog(first)).append("\n");
        }
        provider.load(in, connection, out);
        return null;
      }))
      .applyAsync(AsyncUtil.getPoolExecutor(),
                  r -> out2 == null || out2.isEmpty() ? AsyncTask.completed(null) : generateDbDdl(provider, out2, handler, out, true));
  }

  /**
   * The check order sets the result. HIDDEN comes first, when nothing survives the predicate,
   * including empty input. Next comes DISABLED when any selected element is a namespace owner,
   * tested on the unfiltered input. DISABLED also applies when the surviving elements do not
   * resolve to exactly one model. Otherwise the status is ENABLED if any surviving element passes
   * isBasicElementScriptable.
   */
  public static ActionStatus checkActionScriptableStatus(final @NotNull JBIterable<BasicElement> elements,
                                                         final @Nullable Predicate<BasicElement> canBeScriptedPredicate) {
    final JBIterable<BasicElement> rejected = elements.filter(o -> o instanceof BasicNamespaceOwner);

    JBIterable<BasicElement> filteredElements = elements;
    if (canBeScriptedPredicate != null) {
      filteredElements = filteredElements.filter(canBeScriptedPredicate::test);
    }

    if (filteredElements.isEmpty()) return ActionStatus.HIDDEN;
    if (rejected.isNotEmpty()) return ActionStatus.DISABLED;

    // unique().single() yields null unless exactly one distinct model is present, so a selection
    // that spans two data source models disables the action.
    final BasicModel model = filteredElements.map(BasicNode::getModel).unique().single();
    if (model == null) return ActionStatus.DISABLED;

    JBIterable<BasicElement> elementsToGenerate = filteredElements.filter(e -> isBasicElementScriptable(e));
    if (elementsToGenerate.isNotEmpty()) return ActionStatus.ENABLED;

    return ActionStatus.DISABLED;
  }

  /**
   * Schemas and schema objects count as scriptable here; every other element kind and null are
   * rejected.
   */
  private static boolean isElementScriptable(@Nullable BasicElement o) {
    if (o == null) return false;
    return o instanceof BasicSchemaObject || o instanceof BasicSchema;
  }

  /**
   * Only null is rejected, so any non-null element counts as scriptable for the status check and
   * the show action.
   */
  private static boolean isBasicElementScriptable(@Nullable BasicElement o) {
    if (o == null) return false;
    return true;
  }

  /**
   * Opens the script generator tool on the current selection when it belongs to a single model.
   */
  static class ShowSqlGeneratorAction extends DumbAwareAction {
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      ActionStatus status =
        checkActionScriptableStatus(getElements(e, false), null);

      // From a toolbar the button stays present and is only greyed out; elsewhere a hidden status
      // removes it.
      e.getPresentation().setVisible(status.visible || e.isFromActionToolbar());
      e.getPresentation().setEnabled(status.enabled);

      DbeTierUtil.adjustPaidTier(e);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      JBIterable<BasicElement> basicElements = getElements(e, false);
      JBIterable<BasicElement> scriptableElements = basicElements.filter(GenerateSqlActions::isBasicElementScriptable);

      if (scriptableElements.isEmpty()) return;

      Project project = e.getProject();
      // The model is taken from every selected element, not just the scriptable ones. A selection
      // from more than one model gives null, and the action then does nothing.
      final BasicModel model = basicElements.map(BasicNode::getModel).unique().single();

      if (project == null || model == null) return;

      ScriptGeneratorTool.INSTANCE.show(project, model, scriptableElements);
    }
  }

  /**
   * Generates DDL from the model for the whole selection and places the text on the system
   * clipboard.
   */
  static class CopyDdlAction extends DumbAwareAction {
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      // It is enabled as soon as one selected element is not from a MongoDB source; the copy then
      // still passes the whole selection to the generator.
      boolean enabled = getElements(e, false).find(el -> DbImplUtilCore.getDbms(el) != Dbms.MONGO) != null;
      e.getPresentation().setEnabled(enabled);
      e.getPresentation().setVisible(enabled || e.isFromActionToolbar());
      DbeTierUtil.adjustPaidTier(e);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      // unique() drops repeated selections, so each element is scripted once.
      Collection<BasicElement> elements = getElements(e, false).unique().toList();
      if (elements.isEmpty()) return;

      Project project = e.getProject();
      if (project == null) return;

      // Generate DDL
      final String actionName = e.getPresentation().getText();
      // This call blocks under a modal, cancellable progress until the text is ready.
      final String ddlScript = doGenerateDDLUnderProgress(elements, project, actionName);

      CopyPasteManager copyPasteManager = CopyPasteManager.getInstance();
      copyPasteManager.setContents(new StringSelection(ddlScript));
    }
  }

  /**
   * Generates model DDL for the selected schemas and schema objects and opens it in a console for
   * the first element.
   */
  static class OpenDdlInConsoleAction extends DumbAwareAction {
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      // Unlike the copy action, this one hides itself entirely when no scriptable non-MongoDB
      // element is selected.
      boolean enabled = getElements(e, true).find(el -> DbImplUtilCore.getDbms(el) != Dbms.MONGO) != null;
      e.getPresentation().setEnabledAndVisible(enabled);
      DbeTierUtil.adjustPaidTier(e);
      e.getPresentation().setText(DatabaseBundle.message("action.DatabaseView.OpenDdlInConsole.text"));
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      Project project = e.getProject();
      if (project == null) return;

      List<BasicElement> elements = getElements(e, true).unique().toList();
      final String ddl = doGenerateDDLUnderProgress(elements, project, e.getPresentation().getText());

      // An empty selection or empty script returns here, which also guarantees that get(0) below
      // has an element.
      if (StringUtil.isEmpty(ddl)) return;

      BasicElement firstElement = elements.get(0);
      // The console target comes from the first element only. It can be null when the project has
      // no model registry.
      DbElement dbElement = findDbElement(firstElement, project);
      DbUIUtil.openInConsole(dbElement, ddl);
    }
  }

  /**
   * Copies definitions loaded from the database itself rather than generated from the model,
   * limited to objects of one data source.
   */
  static class CopyDdlFromDbAction extends DumbAwareAction {

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      JBIterable<DbElement> objects = getObjects(e.getDataContext());
      JBIterable<DbElement> supported = filterSupported(objects);
      // It is visible whenever objects remain after the same-source filter, and enabled only if
      // the provider supports at least one of them.
      boolean visible = !objects.isEmpty();
      boolean enabled = visible && !supported.isEmpty();
      e.getPresentation().setEnabled(enabled);
      e.getPresentation().setVisible(visible);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      JBIterable<DbElement> objects = getObjects(e.getDataContext());
      DbElement first = objects.first();
      final DefinitionProvider provider = getProvider(first);
      // Without a local data source there is no provider and the action quietly does nothing.
      if (provider == null || first == null) return;
      AsyncTask.withBgIndicator(AsyncTask.frame(DatabaseBundle.message("action.DatabaseView.CopyDdlFromDbAction.loading.sources")),
                                first.getProject(), null, true)
        .sync(() -> {
          ErrorHandler handler = new ErrorHandler();
          StringBuilder out = new StringBuilder();
          generateDbDdl(provider,
                        objects.filter(o -> provider.isSupported(o)).toList(),
                        handler,
                        out, false)
            .whenComplete(AsyncUtil.getEdtExecutor(), (aVoid, throwable) -> {
              // The completion runs on the EDT. On failure the clipboard is left untouched and any
              // text already collected is discarded. A notification appears only if the handler
              // then holds errors.
              if (throwable != null) {
                AsyncUtil.addUnhandledError(handler, throwable, DbImplUtil.getMaybeLocalDataSource(first.getDataSource()),
                                            first.getProject());
                if (handler.hasErrors()) {
                  ConnDatabaseNotifications.DATABASE_EXECUTION_GROUP()
                                           .createNotification(handler.getSummary(), MessageType.ERROR)
                                           .setDisplayId("CopyDdlFromDbAction.error")
                                           .notify(e.getProject());
                }
              }
              else {
                // On success the clipboard gets everything collected across all database batches.
                CopyPasteManager.getInstance().setContents(new StringSelection(out.toString()));
              }
            });
          return null;
        });
    }

    @SuppressWarnings("unchecked")
    @NotNull
    JBIterable<DbElement> getObjects(DataContext dataContext) {
      // Groups in the selection are expanded into their members, and the first member decides
      // which data source counts. Objects from other sources are dropped, and so is the data
      // source node itself, so a mixed selection acts only on the first source.
      JBIterable<DbElement> objects = DatabaseContextFun.getSelectedDbElementsExpandingGroups(dataContext);
      DbElement first = objects.first();
      if (first == null) return JBIterable.empty();
      DbDataSource dataSource = first.getDataSource();
      return objects.filter(o -> o != dataSource && o.getDataSource() == dataSource);
    }

    @NotNull
    JBIterable<DbElement> filterSupported(@NotNull JBIterable<DbElement> objects) {
      // The provider is chosen from the first object alone and then used to filter all of them.
      DefinitionProvider provider = getProvider(objects.first());
      return provider == null ? JBIterable.empty() : objects.filter(o -> provider.isSupported(o));
    }

    @Nullable
    DefinitionProvider getProvider(@Nullable DbElement first) {
      if (first == null) return null;
      LocalDataSource ds = DbImplUtil.getMaybeLocalDataSource(first.getDataSource());
      if (ds == null) return null;
      // Null when no definition provider exists for this data source, which leaves the action
      // disabled.
      return AbstractDefinitionProvider.find(ds);
    }
  }

  /**
   * Runs doGenerateDDL synchronously in a cancellable modal progress bound to the project and
   * returns its text.
   */
  private static @NotNull @Nls String doGenerateDDLUnderProgress(@NotNull Collection<BasicElement> selectedElements,
                                                                 @NotNull Project project,
                                                                 @Nls String actionName) {
    return ProgressManager.getInstance()
                          .runProcessWithProgressSynchronously((ThrowableComputable<@Nls String, RuntimeException>)() -> doGenerateDDL(
                                                                 selectedElements, project, actionName),
                                                               DatabaseBundle.message("progress.title.generating.code"),
                                                               true,
                                                               project);
  }

  private static @NotNull String doGenerateDDL(@NotNull Collection<BasicElement> selectedElements,
                                               @NotNull Project project,
                                               @Nls String actionName) {
    // The introspection scope comes from the first selected root only; with no root selected the
    // scope stays null, and the later scope filters then let everything through.
    TreePattern scope = null;
    for (BasicElement e : selectedElements) {
      if (e instanceof BasicRoot) {
        scope = getIntrospectionScope((BasicRoot)e, project);
        break;
      }
    }
    return doGenerateDDLUsingScriptingService(project, scope, selectedElements, actionName);
  }

  private static @NotNull String doGenerateDDLUsingScriptingService(Project project,
                                                                    @Nullable TreePattern scope,
                                                                    @NotNull Collection<BasicElement> selectedElements,
                                                                    @Nls String actionName) {
    // One script is produced per model, and the non-empty ones are joined by a blank line.
    // Example: models giving "A", "" and "C" produce "A\n\nC".
    final Map<BasicModel, List<BasicElement>> groupedByModels = ModelFun.groupByModel(selectedElements);
    StringBuilder b = new StringBuilder();
    for (Map.Entry<BasicModel, List<BasicElement>> entry : groupedByModels.entrySet()) {

      final BasicModel m = entry.getKey();
      // The group is copied into a fresh list that is then handed to the sync check and the
      // generator.
      Collection<BasicElement> elements = new ArrayList<>(entry.getValue());

      // If the user chooses to abort because details are not yet synced, the exception cancels the
      // whole run, including text for models already generated.
      abortIfSyncRequired(project, m, elements, actionName);

      String text = doGenerateDDLUsingScriptingService(project, scope, m, elements);
      if (!text.isEmpty()) {
        if (!b.isEmpty()) b.append("\n\n");
        b.append(text);
      }
    }
    return b.toString();
  }

  private static void abortIfSyncRequired(final Project project,
                                          final BasicModel m,
                                          final Collection<BasicElement> elements,
                                          @Nls final String actionName) {
    // The data source is found through the registry from the model's root, then checked for
    // whether the elements' details still need loading.
    final RawDataSource ds = project.getService(DbModelRegistry.class).findDataSource(m.getRoot());
    DetailsSyncHelper syncHelper = DetailsSyncHelper.of(project, ds, null);
    if (syncHelper.check(elements).askAbortIfSyncRequiredAnyThread(actionName)) {
      throw new ProcessCanceledException();
    }
  }

  private static @NotNull String doGenerateDDLUsingScriptingService(@NotNull Project project,
                                                                    @Nullable TreePattern scope,
                                                                    final @NotNull BasicModel model,
                                                                    final @NotNull Iterable<? extends BasicElement> selectedElements) {
    JBIterable<? extends BasicElement> selection = JBIterable.from(selectedElements);
    // These are the databases of every selected multi-database root, kept only when they match the
    // introspection scope, if there is one.
    JBIterable<BasicDatabase> visibleDatabasesOfRoot = selection.filter(BasicMultiDatabaseRoot.class)
      .flatten(r -> r.getDatabases())
      .filter(BasicDatabase.class)
      .filter(database -> scope == null || DataSourceSchemaMapping.matches(scope, database));
    // These are the schemas of the databases found above plus explicitly selected databases not
    // already covered. Surrogate-named schemas and schemas outside the scope are skipped, and the
    // scope also applies to explicitly selected databases.
    JBIterable<BasicSchema> databasesSchemata = visibleDatabasesOfRoot
      .append(
        selection.filter(BasicDatabase.class)
          .filter(database -> !visibleDatabasesOfRoot.contains(database))
      )
      .flatten(BasicDatabase::getSchemas)
      .filter(BasicSchema.class)
      .filter(schema -> !schema.isNameSurrogate())
      .filter(schema -> scope == null || DataSourceSchemaMapping.matches(scope, schema));
    // Explicitly selected schemas are added only if not already collected through a database,
    // which avoids scripting them twice.
    JBIterable<BasicSchema> explicitSchemata = selection.filter(BasicSchema.class)
      .filter(schema -> !databasesSchemata.contains(schema));
    final List<BasicSchema> schemata = databasesSchemata.append(explicitSchemata).toList();

    // A current schema is set only when exactly one schema was collected; with zero or several it
    // stays null.
    final BasicSchema schema = schemata.size() == 1 ? schemata.get(0) : null;
    final ScriptingSingleModelTaskBuilder taskBuilder = new ScriptingSingleModelTaskBuilder(model, ScriptCategory.CREATE_DEFINITION);
    // The task gets the scriptable major objects of each collected schema, plus any selected
    // element whose schema is not in that list. An object inside a collected schema is therefore
    // not added a second time.
    JBIterable.from(schemata).flatten(UtilKt::getScriptableMajorObjects)
      .append(selection.filter(o -> !schemata.contains(o.getSchema())))
      .addAllTo(taskBuilder.getElements());
    taskBuilder.setCurrentSchema(schema);
    final ScriptingSingleModelTask scriptingTask = taskBuilder.build();

    // The scripting service turns the built task into text, and the result's script text is
    // returned, which may be empty.
    ScriptingResult result = ScriptGenerators.INSTANCE.makeScript(project, scriptingTask);
    return result.getScriptText();
  }

  /**
   * Null when the registry service is absent or the root's data source is not a local one, meaning
   * no scope filtering applies.
   */
  private static @Nullable TreePattern getIntrospectionScope(@NotNull BasicRoot root, @NotNull Project project) {
    DbModelRegistry modelRegistry = project.getService(DbModelRegistry.class);
    if (modelRegistry == null) return null;

    RawDataSource ds = modelRegistry.findDataSource(root);
    return ds instanceof LocalDataSource ? ((LocalDataSource)ds).getIntrospectionScope() : null;
  }

  /**
   * Maps a model element back to its PSI-level counterpart through the registry; null when the
   * registry service is absent or has no match.
   */
  private static @Nullable DbElement findDbElement(@NotNull BasicElement element, @NotNull Project project) {
    DbModelRegistry r = project.getService(DbModelRegistry.class);
    if (r == null) return null;

    return r.findDbElement(element);
  }
}
