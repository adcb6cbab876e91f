// Stand-in for the data grid platform: what watches requests being processed (statements, messages, errors, transactions).
package com.intellij.database.datagrid;

import com.intellij.database.connection.throwable.info.ErrorInfo;
import com.intellij.database.connection.throwable.info.WarningInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DataAuditor {
  /** What became of a transaction. */
  enum TxEvent {
    COMMIT(true), ROLLBACK(false), ROLLBACK_TO_SAVEPOINT(false), AUTO_COMMIT_ON(true), AUTO_COMMIT_OFF(false);

    /** Whether the event committed the transaction's changes (turning auto-commit on commits the open transaction). */
    public final boolean completed;

    TxEvent(boolean completed) {
      this.completed = completed;
    }
  }

  default void print(@NotNull DataRequest.Context context, @Nullable String message) {
  }

  default void print(@NotNull DataRequest.Context context, @Nullable String message, @Nullable String messageId) {
    print(context, message);
  }

  default void warn(@NotNull DataRequest.Context context, @NotNull WarningInfo info) {
  }

  default void error(@NotNull DataRequest.Context context, @NotNull ErrorInfo errorInfo) {
  }

  default void beforeStatement(@NotNull DataRequest.Context context) {
  }

  default void afterStatement(@NotNull DataRequest.Context context) {
  }

  default void updateCountReceived(@NotNull DataRequest.Context context, int updateCount) {
  }

  default void fetchStarted(@NotNull DataRequest.Context context, int index) {
  }

  default void fetchFinished(@NotNull DataRequest.Context context, int index, int rowCount) {
  }

  default void requestStarted(@NotNull DataRequest.Context context) {
  }

  default void requestFinished(@NotNull DataRequest.Context context) {
  }

  default void txCompleted(@NotNull DataRequest.Context context, @NotNull TxEvent event) {
  }

  default void jobSubmitted(@NotNull DataRequest request, @NotNull DataProducer producer) {
  }

  default void jobFinished(@NotNull DataRequest request, @NotNull DataProducer producer) {
  }

  default void requestCancelStarted(@NotNull DataRequest.Context context, @Nullable DataRequest.Cancel cancelRequest) {
  }
}
