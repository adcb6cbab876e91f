package com.intellij.database.debugger;

import com.intellij.database.datagrid.DataRequest;
import org.jetbrains.annotations.NotNull;

/** JDBC work the debugger does for itself on a session's connection (preparing the server side); the session's log leaves it out. */
public abstract class SqlDebugAuxiliaryRequest extends DataRequest.RawRequest {
  protected SqlDebugAuxiliaryRequest(@NotNull DataRequest.OwnerEx owner) {
    super(owner);
  }
}
