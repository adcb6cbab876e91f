package com.intellij.database.model;

import org.jetbrains.annotations.Nullable;

/** A synonym: another name for an object, which it resolves to. */
public interface DasSynonym extends DasObject {
  /** The object the synonym names, or null when it names none of the model. */
  @Nullable DasObject resolveTarget();
}
