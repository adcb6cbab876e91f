/*
 * Builds the editor models and Swing editors for database objects in the schema editor, handing
 * the actual creation to a pluggable model factory and editor factory. Kinds with a structured
 * editor (kinds of BasicTable by default) get a structure model that points at a node model; the
 * node model holds one family model per included child kind, sorted by weight, plus an object
 * model built from one model per editable property. The builder also decides whether a property
 * can be edited and whether an object can be dropped or created. It does this by asking the DBMS
 * script generator for its capabilities at the server version, and where ALLOW_RECREATE is set it
 * falls back to recreating the object. DBMS, server version and data source are found by walking
 * identities up through the ElementMatcher towards the root. StructureModelCursor adapts editor
 * identities to the cursor interface that CreateObjectActionHelper uses to pre-fill new objects.
 */
package com.intellij.database.schemaEditor;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.DbModelRegistry;
import com.intellij.database.Dbms;
import com.intellij.database.actions.ddl.CreateObjectActionHelper;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.explorer.structure.DvFamilyId;
import com.intellij.database.model.ModelHelper;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModArrangedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModRoot;
import com.intellij.database.model.basic.BasicRoot;
import com.intellij.database.model.basic.BasicTable;
import com.intellij.database.model.basic.VmModelContextFactory;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.meta.BasicMetaField;
import com.intellij.database.model.meta.BasicMetaId;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaPropertyId;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPresentationCore;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelBase;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.DbModelResetHelper;
import com.intellij.database.schemaEditor.model.applier.DbObjectModelApplier;
import com.intellij.database.schemaEditor.model.applier.DbStructureFamilyModelApplier;
import com.intellij.database.schemaEditor.model.applier.DbStructureModelApplier;
import com.intellij.database.schemaEditor.model.applier.DbStructureObjectModelApplier;
import com.intellij.database.schemaEditor.model.state.DbModelState;
import com.intellij.database.schemaEditor.model.state.DbObjectModelState;
import com.intellij.database.schemaEditor.model.state.DbStructureFamilyModelState;
import com.intellij.database.schemaEditor.model.state.DbStructureModelState;
import com.intellij.database.schemaEditor.model.state.DbStructureNodeState;
import com.intellij.database.schemaEditor.model.state.DbStructureObjectModelState;
import com.intellij.database.schemaEditor.model.state.DbTextModelState;
import com.intellij.database.schemaEditor.owner.ElementMatcherImpl;
import com.intellij.database.schemaEditor.ui.DbDuplicateObjectAction;
import com.intellij.database.schemaEditor.ui.DbEditor;
import com.intellij.database.schemaEditor.ui.DbEditorController;
import com.intellij.database.schemaEditor.ui.DbEditorUtilsKt;
import com.intellij.database.schemaEditor.ui.DbStructureEditor;
import com.intellij.database.schemaEditor.ui.DbStructureEditorActions;
import com.intellij.database.schemaEditor.ui.DbVisualEditor;
import com.intellij.database.script.generator.ScriptGenerator;
import com.intellij.database.script.generator.ScriptGenerators;
import com.intellij.database.script.generator.ScriptingCapabilities;
import com.intellij.database.script.generator.ScriptingOptionStatic;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.Version;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.components.BorderLayoutPanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.SupervisorKt;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Almost every non-private method is a hook that a DBMS-specific subclass can override.
 * getChildren, getParent, hasStructuredEditor and isIncludedInStructured decide the shape of the
 * structure tree, and the matcher built by createMatcher uses these same hooks.
 */
public class DbObjectEditorBuilder {
  private final DbObjectEditorFactory myEditorFactory;
  private final DbObjectEditorModelFactory myModelFactory;
  /**
   * Created on the first call to getObjectMoreAction and then shared by every NAME editor that
   * this builder decorates.
   */
  private DbStructureEditorActions.MoreAction myObjectMoreActions;

  /**
   * Note the argument order: the model factory broker is passed first and the editor factory
   * broker second, matching the two-argument constructor.
   */
  public DbObjectEditorBuilder() {
    this(new DbObjectModelFactoryBroker(), new DbObjectEditorFactoryBroker());
  }

  public DbObjectEditorBuilder(final @NotNull DbObjectEditorModelFactory modelFactory, final @NotNull DbObjectEditorFactory editorFactory) {
    myEditorFactory = editorFactory;
    myModelFactory = modelFactory;
  }

  public @NotNull DbObjectEditorFactory getFactory() {
    return myEditorFactory;
  }

  public @NotNull DbObjectEditorModelFactory getModelFactory() {
    return myModelFactory;
  }

  public @NotNull DbEditorModelController createModelControllerWithScope(@NotNull Project project,
                                                                         @NotNull ModalityState modalityState,
                                                                         @NotNull Disposable parent) {
    // The scope uses a supervisor job, so a failing child coroutine does not cancel its siblings
    // or the scope itself.
    var coroutineScope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null));
    DbEditorModelController controller = createModelController(project, coroutineScope, modalityState, parent);
    // Cancelling the scope when the controller is disposed makes the scope live exactly as long as
    // the controller, and so as long as the parent it is registered under.
    Disposer.register(controller, () -> CoroutineScopeKt.cancel(coroutineScope, null));
    return controller;
  }

  public @NotNull DbEditorModelController createModelController(@NotNull Project project,
                                                                @NotNull CoroutineScope coroutineScope,
                                                                @NotNull ModalityState modalityState,
                                                                @NotNull Disposable parent) {
    var controller = new DbEditorModelController(project, coroutineScope, modalityState, this);
    // The controller is disposed together with parent, so callers must not dispose it separately
    // before parent.
    Disposer.register(parent, controller);
    return controller;
  }

  public @NotNull DbEditorController createEditorController(@NotNull DbEditorModelController modelController,
                                                            @NotNull Disposable parent) {
    var controller = new DbEditorController(modelController);
    Disposer.register(parent, controller);
    return controller;
  }

  /**
   * Kinds without a structured editor get the controller's plain object model. Structured kinds
   * get a structure model, and the node model for the same identity is also requested from the
   * controller.
   */
  public <E extends BasicElement> @NotNull DbEditorModel<E, ?> createAppropriateObjectEditorModel(final @NotNull DbEditorModelController controller,
                                                                                                  final @NotNull ElementIdentity<E> id) {
    BasicMetaObject<E> meta = id.getMetaObject();
    if (!hasStructuredEditor(meta)) {
      return controller.createObjectEditorModel(id);
    }
    else {
      var res = createStructureModel(controller, id);
      controller.createStructureNodeModel(id); // force creation of ref
      return res;
    }
  }

  public <E extends BasicElement> @NotNull DbEditorModel<E, DbStructureModelState> createStructureModel(final @NotNull DbEditorModelController controller,
                                                                                                        final @NotNull ElementIdentity<E> id) {
    // The state keeps only a reference to the node model for id, which the controller creates
    // through createStructureNodeModel. The anonymous RootsChecker below forwards to the two
    // protected hooks, so subclasses change root grouping by overriding those hooks rather than
    // this method.
    var state = new DbStructureModelState(DbModelRef.create(controller.createStructureNodeModel(id)));
    return new DbEditorModelBase<>(controller, id, null, state,
                                   new DbStructureModelApplier<>(new DbStructureModelApplier.RootsChecker() {
                                     @Override
                                     public @Nullable String getRootGroup(@NotNull DbEditorModelController controller,
                                                                          @NotNull ElementIdentity<?> rootId,
                                                                          @NotNull DbModelRef<?, ? extends DbStructureNodeState<?, ?>> checkRef) {
                                       return DbObjectEditorBuilder.this.getStructureRootGroup(controller, rootId, checkRef);
                                     }

                                     @Override
                                     public @Nullable DbModelRef<?, ? extends DbStructureNodeState<?, ?>> getAffectedNodeByChange(@NotNull DbEditorModel<?, ?> m) {
                                       return DbObjectEditorBuilder.this.getAffectedStructureNodeByChange(m);
                                     }
                                   }), null);
  }

  /**
   * Returns the empty group "" only when checkRef points to this exact root identity (compared by
   * reference) and its state is a structure object state. Otherwise it returns null. For example,
   * a ref to a column node under the root table yields null.
   */
  protected @Nullable String getStructureRootGroup(@NotNull DbEditorModelController controller,
                                                   @NotNull ElementIdentity<?> rootId,
                                                   @NotNull DbModelRef<?, ? extends DbStructureNodeState<?, ?>> checkRef) {
    return checkRef.getIdentity() == rootId && checkRef.getState() instanceof DbStructureObjectModelState ? "" : null;
  }

  /**
   * By default no structure node is reported as affected by a model change; subclasses override
   * this to point the applier at a node.
   */
  protected @Nullable DbModelRef<?, ? extends DbStructureNodeState<?, ?>> getAffectedStructureNodeByChange(@NotNull DbEditorModel<?, ?> m) {
    return null;
  }

  /**
   * Builds one family model per child meta kind that passes isIncludedInStructured, then adds an
   * object model for the element itself. Both are wrapped as refs into a
   * DbStructureObjectModelState.
   */
  public <E extends BasicElement> @NotNull DbEditorModel<E, DbStructureObjectModelState<E>> createStructureNodeModel(final @NotNull DbEditorModelController controller,
                                                                                                                    final @NotNull ElementIdentity<E> id) {
    BasicMetaObject<E> meta = id.getMetaObject();
    var models = new ArrayList<DbEditorModel<E, DbStructureFamilyModelState<?>>>();
    for (BasicMetaObject<?> child : getChildren(meta)) {
      if (!isIncludedInStructured(child)) continue;
      DbObjectEditorModelFactory factory = getModelFactory();
      //noinspection unchecked,rawtypes
      DbEditorModel<E, DbStructureFamilyModelState<?>> model = factory.createStructureFamilyEditorModel(controller, id, (BasicMetaObject)child);
      models.add(model);
    }
    // Sorting by applier weight assumes the factory returns family models whose applier is a
    // DbStructureFamilyModelApplier; any other applier fails the cast with ClassCastException.
    // List.sort is stable, so families with equal weight keep the child meta order.
    models.sort(Comparator.comparing(m -> ((DbStructureFamilyModelApplier)m.getApplier()).getWeight()));
    DbEditorModel<E, DbObjectModelState<E>> objectModel = controller.createObjectEditorModel(id);
    var state = new DbStructureObjectModelState<>(new DbModelRef<>(objectModel),
                                                  ContainerUtil.map(models, DbModelRef::new));
    return new DbEditorModelBase<>(controller, id, null, state, new DbStructureObjectModelApplier<>(), null);
  }

  /**
   * A null meta yields an empty iterable instead of failing, so callers can pass getParent results
   * straight in.
   */
  public @NotNull JBIterable<BasicMetaObject<?>> getChildren(@Nullable BasicMetaObject<?> meta) {
    return meta == null ? JBIterable.empty() : VmModelContextFactory.getChildren(meta);
  }

  public @Nullable BasicMetaObject<?> getParent(@Nullable BasicMetaObject<?> meta) {
    return meta == null ? null : meta.getParent();
  }

  protected boolean isIncludedInStructured(final @NotNull BasicMetaObject<?> meta) {
    return true;
  }

  /**
   * By default only kinds of BasicTable open in the structured editor; every other kind gets a
   * flat property editor.
   */
  public boolean hasStructuredEditor(final @NotNull BasicMetaObject<?> meta) {
    return meta.kindOf(BasicTable.class);
  }

  /**
   * The POSITION property keeps a model (see createPropertyEditorModel) but never gets its own
   * editor component. The key is compared by reference.
   */
  public boolean shouldHaveEditor(@NotNull DbModelRef<?, ?> model) {
    return model.getModelInternalKey() != BasicModArrangedElement.POSITION;
  }

  public <E extends BasicElement> @NotNull DbObjectModelState<E> createObjectModelState(final @NotNull DbEditorModelController controller,
                                                                                        final @NotNull ElementIdentity<E> id) {
    // A full object model is built only for its state; the model wrapper is discarded, and no
    // invalid list is collected.
    return createObjectModel(controller, id, null).getState();
  }

  public <E extends BasicElement> @Nullable DbEditorModel<E, ?> createAnyGrantsEditorModel(final @NotNull DbEditorModelController controller,
                                                                                           final @NotNull ElementIdentity<E> id) {
    // Plain delegation. createModels calls the factory directly rather than this method, so
    // overriding it does not change the grants model that is added there.
    return getModelFactory().createAnyGrantsEditorModel(controller, id);
  }

  public <E extends BasicElement> @NotNull DbEditorModel<E, DbObjectModelState<E>> createObjectModel(final @NotNull DbEditorModelController controller,
                                                                                                     final @NotNull ElementIdentity<E> id) {
    return createObjectModel(controller, id, null);
  }

  public <E extends BasicElement> @NotNull DbEditorModel<E, DbObjectModelState<E>> createObjectModel(final @NotNull DbEditorModelController controller,
                                                                                                     final @NotNull ElementIdentity<E> id,
                                                                                                     final @Nullable List<BasicMetaId> invalid) {
    // When invalid is non-null, createObjectPropertiesModels appends the ids of fields for which
    // no model could be made. The resulting refs keep the order in which createModels produced the
    // models.
    List<DbEditorModel<E, ?>> models = createObjectPropertiesModels(controller, id, invalid);
    List<DbModelRef<?, ?>> states = ContainerUtil.map(models, DbModelRef::new);
    var state = new DbObjectModelState<>(id.getMetaObject(), states);
    return new DbEditorModelBase<>(controller, id, DatabaseBundle.message("label.properties"), state, new DbObjectModelApplier<>(), null);
  }

  public <E extends BasicElement> @NotNull List<DbEditorModel<E, ?>> createObjectPropertiesModels(final @NotNull DbEditorModelController controller,
                                                                                                  final @NotNull ElementIdentity<E> id,
                                                                                                  final @Nullable List<BasicMetaId> invalid) {
    Dbms dbms = controller.getDbms(id);
    DbObjectEditorModelFactory factory = getModelFactory();
    BasicMetaObject<E> meta = id.getMetaObject();
    List<BasicMetaField<E>> fields = new ArrayList<>();
    // The properties are copied into a mutable list because prepareProperties and createModels
    // both work on that list in place, and createModels empties it.
    ContainerUtil.addAll(fields, meta.getAllProperties());
    // Abstract fields are dropped before the factory sees the list, so they never get a model and
    // are never reported as invalid.
    fields.removeIf(o -> o.isAbstract());
    prepareProperties(factory, dbms, id.getMetaObject(), fields);
    return createModels(factory, controller, id, fields, invalid);
  }

  /**
   * Hook point: the default hands the mutable field list to the factory together with the DBMS,
   * before any model is created.
   */
  protected <E extends BasicElement> void prepareProperties(final DbObjectEditorModelFactory factory,
                                                            final Dbms dbms, final BasicMetaObject<E> meta,
                                                            final List<BasicMetaField<E>> fields) {
    factory.prepareProperties(dbms, meta, fields);
  }

  /**
   * Consumes fields from the front until the list is empty. Every create call receives the
   * remaining list, so any field that a factory call removes from it is never visited by this
   * loop. The handled head is always removed afterwards, so the loop ends even when no model is
   * made.
   */
  protected <E extends BasicElement> @NotNull List<DbEditorModel<E, ?>> createModels(final @NotNull DbObjectEditorModelFactory factory,
                                                                                     final @NotNull DbEditorModelController controller,
                                                                                     final @NotNull ElementIdentity<E> id,
                                                                                     final @NotNull List<BasicMetaField<E>> fields,
                                                                                     final @Nullable List<BasicMetaId> invalid) {
    var models = new ArrayList<DbEditorModel<E, ?>>(fields.size());
    while (!fields.isEmpty()) {
      BasicMetaField<E> field = fields.get(0);
      boolean created = false;
      if (field instanceof BasicMetaReference<E, ?>) {
        created = createReferenceEditorModel(factory, controller, id, (BasicMetaReference<E, ?>)field, fields, models);
      }
      else if (field instanceof BasicMetaProperty<E, ?>) {
        created = createPropertyEditorModel(factory, controller, id, (BasicMetaProperty<E, ?>)field, fields, models);
      }
      // A field that is neither a reference nor a property leaves created false, so it is also
      // recorded as invalid.
      if (!created && invalid != null) {
        invalid.add(field.getId());
      }
      // remove(Object) drops the first equal element; if the factory already removed this field,
      // the call changes nothing.
      fields.remove(field);
    }
    // The grants model, if the factory provides one, always comes last after all property and
    // reference models.
    ContainerUtil.addIfNotNull(models, getModelFactory().createAnyGrantsEditorModel(controller, id));
    return models;
  }

  protected <E extends BasicElement> boolean createPropertyEditorModel(final @NotNull DbObjectEditorModelFactory factory,
                                                                       final @NotNull DbEditorModelController controller,
                                                                       final @NotNull ElementIdentity<E> id,
                                                                       final @NotNull BasicMetaProperty<E, ?> property,
                                                                       final @NotNull List<BasicMetaField<E>> fields,
                                                                       final @NotNull List<DbEditorModel<E, ?>> models) {
    // Internal properties are skipped but reported as handled, so they are not listed as invalid.
    // POSITION is the exception: it gets a model even when internal, although shouldHaveEditor
    // gives it no editor.
    if (property.isInternal() && property.id != BasicModArrangedElement.POSITION) {
      return true;
    }
    DbEditorModel<E, ?> model = createPropertyEditorModel(factory, controller, id, property, fields);
    // A null model means the factory could not handle this property, which the caller records as
    // invalid.
    if (model == null) return false;
    models.add(model);
    return true;
  }

  protected <E extends BasicElement> @Nullable DbEditorModel<E, ?> createPropertyEditorModel(@NotNull DbObjectEditorModelFactory factory,
                                                                                             @NotNull DbEditorModelController controller,
                                                                                             @NotNull ElementIdentity<E> id,
                                                                                             @NotNull BasicMetaProperty<E, ?> property,
                                                                                             @NotNull List<BasicMetaField<E>> fields) {
    // The identity and property are bundled into a PropertyModelRequest; the remaining field list
    // goes to the factory along with it.
    return factory.createPropertyEditorModel(controller, new PropertyModelRequest<>(id, property), fields);
  }

  protected <E extends BasicElement> boolean createReferenceEditorModel(final @NotNull DbObjectEditorModelFactory factory,
                                                                        final @NotNull DbEditorModelController controller,
                                                                        final @NotNull ElementIdentity<E> id,
                                                                        final @NotNull BasicMetaReference<E, ?> reference,
                                                                        final @NotNull List<BasicMetaField<E>> fields,
                                                                        final @NotNull List<DbEditorModel<E, ?>> models) {
    // Internal references are skipped and counted as handled, like internal properties but with no
    // exception.
    if (reference.isInternal()) return true;
    //noinspection unchecked,rawtypes
    DbEditorModel<E, ?> model = createReferenceEditorModel(factory, controller, id, (BasicMetaReference)reference, fields);
    if (model == null) return false;
    models.add(model);
    return true;
  }

  protected <E extends BasicElement, T extends BasicElement> @Nullable DbEditorModel<E, ?> createReferenceEditorModel(final @NotNull DbObjectEditorModelFactory factory,
                                                                                                                     final @NotNull DbEditorModelController controller,
                                                                                                                     final @NotNull ElementIdentity<E> id,
                                                                                                                     final @NotNull BasicMetaReference<E, T> reference,
                                                                                                                     final @NotNull List<BasicMetaField<E>> fields) {
    return factory.createReferenceEditorModel(controller, id, reference, fields);
  }

  public @NotNull DbStructureEditor.StructureRenderer createStructureRenderer(@NotNull DbEditorController controller) {
    return new DbStructureEditor.StructureRenderer(controller);
  }

  public final <E extends BasicElement, S extends DbModelState> @Nullable DbEditor<E, S> createObjectEditor(final @NotNull DbEditorController controller,
                                                                                                            final @NotNull DbModelRef<E, S> modelRef) {
    // Editors may only be built for refs that belong to this editor controller's model controller;
    // any other ref fails fast with an AssertionError.
    if (!modelRef.isBoundTo(controller.getModelController())) throw new AssertionError("Model refs are bound to controller for now");
    DbObjectEditorFactory factory = getFactory();
    // The editor comes from the overridable createObjectEditorImpl and is passed through
    // DbmsObjectEditorFactoryKt.init before being returned.
    return DbmsObjectEditorFactoryKt.init(createObjectEditorImpl(factory, controller, modelRef));
  }

  protected <E extends BasicElement, S extends DbModelState> @Nullable DbEditor<E, S> createObjectEditorImpl(final @NotNull DbObjectEditorFactory factory,
                                                                                                             final @NotNull DbEditorController controller,
                                                                                                             final @NotNull DbModelRef<E, S> modelRef) {
    return factory.createObjectEditor(controller, modelRef);
  }

  /**
   * Default "more" menu for the object name field: toggles for primary key and unique key,
   * followed by revert.
   */
  protected @NotNull DefaultActionGroup createObjectActionsGroup() {
    return new DefaultActionGroup(
      new DbStructureEditorActions.ColumnKeyAction(ModelHelper.ObjectKindVariant.PRIMARY_KEY),
      new DbStructureEditorActions.ColumnKeyAction(ModelHelper.ObjectKindVariant.UNIQUE_KEY),
      new DbStructureEditorActions.RevertAction()
    );
  }

  private @NotNull DbStructureEditorActions.MoreAction getObjectMoreAction() {
    // The group is built once per builder on the first call and then reused.
    if (myObjectMoreActions == null) {
      myObjectMoreActions = new DbStructureEditorActions.MoreAction(createObjectActionsGroup());
    }
    return myObjectMoreActions;
  }

  /**
   * Only the editor of the NAME property is wrapped with the "more" toolbar on its right; every
   * other editor component is returned unchanged.
   */
  public @NotNull JComponent decorateEditor(@NotNull DbVisualEditor<?, ?> editor) {
    BasicMetaId key = editor.getModelInternalKey();
    JComponent component = editor.getComponent();
    if (key == BasicModNamedElement.NAME) {
      return addMoreAction(component, getObjectMoreAction());
    }
    return component;
  }

  public @Nullable Icon getIcon(BasicElement properties) {
    return DbPresentationCore.getIcon(properties);
  }

  public boolean isUnaligned(@NotNull DbEditor<?, ?> editor) {
    return false;
  }

  public boolean startsNewLine(@NotNull DbEditor<?, ?> editor) {
    return false;
  }

  public boolean isBigSqlEditor(@NotNull DbEditorController controller, @NotNull DbModelRef<?, DbTextModelState> model) {
    return getFactory().isBigSqlEditor(controller, model);
  }

  public boolean isHideFromStructure(@NotNull DbModelRef<?, ?> ref) {
    return false;
  }

  /**
   * Location text is shown only for identities that have a structure node model with no parent
   * model, that is, top-level nodes. Nested nodes and identities without a node model return null.
   */
  public @Nls @Nullable String getLocationText(@NotNull DbEditorController controller, final @NotNull ElementIdentity<?> identity) {
    DbEditorModelController modelController = controller.getModelController();
    var sn = modelController.getStructureNodeModel(identity);
    if (sn == null) return null;
    var ref = DbModelRef.create(sn);
    var p = DbStructureModelState.getParentModel(modelController, ref);
    return p == null ? computeLocationString(controller, identity) : null;
  }

  @NlsSafe
  protected @Nullable String computeLocationString(@NotNull DbEditorController controller, final @Nullable ElementIdentity<?> identity) {
    // The location is the path of the identity's parent, so the object's own name is not part of
    // it.
    if (identity == null) return null;
    DbEditorModelController modelController = controller.getModelController();
    ElementMatcher matcher = modelController.getMatcher();
    return computePathString(controller, matcher.getParent(identity));
  }

  @NlsSafe
  protected @Nullable String computePathString(@NotNull DbEditorController controller, @Nullable final ElementIdentity<?> identity) {
    if (identity == null) return null;
    DbEditorModelController modelController = controller.getModelController();
    ElementMatcher matcher = modelController.getMatcher();
    ElementIdentity<BasicRoot> rootId = DbEditorUtilsKt.skipTo(matcher, identity, BasicRoot.class);
    // Returns null when no BasicRoot ancestor exists or the identity is the root itself, since
    // there would be nothing to show.
    if (rootId == null || rootId == identity) return null;
    List<String> path = new ArrayList<>();
    // The loop stops on reference equality with rootId, and also on a null parent if the chain
    // breaks before reaching the root.
    for (ElementIdentity<?> p = identity; p != null && p != rootId; p = matcher.getParent(p)) {
      path.add(computeLocationStringPart(controller, p));
    }
    Collections.reverse(path);
    StringBuilder res = new StringBuilder();
    StringUtil.join(path, ".", res);
    DbDataSource dataSource = getDataSource(modelController, identity);
    if (dataSource != null) {
      res.append(" [").append(dataSource.getName()).append("]");
    }
    return res.toString();
  }

  protected  @NotNull <E extends BasicElement> String computeLocationStringPart(@NotNull DbEditorController controller, @NotNull ElementIdentity<E> identity) {
    // The object to render comes from the structure renderer, so edited names are shown rather
    // than only the original ones.
    E obj = DbStructureEditor.StructureRenderer.getObjectToRender(controller, identity);
    return getDisplayName(identity, obj);
  }

  /**
   * The help topic follows the editor currently selected in the structure editor; when there is no
   * structure editor or no selection, it falls back to the root identity.
   */
  public @Nullable String getHelpId(@NotNull DbEditorController controller, @NotNull ElementIdentity<?> rootId) {
    DbStructureEditor<?> structureEditor = controller.findStructureEditor();
    DbEditor<?, ?> selectedStructureEditor = structureEditor != null ? structureEditor.getSelectedEditor() : null;
    return getObjectHelpId(selectedStructureEditor == null ? rootId : selectedStructureEditor.getIdentity());
  }

  /**
   * Maps object kinds to help topic ids. USER, ROLE and GROUP share one topic, virtual families
   * are matched through their fake kinds, and any other kind gets null.
   */
  protected @Nullable String getObjectHelpId(@NotNull ElementIdentity<?> id) {
    ObjectKind kind = id.getMetaObject().kind;
    if (kind == ObjectKind.DATABASE) return "database.object.modify.dialog.databases";
    else if (kind == ObjectKind.SCHEMA) return "database.object.modify.dialog.schemas";
    else if (kind == ObjectKind.TABLE) return "database.object.modify.dialog.tables";
    else if (kind == ObjectKind.COLUMN) return "database.object.modify.dialog.columns";
    else if (kind == ObjectKind.KEY) return "database.object.modify.dialog.keys";
    else if (kind == ObjectKind.FOREIGN_KEY) return "database.object.modify.dialog.foreign.keys";
    else if (kind == ObjectKind.INDEX) return "database.object.modify.dialog.indexes";
    else if (kind == ObjectKind.CHECK) return "database.object.modify.dialog.checks";
    else if (kind == ObjectKind.VIEW) return "database.object.modify.dialog.views";
    else if (kind == ObjectKind.USER || kind == ObjectKind.ROLE || kind == ObjectKind.GROUP) return "database.object.modify.dialog.users.roles";
    else if (kind == DvFamilyId.VIRTUAL_COLUMN.getFakeKind()) return "database.object.modify.dialog.virtual.columns";
    else if (kind == DvFamilyId.VIRTUAL_FOREIGN_KEY.getFakeKind()) return "database.object.modify.dialog.virtual.foreign.keys";
    else if (kind == DvFamilyId.VIRTUAL_VIEW.getFakeKind()) return "database.object.modify.dialog.virtual.views";
    return null;
  }


  /**
   * Registers the action's shortcut on the component itself so it works while the field has focus.
   * It then builds a horizontal toolbar holding only this action and returns a panel with the
   * component in the centre and the toolbar on the right.
   */
  private static @NotNull BorderLayoutPanel addMoreAction(@NotNull JComponent component, DbStructureEditorActions.MoreAction objectMoreAction) {
    objectMoreAction.registerCustomShortcutSet(component, null);
    ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar("EditorPopup", new DefaultActionGroup(objectMoreAction), true);
    // The toolbar targets its own component, so the action's data context comes from the toolbar.
    toolbar.setTargetComponent(toolbar.getComponent());
    // No space is reserved for the auto-popup icon, which keeps the toolbar as narrow as the
    // single action.
    toolbar.setReservePlaceAutoPopupIcon(false);
    return JBUI.Panels.simplePanel(component).addToRight(toolbar.getComponent());
  }

  public @NotNull ElementMatcher createMatcher(boolean withOriginal, final @NotNull DbEditorModelController controller) {
    // The child provider forwards all three lookups to this builder's overridable hooks, so a
    // subclass changes how the matcher navigates by overriding getChildren and getParent.
    return new ElementMatcherImpl(withOriginal, new ElementMatcherImpl.ChildProvider() {
      @Override
      public @NotNull <P extends BasicElement, E extends BasicElement> Iterable<E> getChildren(final @NotNull P e, final @NotNull ElementIdentity<P> id, final @NotNull BasicMetaObject<E> meta) {
        return DbObjectEditorBuilder.this.getChildren(controller, e, id, meta);
      }

      @Override
      public @NotNull Iterable<BasicMetaObject<?>> getChildren(@Nullable BasicMetaObject<?> meta) {
        return DbObjectEditorBuilder.this.getChildren(meta);
      }

      @Override
      public @Nullable BasicMetaObject<?> getParent(@Nullable BasicMetaObject<?> meta) {
        return DbObjectEditorBuilder.this.getParent(meta);
      }
    });
  }

  /**
   * Uses the element's real family for the meta kind when one exists. Otherwise it falls back to
   * virtual objects from the local data source, and returns an empty iterable when the data source
   * is not local.
   */
  protected @NotNull <P extends BasicElement, E extends BasicElement> Iterable<E> getChildren(@NotNull DbEditorModelController controller,
                                                                                             @NotNull P e,
                                                                                             final @NotNull ElementIdentity<P> id,
                                                                                             final @NotNull BasicMetaObject<E> meta) {
    Family<E> family = BasicMetaUtils.getFamily(e, meta);
    if (family != null) return family;
    LocalDataSource dataSource = DbImplUtilCore.getMaybeLocalDataSource(controller.getDataSource(id));
    //noinspection unchecked
    return dataSource == null ? JBIterable.empty() : (Iterable<E>)(Iterable<?>)VmModelContextFactory.createVirtualObjects(dataSource, e, meta);
  }

  /**
   * Hook for filling a freshly added structure object; the default pre-fills it with example
   * values based on the selection.
   */
  public <T extends BasicElement> void initNewObject(@NotNull DbEditorModelController controller,
                                                     @NotNull DbModelRef<T, DbStructureObjectModelState<T>> child,
                                                     @NotNull ModelHelper.ObjectKindVariant variant,
                                                     int position,
                                                     @NotNull Set<DbModelRef<?, ? extends DbStructureNodeState<?, ?>>> selection) {
    fillWithExamples(controller, child, variant, position, selection);
  }

  private static <T extends BasicElement> void fillWithExamples(@NotNull DbEditorModelController controller,
                                                               @NotNull DbModelRef<T, DbStructureObjectModelState<T>> child,
                                                               @NotNull ModelHelper.ObjectKindVariant variant,
                                                               int position,
                                                               @NotNull Set<DbModelRef<?, ? extends DbStructureNodeState<?, ?>>> selection) {
    var id = child.getIdentity();
    // Only selected refs whose state is a structure object state become cursors; other refs map to
    // null, which map2SetNotNull drops. Cursors compare by identity reference, so duplicate
    // identities collapse into one.
    var cursors = new HashSet<CreateObjectActionHelper.ObjectCursor<?>>(ContainerUtil.map2SetNotNull(selection,
                                                                            ref -> ref.getState() instanceof DbStructureObjectModelState<?> ?
                                                                                   new StructureModelCursor<>(controller, ref.getIdentity(),
                                                                                                              null) : null));
    // A fresh data object is filled by prepareNewObject through the target cursor, which already
    // carries it, so getProperties on that cursor never reads the model.
    T o = id.getMetaObject().newDataObject();
    var target = new StructureModelCursor<>(controller, id, o);
    Dbms dbms = controller.getDbms(child.getIdentity());
    // position is narrowed to short, so values outside its range wrap; for example, 40000 becomes
    // -25536.
    CreateObjectActionHelper.prepareNewObject(dbms, target, variant, (short)position, cursors);
    // The properties filled into o are written back into the model for id only after preparation
    // has finished.
    applyPropertiesToModel(controller, id, o);
  }

  public static <T extends BasicElement> void applyPropertiesToModel(final DbEditorModelController controller,
                                                                     ElementIdentity<T> id, final T o) {
    // Plain delegation to DbModelResetHelper.resetOne for the single element o under id.
    DbModelResetHelper.resetOne(controller, o, id);
  }

  public static <E extends BasicElement> @NotNull CreateObjectActionHelper.ObjectCursor<E> cursor(final @NotNull DbEditorModelController controller,
                                                                                                  final @NotNull ElementIdentity<E> id) {
    // The cursor resolves the element's properties lazily on first use.
    return new StructureModelCursor<>(controller, id, null);
  }

  /**
   * Context menu of the structure tree: create, duplicate, edit, delete and revert, in that order.
   */
  public @NotNull DefaultActionGroup createStructureContextMenu() {
    var group = new DefaultActionGroup();
    group.add(new DbStructureEditorActions.CreateObjectGroup());
    group.add(new DbDuplicateObjectAction());
    group.add(new DbStructureEditorActions.EditAction());
    group.add(new DbStructureEditorActions.DeleteAction());
    group.add(new DbStructureEditorActions.RevertAction());
    return group;
  }

  /**
   * Dropped objects are never editable. Otherwise the element is taken from the edited object
   * state, then from the original owner, and finally from a fresh data object, so the overload
   * below never receives null from here.
   */
  public final boolean isEnabled(final @NotNull DbEditorModelController controller, final @NotNull ElementIdentity<?> id, final @NotNull BasicMetaId prop) {
    if (isDropped(controller, id)) return false;
    DbObjectModelState<?> state = controller.getObjectModelState(id);
    BasicElement o = state == null ? null : state.getProperties();
    if (o == null) {
      ElementOwner original = controller.getMatcher().getOriginalOwner();
      o = original == null ? null : original.find(id);
    }
    if (o == null) o = id.getMetaObject().newDataObject();
    return isEnabled(controller, id, o, prop);
  }

  /**
   * Returns true when the DBMS object is outside the meta model (no capabilities). It returns
   * false when the object is dropped or read-only. Otherwise the property must be creatable with
   * (new objects) or alterable (existing objects) at the server version.
   */
  public boolean isEnabled(@NotNull DbEditorModelController controller,
                           @NotNull ElementIdentity<?> id,
                           @Nullable BasicElement e,
                           @NotNull BasicMetaId prop) {
    if (e == null || isDropped(controller, id)) return false;
    ScriptingCapabilities capabilities = getCapabilities(controller.getDbms(id), e);
    if (capabilities == null) return true;
    if (controller.isReadonly(id)) return false;
    ElementMatcher matcher = controller.getMatcher();
    BasicMetaReference<?, ?> inlined = matcher.getInlineMetaRef(id);
    ElementIdentity<?> parentId = matcher.getParent(id);
    ElementOwner original = controller.getMatcher().getOriginalOwner();
    BasicElement orig = original == null ? null : original.find(id);
    Version targetVersion = getServerVersion(controller, id);
    // For an element inlined into its parent through a reference, the parent's inlined reference
    // property must also be enabled. The recursion moves one parent up per call, so it ends at the
    // top of the chain.
    boolean enabled = (inlined == null || parentId == null || isEnabled(controller, parentId, inlined.id)) &&
                      (orig == null ? capabilities.canCreateWith(prop) : capabilities.canAlter(prop)).get(targetVersion);
    if (enabled) return true;
    // A new object that is not enabled still counts as enabled when it has a parent that is also
    // missing from the original, or when there is no original owner at all.
    if (orig == null) return parentId != null && (original == null || original.find(parentId) == null);
    // An existing object whose property cannot be altered is editable only if recreation is
    // allowed and the object could be created with that property.
    if (!controller.getScriptingOptions().get(ScriptingOptionStatic.ALLOW_RECREATE)) return false;
    return canRecreateWith(capabilities, prop, targetVersion);
  }

  /**
   * Null means the element's meta object is not reachable in the meta model. Every caller treats
   * null as "no restriction" and returns true.
   */
  private static @Nullable ScriptingCapabilities getCapabilities(@NotNull Dbms dbms, @NotNull BasicElement e) {
    if (!isInMetaModel(e.getMetaObject())) return null;
    ScriptGenerator generator = ScriptGenerators.INSTANCE.forDbms(dbms);
    return generator.capabilities(e);
  }

  /**
   * Recursive check: a top object must be its model's root, and every other object must appear in
   * its parent's children list, all the way up. A meta object missing from its parent's children
   * gives false even when its parent is in the model.
   */
  private static boolean isInMetaModel(@NotNull BasicMetaObject<?> object) {
    BasicMetaObject<?> parent = object.getParent();
    if (parent == null) {
      BasicMetaModel<?> model = object.getModelOpt();
      return model != null && model.root == object;
    } else {
      return parent.children.indexOf(object) != -1 && isInMetaModel(parent);
    }
  }

  private static boolean isDropped(@NotNull DbEditorModelController controller, @NotNull ElementIdentity<?> id) {
    DbObjectModelState<?> state = controller.getObjectModelState(id);
    // Only elements with an object state marked as dropped count; elements without a state are
    // never dropped.
    return state != null && state.isDropped();
  }

  /**
   * Recreation needs both plain create support and create-with support for this property at the
   * target version.
   */
  private static boolean canRecreateWith(@NotNull ScriptingCapabilities capabilities,
                                         @NotNull BasicMetaId prop,
                                         Version targetVersion) {
    if (!capabilities.getCreate().get(targetVersion)) return false;
    if (!capabilities.canCreateWith(prop).get(targetVersion)) return false;
    return true;
  }

  /**
   * Drop is allowed when the DBMS supports it or when the parent is missing from the original (or
   * there is no original). Otherwise it needs ALLOW_RECREATE and the ability to recreate the
   * parent, since the parent would be recreated without this element.
   */
  public boolean canDrop(final @NotNull DbEditorModelController controller, final @NotNull ElementIdentity<?> element) {
    DbObjectModelState<?> state = controller.getObjectModelState(element);
    // Without an object state, a fresh data object of the same meta kind stands in for capability
    // lookup.
    BasicElement example = state == null ? element.getMetaObject().newDataObject() : state.getProperties();
    ScriptingCapabilities capabilities = getCapabilities(controller.getDbms(element), example);
    if (capabilities == null) return true;
    if (controller.isReadonly(element)) return false;
    ElementOwner original = controller.getMatcher().getOriginalOwner();
    ElementIdentity<?> parent = original == null ? null : original.getParent(element);
    // original is non-null whenever parent is non-null, because parent is null when original is
    // null, so find is called safely.
    boolean parentExists = parent != null && original.find(parent) != null;
    Version targetVersion = getServerVersion(controller, element);
    boolean canDrop = capabilities.getDrop().get(targetVersion);
    if (canDrop || !parentExists) return true;
    if (!controller.getScriptingOptions().get(ScriptingOptionStatic.ALLOW_RECREATE)) return false;
    return canRecreate(controller, parent);
  }

  /**
   * The element can be recreated when its own parent exists in the matcher and allows creating the
   * element's kind.
   */
  private boolean canRecreate(final @NotNull DbEditorModelController controller, final @NotNull ElementIdentity<?> element) {
    ElementIdentity<?> parent = controller.getMatcher().getParent(element);
    return parent != null && canCreate(controller, parent, element.getMetaObject());
  }

  /**
   * Capabilities are looked up with the parent's DBMS for a fresh child example. When the parent
   * exists in the original, the child must be creatable on its own (createAlone). When the parent
   * does not exist yet, the method returns true whatever plain create reports.
   */
  public boolean canCreate(@NotNull DbEditorModelController controller,
                           @NotNull ElementIdentity<?> parent,
                           @NotNull BasicMetaObject<?> child) {
    BasicElement example = child.newDataObject();
    ScriptingCapabilities capabilities = getCapabilities(controller.getDbms(parent), example);
    if (capabilities == null) return true;
    if (controller.isReadonly(parent)) return false;
    ElementOwner original = controller.getMatcher().getOriginalOwner();
    boolean parentExists = original != null && original.find(parent) != null;
    Version targetVersion = getServerVersion(controller, parent);
    boolean canCreate = (parentExists ? capabilities.getCreateAlone() : capabilities.getCreate()).get(targetVersion);
    if (canCreate || !parentExists) return true;
    if (!controller.getScriptingOptions().get(ScriptingOptionStatic.ALLOW_RECREATE)) return false;
    // With recreation allowed, plain create support is enough, since the existing parent would be
    // recreated together with the child.
    return capabilities.getCreate().get(targetVersion);
  }

  /**
   * The data source is found from the original root element: skip to the BasicRoot identity, find
   * it in the original owner, and ask the project's DbModelRegistry service. It returns null when
   * there is no original owner or the root is absent from it.
   */
  public @Nullable DbDataSource getDataSource(@NotNull DbEditorModelController controller, final @NotNull ElementIdentity<?> id) {
    ElementMatcher matcher = controller.getMatcher();
    ElementIdentity<?> rootId = skipToRootIfPossible(matcher, id);
    ElementOwner owner = matcher.getOriginalOwner();
    BasicElement root = owner == null ? null : owner.find(rootId);
    if (root == null) return null;
    DbModelRegistry mr = controller.getProject().getService(DbModelRegistry.class);
    return mr.findDbDataSource(root);
  }

  public @NotNull Dbms getDbms(@NotNull DbEditorModelController controller, final @NotNull ElementIdentity<?> id) {
    // Falls back to the meta object's own DBMS when no element on the way up has a DBMS value.
    Dbms v = getProperty(controller.getMatcher(), id, BasicModRoot.DBMS);
    Dbms dbms = v == null ? id.getMetaObject().getDbms() : v;
    return dbms;
  }

  public @Nullable Version getServerVersion(@NotNull DbEditorModelController controller, final @NotNull ElementIdentity<?> id) {
    // Null when no element from the root upward carries a server version; capability checks then
    // receive a null version.
    return getProperty(controller.getMatcher(), id, BasicModRoot.SERVER_VERSION);
  }

  /**
   * DBMS and SERVER_VERSION lookups start at the BasicRoot ancestor, if there is one; any other
   * property starts at id. The walk returns the first non-null value while moving up through
   * parents. Example: asking a column for SERVER_VERSION checks the root first, then the root's
   * parents.
   */
  public <T> @Nullable T getProperty(@NotNull ElementMatcher matcher, final @NotNull ElementIdentity<?> id, final @NotNull BasicMetaPropertyId<T> propId) {
    ElementIdentity<?> startId = propId == BasicModRoot.DBMS || propId == BasicModRoot.SERVER_VERSION ? skipToRootIfPossible(matcher, id) : id;
    for (ElementIdentity<?> tmpId = startId; tmpId != null; tmpId = matcher.getParent(tmpId)) {
      T v = getPropIfHasProp(matcher, tmpId, propId);
      if (v != null) return v;
    }
    return null;
  }

  /**
   * Falls back to id itself when no BasicRoot ancestor is found, so lookups still start somewhere.
   */
  private static ElementIdentity<?> skipToRootIfPossible(@NotNull ElementMatcher matcher, @NotNull ElementIdentity<?> id) {
    ElementIdentity<?> rootId = DbEditorUtilsKt.skipTo(matcher, id, BasicRoot.class);
    return rootId == null ? id : rootId;
  }

  /**
   * Returns null when the meta object has no such property or the element is not found. The cast
   * requires the matcher to be an ElementMatcherImpl, which createMatcher always returns; any
   * other matcher fails with ClassCastException.
   */
  private static <E extends BasicElement, T> @Nullable T getPropIfHasProp(@NotNull ElementMatcher matcher, final @NotNull ElementIdentity<E> id, final @NotNull BasicMetaPropertyId<T> propId) {
    BasicMetaProperty<E, T> prop = id.getMetaObject().getObjectProperty(propId);
    if (prop == null) return null;
    E element = ((ElementMatcherImpl)matcher).findElement(id);
    return element == null ? null : prop.get(element);
  }

  /**
   * Hook for text shown before display names; the default has none.
   */
  public @Nullable @Nls String getDisplayNamePrefix(final @NotNull ElementIdentity<?> id) {
    return null;
  }

  /**
   * A named element shows its name. An unnamed multi-selection shows a count with the plural kind
   * name, for example "3 " followed by the plural name for three selected columns. An unnamed
   * single element returns its empty or null name unchanged.
   */
  public <T extends BasicElement> @Nls String getDisplayName(final @NotNull ElementIdentity<T> id, final @NotNull T properties) {
    String name = properties.getName();
    if (StringUtil.isEmpty(name)) {
      List<ElementIdentity<T>> identities = MultiElementIdentity.getIdentities(id);
      if (identities != null) {
        name = identities.size() + " " + id.getMetaObject().kind.getPluralPresentableName();
      }
    }
    return name;
  }

  /**
   * Titles come only from the model factory; subclasses cannot override this.
   */
  public final @NlsSafe @NotNull String getTitle(@NotNull Dbms dbms, @NotNull ElementIdentity<?> id, @NotNull BasicMetaId prop) {
    return getModelFactory().getTitle(dbms, id, prop);
  }

  /**
   * Lets CreateObjectActionHelper walk and read elements of the editor model through identities,
   * creating child cursors on demand. Two cursors are equal when they hold the same identity
   * instance.
   */
  public static class StructureModelCursor<E extends BasicElement> implements CreateObjectActionHelper.ObjectCursor<E> {
    private final DbEditorModelController myController;
    private final ElementIdentity<E> myId;
    /**
     * Null until the first getProperties call unless supplied by the constructor; after that, the
     * first value found is kept.
     */
    private E myProperties;

    public StructureModelCursor(final @NotNull DbEditorModelController controller, final @NotNull ElementIdentity<E> id, final @Nullable E properties) {
      myController = controller;
      myId = id;
      myProperties = properties;
    }

    @Override
    public @NotNull Dbms getDbms() {
      return myController.getDbms(myId);
    }

    @Override
    public @NotNull E getProperties() {
      // Lookup order: edited object state, then the original element, then a fresh data object.
      // The result is cached for the cursor's lifetime, so later lookups do not repeat the search.
      if (myProperties == null) {
        DbObjectModelState<E> state = myController.getObjectModelState(myId);
        if (state != null) {
          myProperties = state.getProperties();
        }
        else {
          ElementOwner oOwner = myController.getMatcher().getOriginalOwner();
          E original = oOwner == null ? null : oOwner.find(myId);
          myProperties = original != null ? original : myId.getMetaObject().newDataObject();
        }
      }
      return myProperties;
    }

    @Override
    public @NotNull BasicMetaObject<E> getMetaObject() {
      return myId.getMetaObject();
    }

    @Override
    public @NotNull JBIterable<BasicMetaObject<?>> getMetaChildren() {
      // Goes through the controller's builder, so a subclass's getChildren override also applies
      // here.
      return myController.getBuilder().getChildren(getMetaObject());
    }

    @Override
    public @Nullable CreateObjectActionHelper.ObjectCursor<?> getParent() {
      // Returns null at the top of the identity chain.
      return wrap(myController.getMatcher().getParent(myId));
    }

    @Override
    public boolean isExisting() {
      // An element counts as existing only when the original owner holds it; elements added in the
      // editor do not.
      ElementOwner oOwner = myController.getMatcher().getOriginalOwner();
      return oOwner != null && oOwner.find(myId) != null;
    }

    private <T extends BasicElement> @Nullable StructureModelCursor<T> wrap(final @Nullable ElementIdentity<T> id) {
      return id == null ? null : new StructureModelCursor<T>(myController, id, null);
    }

    @Override
    public @NotNull JBIterable<CreateObjectActionHelper.ObjectCursor<?>> getChildren(@Nullable final ObjectKind kind) {
      // Without a structure node state, children come from the original element's children of the
      // given kind, each re-identified through the owner. The result is empty when the original
      // element is missing.
      DbStructureObjectModelState<E> state = myController.getStructureNodeModelState(myId);
      if (state == null) {
        ElementOwner owner = myController.getMatcher().getOriginalOwner();
        E original = owner == null ? null : owner.find(myId);
        return original == null ? JBIterable.empty() : original.getDasChildren(kind).map(o -> {
          BasicElement element = (BasicElement)o;
          return wrap(owner.identify(element));
        });
      }
      // With a node state, children are the structure children of the family for kind, or of all
      // families when kind is null, each wrapped as a new cursor.
      return (kind != null ? JBIterable.of(state.getFamily(kind)) : JBIterable.from(state.getFamilies()))
        .flatten(f -> f.getState().getStructureChildren())
        .map(child -> wrap(child.getIdentity()));
    }

    @Override
    public boolean equals(final Object obj) {
      // Identities are compared by reference, matching the reference comparisons used elsewhere in
      // this file.
      return obj instanceof StructureModelCursor && ((StructureModelCursor)obj).myId == myId;
    }

    @Override
    public int hashCode() {
      // consistent with equals, which compares identities by reference
      return System.identityHashCode(myId);
    }
  }
}
