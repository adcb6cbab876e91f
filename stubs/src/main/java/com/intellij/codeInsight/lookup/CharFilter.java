// Stand-in for the host platform.
package com.intellij.codeInsight.lookup;

/** What a character typed during completion does. */
public abstract class CharFilter {
  public enum Result { ADD_TO_PREFIX, SELECT_ITEM_AND_FINISH_LOOKUP, HIDE_LOOKUP }
}
