// Stand-in for the host platform.
package com.intellij.codeInsight.lookup;

/** One completion variant. */
public abstract class LookupElement {
  public abstract String getLookupString();

  /** Called after the variant's lookup string was inserted. */
  public void handleInsert(com.intellij.codeInsight.completion.InsertionContext context) {
  }

  @Override
  public String toString() {
    return getLookupString();
  }
}
