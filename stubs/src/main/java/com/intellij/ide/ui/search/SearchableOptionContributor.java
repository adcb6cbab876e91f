// Stand-in for the host platform.
package com.intellij.ide.ui.search;

/** Adds words by which settings pages can be found (the searchableOptionContributor extensions). */
public abstract class SearchableOptionContributor {
  public abstract void processOptions(SearchableOptionProcessor processor);
}
