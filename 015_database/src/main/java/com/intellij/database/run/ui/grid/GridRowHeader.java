// Stand-in for the data grid platform: the header beside a grid's rows (their numbers).
package com.intellij.database.run.ui.grid;

import javax.swing.JComponent;

public abstract class GridRowHeader extends JComponent {
}
