package app.table.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * The rows of the option table: a row for each section with a name, followed by the rows of its
 * options while it is expanded; the options of a section without a name stand at the top level.
 * Every column of a row holds the row's entry; column 2 edits the option's value.
 */
final class OptionTableModel extends AbstractTableModel {
   private final OptionTablePanel panel;
   private final List entries = new ArrayList();
   private final Map labels = new HashMap();
   private List rows;

   OptionTableModel(OptionTablePanel panel, AppContext context, Translator translator) {
      this.panel = panel;
      RowUpdateListener rowUpdater = new RowUpdateListener(this);
      for (int i = 0; i < context.getSectionCount(); i++) {
         OptionSection section = context.getSection(i);
         String prefix = context.getName() + "." + (section.getName().length() == 0 ? "" : section.getName() + ".");
         SectionRow group = section.getName().length() == 0 ? null : new SectionRow(section);
         if (group != null) {
            entries.add(group);
            panel.addChild(group);
            labels.put(group, translate(translator, context.getName() + "." + section.getName(), section.getName()));
         }
         for (int j = 0; j < section.getItemCount(); j++) {
            Flags item = section.getItem(j);
            BeanPropertyItem entry = BeanPropertyItem.create(item);
            entry.addPropertyChangeListener(rowUpdater);
            labels.put(entry, translate(translator, prefix + item.getDescription(), item.getDescription()));
            if (group == null) {
               entries.add(entry);
               panel.addChild(entry);
            } else {
               group.addChild(entry);
            }
         }
      }
   }

   private static String translate(Translator translator, String key, String text) {
      String translated = translator == null ? null : translator.translate(key);
      return translated == null || translated.equals(key) ? text : translated;
   }

   OptionTablePanel getPanel() {
      return panel;
   }

   /** This model as the source of its top-level entries and of the row cache. */
   static OptionTableModel optionModel(OptionTableModel model) {
      return model;
   }

   Iterator entries() {
      return entries.iterator();
   }

   /** Drops the cached rows; they are taken again from the entries and their expanded state. */
   void invalidate() {
      rows = null;
   }

   private List rows() {
      if (rows == null) {
         rows = new ArrayList();
         for (int i = 0; i < entries.size(); i++) {
            OptionEntry entry = (OptionEntry) entries.get(i);
            rows.add(entry);
            if (entry.isGroup() && ((SectionRow) entry).isExpanded()) {
               for (Iterator it = ((SectionRow) entry).iterator(); it.hasNext();)
                  rows.add(it.next());
            }
         }
      }
      return rows;
   }

   /** The text shown for the entry: its translated label. */
   String getLabel(OptionEntry entry) {
      return (String) labels.get(entry);
   }

   boolean isGroupRow(int row) {
      return ((OptionEntry) rows().get(row)).isGroup();
   }

   /** Whether the option of the row may be selected; section rows always may. */
   boolean isSelectable(int row) {
      Object entry = rows().get(row);
      return !(entry instanceof BeanPropertyItem) || ((BeanPropertyItem) entry).isSelectable();
   }

   public int getRowCount() {
      return rows().size();
   }

   public int getColumnCount() {
      return 3;
   }

   public Object getValueAt(int row, int column) {
      return rows().get(row);
   }

   public boolean isCellEditable(int row, int column) {
      OptionEntry entry = (OptionEntry) rows().get(row);
      return column == 2 && !entry.isGroup() && entry.isEditable();
   }

   public void setValueAt(Object value, int row, int column) {
      ((BeanPropertyItem) rows().get(row)).setValue(value);
   }

   public void fireTableChanged(TableModelEvent e) {
      if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
         invalidate();
      super.fireTableChanged(e);
   }
}
