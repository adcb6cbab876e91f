/*
 * Base for context actions that open a dialog to modify one selected database object. Both update
 * and actionPerformed reduce the context selection to a single object node from a single data
 * source. The action is visible only when the subclass accepts the object, the data source can
 * serve its kind and the script generator supports it for the server version. It is enabled only
 * if the object may also be modified. On run it may first ask to sync details or open a composite
 * editor, and otherwise builds the subclass dialog inside a coroutine scope tied to the dialog,
 * passing the current search path and an optional post-introspection callback from the data
 * context.
 */
package com.intellij.database.actions.ddl;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dbimport.editor.DbImportDialog;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.basic.BasicObjectNode;
import com.intellij.database.model.basic.VmActiveElement;
import com.intellij.database.model.basic.VmElement;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.psi.DbElement;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementMatcher;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.script.generator.ScriptGenerators;
import com.intellij.database.script.generator.ScriptingCapabilities;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbeTierUtil;
import com.intellij.database.util.DetailsSyncHelper;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPaths;
import com.intellij.database.util.SearchPath;
import com.intellij.database.util.Version;
import com.intellij.database.view.DbContextDataSourceElements;
import com.intellij.database.view.DbContextElementsKt;
import com.intellij.database.view.DbNavigationUtilsKt;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.sql.database.SqlDataSource;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.JBIterable;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseModifyObjectAction extends DumbAwareAction {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // update resolves the selection and checks capabilities on a background thread rather than the
    // UI thread.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    update(e, getTarget(e));
  }

  private static @Nullable DbContextDataSourceElements<BasicObjectNode> getTarget(@NotNull AnActionEvent e) {
    DbContextDataSourceElements<?> selection = DbContextElementsKt.getSingleDsContextElements(e);
    if (selection == null) return null;
    // single() yields null unless exactly one object node is selected, JBIterable.of(null) is
    // empty, and nullize turns the empty result into null, so zero or several selected objects
    // disable the action.
    return selection.expandGroups().asNodes()
      .replace((sel) -> JBIterable.of(sel.asIterable().filter(BasicObjectNode.class).single()))
      .nullize();
  }

  protected void update(@NotNull AnActionEvent e, @Nullable DbContextDataSourceElements<BasicObjectNode> selection) {
    BasicObjectNode element = getElement(selection);
    // The && chain short-circuits, so a non-null element also guarantees that selection is
    // non-null in the later calls.
    boolean visible = element != null &&
                      isAcceptable(element.extractObject()) &&
                      canPerformOn(selection.getDataSource(), element.getMetaObject(), e.getProject()) &&
                      isSupported(element.extractObject());
    e.getPresentation().setVisible(visible);
    e.getPresentation().setEnabled(visible &&
                                   CreateObjectAction.canModify(selection.getProject(), selection.getDataSource(), element, element.getMetaObject()));
    DbeTierUtil.adjustPaidTier(e);
  }

  public static @Nullable BasicObjectNode getElement(@Nullable DbContextDataSourceElements<BasicObjectNode> target) {
    return target == null ? null : target.asIterable().first();
  }

  public static boolean canPerformOn(@NotNull RawDataSource dataSource, @NotNull BasicMetaObject<?> meta, @NotNull Project project) {
    // A local data source accepts virtual element kinds without a connection and needs
    // canConnectTo for real objects; an SQL data source accepts any kind except active virtual
    // elements; any other data source type is rejected.
    return (dataSource instanceof LocalDataSource && (
      meta.kindOf(VmElement.class) ||
      DbImplUtilCore.canConnectTo((LocalDataSource)dataSource, project)
    )) || (dataSource instanceof SqlDataSource && !meta.kindOf(VmActiveElement.class));
  }

  public boolean isSupported(@NotNull BasicElement e) {
    // Virtual elements skip the scripting capability check.
    if (e instanceof VmElement) return true;
    Dbms dbms = DbImplUtilCore.getDbms(e);
    ScriptingCapabilities capabilities = ScriptGenerators.INSTANCE.forDbms(dbms).capabilities(e);
    BasicModel model = e.getModel();
    // An element with no model is checked against Version.INFINITY rather than a real server
    // version.
    Version version = model == null ? Version.INFINITY : model.getRoot().getServerVersion();
    return isSupported(capabilities, version);
  }

  /**
   * Subclasses decide from the generator's capabilities for this object and the server version,
   * which is INFINITY when the element has no model.
   */
  protected abstract boolean isSupported(ScriptingCapabilities capabilities, Version version);

  protected boolean isAcceptable(BasicElement element) {
    return true;
  }

  @Contract("null->null")
  static BasicElement getElement(DbElement dbElement) {
    // A delegate that is not a BasicElement falls back to the root of the data source's model; the
    // result is null only for a null input or a model that is not a BasicModel.
    BasicElement element = dbElement == null ? null : ObjectUtils.tryCast(dbElement.getDelegate(), BasicElement.class);
    if (element == null && dbElement != null) {
      BasicModel model = ObjectUtils.tryCast(dbElement.getDataSource().getModel(), BasicModel.class);
      element = model == null ? null : model.getRoot();
    }
    return element;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DbContextDataSourceElements<BasicObjectNode> selection = getTarget(e);
    BasicObjectNode element = getElement(selection);
    BasicModel model = element == null ? null : element.getModel();
    // A missing element or model ends the action silently; past this point selection is non-null.
    if (model == null) return;
    Project project = selection.getProject();
    RawDataSource dataSource = selection.getDataSource();
    // Only nodes that are BasicElements get the sync prompt and the composite editor; a true
    // result from either ends the action before the dialog is built.
    if (element instanceof BasicElement) {
      if (shouldAbort(project, dataSource, (BasicElement)element, e.getPresentation().getText())) return;
      if (DbNavigationUtilsKt.openInCompositeEditor(project, (BasicElement)element)) return;
    }

    // The namespace comes from the whole selected set and determines the search path the dialog
    // uses to resolve names.
    BasicNamespace current = CreateObjectAction.getCurrentNamespaceOrAnotherDb(dataSource, selection.asIterable().toSet());
    SearchPath searchPath = ObjectPaths.searchPathOf(current);
    Consumer<List<ObjectPath>> postIntrospectionCallback = e.getDataContext().getData(ModifyObjectAction.POST_INTROSPECTION_CALLBACK);
    // The dialog is created and shown inside a coroutine scope whose lifetime is bound to that
    // dialog.
    DbImportDialog.withCoroutineScopeBoundToDialog(scope -> {
      DbModifyObjectDialog d = createRefactoringDialog(project, scope, dataSource, model, element, searchPath, postIntrospectionCallback);
      d.initAndShow();
      return d;
    });
  }

  private static boolean shouldAbort(@NotNull Project project, @NotNull RawDataSource dataSource, @NotNull BasicElement element,
                                     @Nls String actionName) {
    if (dataSource instanceof LocalDataSource) {
      return DetailsSyncHelper.askUserForSyncOrAbort(project, (LocalDataSource)dataSource, element, actionName);
    }
    return false;
  }

  protected abstract @NotNull DbModifyObjectDialog createRefactoringDialog(@NotNull Project project,
                                                                           @NotNull CoroutineScope scope,
                                                                           @NotNull RawDataSource dataSource,
                                                                           @NotNull BasicModel model,
                                                                           @NotNull BasicObjectNode element,
                                                                           @Nullable SearchPath searchPath,
                                                                           @Nullable Consumer<List<ObjectPath>> postIntrospectionCallback);

  protected abstract static class ModifyBootstrapper extends DbModifyObjectDialogPanel.ObjectEditorBootstrapper {
    private final @NotNull BasicObjectNode myElement;

    public ModifyBootstrapper(@NotNull Project project,
                              @NotNull BasicModel model,
                              @NotNull BasicObjectNode element,
                              @Nullable Consumer<List<ObjectPath>> postIntrospectionCallback) {
      super(project, model, postIntrospectionCallback);
      myElement = element;
    }

    @Override
    public @NotNull ElementIdentity<?> createTargetId(@NotNull ElementMatcher matcher, @NotNull ElementOwner owner) {
      // The target identity is built from the matcher's original owner and the node given at
      // construction; a matcher with no original owner makes requireNonNull throw.
      return pull(Objects.requireNonNull(matcher.getOriginalOwner()), myElement);
    }
  }
}
