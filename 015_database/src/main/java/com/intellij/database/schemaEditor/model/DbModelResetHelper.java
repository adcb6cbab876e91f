/*
 * Resets editor models to match an element owner, using a short-lived helper for each call. A
 * static entry point builds the helper, runs resetTrackingNew and disposes the helper in a finally
 * block. While alive, the helper's listener records models created or modified as side effects of
 * resetting, and removes models that get removed. Each round groups models by target identity,
 * resets every group in dependency order and then resolves. Recorded models are reset in further
 * rounds until a round records none.
 */
package com.intellij.database.schemaEditor.model;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.MultiElementIdentity;
import com.intellij.database.schemaEditor.model.state.DbModelState;
import com.intellij.database.schemaEditor.owner.SingleElementOwner;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbModelResetHelper extends DbModelResolveHelper implements Disposable {
  private static final Logger LOG = Logger.getInstance(DbModelResetHelper.class);

  /**
   * Insertion-ordered sets drop duplicates, so a model touched several times in one round is reset
   * only once in the next.
   */
  private final Set<DbEditorModel<?, ?>> myNewObjects = Collections.synchronizedSet(new LinkedHashSet<>());
  private final Set<DbEditorModel<?, ?>> myModifiedObjects = Collections.synchronizedSet(new LinkedHashSet<>());

  private DbModelResetHelper(@NotNull DbEditorModelController controller, @NotNull ElementOwner owner) {
    super(controller, owner);
    myController.getEventDispatcher().addListener(new DbEditorModelListener() {
      @Override
      public void created(@NotNull DbEditorModel<?, ?> model) {
        myNewObjects.add(model);
      }

      @Override
      public void modified(@NotNull DbEditorModel<?, ?> model) {
        myModifiedObjects.add(model);
      }

      @Override
      public void removed(@NotNull DbEditorModel<?, ?> model) {
        // Removed models are dropped from both sets, since resetModels rejects unregistered
        // models.
        myNewObjects.remove(model);
        myModifiedObjects.remove(model);
      }
    }, this);
  }

  @Override
  public void dispose() {
  }

  public static void resetAll(@NotNull DbEditorModelController controller, @NotNull ElementOwner owner) {
    // Passes a copy because resetting can create or remove models while the controller's list is
    // being used.
    reset(controller, owner, new ArrayList<>(controller.getAllModels()));
  }

  public static void reset(@NotNull DbEditorModelController controller,
                           @NotNull ElementOwner owner,
                           @NotNull Collection<DbEditorModel<?, ?>> models) {
    reset(controller, models, owner);
  }


  public static <T extends BasicElement> void resetOne(@NotNull DbEditorModelController controller,
                                                       @Nullable T element,
                                                       @NotNull ElementIdentity<T> forcedId) {
    Collection<DbEditorModel<?, ?>> associatedModels =
      ContainerUtil.filter(controller.getAllModels(), model -> model.getIdentity() == forcedId);
    reset(controller, associatedModels, new SingleElementOwner(controller.getMatcher(), forcedId, element));
  }

  public static void reset(@NotNull DbEditorModelController controller,
                           @NotNull Collection<DbEditorModel<?, ?>> models,
                           @NotNull ElementOwner resolver) {
    DbModelResetHelper helper = new DbModelResetHelper(controller, resolver);
    // The finally block ensures the helper is disposed even when resetting throws, for example
    // with the AssertionError from resetModels.
    try {
      helper.resetTrackingNew(models);
    }
    finally {
      Disposer.dispose(helper);
    }
  }

  public void resetTrackingNew(@NotNull Collection<DbEditorModel<?, ?>> models) {
    resetModels(models);
    // Keeps running rounds until one round resets no created or modified models.
    while (resetNewObjects()) {
      // next iteration
    }
  }

  private boolean resetNewObjects() {
    // Takes a snapshot of both sets and removes only the snapshotted models. Models recorded while
    // this round resets are therefore kept for the next round.
    List<DbEditorModel<?, ?>> modified = new ArrayList<>(myNewObjects);
    modified.addAll(myModifiedObjects);
    modified.forEach(myNewObjects::remove);
    modified.forEach(myModifiedObjects::remove);
    resetModels(modified);
    return !modified.isEmpty();
  }

  private void resetModels(@NotNull Collection<DbEditorModel<?, ?>> models) {
    // Checks registration of every model before any reset starts, so an unregistered model fails
    // the whole call rather than leaving it half done.
    DbEditorModel<?, ?> anyUnregistered = JBIterable.from(models).find(model -> !myController.isModelRegistered(model));
    if (anyUnregistered != null) {
      throw new AssertionError("Told to reset unregistered model: " + anyUnregistered);
    }
    // Negating applyOrder processes the targets in reverse of their apply order.
    processByTarget(models, (o1, o2) -> -applyOrder(o1, o2), new ByTargetProcessor() {
      @Override
      public <T extends BasicElement> void process(@NotNull ElementIdentity<T> identity,
                                                        @NotNull Set<DbEditorModel<T, ?>> models) {
        resetTarget(identity, models);
      }
    });
    resolveModels();
  }

  private <T extends BasicElement> void resetMulti(MultiElementIdentity<T> targetId,
                                                   Iterable<DbEditorModel<T, ?>> models) {
    for (DbEditorModel<T, ?> model : models) {
      multiResetModel(model);
    }
  }

  private <T extends BasicElement, S extends DbModelState> void multiResetModel(DbEditorModel<T, S> model) {
    try {
      // Models without a multi-applier are disabled instead of reset.
      if (model.getMultiApplier() != null) {
        model.getMultiApplier().reset(model, myOwner);
      }
      else {
        model.getState().setEnabled(false);
      }
    }
    catch (Throwable t) {
      // Logging instead of rethrowing lets the remaining models still be reset.
      LOG.error(t);
    }
  }

  private <T extends BasicElement> void resetTarget(@NotNull ElementIdentity<T> targetId,
                                                         @NotNull Collection<DbEditorModel<T, ?>> models) {
    List<DbEditorModel<T, ?>> sorted = new ArrayList<>(models);
    sortByDeps(sorted, false);
    if (targetId instanceof MultiElementIdentity) {
      //noinspection unchecked
      resetMulti((MultiElementIdentity<T>)targetId, sorted);
    }
    else {
      resetTargetImpl(targetId, sorted);
    }
  }

  private <T extends BasicElement> void resetTargetImpl(@NotNull ElementIdentity<T> targetId,
                                                        @NotNull List<DbEditorModel<T, ?>> sorted) {
    for (DbEditorModel<T, ?> model : sorted) {
      resetModel(model);
    }
  }

  private <T extends BasicElement, S extends DbModelState> void resetModel(DbEditorModel<T, S> model) {
    // A reset earlier in the same round may have unregistered this model, so it is skipped here.
    if (!myController.isModelRegistered(model)) return;
    try {
      model.getApplier().reset(model, myOwner);
    }
    catch (Throwable t) {
      LOG.error(t);
    }
    // The applier's reset can fire modified for this same model. Removing it here stops it from
    // queuing itself again, so only other models it touched feed the next round.
    myModifiedObjects.remove(model);
  }
}
