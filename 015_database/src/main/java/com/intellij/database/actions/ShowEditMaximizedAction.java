package com.intellij.database.actions;

import org.jetbrains.annotations.NotNull;

import java.awt.BorderLayout;

/** Where the maximized value view is put beside its grid. */
public final class ShowEditMaximizedAction {
  private ShowEditMaximizedAction() {
  }

  /** The side of the grid the view goes to (its right). */
  public static @NotNull Object getPosition() {
    return BorderLayout.EAST;
  }
}
