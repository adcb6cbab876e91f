// Stand-in for the host platform.
package com.intellij.ui;

import javax.swing.JTable;
import javax.swing.Timer;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Typing in a table selects the first row with a cell the typed text matches (reset after a second's pause). */
public final class TableSpeedSearch {
  private final StringBuilder myTyped = new StringBuilder();
  private SpeedSearchComparator myComparator = new SpeedSearchComparator(true);

  private TableSpeedSearch(JTable table) {
    Timer reset = new Timer(1000, e -> myTyped.setLength(0));
    reset.setRepeats(false);
    table.addKeyListener(new KeyAdapter() {
      @Override
      public void keyTyped(KeyEvent e) {
        if (Character.isISOControl(e.getKeyChar())) return;
        myTyped.append(e.getKeyChar());
        reset.restart();
        String typed = myTyped.toString();
        for (int row = 0; row < table.getRowCount(); row++) {
          for (int column = 0; column < table.getColumnCount(); column++) {
            Object value = table.getValueAt(row, column);
            if (value != null && myComparator.matchingFragments(typed, value.toString()) != null) {
              table.getSelectionModel().setSelectionInterval(row, row);
              table.scrollRectToVisible(table.getCellRect(row, column, true));
              return;
            }
          }
        }
      }
    });
  }

  /** How the typed text is matched against a cell's text (by default, at its start). */
  public void setComparator(SpeedSearchComparator comparator) {
    myComparator = comparator;
  }

  public static TableSpeedSearch installOn(JTable table) {
    return new TableSpeedSearch(table);
  }
}
