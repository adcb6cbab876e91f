// Stand-in for the host platform.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import java.util.ArrayList;
import java.util.List;

/** Collects the completion variants the providers add. */
public class CompletionResultSet {
  private final List<LookupElement> elements;
  private final List<String> advertisements;
  private final PrefixMatcher prefixMatcher;

  public CompletionResultSet() {
    this(new ArrayList<>(), new ArrayList<>(), null);
  }

  private CompletionResultSet(List<LookupElement> elements, List<String> advertisements, PrefixMatcher prefixMatcher) {
    this.elements = elements;
    this.advertisements = advertisements;
    this.prefixMatcher = prefixMatcher;
  }

  /** A result set adding to this one only the variants the prefix matches. */
  public CompletionResultSet withPrefixMatcher(String prefix) {
    return new CompletionResultSet(elements, advertisements, new PlainPrefixMatcher(prefix));
  }

  /** A line shown under the variants. */
  public void addLookupAdvertisement(String text) {
    advertisements.add(text);
  }

  /** Completion starts again when the prefix comes to match the pattern (the stand-in completes once per request). */
  public void restartCompletionOnPrefixChange(com.intellij.patterns.ElementPattern<String> prefixCondition) {
  }

  public void addElement(LookupElement element) {
    if (prefixMatcher != null && !prefixMatcher.prefixMatches(element.getLookupString())) return;
    elements.add(element);
  }

  public List<LookupElement> getElements() {
    return elements;
  }
}
