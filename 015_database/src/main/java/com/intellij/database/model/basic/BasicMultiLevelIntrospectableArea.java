package com.intellij.database.model.basic;

import com.intellij.database.model.properties.Level;
import org.jetbrains.annotations.Nullable;

/** An area whose introspection level of detail is chosen by the user or automatically. */
public interface BasicMultiLevelIntrospectableArea<E extends BasicElement> extends BasicIntrospectableArea, BasicMultiLevelObject<E> {
  @Nullable Level getExplicitIntrospectionLevel();

  void setExplicitIntrospectionLevel(@Nullable Level level);
}
