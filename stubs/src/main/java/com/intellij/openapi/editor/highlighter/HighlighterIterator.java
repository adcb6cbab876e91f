// Stand-in for the host platform: walks the highlighted tokens of a highlighter's text.
package com.intellij.openapi.editor.highlighter;

import com.intellij.openapi.editor.markup.TextAttributes;

public interface HighlighterIterator {
  TextAttributes getTextAttributes();

  int getStart();

  int getEnd();

  void advance();

  boolean atEnd();
}
