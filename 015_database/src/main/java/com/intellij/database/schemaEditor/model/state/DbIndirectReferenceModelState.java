/*
 * Holds a stored value of type V together with a reference that the parser function derives from
 * it, plus a resolved target identity and target structure reference. setValue clears the target
 * id and parses the new value. setTargetId and updateRef set the reference and the stored value
 * directly, without the parser. Each setter returns early when nothing changes and otherwise calls
 * modified().
 */
package com.intellij.database.schemaEditor.model.state;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.properties.BasicReference;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.model.DbModelRef;

import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbIndirectReferenceModelState<T extends BasicElement, V> extends DbSingleValueModelState<V> implements DbReferenceModelState<T> {
  @NotNull
  private final Function<? super @Nullable V, ? extends @Nullable BasicReference> myRefParser;
  /**
   * The reference comes either from parsing the current value or from setTargetId or updateRef,
   * and it is returned as the actual ref.
   */
  private BasicReference myCheckRef;
  private ElementIdentity<T> myTargetId;
  private DbModelRef<T, DbStructureObjectModelState<T>> myTargetStructureRef;

  public DbIndirectReferenceModelState(V initial, @NotNull Function<? super @Nullable V, ? extends @Nullable BasicReference> refParser) {
    super(initial);
    myRefParser = refParser;
  }

  @Override
  public void setValue(@Nullable V value) {
    if (Objects.equals(value, getValue())) return;

    // The target id was resolved for the old value, so it is cleared first, while the structure
    // ref is kept.
    resetTargetOnSetValue();

    myCheckRef = getCheckRef(value);
    setValueImpl(value);
    modified();
  }

  protected void resetTargetOnSetValue() {
    myTargetId = null;
  }

  @Nullable
  private <E extends BasicElement> BasicReference getCheckRef(@Nullable V value) {
    return myRefParser.apply(value);
  }

  @Override
  @Nullable
  public ElementIdentity<T> getTargetId() {
    return myTargetId;
  }

  @Override
  @Nullable
  public BasicReference getActualRef() {
    return myCheckRef;
  }

  @Nullable
  public DbModelRef<T, DbStructureObjectModelState<T>> getTargetStructureRef() {
    return myTargetStructureRef;
  }

  public void setTargetId(@Nullable ElementIdentity<T> targetId,
                          @Nullable DbModelRef<T, DbStructureObjectModelState<T>> targetStructureRef,
                          @Nullable BasicReference checkRef,
                          @Nullable V storedRef) {
    // Target id and structure ref are compared by identity, not equals. A null structure ref
    // counts as a match because it means keeping the current one.
    if (Objects.equals(checkRef, myCheckRef) && Objects.equals(getValue(), storedRef) && myTargetId == targetId &&
        (targetStructureRef == null || myTargetStructureRef == targetStructureRef)) {
      return;
    }

    myTargetId = targetId;
    // With a null argument the previous structure ref stays.
    if (targetStructureRef != null) myTargetStructureRef = targetStructureRef;
    myCheckRef = checkRef;
    setValueImpl(storedRef);
    modified();
  }

  public void updateRef(@NotNull BasicReference checkRef, @Nullable V storedRef) {
    // Only the reference decides the early return, so a differing storedRef is not written when
    // the references match.
    if (checkRef.equals(myCheckRef)) return;

    myCheckRef = checkRef;
    // Going through setValueImpl keeps the target id and skips re-parsing the reference.
    setValueImpl(storedRef);
    modified();
  }
}
