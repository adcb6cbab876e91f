package com.intellij.database.model.basic;

import com.intellij.database.model.properties.CompositeText;
import org.jetbrains.annotations.Nullable;

/** An element defined by a source text (a view, a routine, a trigger). */
public interface BasicSourceAware extends BasicElement {
  @Nullable CompositeText getSourceText();
}
