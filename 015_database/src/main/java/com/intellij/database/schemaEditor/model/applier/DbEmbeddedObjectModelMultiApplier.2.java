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

/**
 * Multi-selection applier: one shared embedded-object state drives a list of submodels, and reset
 * folds the submodels back into that one state.
 */
public class DbEmbeddedObjectModelMultiApplier<E extends BasicElement, T extends BasicElement> extends DbEditorModelBase.MultiApplierBase<E, DbEmbeddedObjectModelState<T>> {
  @Override
  protected void applyImpl(@NotNull DbEditorModel<E, DbEmbeddedObjectModelState<T>> model,
                           @NotNull ElementOwner owner,
                           @NotNull List<DbEditorModel<E, DbEmbeddedObjectModelState<T>>> models) {
    DbEmbeddedObjectModelState<T> parent = model.getState();
    // When the submodels disagree on activation, apply is skipped so each keeps its own state
    // until the user picks a value.
    if (parent.isInconsistent()) return;
    MultiElementIdentity<T> targetId = (MultiElementIdentity<T>)parent.getTargetId();
    for (int i = 0; i < models.size(); i++) {
      DbEditorModel<E, DbEmbeddedObjectModelState<T>> submodel = models.get(i);
      // Identities are matched to submodels by index, so the order must follow the list built in
      // createMultiTargetId. With no target id, each submodel falls back to its own fallback id.
      apply(model.getController(), submodel.getState(), targetId == null ? null : targetId.getIdentities().get(i), parent.isActivated());
    }
  }

  private void apply(@NotNull DbEditorModelController controller,
                     @NotNull DbEmbeddedObjectModelState<T> submodel,
                     @Nullable ElementIdentity<T> targetId,
                     boolean activated) {
    submodel.setTargetId((targetId == null) ? submodel.getFallbackTargetId() : targetId, controller);
    submodel.setActivated(controller, activated);
  }

  @Override
  protected void resetImpl(@NotNull DbEditorModel<E, DbEmbeddedObjectModelState<T>> model,
                           @NotNull ElementOwner owner,
                           @NotNull List<DbEditorModel<E, DbEmbeddedObjectModelState<T>>> models) {
    DbEmbeddedObjectModelState<T> state = model.getState();
    // Distinct activation values only. Two entries mean the selection is mixed.
    Set<Boolean> activation = ContainerUtil.map2Set(models, m -> m.getState().isActivated());
    boolean multiple = activation.size() > 1;
    state.setTargetId(createMultiTargetId(model, models), model.getController());
    // For example, {true, false} gives activated false and inconsistent true, while {true} gives
    // activated true.
    state.setActivated(model.getController(), !multiple && ContainerUtil.getFirstItem(activation));
    state.setInconsistent(multiple);
  }

  @NotNull
  protected ElementIdentity<T> createMultiTargetId(@NotNull DbEditorModel<E, DbEmbeddedObjectModelState<T>> model,
                                                   @NotNull List<DbEditorModel<E, DbEmbeddedObjectModelState<T>>> models) {
    // A null target id is replaced by the fallback, so there is one entry per submodel in list
    // order.
    MultiElementIdentity<T> res = MultiElementIdentity.create(
      ContainerUtil.map(models, m -> Objects.requireNonNullElse(m.getState().getTargetId(), m.getState().getFallbackTargetId()))
    );
    DbEmbeddedObjectModelState<T> state = model.getState();
    ElementIdentity<T> targetId = state.getTargetId();
    // Returns the state's current or fallback identity when it equals the new one, so an equal
    // result keeps the existing instance.
    return res.equals(targetId) ? targetId : res.equals(state.getFallbackTargetId()) ? state.getFallbackTargetId() : res;
  }
}
