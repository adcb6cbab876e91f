package com.intellij.database.script;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.awt.Color;
import java.util.List;

/** What offers the places a query can run in (consoles, data sources, schemas, sessions). */
public class PersistenceConsoleProvider {
  /** An entry of the chooser of where to run: runs the query there, or opens its sub-entries. */
  public abstract static class Runner implements Runnable {
    public abstract @Nls String getDisplayName();

    public abstract @Nullable Icon getIcon();

    public abstract @Nullable Color getColor();

    /** Whether the place is already running (an open console or session). */
    public abstract boolean isAlreadyRunning();

    /** Whether the entry is the one taken among its parent's sub-entries without asking. */
    public abstract boolean isDefaultSubRunner();

    /** Whether the entry is taken without asking when it is the only one. */
    public abstract boolean shouldBeChosenIfAlone();

    public abstract @Nullable @Nls String getSecondaryText();

    /** The entries this one opens; empty for an entry that runs. */
    public @NotNull List<Runner> getSubRunners() {
      return List.of();
    }
  }
}
