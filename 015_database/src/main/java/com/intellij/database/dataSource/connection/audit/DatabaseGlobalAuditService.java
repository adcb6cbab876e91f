package com.intellij.database.dataSource.connection.audit;

import com.intellij.database.dataSource.DatabaseConnectionCore;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * The log of what the program does on database connections (statements run, warnings of the servers). Handlers attached
 * for a while (a diagnostic refresh) receive the records of the level set for that while.
 */
public final class DatabaseGlobalAuditService {
  private static final Logger ROOT = Logger.getLogger("com.intellij.database.audit");

  static {
    ROOT.setUseParentHandlers(false);
    ROOT.setLevel(Level.INFO);
  }

  private DatabaseGlobalAuditService() {
  }

  /** Sends the records to the handler until the disposable ends. */
  public static void attach(@NotNull Handler handler, @NotNull Disposable parent) {
    ROOT.addHandler(handler);
    Disposer.register(parent, () -> ROOT.removeHandler(handler));
  }

  /** Records of the level and above are made until the disposable ends. */
  public static void setRootLevel(@NotNull Level level, @NotNull Disposable parent) {
    Level old = ROOT.getLevel();
    ROOT.setLevel(level);
    Disposer.register(parent, () -> ROOT.setLevel(old));
  }

  public static boolean isLoggable(@NotNull Level level) {
    return ROOT.isLoggable(level);
  }

  public static void log(@NotNull DatabaseLogRecord record) {
    if (ROOT.isLoggable(record.getLevel())) ROOT.log(record);
  }

  /** The log of one connection. */
  public static @NotNull ConnectionAudit of(@NotNull DatabaseConnectionCore connection) {
    return new ConnectionAudit(connection.getConnectionPoint().getDataSource().getUniqueId());
  }

  public static final class ConnectionAudit {
    private final String myDataSourceId;

    ConnectionAudit(@NotNull String dataSourceId) {
      myDataSourceId = dataSourceId;
    }

    public void statement(@NotNull String text) {
      log(new DatabaseLogBlockRecord(Level.FINE, "statement", myDataSourceId, List.of(text)));
    }

    public void warning(@NotNull Throwable warning) {
      DatabaseLogRecord record = new DatabaseLogRecord(Level.WARNING, String.valueOf(warning.getMessage()), myDataSourceId);
      record.setThrown(warning);
      log(record);
    }
  }

  /** A record of a data source's activity. */
  public static class DatabaseLogRecord extends LogRecord {
    private final String myDataSourceId;

    public DatabaseLogRecord(@NotNull Level level, @NotNull String message, @NotNull String dataSourceId) {
      super(level, message);
      myDataSourceId = dataSourceId;
    }

    public @NotNull String getDataSourceId() {
      return myDataSourceId;
    }
  }

  /** A record with texts (statements run): one block a text. */
  public static class DatabaseLogBlockRecord extends DatabaseLogRecord {
    private final List<String> myBlocks;

    public DatabaseLogBlockRecord(@NotNull Level level, @NotNull String message, @NotNull String dataSourceId, @NotNull List<String> blocks) {
      super(level, message, dataSourceId);
      myBlocks = blocks;
    }

    public @NotNull List<String> getBlocks() {
      return myBlocks;
    }
  }
}
