package com.intellij.database.model;

import com.intellij.database.model.basic.BasicModRoot;

/** A change of a model, made on its root (left unannotated: implementations take it as nullable or not). */
@FunctionalInterface
public interface ModelModifier {
  void perform(BasicModRoot root);
}
