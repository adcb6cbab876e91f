// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

/** Ids of the host's standard actions. */
public interface IdeActions {
  String ACTION_DELETE = "$Delete";
  String ACTION_SYNCHRONIZE = "Synchronize";
  String ACTION_UNDO = "$Undo";
  String ACTION_CODE_COMPLETION = "CodeCompletion";
}
