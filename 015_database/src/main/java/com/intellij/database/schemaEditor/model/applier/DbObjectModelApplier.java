/*
 * Keeps an editor model's property holder and dropped flag in step with a single database element,
 * under the fixed key OBJECT_ID. Apply, reset and resolve all pass the element's properties into
 * the model state through updateProps, while copyState passes the source model's properties
 * instead. Only reset, resolve and copyState fire a modification event, and only when the copy
 * reports a change.
 */
package com.intellij.database.schemaEditor.model.applier;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaId;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelBase;
import com.intellij.database.schemaEditor.model.state.DbObjectModelState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbObjectModelApplier<E extends BasicElement> extends DbEditorModelBase.ApplierBase<E, DbObjectModelState<E>> {
  public static final BasicMetaId ID = BasicMetaId.create("OBJECT_ID");

  public DbObjectModelApplier() {
    super(ID);
  }

  @Override
  public void copyState(@NotNull DbEditorModel<E, DbObjectModelState<E>> from, @NotNull DbEditorModel<E, DbObjectModelState<E>> to) {
    super.copyState(from, to);
    // The dropped flag is not a stored property, so it is carried across separately before the
    // properties are copied.
    to.getState().setDropped(from.getState().isDropped());
    updateProps(to, from.getState().getProperties(), true);
  }

  @Override
  public void applyImpl(@NotNull DbEditorModel<E, DbObjectModelState<E>> model, @NotNull ElementOwner owner, @NotNull E e) {
    // Unlike reset and resolve, this copy fires no modification event.
    updateProps(model, e, false);
  }

  @Override
  public void resetImpl(@NotNull DbEditorModel<E, DbObjectModelState<E>> model, @NotNull ElementOwner owner, @NotNull E e) {
    updateProps(model, e, true);
  }

  @Override
  protected void resolveImpl(@NotNull DbEditorModel<E, DbObjectModelState<E>> model, @NotNull ElementOwner owner, @NotNull E e) {
    updateProps(model, e, true);
  }

  @Override
  public boolean isEnabled(@NotNull DbEditorModel<E, DbObjectModelState<E>> model, @NotNull ElementOwner owner, @Nullable E e) {
    return isEnabledImpl(model);
  }

  /**
   * This applier never reports a difference from the element.
   */
  @Override
  public boolean differsFromImpl(@NotNull DbEditorModel<E, DbObjectModelState<E>> model, @NotNull ElementOwner owner, @NotNull E e) {
    return false;
  }

  /**
   * Takes either an element or a property holder as the source, since both are BasicElement;
   * copyProperties returns whether anything changed, and that result gates the event.
   */
  private void updateProps(@NotNull DbEditorModel<E, DbObjectModelState<E>> model, @NotNull BasicElement e, boolean fireEvent) {
    boolean changed = BasicMetaUtils.copyProperties(e, model.getState().getProperties(), false, true);
    if (fireEvent && changed) {
      modified(model);
    }
  }
}
