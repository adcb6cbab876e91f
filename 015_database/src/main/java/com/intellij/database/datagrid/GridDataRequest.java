// Stand-in for the data grid platform: a request sent to a data producer (a query, a transaction command...), with its promise.
package com.intellij.database.datagrid;

import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.annotations.NotNull;

public interface GridDataRequest extends UserDataHolder {
  /** Done when the request has been processed, rejected when it failed or was cancelled. */
  @NotNull AsyncPromise<Void> getPromise();

  /** Who made the request. */
  @NotNull GridDataRequestOwner getOwner();

  /** What a producer tells the consumers and auditors about the request it is processing. */
  interface Context extends UserDataHolder {
    @NotNull GridDataRequest getRequest();
  }

  /** Whoever makes requests (a grid's hook-up, a console, a session). */
  interface GridDataRequestOwner {
  }
}
