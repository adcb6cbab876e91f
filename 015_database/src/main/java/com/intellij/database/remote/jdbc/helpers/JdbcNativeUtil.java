package com.intellij.database.remote.jdbc.helpers;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.ThrowableRunnable;
import org.jetbrains.annotations.NotNull;

public final class JdbcNativeUtil {
  private static final Logger LOG = Logger.getInstance(JdbcNativeUtil.class);

  private JdbcNativeUtil() {}

  /** Runs the work (e.g. freeing a LOB); what it throws is logged, not passed on. */
  public static void performSafe(@NotNull ThrowableRunnable<? extends Throwable> work) {
    try {
      work.run();
    }
    catch (Throwable e) {
      LOG.warn(e);
    }
  }
}
