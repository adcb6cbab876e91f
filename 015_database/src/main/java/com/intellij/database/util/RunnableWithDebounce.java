package com.intellij.database.util;

import com.intellij.util.concurrency.AppExecutorUtil;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import org.jetbrains.annotations.NotNull;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Runs the action once a short while after the first of a burst of calls, while the scope is active. */
public class RunnableWithDebounce implements Runnable {
  private static final long DELAY_MS = 300;
  private final CoroutineScope myScope;
  private final Runnable myAction;
  private final AtomicBoolean myScheduled = new AtomicBoolean();

  public RunnableWithDebounce(@NotNull CoroutineScope scope, @NotNull Runnable action) {
    myScope = scope;
    myAction = action;
  }

  @Override
  public void run() {
    if (!myScheduled.compareAndSet(false, true)) return;
    AppExecutorUtil.getAppScheduledExecutorService().schedule(() -> {
      myScheduled.set(false);
      if (CoroutineScopeKt.isActive(myScope)) myAction.run();
    }, DELAY_MS, TimeUnit.MILLISECONDS);
  }
}
