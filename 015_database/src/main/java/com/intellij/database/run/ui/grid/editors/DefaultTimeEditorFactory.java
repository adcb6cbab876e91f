// Stand-in for the data grid platform: the editor factory of time cells; its subclasses give the format of their columns' times.
package com.intellij.database.run.ui.grid.editors;

public abstract class DefaultTimeEditorFactory extends FormatBasedGridCellEditorFactory {
}
