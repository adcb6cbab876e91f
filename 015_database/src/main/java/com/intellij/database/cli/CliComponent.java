/*
 * Base for a UI control bound to one CLI argument. Subclasses recognize their part of a parsed
 * command line with isMyLexeme and absorb it with changeState. They render it back through
 * getFullArgument and notify registered listeners through fireComponentChanged.
 */
package com.intellij.database.cli;

import com.intellij.database.cli.argument.CliArgument;
import com.intellij.database.psi.DbElement;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.util.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CliComponent {
  /**
   * Plain list with no synchronization; duplicates are kept, so a listener added twice is called
   * twice.
   */
  private final List<Consumer<CliComponent>> myListeners = new ArrayList<>();

  protected CliComponent() {
  }

  public final void addListener(@NotNull Consumer<CliComponent> listener) {
    myListeners.add(listener);
  }

  protected final void fireComponentChanged() {
    // Listeners run in the order they were added, and each receives this component.
    myListeners.forEach(it -> it.consume(this));
  }

  public void initialize(@NotNull CliPanelDecorator panelDecorator) {
  }

  public boolean isHideable() {
    return true;
  }

  public abstract @NotNull String getFullArgument(@NotNull CliContextDescriptor cd);

  public abstract @NotNull CliArgument getArgument();

  public abstract @NotNull JComponent getComponent();

  public abstract @Nullable @NlsContexts.Label String getLabel();

  public @NlsContexts.DetailedDescription @Nullable String getDescription() {
    return null;
  }

  public abstract @NotNull String getName();

  public abstract boolean isMyLexeme(@NotNull String commandLine, @NotNull CliLexeme currentLexeme, @NotNull CliLexeme nextLexeme, @NotNull CliContextDescriptor cd);

  public abstract void changeState(@NotNull String commandLine, @NotNull CliLexeme currentLexeme, @NotNull CliLexeme nextLexeme, @NotNull CliContextDescriptor cd);

  public abstract void reset(@NotNull CliContextDescriptor cd);

  /**
   * By default reports false and changes nothing; subclasses override this to set themselves up
   * from the given elements.
   */
  public boolean configure(@NotNull Collection<DbElement> elements, @NotNull CliContextDescriptor cd) {
    return false;
  }

  public boolean isAppendInTheEnd(@NotNull CliContextDescriptor cd) {
    // Defers to the bound argument's own rule for the given context.
    return getArgument().isAppendInTheEnd(cd);
  }
}
