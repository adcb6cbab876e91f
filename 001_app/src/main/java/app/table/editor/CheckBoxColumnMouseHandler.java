package app.table.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click into the first column of a section's row of the option table expands or collapses the
 * section, as the expand and collapse keys do.
 */
final class CheckBoxColumnMouseHandler extends MouseAdapter {
   private final OptionTable table;

   CheckBoxColumnMouseHandler(OptionTable table) {
      this.table = table;
   }

   public void mouseClicked(MouseEvent e) {
      int row = table.rowAtPoint(e.getPoint());
      OptionTableModel model = (OptionTableModel) table.getModel();
      if (row < 0 || table.columnAtPoint(e.getPoint()) != 0 || !model.isGroupRow(row))
         return;
      SectionRow group = (SectionRow) model.getValueAt(row, 0);
      group.setExpanded(!group.isExpanded());
      model.fireTableStructureChanged();
      table.getSelectionModel().setSelectionInterval(row, row);
   }
}
