/*
 * Groups the minimum, maximum and increment of a sequence-like property as three BigInteger value
 * states and exposes them as sub-states. Registration of this state is forwarded to all three refs
 * with the owning model's controller. A presence flag reports changes through modified(), while
 * the stored base next value is kept without notification.
 */
package com.intellij.database.schemaEditor.model.state;

import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelBase;
import com.intellij.database.schemaEditor.model.DbModelRef;

import java.math.BigInteger;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbSeqIdPropModelState extends DbEditorModelBase.StateBase implements DbCompoundModelState {
  private final DbModelRef<?, DbSingleValueModelState<BigInteger>> myMin;
  private final DbModelRef<?, DbSingleValueModelState<BigInteger>> myMax;
  private final DbModelRef<?, DbSingleValueModelState<BigInteger>> myInc;
  private BigInteger myBaseNext;
  /**
   * A new state counts as present until setPresent(false) is called.
   */
  private boolean myPresent = true;

  public DbSeqIdPropModelState(@NotNull DbModelRef<?, DbSingleValueModelState<BigInteger>> min,
                               @NotNull DbModelRef<?, DbSingleValueModelState<BigInteger>> max,
                               @NotNull DbModelRef<?, DbSingleValueModelState<BigInteger>> inc)
  {
    myMin = min;
    myMax = max;
    myInc = inc;
  }

  @Override
  public Iterable<DbModelRef<?, ?>> getSubStates() {
    // A new list is built on each call, always in the order min, max, inc.
    return Arrays.asList(myMin, myMax, myInc);
  }

  @Override
  public boolean register(@NotNull DbEditorModel<?, ?> model) {
    // The three refs are registered only when the base registration succeeds, and in the same
    // order as getSubStates.
    if (!super.register(model)) return false;
    myMin.register(model.getController());
    myMax.register(model.getController());
    myInc.register(model.getController());
    return true;
  }

  @Override
  public boolean unregister(@NotNull DbEditorModel<?, ?> model) {
    // Mirrors register: a failed base unregistration leaves the three refs registered.
    if (!super.unregister(model)) return false;
    myMin.unregister(model.getController());
    myMax.unregister(model.getController());
    myInc.unregister(model.getController());
    return true;
  }

  public boolean isPresent() {
    return myPresent;
  }

  public void setPresent(boolean present) {
    // Repeating the current value is a no-op and fires no modified().
    if (myPresent == present) return;
    myPresent = present;
    modified();
  }

  public @NotNull DbModelRef<?, DbSingleValueModelState<BigInteger>> getMinRef() {
    return myMin;
  }

  public @NotNull DbModelRef<?, DbSingleValueModelState<BigInteger>> getMaxRef() {
    return myMax;
  }

  public @NotNull DbModelRef<?, DbSingleValueModelState<BigInteger>> getIncRef() {
    return myInc;
  }

  public @Nullable BigInteger getBaseNext() {
    return myBaseNext;
  }

  /**
   * Unlike setPresent, this only stores the value and does not call modified().
   */
  public void setBaseNext(@Nullable BigInteger baseNext) {
    myBaseNext = baseNext;
  }
}
