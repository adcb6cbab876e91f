/*
 * Base applier for a model whose state points at an embedded object and carries an activated flag
 * alongside the target. Subclasses supply extractIdentity to read the identity from an element and
 * applyIdentity to write it back. Reset, differsFrom and apply all work through these two hooks.
 * When the element yields no identity, the state shows its fallback target and is deactivated, and
 * apply writes null for a deactivated state. propFilter builds model-reference filters from a
 * predicate on model internal keys.
 */
package com.intellij.database.schemaEditor.model.applier;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaId;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelBase;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbEmbeddedObjectModelState;
import com.intellij.openapi.util.Condition;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DbEmbeddedObjectModelApplier<E extends BasicElement, T extends BasicElement>
  extends DbEditorModelBase.ApplierBase<E, DbEmbeddedObjectModelState<T>> {
  /**
   * Exposed to callers through getFilter and not consulted by any method here.
   */
  private final Condition<DbModelRef<?,?>> myFilter;

  public DbEmbeddedObjectModelApplier(@NotNull BasicMetaId modelInternalKey, @NotNull Condition<DbModelRef<?,?>> filter) {
    super(modelInternalKey);
    myFilter = filter;
  }

  public @NotNull Condition<DbModelRef<?,?>> getFilter() {
    return myFilter;
  }

  @Override
  public void copyState(@NotNull DbEditorModel<E, DbEmbeddedObjectModelState<T>> from,
                        @NotNull DbEditorModel<E, DbEmbeddedObjectModelState<T>> to) {
    super.copyState(from, to);
    ElementIdentity<T> tgtId = from.getState().getTargetId();
    // Compared by reference. If the source sits on its own fallback target, the destination takes
    // its own fallback instead of the source's object, so each state keeps its own fallback.
    to.getState().setTargetId(tgtId == from.getState().getFallbackTargetId() ? to.getState().getFallbackTargetId() : tgtId,
                              to.getController());
    to.getState().setActivated(to.getController(), from.getState().isActivated());
  }

  @Override
  public void applyImpl(@NotNull DbEditorModel<E, DbEmbeddedObjectModelState<T>> model, @NotNull
    ElementOwner owner, @NotNull E
    e) {
    DbEmbeddedObjectModelState<T> state = model.getState();
    // A deactivated state applies null even though it still holds a target, for example the
    // fallback set by reset.
    applyIdentity(model, owner, e, state.isActivated() ? state.getTargetId() : null);
  }

  @Override
  public void resetImpl(@NotNull DbEditorModel<E, DbEmbeddedObjectModelState<T>> model, @NotNull ElementOwner owner, @NotNull E e) {
    DbEmbeddedObjectModelState<T> state = model.getState();
    ElementIdentity<T> targetId = extractIdentity(state, owner, e);
    // With no identity on the element, the state is given the fallback target but marked
    // deactivated on the next line. A found identity is stored and activates the state.
    state.setTargetId(targetId == null ? state.getFallbackTargetId() : targetId, model.getController());
    state.setActivated(model.getController(), targetId != null);
  }

  @Override
  public boolean differsFromImpl(@NotNull DbEditorModel<E, DbEmbeddedObjectModelState<T>> model,
                                 @NotNull ElementOwner owner,
                                 @NotNull E e) {
    DbEmbeddedObjectModelState<T> state = model.getState();
    ElementIdentity<T> targetId = extractIdentity(state, owner, e);
    boolean activated = targetId != null;
    // Mirrors resetImpl. The model differs if its target is not the same object that reset would
    // store, or if its activated flag differs. Identities are compared with != by reference, so an
    // equal but distinct identity also counts as a difference.
    return state.getTargetId() != (targetId == null? state.getFallbackTargetId() : targetId) || state.isActivated() != activated;
  }

  protected abstract @Nullable ElementIdentity<T> extractIdentity(@NotNull DbEmbeddedObjectModelState<T> state,
                                                           @NotNull ElementOwner owner,
                                                           @NotNull E e);

  protected abstract void applyIdentity(@NotNull DbEditorModel<E, DbEmbeddedObjectModelState<T>> model,
                                        @NotNull ElementOwner owner,
                                        @NotNull E e,
                                        @Nullable ElementIdentity<T> identity);

  public static Function1<DbModelRef<?,?>, Boolean> propFilter(
    @NotNull Function1<? super BasicMetaId, Boolean> filter) {
    // Adapts a key predicate into a model-reference predicate by testing each reference's model
    // internal key.
    return ref -> filter.invoke(ref.getModelInternalKey());
  }
}
