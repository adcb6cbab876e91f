// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

/** Adds entries that the data context's own entries imply (registered as uiDataRule); DataManager applies the rules. */
public interface UiDataRule {
  void uiDataSnapshot(DataSink sink, DataSnapshot snapshot);
}
