package com.intellij.database.psi;

import com.intellij.usages.TextChunk;
import com.intellij.usages.Usage;
import com.intellij.usages.UsagePresentation;
import org.jetbrains.annotations.NotNull;

/** A usage found in a database element (e.g. a table whose rows hold a searched text): shown by its text, navigated as the subclass says. */
public abstract class DbElementUsageBase<T extends DbElement> implements Usage, UsagePresentation {
  protected final String myText;
  protected final T myElement;
  private final TextChunk[] myTextChunks;

  protected DbElementUsageBase(@NotNull String text, @NotNull T element, TextChunk @NotNull [] textChunks) {
    myText = text;
    myElement = element;
    myTextChunks = textChunks;
  }

  protected abstract void doNavigate(boolean requestFocus);

  @Override
  public void navigate(boolean requestFocus) {
    doNavigate(requestFocus);
  }

  @Override
  public @NotNull UsagePresentation getPresentation() {
    return this;
  }

  @Override
  public TextChunk @NotNull [] getText() {
    return myTextChunks;
  }

  @Override
  public boolean isValid() {
    return myElement.isValid();
  }

  @Override
  public String toString() {
    return myText;
  }
}
