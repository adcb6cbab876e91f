package com.intellij.database.util;

import org.jetbrains.annotations.NotNull;

/** Where extracted text goes. */
public interface Out {
  @NotNull Out appendText(@NotNull CharSequence text);

  /** Text kept in memory, read back with getString. */
  class Readable implements Out {
    private final StringBuilder myText = new StringBuilder();

    @Override
    public @NotNull Out appendText(@NotNull CharSequence text) {
      myText.append(text);
      return this;
    }

    public @NotNull String getString() {
      return myText.toString();
    }
  }
}
