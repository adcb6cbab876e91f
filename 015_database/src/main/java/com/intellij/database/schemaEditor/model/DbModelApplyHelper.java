/*
 * Applies editor models to an element owner in rounds until no more model changes happen. Each
 * call creates one helper whose listener records created and modified models in two sets. Events
 * are accepted only inside withModificationsAllowed and otherwise raise an AssertionError. Each
 * round resets created models that already exist in the original owner, expands the models with
 * related object models, applies them grouped by target and enables them. Once applying settles,
 * all models are resolved, and the rounds repeat while resolving still fires events. The helper is
 * disposed when apply returns or throws.
 */
package com.intellij.database.schemaEditor.model;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.DbModelTransactionManager;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.MultiElementIdentity;
import com.intellij.database.schemaEditor.model.state.DbModelState;
import com.intellij.database.schemaEditor.model.state.DbObjectModelState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.CheckedDisposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lives for a single apply call and inherits the target grouping, ordering and resolving steps
 * from its resolve helper superclass.
 */
public class DbModelApplyHelper extends DbModelResolveHelper implements CheckedDisposable {
  private static final Logger LOG = Logger.getInstance(DbModelApplyHelper.class);
  private volatile boolean disposed = false;

  /**
   * Models reported by events since the last extraction. Linked sets keep event order and drop
   * duplicates, and synchronization guards concurrent listener calls.
   */
  private final Set<DbEditorModel<?, ?>> myModified = Collections.synchronizedSet(new LinkedHashSet<>());
  private final Set<DbEditorModel<?, ?>> myCreated = Collections.synchronizedSet(new LinkedHashSet<>());
  /**
   * Null while modifications are allowed; otherwise a Throwable whose stack trace marks where they
   * were forbidden, used as the AssertionError cause. It starts non-null, so any event outside
   * withModificationsAllowed fails.
   */
  private Throwable myForbidModifications = new Throwable("Forbidden here");

  private DbModelApplyHelper(@NotNull DbEditorModelController controller, @NotNull ElementOwner owner) {
    super(controller, owner);
    // Registered with this helper as parent disposable, so disposing the helper after apply
    // detaches the listener.
    myController.getEventDispatcher().addListener(new DbEditorModelListener() {
      @Override
      public void created(@NotNull DbEditorModel<?, ?> model) {
        // A created model is also recorded as modified, so it is both reset and applied again in
        // the next round.
        track(model, myCreated);
        track(model, myModified);
      }

      @Override
      public void removed(@NotNull DbEditorModel<?, ?> model) {
        track(model, myModified);
      }

      @Override
      public void modified(@NotNull DbEditorModel<?, ?> model) {
        track(model, myModified);
      }

      private void track(@NotNull DbEditorModel<?, ?> model, Set<DbEditorModel<?, ?>> collection) {
        if (myForbidModifications == null) collection.add(model);
        else {
          throw new AssertionError("Modification happened during apply", myForbidModifications);
        }
      }
    }, this);
  }

  @Override
  public boolean isDisposed() {
    return disposed;
  }

  @Override
  public void dispose() {
    disposed = true;
  }

  public static void applyAll(@NotNull DbEditorModelController controller,
                              @NotNull ElementOwner owner,
                              @NotNull DbModelTransactionManager.DbModelTransaction transaction) {
    // Copies the controller's models into a list, so the iteration works on a snapshot taken
    // before applying starts.
    apply(controller, owner, new ArrayList<>(controller.getAllModels()), transaction);
  }

  public static void applyRefs(@NotNull DbEditorModelController controller,
                               @NotNull ElementOwner owner,
                               @NotNull Iterable<DbModelRef<?, ?>> models,
                               @NotNull DbModelTransactionManager.DbModelTransaction transaction) {
    apply(controller, owner, DbModelRef.resolveRefs(controller, models), transaction);
  }

  public static void apply(@NotNull DbEditorModelController controller,
                           @NotNull ElementOwner owner,
                           @NotNull Iterable<DbEditorModel<?, ?>> models,
                           @NotNull DbModelTransactionManager.DbModelTransaction transaction) {
    DbModelApplyHelper helper = new DbModelApplyHelper(controller, owner);
    try {
      helper.applyTrackingChanges(models, transaction);
    }
    finally {
      // Runs even when applying throws, so the listener never outlives the call.
      Disposer.dispose(helper);
    }
  }

  private void applyTrackingChanges(@NotNull Iterable<DbEditorModel<?, ?>> models,
                                    @NotNull DbModelTransactionManager.DbModelTransaction transaction) {
    myOwner.getCached().forEach(myOwner::find);

    applyModifiedUntilSettle(models);

    myOwner.getCached().forEach(myOwner::find);
  }

  private void applyModifiedUntilSettle(Iterable<DbEditorModel<?, ?>> modifiedModels) {
    // The outer loop repeats only when resolving produces new modifications; the inner loop
    // repeats while applying does.
    while (isNotEmpty(modifiedModels)) {
      while (isNotEmpty(modifiedModels)) {
        resetCreatedUntilSettle();
        applyModels(modifiedModels);
        // Picks up models that were changed by resetting or enabling during this pass; an empty
        // result ends the inner loop.
        modifiedModels = extractModifiedModels();
      }

      // once the applied models have settled, resolve them all
      withModificationsAllowed(() -> {
        resolveModels();
        return null;
      }, true);

      // If resolving fired any events, those models start another full apply round.
      modifiedModels = extractModifiedModels();
    }
  }

  private void resetCreatedUntilSettle() {
    List<DbEditorModel<?, ?>> created = extractCreatedModels();
    // Resetting can create further models, so it repeats until one pass creates none.
    while (!created.isEmpty()) {
      resetCreatedModels(created);
      created = extractCreatedModels();
    }
  }

  private void resetCreatedModels(List<DbEditorModel<?, ?>> created) {
    withModificationsAllowed(() -> {
      resetCreatedModelsImpl(created);
      return null;
    }, true);
  }

  private void resetCreatedModelsImpl(List<DbEditorModel<?, ?>> created) {
    ElementOwner originalOwner = myOwner.getOriginal();
    // Without an original owner there is nothing to reset from.
    if (originalOwner == null) return;

    // Only created models whose identity already exists in the original owner are pulled from it;
    // models for new elements are left unchanged.
    List<DbEditorModel<?, ?>> toPull = ContainerUtil.filter(created, model -> originalOwner.find(model.getIdentity()) != null);
    DbModelResetHelper.reset(myController, originalOwner, toPull);
  }

  private static boolean isNotEmpty(Iterable<?> iterable) {
    // Collections are checked with isEmpty; other iterables are probed through a fresh iterator.
    return iterable instanceof Collection ? !((Collection<?>)iterable).isEmpty() : iterable.iterator().hasNext();
  }

  @NotNull
  private List<DbEditorModel<?, ?>> extractModifiedModels() {
    return extractCollectionState(myModified);
  }

  @NotNull
  private List<DbEditorModel<?, ?>> extractCreatedModels() {
    return extractCollectionState(myCreated);
  }

  @NotNull
  private List<DbEditorModel<?, ?>> extractCollectionState(@NotNull Set<DbEditorModel<?, ?>> collection) {
    List<DbEditorModel<?, ?>> modified = new ArrayList<>(collection);
    // Removes only the copied models instead of clearing, so a model added between the copy and
    // the removal stays for the next extraction.
    modified.forEach(collection::remove);
    return modified;
  }

  /**
   * Pulls related models in by identity. Example: if the input holds only a non-object model for
   * identity X, the object model of X is added; if it holds the object model of X, every model
   * with identity X is added.
   */
  private Set<DbEditorModel<?, ?>> expand(@NotNull Iterable<DbEditorModel<?, ?>> models) {
    Set<DbEditorModel<?, ?>> res = ContainerUtil.newLinkedHashSet(models);

    Set<ElementIdentity<?>> allIds = ContainerUtil.map2Set(res, DbEditorModel::getIdentity);
    Set<ElementIdentity<?>> dropCreateIds = ContainerUtil.map2SetNotNull(res, m -> m.getState() instanceof DbObjectModelState ? m.getIdentity() : null);

    Iterable<DbEditorModel<?, ?>> allModels = myController.getAllModels();
    for (DbEditorModel<?, ?> model : allModels) {
      ElementIdentity<?> id = model.getIdentity();
      if (dropCreateIds.contains(id) ||
          allIds.contains(id) && model.getState() instanceof DbObjectModelState) {
        res.add(model);
      }
    }

    return res;
  }

  private void applyModels(@NotNull Iterable<DbEditorModel<?, ?>> models) {
    DbEditorModel<?, ?> anyUnregistered = JBIterable.from(models).find(m -> !myController.isModelRegistered(m));

    Set<DbEditorModel<?, ?>> expanded = expand(models);
    // Each target identity gets its models in applyOrder, and the group is passed to
    // applyToTarget.
    processByTarget(expanded, DbModelResolveHelper::applyOrder, new ByTargetProcessor() {
      @Override
      public <T extends BasicElement> void process(@NotNull ElementIdentity<T> identity, @NotNull Set<DbEditorModel<T, ?>> models) {
        applyToTarget(identity, models);
      }
    });
    // Enabling fires events, so it runs with modifications allowed, and those models are recorded
    // in myModified for the next extraction.
    withModificationsAllowed(() -> {
      // enable all expanded models
      for (DbEditorModel<?, ?> model : expanded) {
        enableModel(model);
      }
      return null;
    }, true);
  }

  private <T extends BasicElement> void applyMulti(MultiElementIdentity<T> targetId, Iterable<DbEditorModel<T, ?>> models) {
    for (DbEditorModel<T, ?> model : models) {
      multiApplyModel(model);
    }
  }

  private <T extends BasicElement, S extends DbModelState> void multiApplyModel(DbEditorModel<T, S> model) {
    try {
      // A model without a multi applier is disabled instead. Any failure is logged rather than
      // rethrown, so the remaining models still apply.
      if (model.getMultiApplier() != null) {
        model.getMultiApplier().apply(model, myOwner);
      }
      else {
        model.getState().setEnabled(false);
      }
    }
    catch (Throwable th) {
      LOG.error(th);
    }
  }

  private <T extends BasicElement> void applyToTarget(@NotNull ElementIdentity<T> targetId, @NotNull Iterable<DbEditorModel<T, ?>> models) {
    DbEditorModel<T, DbObjectModelState<T>> objModel = getObjectModel(myController, targetId, models);
    List<DbEditorModel<T, ?>> sorted = sortForApply(models, objModel);
    // Multi-element targets are applied with modifications allowed. Single targets are dropped or
    // created first and then applied while modifications stay forbidden.
    if (targetId instanceof MultiElementIdentity) {
      applyToTargetImpl((MultiElementIdentity<T>)targetId, sorted);
    }
    else {
      applyToTargetImpl(targetId, objModel, sorted);
    }
  }

  private <T extends BasicElement> void applyToTargetImpl(@NotNull ElementIdentity<T> targetId,
                                                          @Nullable DbEditorModel<T, DbObjectModelState<T>> objModel,
                                                          @NotNull List<DbEditorModel<T, ?>> models) {
    if (isDropped(targetId, objModel)) {
      // The target is dropped or ensured to exist before any per-model applier runs on it.
      myOwner.drop(targetId);
    }
    else {
      myOwner.findOrCreate(targetId);
    }

    for (DbEditorModel<T, ?> model : models) {
      applyModel(model);
    }
  }

  private <T extends BasicElement, S extends DbModelState> void applyModel(DbEditorModel<T, S> model) {
    // Unregistered models are skipped. Applier errors are logged, so one failing model does not
    // stop the rest of the list.
    if (!myController.isModelRegistered(model)) return;
    try {
      model.getApplier().apply(model, myOwner);
    }
    catch (Throwable th) {
      LOG.error(th);
    }
  }

  private <T extends BasicElement> boolean isDropped(@NotNull ElementIdentity<T> targetId,
                                                     @Nullable DbEditorModel<T, DbObjectModelState<T>> objModel) {
    // With no registered object model for the target, the target counts as dropped only when the
    // original owner lacks it.
    if (objModel != null && myController.isModelRegistered(objModel)) {
      // Example: a registered object model marked dropped returns true, so the target is dropped
      // even if the original owner still has it.
      return objModel.getState().isDropped();
    }
    else {
      ElementOwner originalOwner = myOwner.getOriginal();
      T original = originalOwner != null ? originalOwner.findElement(targetId) : null;
      // Example: a target with no registered object model that the original owner has returns
      // false, so the caller finds or creates it.
      return original == null;
    }
  }

  private <T extends BasicElement> void applyToTargetImpl(MultiElementIdentity<T> targetId, Iterable<DbEditorModel<T, ?>> models) {
    withModificationsAllowed(() -> {
      applyMulti(targetId, models);
      return null;
    }, true);
  }

  private <V> V withModificationsAllowed(Supplier<V> action, boolean allowed) {
    Throwable prev = myForbidModifications;
    // Restoring the previous value in finally lets calls nest; an allowed block inside a forbidden
    // state forbids modifications again on exit.
    myForbidModifications = allowed ? null : new Throwable("Forbidden here");
    try {
      return action.get();
    }
    finally {
      myForbidModifications = prev;
    }
  }
}
