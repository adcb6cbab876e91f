/*
 * Applier for structure-object editor models, registered under the OBJECT_STRUCTURE_ID meta id.
 * Applying and resetting leave the element untouched, and it never reports a difference from the
 * element. Its enabled state depends only on the model, through the base class's isEnabledImpl.
 */
package com.intellij.database.schemaEditor.model.applier;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaId;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelBase;
import com.intellij.database.schemaEditor.model.state.DbStructureObjectModelState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbStructureObjectModelApplier<E extends BasicElement>
  extends DbEditorModelBase.ApplierBase<E, DbStructureObjectModelState<E>> {

  /**
   * Meta id handed to the base applier in the constructor, so every instance shares this one id.
   */
  public final static BasicMetaId ID = BasicMetaId.create("OBJECT_STRUCTURE_ID");

  public DbStructureObjectModelApplier() {
    super(ID);
  }

  @Override
  public void applyImpl(@NotNull DbEditorModel<E, DbStructureObjectModelState<E>> model,
                        @NotNull ElementOwner owner,
                        @NotNull E e) {

  }

  @Override
  public void resetImpl(@NotNull DbEditorModel<E, DbStructureObjectModelState<E>> model,
                        @NotNull ElementOwner owner,
                        @NotNull E e) {

  }

  @Override
  public boolean isEnabled(@NotNull DbEditorModel<E, DbStructureObjectModelState<E>> model,
                           @NotNull ElementOwner owner,
                           @Nullable E e) {
    // The owner and element are ignored here, so the element may be null and the answer is the
    // same for any element of the same model.
    return isEnabledImpl(model);
  }

  @Override
  public boolean differsFromImpl(@NotNull DbEditorModel<E, DbStructureObjectModelState<E>> model,
                                 @NotNull ElementOwner owner,
                                 @NotNull E e) {
    // Always false, so the model never counts as differing from the element because of this
    // applier.
    return false;
  }
}
