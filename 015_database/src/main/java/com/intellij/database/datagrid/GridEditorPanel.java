// Stand-in for the data grid platform: a one-line editor of a grid's filter or ORDER BY text.
package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public interface GridEditorPanel {
  @NotNull JComponent getComponent();

  @NotNull String getText();

  void setText(@NotNull String text);

  /** Applies the text to the grid (reloads with it). */
  void apply();
}
