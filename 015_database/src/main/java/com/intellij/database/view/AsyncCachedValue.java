/*
 * Caches a value that is refreshed asynchronously, so readers get the latest known value at once
 * while a computation runs. An atomic pair holds the last settled value and the current future.
 * getValue starts a computation only when no future is stored, invalidate clears the future so the
 * next read starts another, and completion writes the result back into the pair.
 */
package com.intellij.database.view;

import com.intellij.openapi.util.Pair;
import com.intellij.util.ObjectUtils;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AsyncCachedValue<T> {
  /**
   * First is the last settled value, second the running or finished computation; a null second
   * means a new computation is due, while any non-null second, even a finished one, stops
   * recomputation.
   */
  private final AtomicReference<Pair<T, @Nullable CompletableFuture<T>>> myCurrent;

  public AsyncCachedValue(T initial) {
    myCurrent = new AtomicReference<>(Pair.create(initial, null));
  }

  @Nullable
  public T getValue(@NotNull Supplier<? extends CompletableFuture<@NotNull T>> compute) {
    while (true) {
      Pair<T, @Nullable CompletableFuture<T>> cur = myCurrent.get();
      if (cur.second != null) {
        return getValue(cur);
      }

      CompletableFuture<T> next = compute.get();
      Pair<T, @Nullable CompletableFuture<T>> res = setNextImpl(cur, next);
      if (res != null) {
        return getValue(res);
      }
      else {
        // Another thread changed the pair first, so this future is dropped and the loop rereads
        // the state.
        next.cancel(true);
      }
    }
  }

  public void invalidate() {
    while (true) {
      Pair<T, @Nullable CompletableFuture<T>> cur = myCurrent.get();
      if (cur.second == null) {
        return;
      }
      // Keeps the best value seen so far, so readers still get one until the next computation
      // finishes.
      Pair<T, @Nullable CompletableFuture<T>> newValue = Pair.create(getValue(cur), null);
      if (myCurrent.compareAndSet(cur, newValue)) {
        cancel(cur);
        return;
      }
    }
  }

  @Nullable
  private Pair<T, @Nullable CompletableFuture<T>> setNextImpl(@NotNull Pair<T, @Nullable CompletableFuture<T>> prev,
                                                              @NotNull CompletableFuture<T> next) {
    Pair<T, CompletableFuture<T>> newVal = Pair.create(getValue(prev), next);
    if (myCurrent.compareAndSet(prev, newVal)) {
      cancel(prev);
      // complete replaces the pair only if it is still newVal, so a future already replaced by
      // invalidate cannot overwrite newer state.
      next.whenComplete((r, th) -> complete(newVal));
      return newVal;
    }
    else {
      return null;
    }
  }

  private void cancel(@NotNull Pair<T, @Nullable CompletableFuture<T>> val) {
    CompletableFuture<T> f = val.second;
    if (f != null && !f.isDone()) {
      f.cancel(true);
    }
  }

  private void complete(@NotNull Pair<T, CompletableFuture<T>> val) {
    Pair<T, CompletableFuture<T>> completed = Pair.create(getValue(val), CompletableFuture.completedFuture(null));
    myCurrent.compareAndSet(val, completed);
  }

  private T getValue(Pair<T, @Nullable CompletableFuture<T>> v) {
    CompletableFuture<T> f = v.second;
    // With first "a": a pending, failed or null-yielding future gives "a", one completed with "b"
    // gives "b".
    T nextV = f == null || !f.isDone() || f.isCompletedExceptionally() ? null : f.getNow(null);
    return ObjectUtils.chooseNotNull(nextV, v.first);
  }
}
