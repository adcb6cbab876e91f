// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

/** Adds its entries to the data context its actions run with. */
public interface DataSnapshotProvider {
  void dataSnapshot(DataSink sink);
}
