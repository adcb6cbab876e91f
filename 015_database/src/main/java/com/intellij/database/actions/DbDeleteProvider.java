/*
 * Decides how a delete request on database tree or context selections is carried out and performs
 * it. getDeleteProvider and DbTreeDeleteProvider inspect the selection and pick one of several
 * nested providers. These either remove whole data sources from the project, erase implanted
 * virtual objects from a local data source's external model data, drop objects through a DROP
 * script previewed in a dialog, or delete the DDL files that back SQL-file data sources. Each
 * provider tests eligibility in canDeleteElement and repeats its own lookups in deleteElement
 * before acting. Data-source removal runs as an undoable write command, and dropping goes through
 * DropQueryGenerator and DatabaseScriptDialog via showDialogAndRun.
 */
package com.intellij.database.actions;

import com.intellij.CommonBundle;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.actions.ddl.CreateObjectAction;
import com.intellij.database.dataSource.DataSourceStorage;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dbimport.DataImporter;
import com.intellij.database.dbimport.ImportUtil;
import com.intellij.database.explorer.structure.DvTreeImplantingLayer;
import com.intellij.database.explorer.structure.DvTreeNodeRank;
import com.intellij.database.model.ModelExternalData;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicForeignKey;
import com.intellij.database.model.basic.BasicLikeTable;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.basic.BasicNode;
import com.intellij.database.model.basic.BasicTable;
import com.intellij.database.model.basic.VmModelContextFactory;
import com.intellij.database.model.families.Family;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.script.generator.ScriptedScriptConsumer;
import com.intellij.database.script.generator.ScriptingOptions;
import com.intellij.database.script.generator.ScriptingResult;
import com.intellij.database.script.generator.ScriptingTask;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPaths;
import com.intellij.database.util.SearchPath;
import com.intellij.database.util.common.CollectionFun;
import com.intellij.database.view.DatabaseContextFun;
import com.intellij.database.view.DatabaseRefactoringHandler;
import com.intellij.database.view.DbContextDataSourceElements;
import com.intellij.database.view.DbContextElements;
import com.intellij.database.view.DbContextElementsKt;
import com.intellij.database.view.DropQueryGenerator;
import com.intellij.database.view.ui.DatabaseScriptDialog;
import com.intellij.ide.DeleteProvider;
import com.intellij.ide.IdeBundle;
import com.intellij.ide.TitledHandler;
import com.intellij.ide.util.DeleteHandler;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.UndoConfirmationPolicy;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.command.undo.GlobalUndoableAction;
import com.intellij.openapi.command.undo.UndoManager;
import com.intellij.openapi.command.undo.UndoableAction;
import com.intellij.openapi.command.undo.UnexpectedUndoException;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.sql.database.SqlDataSource;
import com.intellij.util.JavaCoroutines;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only static helpers and nested provider classes, with no instance state of its own.
 */
public final class DbDeleteProvider {

  /**
   * Resolves the raw data sources to project DbDataSource objects and builds a confirmation text.
   * After an OK it closes their editors and removes them through an action that UndoManager can
   * later reverse.
   */
  private static void deleteDataSources(@NotNull Project project, @NotNull Set<RawDataSource> dataSources) {
    Set<DbDataSource> dbDataSources = DatabaseContextFun.findDbDataSources(project, JBIterable.from(dataSources)).toSet();
    // An empty set gives n of zero, which takes the list branch below and shows an empty list.
    int n = dbDataSources.size();
    String message;
    if (n == 1) {
      DbDataSource element = dbDataSources.iterator().next();
      // A name longer than 60 characters is cut in the middle with an ellipsis, keeping its last
      // 26 characters.
      String name = StringUtil.shortenTextWithEllipsis(element.getName(), 60, 26, true);
      int usageCount = DbImplUtilCore.countUsagesAsLinkedDataSource(project, element.getUniqueId());
      // Appends how many other data sources link to this one, so the user sees the impact before
      // confirming.
      if (usageCount > 0) name += " (" + DbImplUtilCore.usageAsLinkedDSMessage(usageCount) + ")";
      // Because && binds tighter than ||, this matches "MyDataSource" via the first test and
      // "Source of Data" via the second, but not "Data" alone. The result selects which of two
      // message keys wraps the name.
      boolean nameContainsDataSource = StringUtil.containsIgnoreCase(name, "DataSource") ||
                                       StringUtil.containsIgnoreCase(name, "Data") && StringUtil.containsIgnoreCase(name, "Source");
      message = DatabaseBundle
        .message(nameContainsDataSource ? "confirmation.text.remove.data.source.1a" : "confirmation.text.remove.data.source.1b", name);
    }
    else {
      // Several names are rendered as an HTML bullet list, unshortened, each with its own
      // linked-usage note.
      StringBuilder sb = new StringBuilder("<html><body>");
      sb.append(DatabaseBundle.message("confirmation.text.remove.data.source.2", n));
      sb.append("<ul>");
      for (DbDataSource o : dbDataSources) {
        sb.append("<li>").append(o.getName());
        int usageCount = DbImplUtilCore.countUsagesAsLinkedDataSource(project, o.getUniqueId());
        if (usageCount > 0) {
          sb.append(" (").append(DbImplUtilCore.usageAsLinkedDSMessage(usageCount)).append(")");
        }
        sb.append("</li>");
      }
      sb.append("</ul></body></html>");
      message = sb.toString();
    }
    int ret = Messages
      .showOkCancelDialog(project, message, CommonBundle.message("title.confirmation"), Messages.getOkButton(), Messages.getCancelButton(),
                          Messages.getWarningIcon());
    // Cancel or closing the dialog returns before any file is closed or any data source is
    // touched.
    if (ret != Messages.OK) return;
    // Editors tied to the doomed data sources are closed first, while their data sources can still
    // be resolved.
    closeAllFilesBeforeDataSourceRemoval(project, dbDataSources);
    DbPsiFacade facade = DbPsiFacade.getInstance(project);
    // Undo re-adds each data source's delegate through its manager, and redo removes it. Both loop
    // over the same captured set, so undo restores exactly what was removed.
    UndoableAction action = new GlobalUndoableAction() {
      @Override
      public void undo() {
        for (DbDataSource dataSource : dbDataSources) {
          facade.getDataSourceManager(dataSource).addDataSource(dataSource.getDelegate());
        }
      }

      @Override
      public void redo() {
        for (DbDataSource dataSource : dbDataSources) {
          facade.getDataSourceManager(dataSource).removeDataSource(dataSource.getDelegate());
        }
      }
    };
    try {
      // The removal is performed by calling redo inside the command and then registering the
      // action. REQUEST_CONFIRMATION makes undo ask the user before the data sources come back.
      WriteCommandAction.writeCommandAction(project).withName(DatabaseBundle.message("command.name.remove.data.source"))
                         .withUndoConfirmationPolicy(UndoConfirmationPolicy.REQUEST_CONFIRMATION)
                         .run(() -> {
                           action.redo();
                           UndoManager.getInstance(project).undoableActionPerformed(action);
                         }
                         );
    }
    catch (UnexpectedUndoException e) {
      // The checked undo exception is rethrown unchecked, since this method declares none.
      throw new RuntimeException(e);
    }
  }

  /**
   * Scans every open editor file, resolves the data source it belongs to, and closes the file when
   * that data source is in the given set.
   */
  public static void closeAllFilesBeforeDataSourceRemoval(@NotNull Project project, @NotNull Set<DbDataSource> elements) {
    FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
    for (VirtualFile virtualFile : fileEditorManager.getOpenFiles()) {
      DbDataSource dataSource = DbImplUtilCore.findDataSource(project, virtualFile);
      if (elements.contains(dataSource)) {
        fileEditorManager.closeFile(virtualFile);
      }
    }
  }

  /**
   * Drops elements whose data import is still busy, unwraps each one to its model delegate, and
   * keeps only BasicElement instances. The busy check runs on the DbElement before unwrapping.
   */
  public static @NotNull JBIterable<BasicElement> getElements(JBIterable<DbElement> selection) {
    return selection.filter(o -> !DataImporter.isBusy(o)).transform(o -> o.getDelegate()).filter(BasicElement.class);
  }

  /**
   * Opens a script dialog whose preview text comes from the generator. It is regenerated at init
   * and after every options change, and the refactoring context is filled from the selection.
   */
  public static void showDialogAndRun(@NotNull Project project,
                                      @NotNull DbDataSource dataSource,
                                      @Nullable SearchPath searchPath,
                                      @NotNull Iterable<BasicElement> selection,
                                      @NotNull DropQueryGenerator generator) {
    DatabaseScriptDialog dialog = new DatabaseScriptDialog(project, dataSource.getDelegateDataSource(), searchPath, DatabaseBundle.message("ddl.actions.confirm.drop")) {
      @Override
      protected void init() {
        super.init();
        // Generating right after super.init fills the preview before the dialog first appears.
        generate();
      }

      @Override
      protected @NotNull ScriptingTask getTask() {
        // A fresh task is created from the generator on each call, reflecting its current options.
        return generator.createTask(null);
      }

      @Override
      protected @Nullable Object applyAndGetTask(@NotNull Continuation<? super @NotNull ScriptingTask> completion) {
        // Resumes the continuation at once with getTask, so nothing actually waits.
        return JavaCoroutines.suspendJava(c -> c.resume(getTask()), completion);
      }

      @Override
      protected void settingsChanged(ScriptingOptions options) {
        // Options are pushed into the generator first, so the regenerated preview reflects them.
        generator.setOptions(options);
        generate();
      }

      private void generate() {
        ScriptingResult res = generator.generate();
        updateText(res);
      }

      // Registers the objects the drop affects. For an element whose parent is table-like, that
      // table and every table its foreign keys reference are included. For example, dropping a
      // column of orders whose key references customers includes both tables.
      @Override
      protected void fillContext(@NotNull DatabaseRefactoringHandler handler) {
        for (BasicElement element : selection) {
          if (element.getParent() instanceof BasicLikeTable table) {
            handler.include(table);

            final Family<?> fkFamily = table.familyOf(ObjectKind.FOREIGN_KEY);
            // familyOf can return null when the table has no foreign-key family, so both null and
            // empty are skipped.
            if (fkFamily != null && fkFamily.isNotEmpty()) {
              for (BasicForeignKey fk : fkFamily.jbi().filter(BasicForeignKey.class)) {
                BasicTable tab = fk.getRefTable();
                if (tab != null) {
                  handler.include(tab);
                }
              }
            }
          }

          // Namespaces are registered as objects to drop, and every other element is merely
          // included.
          if (element instanceof BasicNamespace nsp) {
            handler.includeToDrop(nsp);
          }
          else {
            handler.include(element);
          }
        }

        // Runs after the whole selection is registered, adjusting what introspection will cover.
        scheduleIntrospectionScopeUpdate(handler);
      }

      // Only when the local data source tracks namespaces, the paths of namespaces the generator
      // will remove are handed to the scope updater for removal.
      private void scheduleIntrospectionScopeUpdate(@NotNull DatabaseRefactoringHandler handler) {
        LocalDataSource localDataSource = handler.getDataSource();
        if (localDataSource.shouldTrackNamespaces()) {
          List<ObjectPath> toRemove = new ArrayList<>();
          generator.fillNamespacesToRemove(toRemove);
          for (ObjectPath pair : toRemove) {
            handler.getScopeUpdater().toRemove(pair);
          }
        }
      }
    };
    dialog.initAndShow();
  }

  /**
   * Picks a provider by priority. An empty selection gives null, and whole data-source selections
   * get the data-source provider. All-virtual selections get the virtual provider, and anything
   * else is decided by the first DbElement's data source: SQL-file sources get the DDL provider,
   * others the drop provider.
   */
  public static @Nullable DeleteProvider getDeleteProvider(Iterable<? extends PsiElement> c) {
    JBIterable<PsiElement> e = JBIterable.from(c);
    if (e.isEmpty()) {
      return null;
    }

    if (DataSourceDeleteProvider.canDeleteElements(e.filter(DbElement.class))) {
      return new DataSourceDeleteProvider();
    }

    // find yields the first element that is not a DbElement wrapping an implanted virtual object.
    // A null result therefore means every element qualifies, and the selection is known to be
    // non-empty here.
    boolean allVirtual = e.find(o -> !(o instanceof DbElement) || !(((DbElement)o).getDelegate() instanceof DvTreeImplantingLayer.ImplantedVirtualObject)) == null;
    if (allVirtual) {
      return new DbVirtualElementDeleteProvider();
    }

    // If the selection holds no DbElement, ds is null and the drop provider is chosen.
    RawDataSource ds = e.filter(DbElement.class).map(o -> o.getDataSource().getDelegate()).first();
    return ds instanceof SqlDataSource ? new DdlElementDeleteProvider() : new DbElementDeleteProvider();
  }

  /**
   * Drops database objects by generating a DROP script and showing it in the script dialog.
   */
  private static class DbElementDeleteProvider implements DeleteProvider, TitledHandler {
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public String getActionTitle() {
      return DatabaseBundle.message("action.DatabaseView.DropAction.text");
    }

    @Override
    public boolean canDeleteElement(@NotNull DataContext dataContext) {
      Project project = CommonDataKeys.PROJECT.getData(dataContext);
      if (project == null) return false;

      JBIterable<DbElement> selection = DatabaseContextFun.getSelectedDbElementsExpandingGroups(dataContext);
      if (selection.isEmpty() || !selection.filter(DbDataSource.class).isEmpty()) return false;

      DbElement any = selection.iterator().next();
      DbDataSource dataSource = any == null ? null : any.getDataSource();
      BasicModel model = dataSource == null ? null : ObjectUtils.tryCast(dataSource.getModel(), BasicModel.class);
      if (model == null || !ImportUtil.canConnectToAndModify(dataSource)) return false;

      for (DbElement e : selection) {
        if (!e.isWritable()) return false;
        // One dialog and generator serve a single data source, so a selection spanning two sources
        // is refused.
        if (!dataSource.equals(e.getDataSource())) return false;
      }
      return DropQueryGenerator.canDeleteAnything(model, getElements(selection));
    }

    @Override
    public void deleteElement(@NotNull DataContext dataContext) {
      Project project = CommonDataKeys.PROJECT.getData(dataContext);
      if (project == null) return;

      JBIterable<DbElement> selection = DatabaseContextFun.getSelectedDbElementsExpandingGroups(dataContext);

      DbElement first = selection.first();
      if (first == null) return;
      DbDataSource dataSource = first.getDataSource();

      BasicModel model = ObjectUtils.tryCast(dataSource.getModel(), BasicModel.class);
      if (model == null) return;
      JBIterable<BasicElement> selectedElements = getElements(selection);

      // Starts from the current namespace, or another database, given the set of selected
      // elements.
      BasicNamespace namespace = CreateObjectAction.getCurrentNamespaceOrAnotherDb(dataSource, selectedElements.toSet());

      DropQueryGenerator generator = new DropQueryGenerator(project, model);
      generator.setItems(selectedElements);
      // the current namespace must not be one of the dropped objects
      while (namespace != null && generator.getItems().contains(namespace)) {
        namespace = ObjectUtils.tryCast(namespace.getParent(), BasicNamespace.class);
      }
      // The walk leaves the nearest ancestor that is not being dropped, or null. For example,
      // dropping schema S while S is current moves the namespace up to S's database.
      generator.setCurrentNamespace(namespace);

      // The search path is derived from the adjusted namespace, so the script never runs inside a
      // namespace it drops.
      showDialogAndRun(project, dataSource, ObjectPaths.searchPathOf(namespace), selectedElements, generator);
    }
  }

  /**
   * Tree-level provider that forwards both the check and the action to whichever provider
   * getDelegate picks. The data-source and virtual providers are kept in fields, while drop and
   * DDL providers are created on each call.
   */
  public static class DbTreeDeleteProvider implements DeleteProvider {
    private final DataSourceDeleteProvider myDsProvider = new DataSourceDeleteProvider();
    private final DbVirtualElementDeleteProvider myVirtualProvider = new DbVirtualElementDeleteProvider();

    @Override
    public void deleteElement(@NotNull DataContext dataContext) {
      DeleteProvider delegate = getDelegate(dataContext);
      if (delegate != null) {
        delegate.deleteElement(dataContext);
      }
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public boolean canDeleteElement(@NotNull DataContext dataContext) {
      DeleteProvider delegate = getDelegate(dataContext);
      return delegate != null && delegate.canDeleteElement(dataContext);
    }

    /**
     * Tries data-source rows first. It gives null when there are no context elements or any
     * non-database "other" entries, then prefers the virtual provider, then the drop provider if
     * every data source is local, then DDL if every one is SQL. A selection mixing a local and an
     * SQL source matches neither and gets null, which disables delete.
     */
    private @Nullable DeleteProvider getDelegate(@NotNull DataContext dataContext) {
      if (myDsProvider.canDeleteElement(dataContext)) {
        return myDsProvider;
      }

      DbContextElements<?> elements = DbContextElementsKt.computeContextElements(dataContext);
      if (elements == null || !elements.getOther().isEmpty()) {
        return null;
      }
      if (isAllVirtual(elements)) {
        return myVirtualProvider;
      }
      // ContainerUtil.find returns null when no data source fails the test, meaning all of them
      // are LocalDataSource.
      if (ContainerUtil.find(elements.getDataSources(), d -> !(d instanceof LocalDataSource)) == null) {
        return new DbElementDeleteProvider();
      }

      if (ContainerUtil.find(elements.getDataSources(), d -> !(d instanceof SqlDataSource)) == null) {
        return new DdlElementDeleteProvider();
      }

      return null;
    }

    private static boolean isAllVirtual(DbContextElements<?> elements) {
      // An empty selection is not treated as virtual, so it falls through to the data-source-kind
      // checks.
      if (elements.getSelection().isEmpty()) {
        return false;
      }
      for (DbContextDataSourceElements<?> dsSel : elements.getSelection().values()) {
        // Groups are expanded first, so one real object inside a selected group makes the whole
        // selection non-virtual.
        BasicNode nonVirtual = dsSel.expandGroups().asNodes().asIterable().find(node -> !(node instanceof DvTreeImplantingLayer.ImplantedVirtualObject));
        if (nonVirtual != null) {
          return false;
        }
      }
      return true;
    }
  }

  /**
   * Removes whole data sources from the project after confirmation, using deleteDataSources.
   */
  private static class DataSourceDeleteProvider implements DeleteProvider, TitledHandler {
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public String getActionTitle() {
      return DatabaseBundle.message("ddl.actions.remove");
    }

    @Override
    public boolean canDeleteElement(@NotNull DataContext dataContext) {
      Set<DvTreeNodeRank> ranks = DatabaseContextFun.getSelectedTreeNodeRanks(dataContext);
      // Enabled only when the selected tree ranks are all top-level roots, that is, data-source
      // rows.
      return CollectionFun.containsOnly(ranks, DvTreeNodeRank.TL_ROOT);
    }

    /**
     * @deprecated Use {@link #canDeleteElement(DataContext)}
     */
    @Deprecated(forRemoval = true)
    public static boolean canDeleteElements(Iterable<DbElement> elements) {
      // Accepts a non-empty set in which each non-data-source element's own data source is also
      // selected. For example, {source A, a table of A} passes, while {a table of A} alone fails.
      Set<DbElement> selection = ContainerUtil.newHashSet(elements);
      DbElement stoppingElement = ContainerUtil.find(selection, o -> !(o instanceof DbDataSource) && !selection.contains(o.getDataSource()));
      if (stoppingElement != null) return false;
      return !selection.isEmpty();
    }

    @Override
    public void deleteElement(@NotNull DataContext dataContext) {
      Project project = CommonDataKeys.PROJECT.getData(dataContext);
      if (project == null) return;

      // Reads the selected raw data sources from the context and hands them to deleteDataSources,
      // which confirms and performs the removal.
      JBIterable<RawDataSource> selection = DatabaseContextFun.getSelectedDataSources(dataContext);
      deleteDataSources(project, selection.toSet());
    }
  }

  /**
   * Deletes implanted virtual objects by editing the local data source's external model data and
   * then refreshing that data source in storage.
   */
  private static class DbVirtualElementDeleteProvider implements DeleteProvider, TitledHandler {
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public String getActionTitle() {
      return DatabaseBundle.message("action.DatabaseView.DropAction.text");
    }

    @Override
    public boolean canDeleteElement(@NotNull DataContext dataContext) {
      Project project = CommonDataKeys.PROJECT.getData(dataContext);
      if (project == null) return false;

      JBIterable<DbElement> selection = DatabaseContextFun.getSelectedDbElementsExpandingGroups(dataContext);
      DbElement any = selection.first();
      // Only the first element's data source is consulted, and it must resolve to a local data
      // source.
      LocalDataSource lds = DbImplUtilCore.getMaybeLocalDataSource(any == null ? null : any.getDataSource());
      if (lds == null) return false;

      return getVirtualObjects(selection).isNotEmpty();
    }

    private static @NotNull JBIterable<DvTreeImplantingLayer.ImplantedVirtualObject<?>> getVirtualObjects(@NotNull JBIterable<DbElement> selection) {
      // filterMap drops the nulls, so elements that are not implanted virtual objects are skipped.
      return selection.filterMap((element) -> {
        Object delegate = element.getDelegate();
        return delegate instanceof DvTreeImplantingLayer.ImplantedVirtualObject<?> o ? o : null;
      });
    }

    @Override
    public void deleteElement(@NotNull DataContext dataContext) {
      Project project = CommonDataKeys.PROJECT.getData(dataContext);
      if (project == null) return;

      JBIterable<DbElement> selection = DatabaseContextFun.getSelectedDbElementsExpandingGroups(dataContext);
      DbElement any = selection.first();
      LocalDataSource lds = DbImplUtilCore.getMaybeLocalDataSource(any == null ? null : any.getDataSource());
      if (lds == null) return;
      // Without an external data path there is no stored data to edit, so nothing happens.
      String path = ModelExternalData.getExternalDataPath(lds);
      if (path == null) return;
      // Collected once, so the emptiness check and the modify callback iterate the same objects.
      JBIterable<DvTreeImplantingLayer.ImplantedVirtualObject<?>> objects = getVirtualObjects(selection).collect();
      if (objects.isEmpty()) return;

      ModelExternalData.modify(path, (d) -> {
        for (DvTreeImplantingLayer.ImplantedVirtualObject<?> o : objects) {
          remove(d, o);
        }
      });
      // Runs after the external data is rewritten, so storage picks up the data source's changed
      // virtual objects.
      DataSourceStorage.getProjectStorage(project).updateDataSource(lds);
    }

    /**
     * Looks up an extractor for the object's meta object. A null extractor means this kind is not
     * supported and the object is skipped. Otherwise the object is removed using its extracted
     * form and its parent's path.
     */
    private static <E extends BasicElement> void remove(ModelExternalData.Data d, DvTreeImplantingLayer.ImplantedVirtualObject<E> object) {
      VmModelContextFactory.VmExtractor<E, ?> extractor = VmModelContextFactory.createVirtualObjectsExtractor(object.getMetaObject());
      if (extractor == null) return;
      extractor.remove(d, object.extractObject(), ObjectPaths.of(object.getDasParent()));
    }
  }

  /**
   * For SQL-file data sources, finds the files holding the selected objects' DDL and deletes them
   * through the standard delete handler.
   */
  private static class DdlElementDeleteProvider implements DeleteProvider, TitledHandler {
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public String getActionTitle() {
      return DatabaseBundle.message("action.DatabaseView.DropAction.text");
    }

    @Override
    public boolean canDeleteElement(@NotNull DataContext dataContext) {
      Project project = CommonDataKeys.PROJECT.getData(dataContext);
      if (project == null) return false;

      JBIterable<DbElement> selection = DatabaseContextFun.getSelectedDbElementsExpandingGroups(dataContext);
      if (selection.isEmpty() || !selection.filter(DbDataSource.class).isEmpty()) return false;

      DbElement any = selection.iterator().next();
      DbDataSource dataSource = any == null ? null : any.getDataSource();
      // Refuses non-SQL data sources and the case where the first element is the data source
      // itself.
      if (dataSource == null || !(dataSource.getDelegate() instanceof SqlDataSource) || any == dataSource) return false;
      return true;
    }

    @Override
    public void deleteElement(@NotNull DataContext dataContext) {
      Project project = CommonDataKeys.PROJECT.getData(dataContext);
      if (project == null) return;

      JBIterable<DbElement> selection = DatabaseContextFun.getSelectedDbElementsExpandingGroups(dataContext);

      DbElement first = selection.first();
      if (first == null) return;
      DbDataSource dataSource = first.getDataSource();
      SqlDataSource sqlDs = ObjectUtils.tryCast(dataSource.getDelegate(), SqlDataSource.class);
      if (sqlDs == null) return;

      // The consumer maps each object to a tag and file, and its callback does nothing. A null
      // consumer means files cannot be mapped, so the action aborts.
      ScriptedScriptConsumer consumer = DumpToDdlDataSourceActionKt.createScriptConsumerSafe(project, sqlDs, (f, r) -> Unit.INSTANCE);
      if (consumer == null) return;

      Collection<PsiFile> targets = new ArrayList<>();
      // Inside a write action, only elements of the first element's data source are walked, and
      // each is mapped to its file. unique ensures a file holding several selected objects is
      // listed once, and unresolved tags, files or PSI files drop out through filterMap.
      WriteAction.run(() -> {
        //noinspection StaticPseudoFunctionalStyleMethod
        DasUtil.dasTraverser()
          .withRoots(selection.filter(o -> o.getDataSource() == dataSource)
                       .filterMap(o -> DbImplUtilCore.getMaybeBasicElement(o)))
          .filter(BasicElement.class)
          .map(o -> {
            String tag = consumer.distribute(o);
            return tag == null ? null : consumer.getFile(tag);
          })
          .unique()
          .filterMap(f -> VfsUtil.findFile(f, true))
          .filterMap(n -> PsiManager.getInstance(project).findFile(n))
          .addAllTo(targets);
      });
      // Hands the collected PSI files to the standard delete handler with confirmation enabled.
      DeleteHandler.deletePsiElement(targets.toArray(PsiElement.EMPTY_ARRAY), project, true);
    }
  }

  /**
   * Gives query-file trees the default file delete behavior, adding a title and background-thread
   * updates.
   */
  public static class QueryFilesTreeDeleteProvider implements DeleteProvider, TitledHandler {
    private final DeleteProvider myDelegate = new DeleteHandler.DefaultDeleteProvider();

    @Override
    public String getActionTitle() {
      return IdeBundle.message("action.delete.ellipsis");
    }

    @Override
    public void deleteElement(@NotNull DataContext dataContext) {
      myDelegate.deleteElement(dataContext);
    }

    @Override
    public boolean canDeleteElement(@NotNull DataContext dataContext) {
      return myDelegate.canDeleteElement(dataContext);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }
  }
}
