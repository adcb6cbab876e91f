// Stand-in for the data grid platform: shows a log view (selects its node in the Services view, opens its tab).
package com.intellij.database.run.session;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;

public interface LogViewController<V extends LogView<?>> {
  @NotNull Promise<Void> show(@NotNull V view, boolean activate, boolean requestFocus, @Nullable LogView.OutputType outputType);

  /** The id of the run layout of the views. */
  @NotNull String id();
}
