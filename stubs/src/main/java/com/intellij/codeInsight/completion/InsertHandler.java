// Stand-in for the host platform.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

/** Adjusts the text after a completion variant was inserted. */
public interface InsertHandler<T extends LookupElement> {
  void handleInsert(InsertionContext context, T item);
}
