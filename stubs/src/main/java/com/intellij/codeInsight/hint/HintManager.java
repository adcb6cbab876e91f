// Stand-in for the host platform.
package com.intellij.codeInsight.hint;

public abstract class HintManager {
  public static final short ABOVE = 1;
  public static final short UNDER = 2;
  public static final short LEFT = 3;
  public static final short RIGHT = 4;
}
