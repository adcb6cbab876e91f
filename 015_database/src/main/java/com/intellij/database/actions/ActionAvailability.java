package com.intellij.database.actions;

/** Whether an action is shown and can be run in a context. */
public enum ActionAvailability {
  ACTION_ENABLED,
  ACTION_HIDDEN
}
