// Stand-in for the host platform: a text with an optional mnemonic (this host keeps the plain text).
package com.intellij.openapi.util.text;

public final class TextWithMnemonic {
  private final String myText;

  private TextWithMnemonic(String text) {
    myText = text;
  }

  public static TextWithMnemonic fromPlainText(String text) {
    return new TextWithMnemonic(text);
  }

  public String getText() {
    return myText;
  }

  @Override
  public String toString() {
    return myText;
  }
}
