/*
 * The base for an SQL debug session, split into two halves that subclasses supply. The local half
 * is the debug process, built when the IDE session starts. The remote half is set up on a database
 * connection when the auxiliary request runs. Subclasses also supply the readiness, begin, end and
 * close steps.
 */
package com.intellij.database.debugger;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.DatabaseConnectionCore;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.execution.ExecutionException;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;

import org.jetbrains.annotations.NotNull;

public abstract class SqlDebugController {
  protected SqlDebugController() {
  }

  public class AuxiliaryRequest extends SqlDebugAuxiliaryRequest {
    public AuxiliaryRequest(DataRequest.OwnerEx owner) {
      super(owner);
    }

    @Override
    public void processRaw(DataRequest.Context context, DatabaseConnectionCore connection) {
      // Only the raw-connection step is used: the connection is cast to DatabaseConnection and
      // passed to initRemote, so the request must run on such a connection.
      initRemote((DatabaseConnection)connection);
    }
  }

  public abstract void getReady();

  @NotNull
  public XDebugProcessStarter getStarter() {
    // The starter defers to initLocal, so the debug process is built only when the debugger
    // session starts it.
    return new XDebugProcessStarter() {
      @SuppressWarnings("RedundantThrows")
      @Override
      public @NotNull
      XDebugProcess start(@NotNull XDebugSession session) throws ExecutionException {
        return initLocal(session);
      }
    };
  }

  @NotNull
  public abstract XDebugProcess initLocal(@NotNull XDebugSession session) throws ExecutionException;

  public abstract void initRemote(@NotNull DatabaseConnection connection);

  public abstract void debugBegin();

  public abstract void debugEnd();

  public abstract void close();
}
