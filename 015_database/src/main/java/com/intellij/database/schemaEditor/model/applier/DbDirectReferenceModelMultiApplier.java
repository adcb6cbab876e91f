/*
 * Applies one shared reference-target state to many edited models at once and derives that shared
 * state back from them. On reset, models that all share one target give that single target.
 * Differing targets become a multi-identity or, when they cannot be combined, mark the shared
 * state inconsistent. On apply, an inconsistent state is skipped. A multi-identity is split back
 * by position, one per model, and a single identity is given to every model.
 */
package com.intellij.database.schemaEditor.model.applier;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.MultiElementIdentity;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelBase;
import com.intellij.database.schemaEditor.model.state.DbDirectReferenceModelState;
import com.intellij.util.containers.ContainerUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("Duplicates")
public class DbDirectReferenceModelMultiApplier<E extends BasicElement, T extends BasicElement, S extends DbDirectReferenceModelState<T>>
  extends DbEditorModelBase.MultiApplierBase<E, S> {

  @Override
  protected void applyImpl(@NotNull DbEditorModel<E, S> model,
                           @NotNull ElementOwner owner,
                           @NotNull List<DbEditorModel<E, S>> models) {

    S state = model.getState();
    // An inconsistent shared state holds no usable target, so nothing is written to the models.
    if (state.isInconsistent()) return;

    ElementIdentity<T> targetId = state.getTargetId();
    List<ElementIdentity<T>> targetIds = MultiElementIdentity.getIdentities(targetId);
    // A multi-identity must line up with the models by index. If the counts differ, for example 3
    // identities for 2 models, the whole apply is dropped.
    if (targetIds != null && targetIds.size() != models.size()) return;

    for (int i = 0; i < models.size(); i++) {
      // When no identity list is returned, the one targetId goes to each model; otherwise model i
      // gets identity i.
      applySingle(models.get(i), models.get(i).getState(), targetIds == null ? targetId : targetIds.get(i));
    }
  }

  /**
   * Replaces only the target identity and keeps each model's own actual reference.
   */
  protected void applySingle(@NotNull DbEditorModel<?, ?> model, @NotNull S to, @Nullable ElementIdentity<T> targetId) {
    to.setTargetId(model.getController(), targetId, to.getActualRef());
  }

  @Override
  protected void resetImpl(@NotNull DbEditorModel<E, S> model,
                           @NotNull ElementOwner owner,
                           @NotNull List<DbEditorModel<E, S>> models) {

    List<ElementIdentity<T>> allTargets = ContainerUtil.map(models, e -> e.getState().getTargetId());
    Set<ElementIdentity<T>> uniqueTargets = new HashSet<>(allTargets);
    S state = model.getState();

    // Zero or one distinct target covers two cases. Either all models point at the same element,
    // or the models list is empty and getFirstItem yields null. The shared state takes that single
    // target or null.
    if (uniqueTargets.size() <= 1) {
      state.setInconsistent(false);
      state.setTargetId(model.getController(), ContainerUtil.getFirstItem(uniqueTargets), state.getActualRef());
    }
    else {
      ElementOwner original = owner.getOriginal();
      // Differing targets are inconsistent if any model has no target. They are also inconsistent
      // if the owner has an original and that original can find any one of the targets.
      boolean inconsistent = uniqueTargets.contains(null)
                             || original != null && ContainerUtil.find(uniqueTargets, id -> original.findElement(id) != null) != null;
      state.setInconsistent(inconsistent);

      // Otherwise the ordered list of all targets, duplicates kept and one per model, becomes a
      // multi-identity that applyImpl later splits by index.
      state.setTargetId(model.getController(), inconsistent ? null : MultiElementIdentity.create(allTargets),
                        inconsistent ? null : state.getActualRef());
    }

    // The shared state is enabled only when every model's state is enabled.
    state.setEnabled(ContainerUtil.and(models, model_ -> model_.getState().isEnabled()));
  }
}
