package com.intellij.database.dataSource;

/** The synchronizations of data sources, one at a time a data source. */
public final class SyncQueue {
  private SyncQueue() {
  }

  /** How a synchronization ended. */
  public enum SyncResult {
    /** The model was read again. */
    SUCCESS,
    /** The connection or introspection failed; the context's error handler tells why. */
    FAILED,
    /** The user or the program stopped it. */
    CANCELLED
  }
}
