/*
 * Applier for a model whose state holds the identity of the one element that a meta reference on
 * the edited element points to. Reset and resolve both go through setTargetId. It turns the
 * identity into a portable reference and stores both in the state through the model controller.
 * Resolve keeps an identity already held in the state and only looks the target up again when none
 * is set. Copying hands the target object to the destination controller before the destination
 * state receives it.
 */
package com.intellij.database.schemaEditor.model.applier;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.BasicReference;
import com.intellij.database.schemaEditor.DbEditorSynchronizer;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.state.DbDirectReferenceModelState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("Duplicates")
public class DbDirectReferenceModelApplier<E extends BasicElement, T extends BasicElement, S extends DbDirectReferenceModelState<T>>
  extends DbReferenceModelApplier<E, T, S> {

  public DbDirectReferenceModelApplier(@NotNull BasicMetaReference<E, T> reference) {
    super(reference);
  }

  @Override
  public void copyState(@NotNull DbEditorModel<E, S> from, @NotNull DbEditorModel<E, S> to) {
    super.copyState(from, to);

    // The target identity is transferred to the destination controller first. The next step then
    // stores that same identity with the source's actual reference in the destination state.
    DbEditorSynchronizer.transferObject(from.getState().getTargetId(), from.getController(), to.getController());

    to.getState().setTargetId(to.getController(), from.getState().getTargetId(), from.getState().getActualRef());
  }

  @Override
  protected void resetImpl(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner, @NotNull E e) {
    BasicMetaReference<E, T> metaRef = getReference();
    // Reset always identifies the target again from the element, ignoring whatever identity the
    // state currently holds.
    setTargetId(model, owner, e, identifyTarget(owner, e, metaRef), metaRef.get(e));
  }

  private void setTargetId(@NotNull DbEditorModel<E, S> model,
                           @NotNull ElementOwner owner,
                           @NotNull E e,
                           @Nullable ElementIdentity<T> targetId,
                           @Nullable BasicReference ref) {
    // asPortableRef combines the identity with the raw reference read from the element. The
    // identity may be null and is passed on to the state as it is.
    BasicReference targetRef = asPortableRef(owner, e, targetId, getReference(), ref);
    model.getState().setTargetId(model.getController(), targetId, targetRef);
  }

  @Override
  public void resolveImpl(@NotNull DbEditorModel<E, S> model,
                          @NotNull ElementOwner owner,
                          @NotNull E e) {
    BasicMetaReference<E, T> metaRef = getReference();
    ElementIdentity<T> targetId = model.getState().getTargetId();
    // Example: a state already holding a target keeps it, and only the reference is recomputed
    // from the element. A null target falls back to identifyTarget, the same as reset.
    setTargetId(model, owner, e, targetId == null ? identifyTarget(owner, e, metaRef) : targetId, metaRef.get(e));
  }
}
