// Stand-in for the data grid platform: what processes requests (a session's engine) and reports through its data bus.
package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;

public interface DataProducer {
  void processRequest(@NotNull GridDataRequest request);
}
