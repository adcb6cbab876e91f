/*
 * Compound state that keeps a fixed list of sub-state references. It registers them with the
 * model's controller when the state itself is registered, and unregisters them when it is
 * unregistered.
 */
package com.intellij.database.schemaEditor.model.state;

import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelBase;
import com.intellij.database.schemaEditor.model.DbModelRef;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DbCompoundModelStateBase extends DbEditorModelBase.StateBase implements DbCompoundModelState {
  private final List<DbModelRef<?, ?>> mySubStates;

  public DbCompoundModelStateBase(@NotNull List<DbModelRef<?, ?>> subStates) {
    // The list is stored as given, not copied.
    mySubStates = subStates;
  }

  @Override
  public Iterable<DbModelRef<?, ?>> getSubStates() {
    return mySubStates;
  }

  @Override
  public boolean register(@NotNull DbEditorModel<?, ?> model) {
    // Sub-states are registered only when the base registration reports success, and that result
    // is returned to the caller.
    if (!super.register(model)) return false;
    for (DbModelRef<?, ?> state : getSubStates()) {
      state.register(model.getController());
    }
    return true;
  }

  @Override
  public boolean unregister(@NotNull DbEditorModel<?, ?> model) {
    // Mirrors register: sub-states are released only when the base unregistration succeeds.
    if (!super.unregister(model)) return false;
    for (DbModelRef<?, ?> state : getSubStates()) {
      state.unregister(model.getController());
    }
    return true;
  }
}
