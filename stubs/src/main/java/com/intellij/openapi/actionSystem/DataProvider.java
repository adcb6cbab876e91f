// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

/** A component that answers data-context requests by id. */
@FunctionalInterface
public interface DataProvider {
  Object getData(String dataId);
}
