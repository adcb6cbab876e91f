package com.intellij.database.script;

import com.intellij.database.model.properties.CompositeText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Objects;

/** A text with its fragments given at once: the whole text of one kind, or fragments that cover it. */
public class SimpleCompositeText implements CompositeText {
  private final String myText;
  private final List<SimpleFragment> myFragments;

  public SimpleCompositeText(@NotNull String text, @NotNull Kind kind) {
    this(text, List.of(new SimpleFragment(text, 0, text.length(), kind, null)));
  }

  public SimpleCompositeText(@NotNull String text, @NotNull List<SimpleFragment> fragments) {
    myText = text;
    myFragments = List.copyOf(fragments);
  }

  @Override
  public @NotNull String getText() {
    return myText;
  }

  @Override
  public @NotNull List<SimpleFragment> getFragments() {
    return myFragments;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SimpleCompositeText other && myText.equals(other.myText) && myFragments.equals(other.myFragments);
  }

  @Override
  public int hashCode() {
    return myText.hashCode();
  }

  @Override
  public String toString() {
    return myText;
  }

  /** The range [begin, end) of the whole text, its kind and the error found in it, if any. */
  public static final class SimpleFragment implements Fragment {
    private final String myWhole;
    private final int myBegin;
    private final int myEnd;
    private final Kind myKind;
    private final @Nullable String myError;

    public SimpleFragment(@NotNull String whole, int begin, int end, @NotNull Kind kind, @Nullable String error) {
      myWhole = whole;
      myBegin = begin;
      myEnd = end;
      myKind = kind;
      myError = error;
    }

    @Override
    public @NotNull Kind getKind() {
      return myKind;
    }

    @Override
    public int getLength() {
      return myEnd - myBegin;
    }

    @Override
    public @Nullable String getError() {
      return myError;
    }

    @Override
    public @NotNull CharSequence getText() {
      return myWhole.subSequence(myBegin, myEnd);
    }

    @Override
    public int getBegin() {
      return myBegin;
    }

    @Override
    public int getEnd() {
      return myEnd;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof SimpleFragment other && myBegin == other.myBegin && myEnd == other.myEnd && myKind == other.myKind &&
             Objects.equals(myError, other.myError);
    }

    @Override
    public int hashCode() {
      return myBegin * 31 + myEnd;
    }
  }
}
