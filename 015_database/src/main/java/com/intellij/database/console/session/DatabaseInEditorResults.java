package com.intellij.database.console.session;

// SKELETON S: Result:7
// SKELETON I: 

/** The results of a console's statements shown in its editor, under each statement. */
public class DatabaseInEditorResults {
  /** A result shown in an editor. */
  public interface Result {
  }
}
