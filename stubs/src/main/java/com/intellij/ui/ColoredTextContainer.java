// Stand-in for the host platform.
package com.intellij.ui;

/** Something that shows text fragments, each with its own attributes. */
public interface ColoredTextContainer {
  void append(String fragment, SimpleTextAttributes attributes);
}
