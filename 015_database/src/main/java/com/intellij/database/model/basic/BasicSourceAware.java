package com.intellij.database.model.basic;

import com.intellij.database.model.properties.CompositeText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An element defined by a source text (a view, a routine, a trigger). */
public interface BasicSourceAware extends BasicElement {
  /** Whether the server reports the object as not compiling (its source has errors); the JDBC introspector reports none. */
  default boolean isInvalid() {
    return false;
  }

  @Nullable CompositeText getSourceText();

  /** The length of the source text, 0 without one. */
  default int getSourceTextLength() {
    CompositeText text = getSourceText();
    return text == null ? 0 : text.length();
  }

  /** The errors the fragments of the source text hold. */
  default @NotNull java.util.List<String> getErrors() {
    CompositeText text = getSourceText();
    return text == null ? java.util.List.of() : com.intellij.util.containers.ContainerUtil.mapNotNull(text.getFragments(), CompositeText.Fragment::getError);
  }

  /** Whether the server hides the source (an obfuscated routine); the JDBC introspector reports none. */
  default boolean isObfuscated() {
    return false;
  }

  /** Whether the object was compiled with debug information; the JDBC introspector reports none. */
  default boolean isWithDebugInfo() {
    return false;
  }

  /** The source text; models here keep no placeholder for a source that was not loaded. */
  default @Nullable CompositeText getSourceTextOrPlaceholder() {
    return getSourceText();
  }
}
