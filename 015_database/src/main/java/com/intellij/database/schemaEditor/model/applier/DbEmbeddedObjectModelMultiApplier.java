/*
 * Keeps one combined embedded-object state in step with the states of several models that share
 * it. resetImpl reads the per-model states into the combined state: a multi-element identity built
 * from their targets, and an activated flag that is marked inconsistent when the models disagree.
 * applyImpl writes back the other way: model i receives the i-th identity of the combined target
 * and the combined activated flag. Nothing is written back while the state is inconsistent.
 */
package com.intellij.database.schemaEditor.model.applier;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.MultiElementIdentity;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelBase;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import com.intellij.database.schemaEditor.model.state.DbEmbeddedObjectModelState;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbEmbeddedObjectModelMultiApplier<E extends BasicElement, T extends BasicElement> extends DbEditorModelBase.MultiApplierBase<E, DbEmbeddedObjectModelState<T>> {
  @Override
  protected void applyImpl(@NotNull DbEditorModel<E, DbEmbeddedObjectModelState<T>> model,
                           @NotNull ElementOwner owner,
                           @NotNull List<DbEditorModel<E, DbEmbeddedObjectModelState<T>>> models) {
    DbEmbeddedObjectModelState<T> state = model.getState();
    if (state.isInconsistent()) return;
    // The i-th identity belongs to the i-th model because createMultiTargetId builds it by mapping
    // the models list in order.
    MultiElementIdentity<T> targetId = (MultiElementIdentity<T>)state.getTargetId();
    for (int i = 0; i < models.size(); i++) {
      apply(model.getController(), models.get(i).getState(), targetId == null? null : targetId.getIdentities().get(i),
            state.isActivated());
    }
  }

  private void apply(@NotNull DbEditorModelController controller, @NotNull DbEmbeddedObjectModelState<T> state,
                     @Nullable ElementIdentity<T> targetId, boolean activated) {
    state.setTargetId(targetId == null? state.getFallbackTargetId() : targetId, controller);
    state.setActivated(controller, activated);
  }

  @Override
  protected void resetImpl(@NotNull DbEditorModel<E, DbEmbeddedObjectModelState<T>> model,
                           @NotNull ElementOwner owner,
                           @NotNull List<DbEditorModel<E, DbEmbeddedObjectModelState<T>>> models) {
    DbEmbeddedObjectModelState<T> state = model.getState();
    // Example: flags true, false, true give the set {true, false}, so inconsistent is true and
    // activated is set to false. Flags that are all true give {true}, and activated is true.
    Set<Boolean> values = ContainerUtil.map2Set(models, m -> m.getState().isActivated());
    boolean inconsistent = values.size() > 1;
    state.setTargetId(createMultiTargetId(model, models), model.getController());
    state.setActivated(model.getController(), !inconsistent && ContainerUtil.getFirstItem(values));
    state.setInconsistent(inconsistent);
  }

  @NotNull
  protected ElementIdentity<T> createMultiTargetId(@NotNull DbEditorModel<E, DbEmbeddedObjectModelState<T>> model,
                                                   @NotNull List<DbEditorModel<E, DbEmbeddedObjectModelState<T>>> models) {
    // Each model contributes its target id, or its fallback when the target is null, in list
    // order.
    MultiElementIdentity<T> res = MultiElementIdentity.create(ContainerUtil.map(models, m -> {
      DbEmbeddedObjectModelState<T> state = m.getState();
      ElementIdentity<T> targetId = state.getTargetId();
      return Objects.requireNonNullElse(targetId, state.getFallbackTargetId());
    }));
    DbEmbeddedObjectModelState<T> state = model.getState();
    ElementIdentity<T> targetId = state.getTargetId();
    // An equal identity that already exists is returned instead of the new one, checking the
    // current target first and then the fallback, so an unchanged selection keeps the object
    // already stored.
    return res.equals(targetId)? targetId : res.equals(state.getFallbackTargetId())? state.getFallbackTargetId() : res;
  }
}
