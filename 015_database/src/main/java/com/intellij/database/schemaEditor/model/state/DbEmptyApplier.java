/*
 * An applier that keeps only its meta id and never changes anything: apply and reset leave the
 * element as it is, and it never reports a difference from the element. Whether it is enabled
 * depends on the model alone.
 */
package com.intellij.database.schemaEditor.model.state;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaId;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelBase;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbEmptyApplier<E extends BasicElement, S extends DbModelState> extends DbEditorModelBase.ApplierBase<E, S> {
  public DbEmptyApplier(@NotNull BasicMetaId internalKey) {
    super(internalKey);
  }

  @Override
  protected void applyImpl(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner, @NotNull E e) {
  }

  @Override
  protected void resetImpl(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner, @NotNull E e) {
  }

  @Override
  public boolean isEnabled(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner, @Nullable E e) {
    // The owner and the element, which may be null here, are ignored.
    return isEnabledImpl(model);
  }

  @Override
  protected boolean differsFromImpl(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner, @NotNull E e) {
    // Reporting no difference means the element is never seen as out of sync with the model.
    return false;
  }
}
