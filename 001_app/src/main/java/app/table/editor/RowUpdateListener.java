/*
 * Turns property changes on option entries into single-row updates of the table model. The row
 * index is found by walking the option model's entries in display order. A found row invalidates
 * the option model before the update is fired. Events from other sources, or for entries that are
 * not currently shown, are ignored.
 */
package app.table.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

final class RowUpdateListener implements PropertyChangeListener {
  private final OptionTableModel owner;

  RowUpdateListener(OptionTableModel model) {
    this.owner = model;
  }

  public void propertyChange(PropertyChangeEvent evt) {
    Object source = evt.getSource();
    if (source instanceof OptionEntry) {
      int rowIndex = rowIndexOf(source);
      // -1 means the entry is not shown, for example a child of a collapsed group.
      if (rowIndex > -1) {
        OptionTableModel.optionModel(this.owner).invalidate();
        this.owner.fireTableRowsUpdated(rowIndex, rowIndex);
      }
    }
  }

  // Counts the visible rows up to the given entry, descending into expanded groups.
  private int rowIndexOf(Object obj) {
    int i = Flags.debugLevel;
    int rowCount = 0;
    Iterator entries = OptionTableModel.optionModel(this.owner).entries();
    while (entries.hasNext()) {
      OptionEntry entry = (OptionEntry) entries.next();
      OptionEntry candidate = entry;
      scan:
      while (true) {
        if (candidate == obj) {
          return rowCount;
        }
        // The header row of a group is counted before its children.
        rowCount++;
        if (!entry.isGroup()) {
          break;
        }
        SectionRow group = (SectionRow) entry;
        if (!group.isExpanded()) {
          break;
        }
        int childIndex = 0;
        Iterator children = group.iterator();
        while (children.hasNext()) {
          candidate = (OptionEntry) children.next();
          if (i != 0) {
            continue scan;
          }
          if (candidate == obj) {
            // For an expanded group at row 2 with children A and B, rowCount is 3 after the
            // header, so A is row 3 and B is row 4.
            return rowCount + childIndex;
          }
          childIndex++;
          if (i != 0) {
            break;
          }
        }
        // Skips the whole group by its size, which must equal the number of children iterated.
        rowCount += group.size();
        if (i != 0) {
          return -1;
        }
        break;
      }
    }
    return -1;
  }
}
