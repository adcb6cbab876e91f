/*
 * Two read-write flags of an editor model state: enabled and inconsistent.
 */
package com.intellij.database.schemaEditor.model.state;

public interface DbModelState {
  boolean isEnabled();

  void setEnabled(boolean enabled);

  boolean isInconsistent();

  void setInconsistent(boolean inconsistent);
}
