/*
 * Keeps the schema editor's models in a concurrent weak-value map keyed by model identity, and
 * creates object and structure-node models on demand through the builder. Models enter the map
 * through track, and resolveModel hides any model that is still cached but no longer registered.
 * The create methods call register() on the new model and then look it up again, so registering
 * must make the model resolvable here or an AssertionError is thrown. updateStructure uses the
 * element matcher to attach or detach a child in its parent's structure state, or to mark an
 * object model as dropped. Copies made by copyEmpty share the identity cache, transaction manager,
 * owner, matcher and scripting options, but start with no models.
 */
package com.intellij.database.schemaEditor.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaId;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.schemaEditor.DbModelDumbTransactionManager;
import com.intellij.database.schemaEditor.DbModelTransactionManager;
import com.intellij.database.schemaEditor.DbObjectEditorBuilder;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementMatcher;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.applier.DbObjectModelApplier;
import com.intellij.database.schemaEditor.model.applier.DbStructureObjectModelApplier;
import com.intellij.database.schemaEditor.model.state.DbModelState;
import com.intellij.database.schemaEditor.model.state.DbObjectModelState;
import com.intellij.database.schemaEditor.model.state.DbStructureObjectModelState;
import com.intellij.database.script.generator.DefaultScriptingOptions;
import com.intellij.database.script.generator.ScriptingOptions;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.CheckedDisposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.UnprotectedUserDataHolder;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.EventDispatcher;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Function;
import java.util.function.Supplier;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

public class DbEditorModelController implements CheckedDisposable {
  private final @NotNull Project myProject;
  private final @NotNull DbObjectEditorBuilder myBuilder;
  private @Nullable ElementOwner myActualOwner;
  /**
   * Stays null until setElementMatcher is called; getMatcher and updateStructure use it directly,
   * so a matcher must be set before either is used.
   */
  private @Nullable ElementMatcher myMatcher;

  /**
   * Not final so setTransactionManager can swap it; copyEmpty passes along whichever manager is
   * current when the copy is made.
   */
  private @NotNull DbModelTransactionManager myTransactionManager;
  /**
   * The supplier is called on each getScriptingOptions call, so it can return different options
   * over time.
   */
  private Supplier<? extends ScriptingOptions> myScriptingOptions = () -> DefaultScriptingOptions.INSTANCE;
  /**
   * Keyed by a Pair of source identity and meta reference, and shared by a controller and all its
   * copyEmpty copies, so a fallback identity created by one is reused by the others.
   */
  private final @NotNull ConcurrentMap<Object, ElementIdentity<?>> myFallbackIdCache;


  // listeners are told when a model is collected and drops out of the map
  private final Map<DbModelIdentity<?, ?>, DbEditorModel<?, ?>> myAllModelsWeak =
    CollectionFactory.createConcurrentWeakValueMap((m, h, key) -> {
      // Values are held weakly, so a model stays resolvable only while other code keeps a strong
      // reference to it; the key passed here is the identity of the entry that was collected.
      getEventDispatcher().getMulticaster().forgotten((DbModelIdentity<?, ?>)key);
    });

  private final @NotNull EventDispatcher<DbEditorModelListener> myEventDispatcher = EventDispatcher.create(DbEditorModelListener.class);
  /**
   * Volatile so that isDisposed sees the flag set by dispose from any thread.
   */
  private volatile boolean myDisposed = false;

  private final @NotNull DbModelModifiedCache myModifiedCache;
  private final @NotNull ModalityState myModalityState;
  private final @NotNull CoroutineScope myCoroutineScope;

  private final @NotNull UserDataHolder myDataHolder;

  public DbEditorModelController(@NotNull Project project,
                                 @NotNull CoroutineScope coroutineScope,
                                 @NotNull ModalityState modalityState,
                                 @NotNull DbObjectEditorBuilder builder) {
    // The public constructor always starts with an empty fallback identity cache and a
    // DbModelDumbTransactionManager.
    this(project, coroutineScope, modalityState, builder, new ConcurrentHashMap<>(), new DbModelDumbTransactionManager());
  }

  private DbEditorModelController(@NotNull Project project,
                                 @NotNull CoroutineScope coroutineScope,
                                 @NotNull ModalityState modalityState,
                                 @NotNull DbObjectEditorBuilder builder,
                                 @NotNull ConcurrentMap<Object, ElementIdentity<?>> fallbackIdCache,
                                 @NotNull DbModelTransactionManager transactionManager) {

    myProject = project;
    myBuilder = builder;
    myModalityState = modalityState;
    // The cache receives this controller before myDataHolder, myTransactionManager,
    // myCoroutineScope and myFallbackIdCache are assigned.
    myModifiedCache = new DbModelModifiedCache(this);
    myDataHolder = new UnprotectedUserDataHolder();
    myTransactionManager = transactionManager;
    myCoroutineScope = coroutineScope;
    myFallbackIdCache = fallbackIdCache;
  }

  public @NotNull ModalityState getModalityState() {
    return myModalityState;
  }

  /**
   * The new controller is disposed together with parent. Its model map, modified cache, data
   * holder and listeners are all fresh, and only configuration and the fallback identity cache are
   * carried over.
   */
  public @NotNull DbEditorModelController copyEmpty(@NotNull Disposable parent) {
    DbEditorModelController res = new DbEditorModelController(myProject, myCoroutineScope, myModalityState, myBuilder, myFallbackIdCache, myTransactionManager);
    Disposer.register(parent, res);
    res.setActualOwner(myActualOwner);
    res.myMatcher = myMatcher;
    res.myScriptingOptions = myScriptingOptions;
    return res;
  }

  public @NotNull CoroutineScope getCoroutineScope() {
    return myCoroutineScope;
  }

  public @NotNull DbModelTransactionManager getTransactionManager() {
    return myTransactionManager;
  }

  /**
   * Affects only this controller; copies made earlier keep the manager they were given.
   */
  public void setTransactionManager(@NotNull DbModelTransactionManager consistencyManager) {
    myTransactionManager = consistencyManager;
  }

  public void track(@NotNull DbEditorModel<?, ?> model) {
    // A model tracked under an identity that is already present replaces the earlier entry.
    myAllModelsWeak.put(model.getModelIdentity(), model);
  }

  public @NotNull UserDataHolder getDataHolder() {
    return myDataHolder;
  }

  public @NotNull DbModelModifiedCache getModifiedCache() {
    return myModifiedCache;
  }

  public @NotNull EventDispatcher<DbEditorModelListener> getEventDispatcher() {
    return myEventDispatcher;
  }

  /**
   * Returns null both for an unknown identity and for a tracked model whose isRegistered() is
   * false. A model that is tracked but not registered is therefore seen only through
   * resolveRegisteredOrCachedModel.
   */
  public @Nullable <E extends BasicElement, S extends DbModelState> DbEditorModel<E, S> resolveModel(@Nullable DbModelIdentity<E, S> modelId) {
    DbEditorModel<E, S> cachedModel = resolveRegisteredOrCachedModel(modelId);
    return cachedModel != null && !isModelRegistered(cachedModel) ? null : cachedModel;
  }

  public @Nullable <E extends BasicElement, S extends DbModelState> DbEditorModel<E, S> resolveRegisteredOrCachedModel(@Nullable DbModelIdentity<E, S> modelId) {
    return resolveModelImpl(myAllModelsWeak, modelId);
  }

  private static @Nullable <E extends BasicElement, S extends DbModelState> DbEditorModel<E, S> resolveModelImpl(@NotNull Map<DbModelIdentity<?, ?>, DbEditorModel<?, ?>> models, @Nullable DbModelIdentity<E, S> modelId) {
    // Unchecked cast; it depends on track keying each model by its own getModelIdentity(), so the
    // identity's type parameters match the stored model.
    return modelId == null ? null : (DbEditorModel<E, S>)models.get(modelId);
  }

  /**
   * Builds the model identity from the element id and the model key. The result is null when id is
   * null, when the model is missing or unregistered, or when its state is not an instance of
   * clazz.
   */
  public @Nullable <S extends DbModelState> S resolveState(@Nullable ElementIdentity<?> id,
                                                          @NotNull BasicMetaId modelKey,
                                                          @NotNull Class<S> clazz) {
    DbEditorModel<?, ?> model = id == null ? null : resolveModel(new DbModelIdentity<>(id, modelKey));
    DbModelState state = model == null ? null : model.getState();
    return ObjectUtils.tryCast(state, clazz);
  }

  public boolean isModelRegistered(@Nullable DbEditorModel<?, ?> model) {
    return model != null && model.isRegistered();
  }

  public boolean isModelRegistered(@NotNull DbModelRef<?, ?> model) {
    // A ref that does not resolve against this controller counts as not registered.
    return isModelRegistered(model.resolveOpt(this));
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull DbObjectEditorBuilder getBuilder() {
    return myBuilder;
  }

  public @NotNull Dbms getDbms(@NotNull ElementIdentity<?> identity) {
    return getBuilder().getDbms(this, identity);
  }

  /**
   * Get-or-create: the builder is called only when no registered object model exists for id.
   */
  public @NotNull <E extends BasicElement> DbEditorModel<E, DbObjectModelState<E>> createObjectEditorModel(@NotNull ElementIdentity<E> id) {
    DbEditorModel<E, DbObjectModelState<E>> existing = getObjectModel(id);
    if (existing == null) {
      myBuilder.createObjectModel(this, id).register();
      existing = getObjectModel(id);
      if (existing == null) {
        throw new AssertionError("Object editor for " + id + " is not registered");
      }
    }
    return existing;
  }

  public @NotNull <E extends BasicElement> DbStructureObjectModelState<E> createStructureNodeModelState(@NotNull ElementIdentity<E> id) {
    return createStructureNodeModel(id).getState();
  }

  /**
   * Same get-or-create flow as createObjectEditorModel, but keyed by the structure applier id.
   */
  public @NotNull <E extends BasicElement> DbEditorModel<E, DbStructureObjectModelState<E>> createStructureNodeModel(@NotNull ElementIdentity<E> id) {
    DbEditorModel<E, DbStructureObjectModelState<E>> existing = getStructureNodeModel(id);
    if (existing == null) {
      myBuilder.createStructureNodeModel(this, id).register();
      existing = getStructureNodeModel(id);
      if (existing == null) {
        throw new AssertionError("Structure editor for " + id + " is not registered");
      }
    }
    return existing;
  }

  public @Nullable <E extends BasicElement> DbObjectModelState<E> getObjectModelState(@NotNull ElementIdentity<E> id) {
    DbEditorModel<E, DbObjectModelState<E>> model = getObjectModel(id);
    return model == null ? null : model.getState();
  }

  /**
   * Object models and structure-node models use different applier ids as the model key, so one
   * element can have both kinds at once.
   */
  public @Nullable <E extends BasicElement> DbEditorModel<E, DbObjectModelState<E>> getObjectModel(@NotNull ElementIdentity<E> id) {
    return resolveModel(new DbModelIdentity<>(id, DbObjectModelApplier.ID));
  }

  public @Nullable <E extends BasicElement> DbStructureObjectModelState<E> getStructureNodeModelState(@NotNull ElementIdentity<E> id) {
    DbEditorModel<E, DbStructureObjectModelState<E>> model = getStructureNodeModel(id);
    return model == null ? null : model.getState();
  }

  public <E extends BasicElement> DbEditorModel<E, DbStructureObjectModelState<E>> getStructureNodeModel(@NotNull ElementIdentity<E> id) {
    return resolveModel(new DbModelIdentity<>(id, DbStructureObjectModelApplier.ID));
  }

  public boolean isReadonly(@NotNull ElementIdentity<?> id) {
    DbDataSource dataSource = getDataSource(id);
    // An element whose data source cannot be found is treated as writable; only a known,
    // non-writable data source makes it read-only.
    return dataSource != null && !dataSource.isWritable();
  }

  public void setActualOwner(@Nullable ElementOwner actualOwner) {
    myActualOwner = actualOwner;
  }

  public @Nullable ElementOwner getActualOwner() {
    return myActualOwner;
  }

  public <T> T accessActualOwner(@NotNull Function<@Nullable ElementOwner, T> accessor) {
    // The owner may be null, so the accessor must handle that case.
    return accessor.apply(myActualOwner);
  }

  public void setScriptingOptions(@NotNull Supplier<? extends ScriptingOptions> scriptingOptions) {
    myScriptingOptions = scriptingOptions;
  }

  public void setElementMatcher(@NotNull ElementMatcher matcher) {
    myMatcher = matcher;
  }

  public @NotNull ElementMatcher getMatcher() {
    return myMatcher;
  }

  public @Nullable DbDataSource getDataSource(@Nullable ElementIdentity<?> id) {
    return id == null ? null : getBuilder().getDataSource(this, id);
  }

  @Override
  public void dispose() {
    // Only sets the flag; tracked models and listeners are left as they are.
    myDisposed = true;
  }

  @Override
  public boolean isDisposed() {
    return myDisposed;
  }

  public @NotNull ScriptingOptions getScriptingOptions() {
    return myScriptingOptions.get();
  }

  public @Unmodifiable Set<DbModelRef<?, ?>> getAllModelsRefs() {
    // A snapshot taken from the weak map: collected and unregistered models are skipped, and each
    // remaining model is wrapped in a new ref.
    return ContainerUtil.map2SetNotNull(myAllModelsWeak.values(), o -> {
      DbEditorModel<?, ?> m = o;
      return isModelRegistered(m) ? new DbModelRef<>(m) : null;
    });
  }

  public @Unmodifiable Collection<DbEditorModel<?, ?>> getAllModels() {
    // Collected into a set, so models that are equal to each other appear only once.
    return ContainerUtil.map2SetNotNull(myAllModelsWeak.values(), o -> {
      DbEditorModel<?, ?> m = o;
      return isModelRegistered(m) ? m : null;
    });
  }

  /**
   * With no parent, nothing happens. If the target has an inline meta reference, or the parent has
   * no registered structure-node model, the target's object model is created if needed and marked
   * dropped when add is false, and undropped when add is true. Otherwise the child is added to or
   * removed from the parent's structure state.
   */
  public <E extends BasicElement> void updateStructure(@NotNull ElementIdentity<E> targetId, boolean add) {
    ElementMatcher matcher = getMatcher();
    ElementIdentity<?> parent = matcher.getParent(targetId);
    if (parent == null) return;

    DbStructureObjectModelState<?> state = null;
    if (matcher.getInlineMetaRef(targetId) == null) {
      state = getStructureNodeModelState(parent);
    }

    if (state == null) {
      DbEditorModel<E, DbObjectModelState<E>> objModel = createObjectEditorModel(targetId);
      objModel.getState().setDropped(!add);
    }
    else {
      if (add) {
        DbEditorModel<E, DbStructureObjectModelState<E>> model = getStructureNodeModel(targetId);
        // Adding does nothing when the target has no registered structure-node model of its own.
        if (model != null) {
          state.addChild(model);
        }
      }
      else {
        state.removeChild(this, targetId);
      }
    }
  }


  /**
   * Returns the cached identity for the (identity, reference) pair, calling factory only when the
   * pair is absent. With the ConcurrentHashMap that the public constructor supplies, the factory
   * runs at most once per key. The cast assumes that every factory used for a given pair produces
   * identities of the same type T.
   */
  public <E extends BasicElement, T extends BasicElement> ElementIdentity<T> getOrCreateFallbackIdentity(@NotNull ElementIdentity<E> identity,
                                                                                                         @NotNull BasicMetaReference<E, T> reference,
                                                                                                         @NotNull Supplier<ElementIdentity<T>> factory) {
    return (ElementIdentity<T>)myFallbackIdCache.computeIfAbsent(Pair.create(identity, reference), k -> factory.get());
  }
}
