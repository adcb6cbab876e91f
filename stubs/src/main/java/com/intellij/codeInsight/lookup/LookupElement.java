// Stand-in for the host platform.
package com.intellij.codeInsight.lookup;

/** One completion variant. */
public abstract class LookupElement {
  public abstract String getLookupString();

  @Override
  public String toString() {
    return getLookupString();
  }
}
