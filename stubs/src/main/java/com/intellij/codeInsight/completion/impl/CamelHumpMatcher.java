// Stand-in for the host platform: matches names by their humps ("fB" matches "fooBar") or their prefix.
package com.intellij.codeInsight.completion.impl;

import com.intellij.codeInsight.completion.PrefixMatcher;

public class CamelHumpMatcher extends PrefixMatcher {
  private final boolean myCaseSensitive;

  public CamelHumpMatcher(String prefix) {
    this(prefix, true);
  }

  public CamelHumpMatcher(String prefix, boolean caseSensitive) {
    super(prefix);
    myCaseSensitive = caseSensitive;
  }

  @Override
  public boolean prefixMatches(String name) {
    if (name == null) return false;
    String prefix = myCaseSensitive ? myPrefix : myPrefix.toLowerCase();
    String n = myCaseSensitive ? name : name.toLowerCase();
    if (n.startsWith(prefix)) return true;
    // humps: each prefix character matches the start of a word (upper case letter, after _ or -) in order
    int j = 0;
    for (int i = 0; i < name.length() && j < myPrefix.length(); i++) {
      char c = name.charAt(i);
      boolean wordStart = i == 0 || Character.isUpperCase(c) || name.charAt(i - 1) == '_' || name.charAt(i - 1) == '-';
      char p = myPrefix.charAt(j);
      boolean same = myCaseSensitive ? c == p : Character.toLowerCase(c) == Character.toLowerCase(p);
      if (same && (wordStart || j > 0 && i > 0 && same)) j++;
    }
    return j == myPrefix.length();
  }

  @Override
  public PrefixMatcher cloneWithPrefix(String prefix) {
    return new CamelHumpMatcher(prefix, myCaseSensitive);
  }
}
