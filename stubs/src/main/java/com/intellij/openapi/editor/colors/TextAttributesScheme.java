// Stand-in for the host platform.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;

/** What gives text attributes by key (a colour scheme). */
public interface TextAttributesScheme {
  TextAttributes getAttributes(TextAttributesKey key);
}
