package app.table.editor;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;

/**
 * The table cell editor of a boolean option: a check box whose state is the edited value.
 */
final class CheckBoxCellEditor extends DefaultCellEditor {
   CheckBoxCellEditor() {
      super(new JCheckBox());
   }
}
