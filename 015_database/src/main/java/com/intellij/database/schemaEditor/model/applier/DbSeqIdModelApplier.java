/*
 * Applies a sequence-identity property (minimum, next, increment, maximum) between an element and
 * an editor model whose state refers to three fragment models holding the minimum, maximum and
 * increment as BigInteger values. On reset the element's value is split into those fragments. On
 * apply the fragments are read back and joined into a new SequenceIdentity. The next value is not
 * edited: it is kept in the state from reset and written back unchanged. The nested
 * FragmentApplier drives the fragment models; it only copies values and, on every edit, marks the
 * parent model modified so the change is seen as a change of the whole property.
 */
package com.intellij.database.schemaEditor.model.applier;

import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaId;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaType;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelBase;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbSeqIdPropModelState;
import com.intellij.database.schemaEditor.model.state.DbSingleValueModelState;
import com.intellij.util.containers.JBIterable;

import java.math.BigInteger;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbSeqIdModelApplier<E extends BasicElement>
  extends DbPropertyModelApplierBase<E, SequenceIdentity, DbSeqIdPropModelState> {

  public DbSeqIdModelApplier(@NotNull BasicMetaProperty<E, SequenceIdentity> property) {
    super(property);
  }

  /**
   * The three fragment models are resolved through the controller in the order minimum, maximum,
   * increment.
   */
  @Override
  public Iterable<DbEditorModel<?, ?>> getDependencies(@NotNull DbEditorModel<E, DbSeqIdPropModelState> model) {
    DbSeqIdPropModelState state = model.getState();
    DbEditorModelController controller = model.getController();
    return JBIterable.of(new DbModelRef[]{state.getMinRef(), state.getMaxRef(), state.getIncRef()}).map(ref -> ref.resolve(controller));
  }

  @Override
  public void copyState(@NotNull DbEditorModel<E, DbSeqIdPropModelState> from, @NotNull DbEditorModel<E, DbSeqIdPropModelState> to) {
    super.copyState(from, to);
    // Only the presence flag is copied here, because the fragment values live in their own models
    // and FragmentApplier.copyState copies those.
    to.getState().setPresent(from.getState().isPresent());
  }

  @Override
  public void applyImpl(@NotNull DbEditorModel<E, DbSeqIdPropModelState> model, @NotNull ElementOwner owner, @NotNull E e) {
    DbSeqIdPropModelState state = model.getState();
    // An inconsistent state writes nothing, so the element keeps its current value.
    if (state.isInconsistent()) {
      return;
    }
    SequenceIdentity seqId = getValue(state);
    getProperty().set(e, seqId);
  }

  private @Nullable SequenceIdentity getValue(@NotNull DbSeqIdPropModelState state) {
    // Null is returned only when the state is absent and the property has no default. With a
    // default, an absent state still builds a SequenceIdentity from whatever the fragments hold.
    if (!state.isPresent() && getProperty().getDefaultValue() == null) return null;
    BigInteger min = state.getMinRef().<DbSingleValueModelState<BigInteger>>getState().getValue();
    BigInteger max = state.getMaxRef().<DbSingleValueModelState<BigInteger>>getState().getValue();
    BigInteger inc = state.getIncRef().<DbSingleValueModelState<BigInteger>>getState().getValue();
    // The next value comes from reset, not from a fragment, so applying keeps the element's own
    // next value.
    BigInteger next = state.getBaseNext();
    // The arguments go in the order min, next, increment, max, which differs from the order of the
    // fields read above.
    return SequenceIdentity.of(min, next, inc, max);
  }

  @Override
  protected void resetImpl(@NotNull DbEditorModel<E, DbSeqIdPropModelState> model, @NotNull ElementOwner owner, @NotNull E e) {
    DbSeqIdPropModelState state = model.getState();
    SequenceIdentity seqId = getProperty().get(e);
    // Presence follows the same rule getValue uses to return null. With no value and no default,
    // the state is absent and getValue gives null, so differsFromImpl reports no change.
    state.setPresent(seqId != null || getProperty().getDefaultValue() != null);
    // A null identity clears every fragment and the stored next value.
    BigInteger min = seqId == null ? null : seqId.min;
    BigInteger max = seqId == null ? null : seqId.max;
    BigInteger inc = seqId == null ? null : seqId.increment;
    state.getMinRef().<DbSingleValueModelState<BigInteger>>getState().setValue(min);
    state.getMaxRef().<DbSingleValueModelState<BigInteger>>getState().setValue(max);
    state.getIncRef().<DbSingleValueModelState<BigInteger>>getState().setValue(inc);
    state.setBaseNext(seqId == null ? null : seqId.next);
  }

  @Override
  public boolean isEnabled(@NotNull DbEditorModel<E, DbSeqIdPropModelState> model, @NotNull ElementOwner owner, @Nullable E e) {
    return isEnabledImpl(model, owner, e, getModelInternalKey());
  }

  @Override
  protected void enable(@NotNull DbEditorModel<E, DbSeqIdPropModelState> model, @NotNull ElementOwner owner, @Nullable E e) {
    DbSeqIdPropModelState state = model.getState();
    // The three fragments always share the parent's enabled flag.
    boolean enabled = isEnabled(model, owner, e);
    state.getMinRef().<DbSingleValueModelState<BigInteger>>getState().setEnabled(enabled);
    state.getMaxRef().<DbSingleValueModelState<BigInteger>>getState().setEnabled(enabled);
    state.getIncRef().<DbSingleValueModelState<BigInteger>>getState().setEnabled(enabled);
  }

  @Override
  public boolean differsFromImpl(@NotNull DbEditorModel<E, DbSeqIdPropModelState> model, @NotNull ElementOwner owner, @NotNull E e) {
    // The identity rebuilt from the state is compared with the element's by equals, so a changed
    // next value on the element also counts as a difference.
    return !Objects.equals(getValue(model.getState()), getProperty().get(e));
  }

  /**
   * Drives one fragment model. Apply, reset and comparison do nothing here, because the parent
   * applier reads and writes these values as one SequenceIdentity.
   */
  public static class FragmentApplier<E extends BasicElement> extends DbEditorModelBase.ApplierBase<E, DbSingleValueModelState<BigInteger>> {
    /**
     * Key of the parent model, found under the same model identity as the fragment.
     */
    private final BasicMetaId myParentKey;

    public FragmentApplier(@NotNull BasicMetaId parentModelKey, @NotNull BasicMetaId modelKey) {
      super(modelKey);
      myParentKey = parentModelKey;
    }

    @Override
    public void copyState(@NotNull DbEditorModel<E, DbSingleValueModelState<BigInteger>> from,
                          @NotNull DbEditorModel<E, DbSingleValueModelState<BigInteger>> to) {
      super.copyState(from, to);
      to.getState().setValue(from.getState().getValue());
    }

    @Override
    protected void modified(@NotNull DbEditorModel<E, DbSingleValueModelState<BigInteger>> model) {
      super.modified(model);
      // The parent is looked up by swapping only the key in this fragment's identity, so it
      // belongs to the same element as the fragment.
      DbEditorModel<E, ?> parent = model.getController().resolveModel(model.getModelIdentity().withKey(myParentKey));
      if (parent != null) {
        ((DbEditorModelBase.StateBase)parent.getState()).modified();
      }
    }

    /**
     * Left empty: the parent's applyImpl writes this fragment's value.
     */
    @Override
    protected void applyImpl(@NotNull DbEditorModel<E, DbSingleValueModelState<BigInteger>> model, @NotNull ElementOwner owner,
                             @NotNull E e) {
    }

    /**
     * Left empty: the parent's resetImpl fills this fragment's value.
     */
    @Override
    protected void resetImpl(@NotNull DbEditorModel<E, DbSingleValueModelState<BigInteger>> model, @NotNull ElementOwner owner,
                             @NotNull E e) {
    }

    @Override
    public boolean differsFromImpl(@NotNull DbEditorModel<E, DbSingleValueModelState<BigInteger>> model,
                                   @NotNull ElementOwner owner,
                                   @NotNull E e) {
      // Differences are found by the parent's differsFromImpl, which compares the whole identity.
      return false;
    }

    @Override
    public boolean isEnabled(@NotNull DbEditorModel<E, DbSingleValueModelState<BigInteger>> model,
                             @NotNull ElementOwner owner,
                             @Nullable E e) {
      return isEnabledImpl(model);
    }

    /**
     * Left empty: the parent's enable sets this fragment's enabled flag.
     */
    @Override
    protected void enable(@NotNull DbEditorModel<E, DbSingleValueModelState<BigInteger>> model, @NotNull ElementOwner owner,
                          @Nullable E e) {
    }

    @Override
    public @Nullable BasicMetaType<?> getValueType() {
      // Matches the BigInteger value held in the fragment state.
      return PropertyConverter.T_BIG_INTEGER;
    }
  }
}
