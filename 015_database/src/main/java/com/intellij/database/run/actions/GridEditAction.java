package com.intellij.database.run.actions;

/** A grid action that changes the grid's data (its cells, rows or columns). */
public interface GridEditAction extends GridAction {
}
