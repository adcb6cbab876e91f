// Stand-in for the host platform: how a name matcher treats the letters' case.
package com.intellij.util.text.matching;

public enum MatchingMode { IGNORE_CASE, MATCH_CASE, FIRST_LETTER }
