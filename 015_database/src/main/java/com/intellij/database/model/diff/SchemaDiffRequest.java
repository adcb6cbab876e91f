package com.intellij.database.model.diff;

import com.intellij.diff.requests.DiffRequest;
import org.jetbrains.annotations.NotNull;

/** The request of the legacy schema diff (a directory diff of the two sides' elements), which a directory diff viewer shows. */
public class SchemaDiffRequest extends DiffRequest {
  private final DbDiffElement mySource;
  private final DbDiffElement myTarget;

  public SchemaDiffRequest(@NotNull DbDiffElement source, @NotNull DbDiffElement target) {
    mySource = source;
    myTarget = target;
  }

  @Override
  public @NotNull String getTitle() {
    return mySource.getPresentablePath() + " vs " + myTarget.getPresentablePath();
  }
}
