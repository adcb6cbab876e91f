// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

/** The entries of a data context, read by a rule's lazy value. */
public interface DataMap {
  <T> T get(DataKey<T> key);
}
