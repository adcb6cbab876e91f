package com.intellij.database.dataSource.connection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** One of two values: a left one (a failure, mostly) or a right one (the result). */
public final class Either<L, R> {
  private final L myLeft;
  private final R myRight;
  private final boolean myIsRight;

  private Either(L left, R right, boolean isRight) {
    myLeft = left;
    myRight = right;
    myIsRight = isRight;
  }

  public static <L, R> @NotNull Either<L, R> left(L value) {
    return new Either<>(value, null, false);
  }

  public static <L, R> @NotNull Either<L, R> right(R value) {
    return new Either<>(null, value, true);
  }

  public boolean isRight() {
    return myIsRight;
  }

  public boolean isLeft() {
    return !myIsRight;
  }

  public @Nullable L getLeft() {
    return myLeft;
  }

  public @Nullable R getRight() {
    return myRight;
  }

  /** The right value, or the given one when this is a left one. */
  public R rightOr(R other) {
    return myIsRight ? myRight : other;
  }

  @Override
  public String toString() {
    return myIsRight ? "Right(" + myRight + ")" : "Left(" + myLeft + ")";
  }
}
