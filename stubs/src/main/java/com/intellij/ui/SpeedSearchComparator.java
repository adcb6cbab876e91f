// Stand-in for the host platform: how speed search matches typed text against an element's text (case-insensitive, as a substring).
package com.intellij.ui;

import com.intellij.openapi.util.TextRange;

import java.util.List;

public class SpeedSearchComparator {
  private final boolean myFromTheBeginning;

  public SpeedSearchComparator() {
    this(false);
  }

  /** A comparator that matches the typed text only at the start of an element's text, when asked. */
  public SpeedSearchComparator(boolean shouldMatchFromTheBeginning) {
    myFromTheBeginning = shouldMatchFromTheBeginning;
  }

  /** The ranges of the text the pattern matches, or null when it doesn't. */
  public Iterable<TextRange> matchingFragments(String pattern, String text) {
    int i = text.toLowerCase().indexOf(pattern.toLowerCase());
    return i < 0 || myFromTheBeginning && i > 0 ? null : List.of(new TextRange(i, i + pattern.length()));
  }
}
