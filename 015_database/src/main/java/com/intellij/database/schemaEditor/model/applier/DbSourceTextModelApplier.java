/*
 * Keeps an element's source-text property in sync with an editor model whose state holds two
 * texts: the element's source text as last read (the original) and the compact definition being
 * edited (the value). resetImpl fills both from the element, differsFromImpl compares a freshly
 * derived compact definition with the edited value, and applyImpl writes the value back.
 * getCompactDefinition reuses the stored value whenever the element's text still equals the
 * recorded original, so the costly derivation runs only after the element's text has changed.
 */
package com.intellij.database.schemaEditor.model.applier;

import com.intellij.database.Dbms;
import com.intellij.database.model.basic.BasicModSourceAware;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.CompositeText;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.state.DbSourceTextModelState;
import com.intellij.database.script.DbSrcMigrationUtils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbSourceTextModelApplier<E extends BasicModSourceAware> extends DbPropertyModelApplierBase<E, CompositeText, DbSourceTextModelState> {
  public DbSourceTextModelApplier(@NotNull BasicMetaProperty<E, CompositeText> property) {
    super(property);
  }

  @Override
  public void copyState(@NotNull DbEditorModel<E, DbSourceTextModelState> from, @NotNull DbEditorModel<E, DbSourceTextModelState> to) {
    super.copyState(from, to);
    // Both texts are copied together so that the target's original still matches the value it was
    // derived from.
    to.getState().setValue(from.getState().getOriginal(), from.getState().getValue());
  }

  @Override
  public void applyImpl(@NotNull DbEditorModel<E, DbSourceTextModelState> model, @NotNull ElementOwner owner, @NotNull E e) {
    DbSourceTextModelState state = model.getState();
    CompositeText prev = state.getOriginal();
    // A null original never takes this early return, so the state's value is written.
    if (prev != null && prev.equals(e.getSourceText())) return;

    e.setSourceText(state.getValue());
  }

  @Override
  public void resetImpl(@NotNull DbEditorModel<E, DbSourceTextModelState> model, @NotNull ElementOwner owner, @NotNull E e) {
    // The element's text is read again for the original, which lets later getCompactDefinition
    // calls take the cached branch.
    model.getState().setValue(e.getSourceText(), getCompactDefinition(model, e));
  }

  @Override
  public boolean differsFromImpl(@NotNull DbEditorModel<E, DbSourceTextModelState> model, @NotNull ElementOwner owner, @NotNull E e) {
    // Right after a reset this yields false, because getCompactDefinition returns the very value
    // stored in the state.
    return !Objects.equals(getCompactDefinition(model, e), model.getState().getValue());
  }

  @Nullable
  private CompositeText getCompactDefinition(@NotNull DbEditorModel<E, DbSourceTextModelState> model, @NotNull E e) {
    DbSourceTextModelState state = model.getState();
    CompositeText original = e.getSourceText();
    // An element with no source text has no compact form, and differsFromImpl then reports a
    // change only if the edited value is non-null.
    if (original == null) return null;

    if (original.equals(state.getOriginal())) return state.getValue();

    Dbms dbms = model.getController().getDbms(model.getIdentity());
    // The compact form depends on the dialect, so the DBMS is looked up for this model's identity.
    return DbSrcMigrationUtils.getOrCreateCompactDefinition(model.getController().getProject(), dbms, e);
  }
}
