// Stand-in for the host platform.
package com.intellij.openapi.options.colors;

import com.intellij.openapi.editor.colors.TextAttributesKey;

import java.util.function.Supplier;

/** A named text attributes key of a colour settings page. */
public final class AttributesDescriptor {
  private final Supplier<String> myDisplayName;

  public AttributesDescriptor(Supplier<String> displayName, TextAttributesKey key) {
    myDisplayName = displayName;
  }

  public String getDisplayName() {
    return myDisplayName.get();
  }
}
