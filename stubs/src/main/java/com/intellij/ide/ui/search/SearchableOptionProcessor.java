// Stand-in for the host platform.
package com.intellij.ide.ui.search;

/** Receives the words by which settings pages can be found. */
public abstract class SearchableOptionProcessor {
  public abstract void addOptions(String text, String path, String hit, String configurableId, String configurableDisplayName,
                                  boolean applyStemming);
}
