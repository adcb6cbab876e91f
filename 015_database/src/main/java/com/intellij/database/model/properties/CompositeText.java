package com.intellij.database.model.properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** A source text made of fragments of kinds (plain text, a compact definition...), each with the error found in it, if any. */
public interface CompositeText {
  enum Kind {PLAIN_TEXT, COMPACT_DEFINITION, FULL_DEFINITION}

  interface Fragment {
    @NotNull Kind getKind();

    int getLength();

    @Nullable String getError();

    /** The fragment's part of the whole text. */
    @NotNull CharSequence getText();

    /** Where the fragment starts and ends in the whole text. */
    int getBegin();

    int getEnd();
  }

  @NotNull String getText();

  @NotNull List<? extends Fragment> getFragments();

  default int length() {
    return getText().length();
  }
}
