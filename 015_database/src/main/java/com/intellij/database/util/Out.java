package com.intellij.database.util;

import org.jetbrains.annotations.NotNull;

/** Where extracted text goes. */
public interface Out {
  @NotNull Out appendText(@NotNull CharSequence text);

  /** Passes the text on to another out (a subclass changes it on the way). */
  class Wrapper implements Out {
    private final Out myDelegate;

    public Wrapper(@NotNull Out delegate) {
      myDelegate = delegate;
    }

    public @NotNull Out getDelegate() {
      return myDelegate;
    }

    @Override
    public @NotNull Out appendText(@NotNull CharSequence text) {
      myDelegate.appendText(text);
      return this;
    }
  }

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
