package app.table.editor;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.table.TableCellEditor;

/**
 * The options of a handler as one table: a row for each option, with its label and its value,
 * under the expandable rows of their sections; below the table the long description of the
 * selected row. Values are edited in the table; apply writes them to the options, refresh shows
 * the options' values again and reset their defaults.
 */
public class OptionTablePanel extends ItemGroup {
   /** The attribute of an option holding a table cell editor of its own. */
   static final String TABLE_EDITOR_KEY = "OptionItem.tableEditor";

   private final AppContext context;
   private final Map overrides;
   private final Translator translator;
   private final OptionTableModel model;
   private final OptionTable table;
   private final JTextArea description = new JTextArea(3, 20);
   private final JPanel component = new JPanel(new BorderLayout());

   public OptionTablePanel(AppContext context) {
      this(context, null);
   }

   /** The options map holds editor settings such as ItemEditor.selectTextOnFocusGained. */
   public OptionTablePanel(AppContext context, Map options) {
      this.context = context;
      overrides = options;
      translator = context.getBundle() != null ? context.getBundle() : AppContext.getTranslator();
      model = new OptionTableModel(this, context, translator);
      table = new OptionTable(model);
      TableEditorDispatcher editors = new TableEditorDispatcher(options);
      for (Iterator it = context.getItems().iterator(); it.hasNext();) {
         Flags item = (Flags) it.next();
         editors.putEditor(item, editorFor(item, options, translator));
      }
      table.getColumnModel().getColumn(2).setCellEditor(editors);
      description.setEditable(false);
      description.setLineWrap(true);
      description.setWrapStyleWord(true);
      description.setOpaque(false);
      table.getSelectionModel().addListSelectionListener(new SelectionTextListener(this));
      component.add(new JScrollPane(table), BorderLayout.CENTER);
      component.add(description, BorderLayout.SOUTH);
      // as the component editor is, so that the options' constraints enable and disable its rows
      context.addEditor(this);
   }

   /** As in the editor factory, colour options that take text get a text field with the colour popup, the others the popup alone. */
   private static TableCellEditor editorFor(Flags item, Map options, Translator translator) {
      if (item instanceof ColorTests && ColorTextFieldEditor.allowsTextInput(item, options))
         return new TableColorEditor((ColorTests) item, translator);
      if (item instanceof ColorTests)
         return new ColorCellEditor((ColorTests) item, translator);
      if (item instanceof BooleanOptionItem)
         return new CheckBoxCellEditor();
      if (item instanceof ChoiceParameter)
         return new ComboCellEditor((ChoiceParameter) item, translator);
      if (item instanceof UrlOptionItem)
         return new FileChooserCellEditor();
      if (item instanceof DoubleItem)
         return new DecimalCellEditor(new DecimalSeparatorDocument(null));
      if (item instanceof IntOptionItem)
         return new NumberCellEditor();
      return new ItemTableCellEditor();
   }

   AppContext getContext() {
      return context;
   }

   /** The editor settings given to the constructor; null when there were none. */
   Map getOverrides() {
      return overrides;
   }

   Translator getTranslator() {
      return translator;
   }

   public JComponent getComponent() {
      return component;
   }

   /** The key the editor of an option is registered under: its name. */
   static String getEditorKey(Flags item) {
      return item.getName();
   }

   static String getEditorAttributeKey() {
      return TABLE_EDITOR_KEY;
   }

   /** Makes the editors that cell editors of this table open in their dialogs, translated as the table is. */
   static ItemEditorFactory getEditorFactory(OptionTablePanel panel) {
      PropertyKeys factory = new PropertyKeys();
      factory.setContext(panel.translator);
      return factory;
   }

   static OptionTable table(OptionTablePanel panel) {
      return panel.table;
   }

   static OptionTableModel model(OptionTablePanel panel) {
      return panel.model;
   }

   static void setSelectedText(OptionTablePanel panel, String text) {
      panel.description.setText(text);
   }
}
