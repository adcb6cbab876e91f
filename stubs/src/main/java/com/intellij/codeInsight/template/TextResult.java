// Stand-in for the host platform.
package com.intellij.codeInsight.template;

/** A plain text value. */
public final class TextResult implements Result {
  private final String myText;

  public TextResult(String text) {
    myText = text;
  }

  public String getText() {
    return myText;
  }

  @Override
  public String toString() {
    return myText;
  }
}
