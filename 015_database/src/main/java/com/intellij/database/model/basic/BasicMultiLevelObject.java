package com.intellij.database.model.basic;

import com.intellij.database.model.properties.Level;
import org.jetbrains.annotations.Nullable;

/** An object introspected with a level of detail. */
public interface BasicMultiLevelObject extends BasicElement {
  @Nullable Level getMaxDetailsLevel();

  @Nullable Level getEffectiveDetailsLevel();

  /** The level of detail it was introspected with. */
  default @Nullable Level getDetailsLevel() {
    return getEffectiveDetailsLevel();
  }
}
