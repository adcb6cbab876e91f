// Stand-in for the data grid platform: shows the progress of cancelling what a session runs.
package com.intellij.database.run.audit;

import com.intellij.database.datagrid.DataAuditor;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CancelProgressAuditor implements DataAuditor {
  /** Set on a cancel request whose progress is shown. */
  public static final Key<Boolean> SHOW_CANCEL_PROGRESS = Key.create("CancelProgressAuditor.SHOW_CANCEL_PROGRESS");

  @Override
  public void requestCancelStarted(@NotNull DataRequest.Context context, @Nullable DataRequest.Cancel cancelRequest) {
    if (cancelRequest != null && Boolean.TRUE.equals(cancelRequest.getUserData(SHOW_CANCEL_PROGRESS))) {
      context.print("Cancelling...");
    }
  }
}
