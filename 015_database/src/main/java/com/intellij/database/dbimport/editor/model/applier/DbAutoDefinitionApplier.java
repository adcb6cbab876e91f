/*
 * Keeps an editor model's set of auto-definition sources in step with the other models that
 * reference it. Apply and reset write nothing to the element, and differsFromImpl always returns
 * false. The listener watches models being created, modified or removed. For each one whose state
 * is an auto-reference state, it adds that model's identity to the set when its target is this
 * model and removes it otherwise or on removal. copyState also carries the manual-mode flag over,
 * in addition to what the base class copies.
 */
package com.intellij.database.dbimport.editor.model.applier;

import com.intellij.database.dbimport.editor.model.state.DbAutoDefinitionState;
import com.intellij.database.dbimport.editor.model.state.DbAutoReferenceModelState;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelBase;
import com.intellij.database.schemaEditor.model.DbEditorModelListener;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbAutoDefinitionApplier<E extends BasicElement> extends DbEditorModelBase.ApplierBase<E, DbAutoDefinitionState> {
  public DbAutoDefinitionApplier() {
    super(DbAutoDefinitionState.ID);
  }

  @Override
  public void copyState(@NotNull DbEditorModel<E, DbAutoDefinitionState> from, @NotNull DbEditorModel<E, DbAutoDefinitionState> to) {
    super.copyState(from, to);
    to.getState().setInManualMode(from.getState().isInManualMode());
  }

  @Override
  protected @Nullable DbEditorModelListener createListener(@NotNull DbEditorModel<E, DbAutoDefinitionState> model) {
    return new DbEditorModelListener() {
      @Override
      public void created(@NotNull DbEditorModel<?, ?> m) {
        update(m, null);
      }

      @Override
      public void modified(@NotNull DbEditorModel<?, ?> m) {
        update(m, null);
      }

      @Override
      public void removed(@NotNull DbEditorModel<?, ?> m) {
        update(m, false);
      }

      // keeps the set of references pointing to this model in sync
      private void update(@NotNull DbEditorModel<?, ?> m, Boolean forceAdd) {
        Object state = m.getState();
        if (state instanceof DbAutoReferenceModelState) {
          DbAutoReferenceModelState<?> s = (DbAutoReferenceModelState<?>)state;
          // A null forceAdd means decide from the target: identities are compared with ==. For
          // example, a model created with targetId equal to this model's identity yields add true;
          // if it is later modified to point elsewhere, add becomes false and it is dropped.
          // Removal forces false whatever the target is.
          boolean add = forceAdd == null ? s.getTargetId() == model.getIdentity() : forceAdd;
          boolean added = model.getState().getAutoDefinitionSources().contains(m.getIdentity());
          if (add != added) {
            // A fresh LinkedHashSet is built and set back instead of mutating the returned set,
            // and this happens only when membership actually changes, so edits that do not affect
            // the link leave the state untouched.
            Set<ElementIdentity<?>> sources = new LinkedHashSet<>(model.getState().getAutoDefinitionSources());
            if (add) {
              sources.add(m.getIdentity());
            }
            else {
              sources.remove(m.getIdentity());
            }
            model.getState().setAutoDefinitionSources(sources);
          }
        }
      }
    };
  }

  @Override
  protected void applyImpl(@NotNull DbEditorModel<E, DbAutoDefinitionState> model, @NotNull ElementOwner owner, @NotNull E e) {
  }

  @Override
  protected void resetImpl(@NotNull DbEditorModel<E, DbAutoDefinitionState> model, @NotNull ElementOwner owner, @NotNull E e) {
  }

  @Override
  public boolean isEnabled(@NotNull DbEditorModel<E, DbAutoDefinitionState> model, @NotNull ElementOwner owner, @Nullable E e) {
    // Enablement depends on the model alone; owner and element are not consulted.
    return isEnabledImpl(model);
  }

  @Override
  protected boolean differsFromImpl(@NotNull DbEditorModel<E, DbAutoDefinitionState> model, @NotNull ElementOwner owner, @NotNull E e) {
    // Always false, so this applier never reports the element as changed.
    return false;
  }
}
