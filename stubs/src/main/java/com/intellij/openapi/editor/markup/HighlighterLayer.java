// Stand-in for the host platform.
package com.intellij.openapi.editor.markup;

public interface HighlighterLayer {
  int CARET_ROW = 1000;
  int ADDITIONAL_SYNTAX = 2000;
  int GUARDED_BLOCKS = 3000;
  int WEAK_WARNING = 3750;
  int WARNING = 4000;
  int ERROR = 5000;
  int ELEMENT_UNDER_CARET = 5500;
  int SELECTION = 6000;
}
