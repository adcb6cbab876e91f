package com.intellij.database.console.session;

/** The results of a console's statements shown in its editor, under each statement. */
public class DatabaseInEditorResults {
  /** A result shown in an editor. */
  public interface Result {
    /** The result is shown under its statement (not folded away). */
    boolean isShown();

    /** The result is done changing (its statement has finished). */
    boolean isStable();

    /** The result's tabs. */
    @org.jetbrains.annotations.NotNull com.intellij.execution.ui.RunnerLayoutUi getUi();
  }
}
