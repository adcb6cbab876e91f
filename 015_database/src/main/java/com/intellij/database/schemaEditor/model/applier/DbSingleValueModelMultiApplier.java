/*
 * Edits one shared value for several models at once. Reset merges the models' values into the
 * shared state and marks it inconsistent when they differ. Apply copies the shared value into
 * every model, but only when the state is consistent.
 */
package com.intellij.database.schemaEditor.model.applier;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelBase;
import com.intellij.database.schemaEditor.model.state.DbSingleValueModelState;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class DbSingleValueModelMultiApplier<E extends BasicElement, T, S extends DbSingleValueModelState<T>>
  extends DbEditorModelBase.MultiApplierBase<E, S> {

  @Override
  protected void applyImpl(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner, @NotNull List<DbEditorModel<E, S>> models) {
    S state = model.getState();
    // While the models disagree, each keeps its own value.
    if (state.isInconsistent()) {
      return;
    }
    for (DbEditorModel<E, S> mm : models) {
      S to = mm.getState();
      applySingle(state, to);
    }
  }

  /**
   * Copies only the value: the enabled and inconsistent flags of the targets are left as they are.
   */
  protected void applySingle(@NotNull S state, @NotNull S to) {
    to.setValue(state.getValue());
  }

  @Override
  protected void resetImpl(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner, @NotNull List<DbEditorModel<E, S>> models) {
    // Distinct values are collected into a set. For values 5 and 5 the set is {5}, so the state is
    // consistent and holds 5. For 5 and 7 the set has size 2, so the state is inconsistent and
    // holds the placeholder. With no models the set is empty, so the state is consistent and holds
    // null.
    Set<T> values = ContainerUtil.map2Set(models, m -> m.getState().getValue());
    S state = model.getState();
    boolean inconsistent = values.size() > 1;
    state.setValue(inconsistent ? getInconsistentValue(model) : ContainerUtil.getFirstItem(values));
    state.setInconsistent(inconsistent);
    // The shared state is enabled only if every model is enabled.
    state.setEnabled(ContainerUtil.and(models, m -> m.getState().isEnabled()));
  }

  /**
   * The value shown while the models disagree is the applier's default value.
   */
  public T getInconsistentValue(@NotNull DbEditorModel<E, S> model) {
    return DbSingleValueModelState.getDefaultValue(model.getApplier());
  }
}
