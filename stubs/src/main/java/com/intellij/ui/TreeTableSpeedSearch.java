// Stand-in for the host platform: typing in a tree table selects the first row whose text (the converter's) contains the typed text.
package com.intellij.ui;

import com.intellij.ui.treeStructure.treetable.TreeTable;

import javax.swing.Timer;
import javax.swing.tree.TreePath;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.function.Function;

public final class TreeTableSpeedSearch {
  private final StringBuilder myTyped = new StringBuilder();

  private TreeTableSpeedSearch(TreeTable table, Function<? super TreePath, String> converter) {
    Timer reset = new Timer(1000, e -> myTyped.setLength(0));
    reset.setRepeats(false);
    table.addKeyListener(new KeyAdapter() {
      @Override
      public void keyTyped(KeyEvent e) {
        if (Character.isISOControl(e.getKeyChar())) return;
        myTyped.append(e.getKeyChar());
        reset.restart();
        String typed = myTyped.toString().toLowerCase(Locale.ROOT);
        for (int row = 0; row < table.getTree().getRowCount(); row++) {
          String text = converter.apply(table.getTree().getPathForRow(row));
          if (text != null && text.toLowerCase(Locale.ROOT).contains(typed)) {
            table.getSelectionModel().setSelectionInterval(row, row);
            table.scrollRectToVisible(table.getCellRect(row, 0, true));
            return;
          }
        }
      }
    });
  }

  public static TreeTableSpeedSearch installOn(TreeTable table, Function<? super TreePath, String> converter) {
    return new TreeTableSpeedSearch(table, converter);
  }

  /** Whether the search also looks into collapsed nodes (this host searches the visible rows). */
  public void setCanExpand(boolean canExpand) {}
}
