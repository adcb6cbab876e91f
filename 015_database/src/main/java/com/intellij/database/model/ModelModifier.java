package com.intellij.database.model;

import com.intellij.database.model.basic.BasicModRoot;
import org.jetbrains.annotations.NotNull;

/** A change of a model, made on its root. */
@FunctionalInterface
public interface ModelModifier {
  void perform(@NotNull BasicModRoot root);
}
