/*
 * Handles drag-and-drop onto database tree elements. A drop first tries to copy dragged database
 * objects into the target through the import dialog. Failing that, it tries to run dragged SQL
 * files as a database script run configuration against the target, and then to import dragged
 * non-directory files. update offers the drop by combining canRunImport and canRunScript, and the
 * nested subclasses narrow these checks for tables, schemas, family groups and data sources. Data
 * sources dropped on a data source are grouped under a name the user enters instead, while
 * ExpandHelper expands a hovered collapsed tree node after a 500 ms pause during a drag.
 */
package com.intellij.database.dbimport;

import com.intellij.database.BasicModelRegistry;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.actions.DatabaseViewActions;
import com.intellij.database.actions.ImportAction;
import com.intellij.database.console.runConfiguration.DatabaseScriptRunConfigurationProducer;
import com.intellij.database.console.runConfiguration.DatabaseScriptRunConfigurationType;
import com.intellij.database.dbimport.editor.DbImportAction;
import com.intellij.database.dbimport.editor.DbImportDialog;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbNamespace;
import com.intellij.database.psi.DbNamespaceImpl;
import com.intellij.database.psi.DbTable;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbeTierUtilCore;
import com.intellij.database.view.DataSourceNode;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.RunConfigurationProducer;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionUtil;
import com.intellij.featureStatistics.FeatureUsageTracker;
import com.intellij.ide.dnd.DnDEvent;
import com.intellij.ide.dnd.DnDEventImpl;
import com.intellij.ide.dnd.DnDManager;
import com.intellij.ide.dnd.DnDManagerImpl;
import com.intellij.ide.dnd.DnDTarget;
import com.intellij.ide.dnd.FileCopyPasteUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.awt.RelativeRectangle;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SingleAlarm;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DbElementDnDTarget<E extends DbElement> implements DnDTarget {
  private final E myElement;

  public DbElementDnDTarget(@NotNull E element) {
    myElement = element;
  }

  /**
   * Handlers run in order and the first that reports it consumed the drop ends it; dropFile comes
   * last because it has no result to pass on, and on the free tier nothing happens, matching
   * update.
   */
  @Override
  public void drop(DnDEvent event) {
    if (DbeTierUtilCore.isFreeTier()) {
      return;
    }

    if (dropDbElement(event)) {
      return;
    }

    if (dropSqlFiles(event)) {
      return;
    }

    dropFile(event);
  }

  /**
   * Equality needs the exact same runtime class and an equal element, so targets of different
   * subclasses never match; hashCode uses the same element to stay consistent.
   */
  @Override
  public boolean equals(Object obj) {
    return obj != null && this.getClass() == obj.getClass() && Objects.equals(myElement, ((DbElementDnDTarget<?>)obj).myElement);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myElement);
  }

  protected final @NotNull E getElement() {
    return myElement;
  }

  public @NotNull Project getProject() {
    return myElement.getProject();
  }

  /**
   * Returns false only when no producer elements were dragged, letting the SQL and file handlers
   * try. When elements exist but yield no import sources it still returns true, ending the drop
   * without a dialog.
   */
  private boolean dropDbElement(@NotNull DnDEvent event) {
    JBIterable<DbElement> elements = getProducers(event);
    if (elements.isEmpty()) {
      return false;
    }

    List<Pair<ImportAction.SourceType, ImportInfo.Builder>> sources = ImportAction.CopyTable.getSources(elements);
    if (sources.isEmpty()) return true;
    DbImportAction.showDialog(myElement.getProject(), sources, myElement, myElement.getDbms(),
                              DbImportDialog.InvocationType.DND_DATABASE_ON_DATABASE);
    FeatureUsageTracker.getInstance().triggerFeatureUsed("db.copy.table");
    return true;
  }

  /**
   * The data context is built from the event before the modal progress starts, and the lookup's
   * boolean result is returned as this method's result.
   */
  private boolean dropSqlFiles(DnDEvent event) {
    String description = DatabaseScriptRunConfigurationType.Companion.getInstance().getConfigurationTypeDescription();
    DataContext dataContext = createDataContext(event);
    return ActionUtil.underModalProgress(getProject(),
                                         DatabaseBundle.message("progress.title.creating", description),
                                         () -> dropSqlFilesSlow(dataContext));
  }

  /**
   * Returns false when the producer cannot create a configuration from the context or finds none.
   * Otherwise the run is deferred with invokeLater, so true is returned before the configuration
   * actually starts.
   */
  private static boolean dropSqlFilesSlow(DataContext dataContext) {
    ConfigurationContext context = createConfigurationContext(dataContext);
    DatabaseScriptRunConfigurationProducer producer = getConfigurationProducer();
    if (!producer.canCreate(context)) return false;
    var configuration = producer.findOrCreateConfigurationFromContext(context);
    if (configuration == null) return false;
    ApplicationManager.getApplication().invokeLater(
      () -> ExecutionUtil.runConfiguration(configuration.getConfigurationSettings(), DefaultRunExecutor.getRunExecutorInstance()));
    return true;
  }

  private static @NotNull DatabaseScriptRunConfigurationProducer getConfigurationProducer() {
    return RunConfigurationProducer.getInstance(DatabaseScriptRunConfigurationProducer.class);
  }

  private @NotNull ConfigurationContext createContext(DnDEvent event) {
    DataContext dataContext = createDataContext(event);
    return createConfigurationContext(dataContext);
  }

  /**
   * The configuration context is resolved with the place name "DatabaseViewPopup".
   */
  private static @NotNull ConfigurationContext createConfigurationContext(DataContext dataContext) {
    return ConfigurationContext.getFromContext(dataContext, "DatabaseViewPopup");
  }

  /**
   * Carries the project, the target element as the PSI element, and the dragged files as an array;
   * an empty file list becomes an empty array rather than a missing entry.
   */
  private @NotNull DataContext createDataContext(DnDEvent event) {
    return SimpleDataContext.builder()
      .add(CommonDataKeys.PROJECT, getProject())
      .add(CommonDataKeys.PSI_ELEMENT, getElement())
      .add(CommonDataKeys.VIRTUAL_FILE_ARRAY, FileCopyPasteUtil.getVirtualFileListFromAttachedObject(event.getAttachedObject())
        .toArray(VirtualFile.EMPTY_ARRAY))
      .build();
  }

  /**
   * Only non-directory files are imported, so a drag made up only of folders does nothing. The
   * dialog is opened later on the event thread, and any throwable there is logged instead of
   * escaping the drop.
   */
  private void dropFile(DnDEvent event) {
    List<VirtualFile> objects = FileCopyPasteUtil.getVirtualFileListFromAttachedObject(event.getAttachedObject());
    List<VirtualFile> files = ContainerUtil.filter(objects, file -> !Objects.requireNonNull(file).isDirectory());
    if (files.isEmpty()) {
      return;
    }

    ApplicationManager.getApplication().invokeLater(() -> {
      try {
        DbImportAction.showDialog(myElement.getProject(), myElement, files, DbImportDialog.InvocationType.DND_FILE_ON_DATABASE);
        FeatureUsageTracker.getInstance().triggerFeatureUsed("db.table.editor.wrapper");
      }
      catch (Throwable thr) {
        Logger.getInstance(this.getClass()).error(thr);
      }
    });
  }

  /**
   * A drop is offered when either an import or a script run is possible, never on the free tier.
   */
  @Override
  public boolean update(DnDEvent event) {
    return !DbeTierUtilCore.isFreeTier() && (canRunImport(event) || canRunScript(event));
  }

  /**
   * The target must be allowed to consume imports, and the drag must carry either database
   * elements other than the target or at least one plain file.
   */
  protected boolean canRunImport(DnDEvent event) {
    return ImportUtil.canBeConsumer(myElement) && (updateDbElements(event, myElement) || updateFiles(event));
  }

  /**
   * Asks the producer with the dragged files and the target as the only element, without building
   * a full configuration context as dropSqlFiles does.
   */
  protected boolean canRunScript(DnDEvent event) {
    return getConfigurationProducer().canCreate(getProject(),
                                                FileCopyPasteUtil.getVirtualFileListFromAttachedObject(event.getAttachedObject()),
                                                List.of(getElement()));
  }

  /**
   * Only DbElement items from the transferred array reach CopyTable.getProducers; other dragged
   * objects are dropped by the filter.
   */
  private static @NotNull JBIterable<DbElement> getProducers(@NotNull DnDEvent event) {
    return ImportAction.CopyTable.getProducers(JBIterable.of(getObjects(event)).filter(DbElement.class));
  }

  /**
   * Returns null when the transfer data is not available in the IDE's own flavor or is not an
   * Object array.
   */
  protected static Object @Nullable [] getObjects(@NotNull DnDEvent event) {
    try {
      Object object = event.getTransferData(DnDEventImpl.ourDataFlavor);
      return ObjectUtils.tryCast(object, Object[].class);
    }
    catch (UnsupportedFlavorException | IOException e) {
      return null;
    }
  }

  /**
   * Refuses the drop when the single producer is the consumer itself, so an element dropped on
   * itself is not copied into itself.
   */
  protected static boolean updateDbElements(DnDEvent event, DbElement consumer) {
    JBIterable<DbElement> producers = getProducers(event);
    return producers.isNotEmpty() && producers.single() != consumer;
  }

  /**
   * True as soon as one dragged file is not a directory, the same filter dropFile applies.
   */
  protected boolean updateFiles(DnDEvent event) {
    List<VirtualFile> files = FileCopyPasteUtil.getVirtualFileListFromAttachedObject(event.getAttachedObject());
    return ContainerUtil.find(files, file -> !Objects.requireNonNull(file).isDirectory()) != null;
  }

  /**
   * Import is limited to elements whose kind is TABLE; the script check is inherited unchanged.
   */
  public static class DbTableDnDTarget extends DbElementDnDTarget<DbTable> {
    public DbTableDnDTarget(@NotNull DbTable table) { super(table); }

    @Override
    protected boolean canRunImport(DnDEvent event) {
      return super.canRunImport(event) && getElement().getKind() == ObjectKind.TABLE;
    }
  }

  /**
   * Import is limited to namespaces whose kind is SCHEMA.
   */
  public static class NamespaceDnDTarget extends DbElementDnDTarget<DbNamespace> {
    public NamespaceDnDTarget(@NotNull DbNamespace namespace) { super(namespace); }

    @Override
    protected boolean canRunImport(DnDEvent event) {
      return super.canRunImport(event) && getElement().getKind() == ObjectKind.SCHEMA;
    }
  }

  /**
   * Adds the group kind to the schema check, so import is offered only for a TABLE group in a
   * schema. equals uses instanceof and compares both kind and namespace, so two groups of the same
   * namespace with different kinds are different targets.
   */
  public static class FamilyGroupDnDTarget extends NamespaceDnDTarget {
    private final ObjectKind myKind;

    public FamilyGroupDnDTarget(@NotNull DbNamespaceImpl namespace, @NotNull ObjectKind kind) {
      super(namespace);
      myKind = kind;
    }

    @Override
    protected boolean canRunImport(DnDEvent event) {
      return super.canRunImport(event) && myKind == ObjectKind.TABLE;
    }

    @Override
    public boolean equals(Object obj) {
      if (obj instanceof FamilyGroupDnDTarget) {
        var anotherTarget = (FamilyGroupDnDTarget)obj;
        return Objects.equals(myKind, anotherTarget.myKind) && Objects.equals(getElement(), anotherTarget.getElement());
      }
      return false;
    }

    @Override
    public int hashCode() {
      return Objects.hash(myKind, getElement());
    }
  }

  public static class DataSourceDnDTarget extends DbElementDnDTarget<DbDataSource> {
    public DataSourceDnDTarget(@NotNull DbDataSource dataSource) { super(dataSource); }

    /**
     * When every dragged item is a data source, the drop groups them instead of importing; any
     * other drag falls back to the base handling.
     */
    @Override
    public void drop(DnDEvent event) {
      List<DbDataSource> dataSources = getDataSources(event);
      if (dataSources.isEmpty()) {
        super.drop(event);
        return;
      }

      // The target joins the group too. getDataSources returns a new ArrayList whenever it is
      // non-empty, so adding to it is allowed here.
      dataSources.add(getElement());

      Project project = getProject();
      // A null or blank name from the prompt leaves the grouping unchanged.
      DatabaseViewActions.MoveToGroup.askForGroupName(project, null, name -> {
        if (!StringUtil.isEmptyOrSpaces(name)) {
          BasicModelRegistry registry = BasicModelRegistry.instance();

          // Each data source is mapped through its delegate to the registry's tree node, which
          // assignGroup works on.
          final List<DataSourceNode> nodes = dataSources.stream()
            .map(dataSource -> dataSource.getDelegate())
            .map(dataSource -> registry.getDataSourceNode(dataSource))
            .toList();

          DatabaseViewActions.MoveToGroup.assignGroup(project, name, nodes);
        }
      });
    }

    /**
     * Because && binds tighter than ||, grouping is offered whenever the dragged data sources
     * exclude the target. Otherwise import needs the base checks plus a single top namespace in
     * the target.
     */
    @Override
    protected boolean canRunImport(DnDEvent event) {
      List<DbDataSource> dataSources = getDataSources(event);
      return !dataSources.isEmpty() && !dataSources.contains(getElement()) ||
             super.canRunImport(event) && DbImplUtilCore.getTopSingleNamespace(getElement()) != null;
    }

    /**
     * All-or-nothing: one dragged item that is not a data source gives an empty list, so a mixed
     * drag is treated as an import rather than grouping.
     */
    private static @NotNull List<DbDataSource> getDataSources(@NotNull DnDEvent event) {
      Object[] objects = DbElementDnDTarget.getObjects(event);
      if (objects == null) return ContainerUtil.emptyList();
      List<DbDataSource> dataSources = new ArrayList<>();
      for (Object object : objects) {
        if (!(object instanceof DbDataSource)) return ContainerUtil.emptyList();
        dataSources.add((DbDataSource)object);
      }
      return dataSources;
    }
  }

  /**
   * Tracks the tree path under the pointer during a drag and expands it once the pointer has
   * stayed on that path for 500 ms.
   */
  public static final class ExpandHelper {
    private final JTree myTree;
    private final SingleAlarm myAlarm;
    /**
     * The path currently hovered; it is cleared on leave and just before expansion.
     */
    private TreePath myCurrent;

    public ExpandHelper(@NotNull JTree tree, @NotNull Disposable parentDisposable) {
      myTree = tree;
      myAlarm = new SingleAlarm(this::expand, 500, parentDisposable);
    }

    /**
     * Hovering the same path returns early so the pending timer is not restarted. A new path
     * cancels any pending expansion and schedules one only when the node is collapsed and not a
     * leaf.
     */
    public void update(@NotNull DnDEvent event) {
      Point pt = event.getPointOn(myTree);
      TreePath path = myTree.getPathForLocation(pt.x, pt.y);
      if (Objects.equals(path, myCurrent)) return;

      myAlarm.cancel();
      myCurrent = path;
      if (isExpandable(path)) {
        myAlarm.request();
      }
    }

    private boolean isExpandable(@Nullable TreePath path) {
      return path != null &&
             !myTree.isExpanded(path) &&
             !myTree.getModel().isLeaf(path.getLastPathComponent());
    }

    /**
     * When no target accepted the drag, a collapsed expandable row is still marked droppable and
     * highlighted, so the user gets feedback while waiting for it to open.
     */
    public void notHandled(@NotNull DnDEvent event) {
      TreePath path = myCurrent;
      if (!isExpandable(path)) return;

      event.setDropPossible(true);
      Rectangle bounds = myTree.getPathBounds(path);
      if (bounds != null) {
        event.setHighlighting(new RelativeRectangle(myTree, bounds), 64);
      }
    }

    public void leave() {
      myAlarm.cancel();
      myCurrent = null;
    }

    /**
     * myCurrent is cleared before expanding, and the current drag event is then re-evaluated so
     * targets in the newly shown rows can respond without the pointer moving.
     */
    private void expand() {
      TreePath path = myCurrent;
      if (path == null) return;
      myCurrent = null;
      myTree.expandPath(path);
      ((DnDManagerImpl)DnDManager.getInstance()).updateCurrentEvent();
    }
  }
}
