package com.intellij.database.model.basic;

import com.intellij.database.model.properties.Level;
import org.jetbrains.annotations.Nullable;

/** An area whose introspection level of detail is chosen by the user or automatically. */
public interface BasicMultiLevelIntrospectableArea extends BasicIntrospectableArea, BasicMultiLevelObject {
  @Nullable Level getExplicitIntrospectionLevel();

  void setExplicitIntrospectionLevel(@Nullable Level level);

  /** The level the area was introspected at the last time, or null when it was not yet. */
  @Nullable Level getLastIntrospectionLevel();
}
