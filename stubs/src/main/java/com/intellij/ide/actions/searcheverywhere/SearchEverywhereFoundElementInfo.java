// Stand-in for the host platform: a result of Search Everywhere and the contributor that found it.
package com.intellij.ide.actions.searcheverywhere;

public class SearchEverywhereFoundElementInfo {
  public final Object element;
  public final int priority;
  public final SearchEverywhereContributor<?> contributor;

  public SearchEverywhereFoundElementInfo(Object element, int priority, SearchEverywhereContributor<?> contributor) {
    this.element = element;
    this.priority = priority;
    this.contributor = contributor;
  }
}
