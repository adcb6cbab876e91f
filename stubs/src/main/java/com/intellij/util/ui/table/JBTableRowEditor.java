// Stand-in for the host platform: edits a whole table row in one panel.
package com.intellij.util.ui.table;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;

public abstract class JBTableRowEditor extends JPanel {
  /** Fills the panel from the row before it is shown. */
  public abstract void prepareEditor(JTable table, int row);

  /** The edited row. */
  public abstract JBTableRow getValue();

  public abstract JComponent getPreferredFocusedComponent();

  public abstract JComponent[] getFocusableComponents();
}
