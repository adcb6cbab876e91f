package com.intellij.database.model.basic;

import com.intellij.database.model.properties.Level;
import org.jetbrains.annotations.Nullable;

/** A multi-level object of a changeable model. */
public interface BasicModMultiLevelObject extends BasicModElement, BasicMultiLevelObject {
  /** Sets the level of detail the object holds now (as an introspection or a drop of details leaves it). */
  void setEffectiveDetailsLevel(@Nullable Level level);
}
