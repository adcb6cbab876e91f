package com.intellij.database.model.basic;

import com.intellij.database.model.properties.Level;
import org.jetbrains.annotations.Nullable;

/** A schema with an introspection level of detail. */
public interface BasicMultiLevelSchema extends BasicSchema, BasicMultiLevelIntrospectableArea {
  /** The level the introspection chose for the schema by itself (its last one), or null when the user set one. */
  default @Nullable Level getAutoIntrospectionLevel() {
    return getExplicitIntrospectionLevel() == null ? getLastIntrospectionLevel() : null;
  }
}
