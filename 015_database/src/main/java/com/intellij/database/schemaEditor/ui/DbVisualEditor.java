/*
 * Declares what a visual schema editor exposes to layout code: its Swing component, its focus
 * target, its field size, and whether it is laid out vertically or scrolls. Compound forms use a
 * six-column grid.
 */
package com.intellij.database.schemaEditor.ui;

import com.intellij.database.dataSource.url.FieldSize;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.model.state.DbModelState;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public interface DbVisualEditor<E extends BasicElement, S extends DbModelState> extends DbEditor<E, S> {
  int COMPOUND_GRID_WIDTH = 6;

  @NotNull JComponent getComponent();

  @NotNull JComponent getPreferredFocusComponent();

  @NotNull FieldSize getFieldSize();

  boolean isVertical();

  boolean isScrolling();
}
