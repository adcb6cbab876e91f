package com.intellij.database.extractors;

import org.jetbrains.annotations.NotNull;

/** A value shown as its text (the text a binary value stands for). */
public class TextInfo {
  public final String text;

  public TextInfo(@NotNull String text) {
    this.text = text;
  }

  public @NotNull String getText() {
    return text;
  }
}
