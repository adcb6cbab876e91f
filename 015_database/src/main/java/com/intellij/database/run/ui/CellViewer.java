// Stand-in for the data grid platform: a viewer of the value of a grid's cell (the maximized value view shows the one of the most
// suitable CellViewerFactory); it shows the grid's lead selected cell.
package com.intellij.database.run.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public interface CellViewer extends Disposable {
  /** The viewer an editor of a viewer belongs to (on the editor's user data). */
  Key<CellViewer> CELL_VIEWER_KEY = Key.create("CELL_VIEWER_KEY");

  @NotNull JComponent getComponent();

  @Nullable JComponent getPreferredFocusedComponent();

  /** Shows the grid's lead selected cell again (its selection or its value changed). */
  void update();

  @Override
  default void dispose() {
  }
}
