package app.table.editor;

import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The three columns of the option table: the expand icon of a section's row, the label of the row
 * and the value of its option, each drawn from the row's entry.
 */
final class EditorColumnModel extends DefaultTableColumnModel {
   final TableColumn toggleColumn;
   final TableColumn namesColumn;
   final TableColumn valuesColumn;

   EditorColumnModel() {
      EntryRenderer renderer = new EntryRenderer();
      int[] widths = { 18, 150, 150 };
      for (int i = 0; i < widths.length; i++) {
         TableColumn column = new TableColumn(i, widths[i], renderer, null);
         if (i == 0) {
            column.setMinWidth(18);
            column.setMaxWidth(18);
         }
         addColumn(column);
      }
      toggleColumn = getColumn(0);
      namesColumn = getColumn(1);
      valuesColumn = getColumn(2);
   }

   /** Draws a cell from the row's entry; the value of an option through its own renderer. */
   static final class EntryRenderer extends DefaultTableCellRenderer {
      private final Map valueRenderers = new HashMap();

      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
         if (!(value instanceof OptionEntry)) // a cell editor asking for the look of a plain value
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
         OptionEntry entry = (OptionEntry) value;
         if (column == 2 && !entry.isGroup()) {
            BeanPropertyItem item = (BeanPropertyItem) entry;
            TableCellRenderer renderer = valueRenderer(item, ((OptionTableModel) table.getModel()).getPanel());
            ((ItemAware) renderer).setEditor(item);
            return renderer.getTableCellRendererComponent(table, item.getValue(), isSelected, hasFocus, row, column);
         }
         String text = column == 0 ? null : ((OptionTableModel) table.getModel()).getLabel(entry);
         super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
         setIcon(column == 0 && entry.isGroup() ? (((SectionRow) entry).isExpanded() ? ColorDefaults.expandedIcon() : ColorDefaults.collapsedIcon()) : null);
         setFont(entry.isGroup() ? table.getFont().deriveFont(Font.BOLD) : table.getFont());
         setHorizontalAlignment(column == 0 ? JLabel.CENTER : JLabel.LEADING);
         return this;
      }

      private TableCellRenderer valueRenderer(BeanPropertyItem item, OptionTablePanel panel) {
         TableCellRenderer renderer = (TableCellRenderer) valueRenderers.get(item);
         if (renderer == null) {
            Flags option = item.getFlags();
            ItemCellRenderer cell = new ItemCellRenderer();
            Object own = option.getAttribute(ComponentFactory.TABLE_RENDERER_KEY);
            if (own instanceof TableCellRenderer)
               cell.setTableRenderer((TableCellRenderer) own);
            else if (option instanceof BooleanOptionItem)
               cell.setTableRenderer(new CheckBoxRenderer());
            else if (option instanceof ColorTests)
               cell.setTableRenderer(new ColorCellRenderer());
            else if (option instanceof ChoiceParameter)
               cell.setTableRenderer(new TranslatingRenderer(option, panel.getTranslator()));
            else
               cell.setTableRenderer(new ItemTableRenderer());
            renderer = cell;
            valueRenderers.put(item, renderer);
         }
         return renderer;
      }
   }
}
