// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

/** Receives data-context entries from a provider. */
public interface DataSink {
  <T> void set(DataKey<T> key, T data);
}
