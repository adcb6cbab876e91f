package com.intellij.database.model.basic;

import com.intellij.database.model.properties.CompositeText;
import org.jetbrains.annotations.Nullable;

/** An element defined by a source text (a view, a routine, a trigger). */
public interface BasicSourceAware extends BasicElement {
  /** Whether the server reports the object as not compiling (its source has errors); the JDBC introspector reports none. */
  default boolean isInvalid() {
    return false;
  }

  @Nullable CompositeText getSourceText();

  /** The source text; models here keep no placeholder for a source that was not loaded. */
  default @Nullable CompositeText getSourceTextOrPlaceholder() {
    return getSourceText();
  }
}
