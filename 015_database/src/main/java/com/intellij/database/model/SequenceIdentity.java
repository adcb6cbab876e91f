package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.math.BigInteger;
import java.util.Objects;

/** The numbers an identity column or a sequence gives: the next value, the step and the bounds. */
public final class SequenceIdentity {
  public final @Nullable BigInteger next;
  public final @Nullable BigInteger increment;
  public final @Nullable BigInteger min;
  public final @Nullable BigInteger max;

  private SequenceIdentity(@Nullable BigInteger next, @Nullable BigInteger increment, @Nullable BigInteger min, @Nullable BigInteger max) {
    this.next = next;
    this.increment = increment;
    this.min = min;
    this.max = max;
  }

  public static @NotNull SequenceIdentity of(@Nullable BigInteger next, @Nullable BigInteger increment, @Nullable BigInteger min,
                                             @Nullable BigInteger max) {
    return new SequenceIdentity(next, increment, min, max);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SequenceIdentity s && Objects.equals(next, s.next) && Objects.equals(increment, s.increment) &&
           Objects.equals(min, s.min) && Objects.equals(max, s.max);
  }

  @Override
  public int hashCode() {
    return Objects.hash(next, increment, min, max);
  }

  @Override
  public String toString() {
    return next + ", " + increment + " [" + min + ".." + max + "]";
  }
}
