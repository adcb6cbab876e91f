package com.intellij.database.model.basic;

import org.jetbrains.annotations.Nullable;

/** Another name of an object. */
public interface BasicSynonym extends BasicSchemaObject {
  @Nullable BasicElement getTargetObject();

  @Nullable String getRealName();
}
