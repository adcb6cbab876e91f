/*
 * Provides a tree action that opens a dialog for creating a new database object of one meta kind
 * and variant. update() shows the action only when the first selected node has an ancestor that
 * can hold the kind, the data source allows the change, and the DBMS scripting capabilities allow
 * standalone creation at the server version; enabling it also requires the element to be
 * modifiable. actionPerformed finds that ancestor, the current namespace and its search path, then
 * gives a CreateBootstrapper to a DbModifyObjectDialog tied to a coroutine scope. The bootstrapper
 * creates the object under the parent's identity and prepares it through CreateObjectActionHelper,
 * using cursors that adapt model elements, or other nodes with a substituted parent, to the
 * helper's traversal interface.
 */
package com.intellij.database.actions.ddl;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DataSourceSchemaMapping;
import com.intellij.database.dbimport.ImportUtil;
import com.intellij.database.dbimport.editor.DbImportDialog;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ModelFacade;
import com.intellij.database.model.ModelHelper;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.basic.BasicObjectNode;
import com.intellij.database.model.basic.VmElement;
import com.intellij.database.model.basic.VmModelContextFactory;
import com.intellij.database.model.families.ObjectsFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.psi.DbElement;
import com.intellij.database.schemaEditor.DbObjectEditorBuilder;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementMatcher;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import com.intellij.database.script.generator.ScriptGenerator;
import com.intellij.database.script.generator.ScriptGenerators;
import com.intellij.database.script.generator.ScriptingCapabilities;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPaths;
import com.intellij.database.util.SearchPath;
import com.intellij.database.util.TreePattern;
import com.intellij.database.util.Version;
import com.intellij.database.view.DbContextDataSourceElements;
import com.intellij.database.view.DbContextElementsKt;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

/**
 * Generic action to create any object of specified kind and variant from the Tree
 */
public class CreateObjectAction extends DumbAwareAction {
  /**
   * Meta object of the kind this action creates; together with myVariant it also decides the
   * action's text and icon.
   */
  protected final @NotNull BasicMetaObject<?> myMeta;
  protected final ModelHelper.ObjectKindVariant myVariant;

  protected CreateObjectAction(final @NotNull BasicMetaObject<?> meta, final @NotNull ModelHelper.ObjectKindVariant variant) {
    // The text is passed as a supplier, so variant.getText(meta) runs whenever the presentation
    // asks for it, while the icon is looked up once from the model helper of the meta object's
    // DBMS.
    super(() -> variant.getText(meta), ModelFacade.forDbms(meta.getModel().dbms).getModelHelper().getIcon(meta.kind, variant));
    myMeta = meta;
    myVariant = variant;
  }

  /**
   * Convenience method for checking if a certain object can be created using this action.
   * The check includes target object kind, context element, and target object version.
   *
   * @param e     context element for the target object
   * @param alone pass false if target object requires other elements to be created along with it
   *              (e.g. constraint requires table when creating)
   * @return true if this action is supported for specified parameters
   * @see ScriptGenerator#capabilities(BasicElement)
   */
  public static boolean isSupported(final @NotNull BasicElement e, final boolean alone) {
    // Virtual model elements skip the scripting capability check and always count as supported.
    if (e instanceof VmElement) return true;
    Dbms dbms = DbImplUtilCore.getDbms(e);
    ScriptingCapabilities capabilities = ScriptGenerators.INSTANCE.forDbms(dbms).capabilities(e);
    BasicModel model = e.getModel();
    // alone chooses between getCreateAlone and getCreate; an element with no model is checked
    // against Version.INFINITY instead of a real server version.
    return (alone ? capabilities.getCreateAlone() : capabilities.getCreate()).get(model == null ? Version.INFINITY : model.getRoot().getServerVersion());
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // update runs on a background thread, so the selection and model lookups below do not run on
    // the UI thread.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(final @NotNull AnActionEvent e) {
    DbContextDataSourceElements<BasicObjectNode> selection = getSelection(e);
    BasicObjectNode element = getSingle(selection);
    // The support check runs on a fresh data object of myMeta with alone set to true, so kinds
    // that can only be created along with other objects keep the action hidden.
    boolean visible = element != null && BaseModifyObjectAction.canPerformOn(selection.getDataSource(), myMeta, e.getProject()) &&
                      getParent(element, myMeta) != null && isSupported(myMeta.newDataObject(), true);
    e.getPresentation().setVisible(visible);
    // selection is null-checked again because this line also runs when visible is false.
    boolean canModify = selection != null && canModify(selection.getProject(), selection.getDataSource(), element, myMeta);
    e.getPresentation().setEnabled(visible && canModify);
  }

  @TestOnly
  public boolean matches(final @NotNull BasicMetaObject<?> meta, @Nullable ModelHelper.ObjectKindVariant variant) {
    // Meta objects and variants are compared by reference; a null variant matches any variant.
    return meta == myMeta && (variant == null || variant == myVariant);
  }

  /**
   * Does not check if the target object can be created in context of selected parent
   * (e.g. for some DB constraint can be not possible to create if table already has primary key)
   */
  public static boolean canModify(@Nullable Project project,
                                  DasDataSource source,
                                  BasicObjectNode element,
                                  @NotNull BasicMetaObject<?> target) {
    // Virtual kinds are always allowed, a BasicElement is checked through ImportUtil on its
    // DbElement found in the project, and any other node is allowed.
    if (target.kindOf(VmElement.class)) return true;
    if (element instanceof BasicElement) {
      DbElement dbElement = DbImplUtilCore.findElement(project, source, (DasObject)element);
      return ImportUtil.canModify(dbElement);
    }
    return true;
  }

  /**
   * Climbs from e through its parents and returns the first node, e included, that matches; null
   * comes back once the climb runs past the root. For example, a node two levels below a matching
   * ancestor recurses twice and yields that ancestor.
   */
  public static @Nullable BasicObjectNode getParent(@Nullable BasicObjectNode e, BasicMetaObject<?> meta) {
    // the node that holds the kind: of its parent meta object, or of one that shares it (a MariaDB schema's table holds columns too)
    return e == null || meta.getParent() == e.getMetaObject() || e.getMetaObject().getChildren().contains(meta) ? e : getParent(e.getParent(), meta);
  }

  /**
   * Overridable hook; CreateBootstrapper.createEditorBuilder delegates here, so a subclass can
   * supply its own builder.
   */
  protected @NotNull DbObjectEditorBuilder createEditorBuilder() {
    return new DbObjectEditorBuilder();
  }

  @Override
  public void actionPerformed(final @NotNull AnActionEvent e) {
    DbContextDataSourceElements<BasicObjectNode> selection = getSelection(e);
    BasicObjectNode element = getSingle(selection);
    BasicModel model = element == null ? null : element.getModel();
    // Guard for an empty selection or a node with no model; the action then does nothing.
    if (model == null) return;
    BasicObjectNode parent = getParent(element, myMeta);
    if (parent == null) return;
    RawDataSource dataSource = selection.getDataSource();
    // The namespace comes from the nearest BasicElement at or above the parent, and its search
    // path is shared by the bootstrapper and the dialog.
    BasicNamespace current = getCurrentNamespace(dataSource, parent);
    SearchPath searchPath = ObjectPaths.searchPathOf(current);
    // The whole selection, not only the first node, is passed on and later turned into cursors for
    // prepareNewObject.
    Set<BasicObjectNode> contextElements = selection.asIterable().toSet();
    CreateBootstrapper bootstrapper =
      new CreateBootstrapper(selection.getProject(), dataSource, model, searchPath, parent, myMeta, myVariant, contextElements, null);
    // The dialog is built inside the lambda that receives the scope and is returned from it, so
    // the scope is tied to this dialog instance.
    DbImportDialog.withCoroutineScopeBoundToDialog((CoroutineScope cs) -> {
      DbModifyObjectDialog dialog = new DbModifyObjectDialog(cs, bootstrapper, dataSource, searchPath, null);
      dialog.initAndShow();
      return dialog;
    });
  }

  public static @Nullable BasicNamespace getCurrentNamespace(@NotNull DasDataSource dataSource,
                                                             @Nullable BasicObjectNode e) {
    // Non-element nodes have no namespace of their own, so the search starts from the nearest
    // BasicElement; the search-path object is kept only if it is a BasicNamespace.
    BasicElement element = getAnyBasicElement(e);
    if (element == null) return null;
    return ObjectUtils.tryCast(DbImplUtilCore.getSearchPathObjectForSwitch(dataSource, element), BasicNamespace.class);
  }

  public static @Nullable BasicNamespace getCurrentNamespaceOrAnotherDb(@NotNull DasDataSource dataSource,
                                                                        @NotNull Set<? extends BasicObjectNode> selection) {
    // Starts from the first selected node; an empty selection passes null and the result is null.
    return getCurrentNamespaceOrAnotherDb(dataSource, selection, ContainerUtil.getFirstItem(selection));
  }

  private static @Nullable BasicNamespace getCurrentNamespaceOrAnotherDb(@NotNull DasDataSource dataSource,
                                                                         @NotNull Set<? extends BasicObjectNode> selection,
                                                                         @Nullable BasicObjectNode e) {
    // Looks for a namespace that is not itself selected. If the current one is selected, a
    // namespace parent is tried recursively; otherwise a sibling of the same kind is picked that
    // is introspected and not selected.
    BasicNamespace ns = getCurrentNamespace(dataSource, e);
    if (ns == null) return null;
    if (!selection.contains(ns)) return ns;
    DasObject parent = ns.getDasParent();
    if (parent == null) return null;
    if (parent instanceof BasicNamespace) return getCurrentNamespaceOrAnotherDb(dataSource, selection, (BasicNamespace)parent);
    TreePattern scope = DbImplUtilCore.getIntrospectionScope(dataSource);
    JBIterable<BasicNamespace> candidates = parent.getDasChildren(ns.getKind())
      .filter(o -> DataSourceSchemaMapping.isIntrospected(scope, o))
      .filter(BasicNamespace.class)
      .filter(actual -> !selection.contains(actual));
    // Current candidates come first and all candidates follow, so first() prefers a current one.
    // Example: siblings A (selected, current), B, C (current) give C; with no current sibling
    // left, B.
    return candidates.filter(BasicNamespace::isCurrent).append(candidates).first();
  }

  public static @Nullable BasicElement getAnyBasicElement(@Nullable BasicObjectNode o) {
    // Returns o itself when it is a BasicElement, otherwise recurses to its parent; null once the
    // top is passed.
    return o == null || o instanceof BasicElement ? (BasicElement)o : getAnyBasicElement(o.getParent());
  }

  static @Nullable BasicObjectNode getSingle(@Nullable DbContextDataSourceElements<BasicObjectNode> selection) {
    // Only the first node is used, even when several are selected.
    return selection == null ? null : selection.asIterable().first();
  }

  static @Nullable DbContextDataSourceElements<BasicObjectNode> getSelection(@Nullable AnActionEvent e) {
    DbContextDataSourceElements<?> elements = e == null ? null : DbContextElementsKt.getSingleDsContextElements(e);
    // Group nodes are replaced via parentsForGroups, and only BasicObjectNode entries are kept.
    return elements == null ? null :
           elements.parentsForGroups().asNodes()
             .replace(sel -> sel
               .asIterable().filter(BasicObjectNode.class)
               .collect())
             .nullize();
  }

  static @Nullable BasicMetaObject<?> getGroup(@Nullable AnActionEvent e) {
    DbContextDataSourceElements<?> elements = e == null ? null : DbContextElementsKt.getSingleDsContextElements(e);
    // The first ObjectsFamily in the selection supplies the meta object; the result is null when
    // none is selected.
    ObjectsFamily family = elements == null ? null :
                           elements.asNodes().asIterable()
                             .filter(ObjectsFamily.class)
                             .first();
    return family == null ? null : family.getMetaObject();
  }

  /**
   * Helper method for creating a cursor in the context of selected BasicObjectNode.
   * If the node is not a BasicElement, the cursor wraps its extracted object and uses
   * the node's parent as a fake parent.
   *
   * @return cursor with same context as current creation context
   * @see CreateObjectActionHelper
   */
  static CreateObjectActionHelper.ObjectCursor<BasicElement> cursor(@NotNull BasicObjectNode e) {
    // The fake parent keeps the tree node's own parent as context instead of the parent of the
    // extracted object.
    return e instanceof BasicElement ?
           new ModelCursor<>((BasicElement)e) :
           cursorWithFakeParent(e.extractObject(), e.getParent());
  }

  public static <E extends BasicElement> CreateObjectActionHelper.ObjectCursor<E> cursorWithFakeParent(@NotNull E e, final @Nullable BasicObjectNode parent) {
    // Only getObjectParent is overridden, so getParent reports the given node, or no parent when
    // it is null.
    return new ModelCursor<E>(e) {
      @Override
      protected @Nullable BasicObjectNode getObjectParent() {
        return parent;
      }
    };
  }

  /**
   * Wraps a model element as an ObjectCursor; parent lookup goes through getObjectParent so
   * subclasses can replace it.
   */
  private static class ModelCursor<E extends BasicElement> implements CreateObjectActionHelper.ObjectCursor<E> {
    private final E myObject;

    private ModelCursor(final @NotNull E object) {
      myObject = object;
    }

    @Override
    public @NotNull Dbms getDbms() {
      return DbImplUtilCore.getDbms(myObject);
    }

    @Override
    public @NotNull E getProperties() {
      return myObject;
    }

    @Override
    public @NotNull BasicMetaObject<E> getMetaObject() {
      return BasicMetaUtils.getMetaObject(myObject);
    }

    @Override
    public @NotNull JBIterable<BasicMetaObject<?>> getMetaChildren() {
      // Child kinds come from the meta model via VmModelContextFactory, not from the object's
      // current children.
      return VmModelContextFactory.getChildren(getMetaObject());
    }

    @Override
    public @Nullable CreateObjectActionHelper.ObjectCursor<?> getParent() {
      BasicObjectNode parent = getObjectParent();
      // The parent is wrapped through cursor(), so a non-element parent gets a fake parent of its
      // own.
      return parent == null ? null : cursor(parent);
    }

    @Override
    public boolean isExisting() {
      // Returns true for every wrapped object, including the new object wrapped in createObject.
      return true;
    }

    protected @Nullable BasicObjectNode getObjectParent() {
      return myObject.getParent();
    }

    @Override
    public @NotNull JBIterable<CreateObjectActionHelper.ObjectCursor<?>> getChildren(final @Nullable ObjectKind kind) {
      // Each child is cast to BasicElement and wrapped with its real parent, not a fake one.
      return myObject.getDasChildren(kind).map(e -> new ModelCursor<>(((BasicElement)e)));
    }

    @Override
    public boolean equals(Object obj) {
      // Equality and hashCode both use the wrapped object's identity, so two cursors over the same
      // element are equal, including inside the set built in createObject.
      return obj instanceof ModelCursor && ((ModelCursor<?>)obj).myObject == myObject;
    }

    @Override
    public int hashCode() {
      return System.identityHashCode(myObject);
    }
  }

  /**
   * Inner, not static, so createEditorBuilder can reach the enclosing action and any override of
   * it.
   */
  protected class CreateBootstrapper extends DbModifyObjectDialogPanel.ObjectEditorBootstrapper {
    private final @NotNull BasicObjectNode myParent;
    /**
     * Shadows the outer action's fields with the values given to the constructor.
     */
    private final @NotNull BasicMetaObject<?> myMeta;
    private final @NotNull ModelHelper.ObjectKindVariant myVariant;
    private final @NotNull Set<BasicObjectNode> mySelection;

    public CreateBootstrapper(@NotNull Project project,
                              @NotNull RawDataSource dataSource,
                              @NotNull BasicModel model,
                              @Nullable SearchPath searchPath,
                              @NotNull BasicObjectNode parent,
                              @NotNull BasicMetaObject<?> meta,
                              @NotNull ModelHelper.ObjectKindVariant variant,
                              @NotNull Set<BasicObjectNode> selection,
                              @Nullable Consumer<List<ObjectPath>> postIntrospectionCallback) {
      super(project, model, postIntrospectionCallback);
      myParent = parent;
      myMeta = meta;
      myVariant = variant;
      mySelection = selection;
    }

    @Override
    public @NotNull ElementIdentity<?> createTargetId(@NotNull ElementMatcher matcher,
                                                      @NotNull ElementOwner targetOwner) {
      // The original owner must exist; requireNonNull throws otherwise. The tree parent is pulled
      // into it to get an identity, and the new object is created under that identity in
      // targetOwner.
      ElementIdentity<?> targetParentId = pull(Objects.requireNonNull(matcher.getOriginalOwner()), myParent);
      return createObject(targetOwner, targetParentId, myMeta);
    }

    private @NotNull <E extends BasicElement> ElementIdentity<E> createObject(@NotNull ElementOwner owner,
                                                                              ElementIdentity<?> targetParentId,
                                                                              BasicMetaObject<E> meta) {
      // findOrCreate turns the identity into a model object; a null result makes requireNonNull
      // throw.
      ElementIdentity<E> id = owner.create(targetParentId, meta);
      E object = Objects.requireNonNull(owner.findOrCreate(id));
      // The new object is wrapped with myParent as its fake parent so the helper sees the tree
      // context, and the selection is passed as a fresh mutable set of cursors.
      CreateObjectActionHelper.prepareNewObject(getBasicModel().getDbms(),
                                                cursorWithFakeParent(object, myParent),
                                                myVariant,
                                                (short)0,
                                                new HashSet<>(ContainerUtil.map2Set(mySelection, o -> cursor(o))));
      // The identity and its object are registered through addMatch before the identity is
      // returned to the dialog.
      addMatch(owner, id, object);
      return id;
    }

    @Override
    protected @Nullable DbEditorModel<?, ?> createEditorModelImpl(@NotNull DbEditorModelController controller,
                                                                  @NotNull ElementIdentity<?> targetId) {
      // The structure node model for the target is created before the builder picks an editor
      // model for it.
      controller.createStructureNodeModel(targetId);
      return controller.getBuilder().createAppropriateObjectEditorModel(controller, targetId);
    }

    @Override
    public @NotNull DbObjectEditorBuilder createEditorBuilder() {
      // Delegates to the enclosing action so that subclass overrides of createEditorBuilder take
      // effect.
      return CreateObjectAction.this.createEditorBuilder();
    }
  }
}
