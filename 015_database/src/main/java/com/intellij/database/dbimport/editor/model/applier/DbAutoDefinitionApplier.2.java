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

/**
 * Keeps the identities of reference models whose target is this model. It writes nothing to the
 * element and never reports a difference.
 */
public class DbAutoDefinitionApplier<E extends BasicElement> extends DbEditorModelBase.ApplierBase<E, DbAutoDefinitionState> {
  public DbAutoDefinitionApplier() { super(DbAutoDefinitionState.ID); }

  @Override
  public void copyState(@NotNull DbEditorModel<E, DbAutoDefinitionState> from, @NotNull DbEditorModel<E, DbAutoDefinitionState> to) {
    super.copyState(from, to);

    // The manual-mode flag is copied on top of the base state.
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

      // If forceAdd is null, membership follows whether the reference targets this model. Removal
      // passes false, so a removed reference is always dropped.
      private void update(@NotNull DbEditorModel<?, ?> m, Boolean forceAdd) {
        // Only auto-reference models feed the sources.
        if (!(m.getState() instanceof DbAutoReferenceModelState)) return;

        DbAutoReferenceModelState<?> refState = (DbAutoReferenceModelState<?>)m.getState();

        // Identities are compared with ==, not equals.
        boolean add = forceAdd == null ? refState.getTargetId() == model.getIdentity() : forceAdd;
        boolean added = model.getState().getAutoDefinitionSources().contains(m.getIdentity());
        // When membership already matches, the state is not written.
        if (add == added) return;

        // A fresh LinkedHashSet keeps the existing order and leaves the stored set unmodified
        // until the setter replaces it.
        Set<ElementIdentity<?>> sources = new LinkedHashSet<>(model.getState().getAutoDefinitionSources());
        if (add) {
          sources.add(m.getIdentity());
        }
        else {
          sources.remove(m.getIdentity());
        }

        model.getState().setAutoDefinitionSources(sources);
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
    return isEnabledImpl(model);
  }

  @Override
  protected boolean differsFromImpl(@NotNull DbEditorModel<E, DbAutoDefinitionState> model, @NotNull ElementOwner owner, @NotNull E e) {
    return false;
  }
}
