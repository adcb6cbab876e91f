// Stand-in for the host platform.
package com.intellij.ui;

/** Something that shows text fragments, each with its own attributes. */
public interface ColoredTextContainer {
  void append(String fragment, SimpleTextAttributes attributes);

  default void append(String fragment, SimpleTextAttributes attributes, Object tag) {
    append(fragment, attributes);
  }

  default void setIcon(javax.swing.Icon icon) {
  }

  default void setToolTipText(String text) {
  }
}
