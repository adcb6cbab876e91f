// Stand-in for the SQL language plugin (it lives in this part, as its dialects do): the SQL editor's options.
package com.intellij.sql.editor;

import org.jetbrains.annotations.NotNull;

/** The SQL editor's options on qualifying object names it writes (in completion and live templates). */
public final class SqlEditorOptions {
  private static final SqlEditorOptions INSTANCE = new SqlEditorOptions();

  private @NotNull Qualification myTableQualification = Qualification.ON_COLLISION;
  private @NotNull Qualification myLiveTemplateQualification = Qualification.ALWAYS;

  public static @NotNull SqlEditorOptions getInstance() {
    return INSTANCE;
  }

  /** How table names are qualified by their schema. */
  public @NotNull Qualification getTableQualification() {
    return myTableQualification;
  }

  public void setTableQualification(@NotNull Qualification qualification) {
    myTableQualification = qualification;
  }

  /** How live templates qualify the names they write, on top of the other options. */
  public @NotNull Qualification getLiveTemplateQualification() {
    return myLiveTemplateQualification;
  }

  public void setLiveTemplateQualification(@NotNull Qualification qualification) {
    myLiveTemplateQualification = qualification;
  }

  /** Always, only when the bare name is ambiguous (several objects have it), or never. */
  public enum Qualification {
    ALWAYS, ON_COLLISION, NEVER;

    /** Qualifies only where both do. */
    public @NotNull Qualification and(@NotNull Qualification other) {
      return ordinal() >= other.ordinal() ? this : other;
    }

    /** Whether a name that count objects have is qualified. */
    public boolean shouldQualify(int count) {
      return this == ALWAYS || this == ON_COLLISION && count > 1;
    }
  }
}
