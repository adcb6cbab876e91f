// Stand-in for the host platform.
package com.intellij.openapi.options.colors;

import com.intellij.openapi.editor.colors.TextAttributesKey;

import java.util.function.Supplier;

/** A named text attributes key of a colour settings page. */
public final class AttributesDescriptor {
  public AttributesDescriptor(Supplier<String> displayName, TextAttributesKey key) {
  }
}
