package com.intellij.database.schemaEditor.model.state;

import com.intellij.util.Function;

import org.jetbrains.annotations.NotNull;

/**
 * A single value edited as text: the text is the value converted by {@code from}, and text typed in becomes the value
 * through {@code to}.
 */
public class DbSingleValueTextModelState<T> extends DbSingleValueModelState<T> implements DbTextModelState {
  private final Function<? super T, String> myFrom;
  private final Function<? super String, ? extends T> myTo;
  private final boolean mySmall;
  private final boolean myMultiline;

  public DbSingleValueTextModelState(@NotNull Function<? super T, String> from,
                                     @NotNull Function<? super String, ? extends T> to,
                                     boolean small,
                                     boolean multiline) {
    // Starts from the value of empty text rather than null.
    super(to.fun(""));
    myFrom = from;
    myTo = to;
    mySmall = small;
    myMultiline = multiline;
  }

  @Override
  public @NotNull String getText() {
    T value = getValue();
    return value == null ? "" : myFrom.fun(value);
  }

  @Override
  public void setText(@NotNull String text) {
    setValue(myTo.fun(text));
  }

  @Override
  public boolean isSmall() {
    return mySmall;
  }

  @Override
  public boolean isMultiline() {
    return myMultiline;
  }
}
