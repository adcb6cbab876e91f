// Stand-in for the host platform.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import java.util.ArrayList;
import java.util.List;

/** Collects the completion variants the providers add. */
public class CompletionResultSet {
  private final List<LookupElement> elements = new ArrayList<>();

  public void addElement(LookupElement element) {
    elements.add(element);
  }

  public List<LookupElement> getElements() {
    return elements;
  }
}
