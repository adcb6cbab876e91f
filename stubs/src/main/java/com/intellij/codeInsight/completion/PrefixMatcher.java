// Stand-in for the host platform: matches completion variants against the typed prefix.
package com.intellij.codeInsight.completion;

public abstract class PrefixMatcher {
  protected final String myPrefix;

  protected PrefixMatcher(String prefix) {
    myPrefix = prefix;
  }

  public String getPrefix() {
    return myPrefix;
  }

  public abstract boolean prefixMatches(String name);

  public abstract PrefixMatcher cloneWithPrefix(String prefix);
}
