package app.table.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Makes the small widgets of option editors (text fields, the "..." buttons of fields with a
 * chooser) and names the attributes that set an option's renderer and editor.
 */
final class ComponentFactory {
   static final String RENDERER_KEY = "OptionItem.renderer";
   static final String EDITOR_KEY = "OptionItem.editor";
   static final String TABLE_RENDERER_KEY = "OptionItem.tableRenderer";
   static final String LISTCELL_RENDERER_KEY = "OptionItem.listCellRenderer";
   static final String POPUP_EDITOR_KEY = "OptionItem.popupEditor";
   static final String COMPONENT_FACTORY_KEY = "OptionItem.componentFactory";
   static final String IN_DIALOG_KEY = "OptionItem.inDialog";
   static final String IN_DIALOG = IN_DIALOG_KEY;
   static final String PARENT_COMPONENT_KEY = "OptionItem.parentComponent";
   static final String LOCATION_POLICY_KEY = "OptionItem.locationPolicy";
   static final String DISPLAY_STRING = "OptionItem.displayString";

   static Class componentClass;
   static Class locationPolicyClass;
   static Class objectClass;

   private ComponentFactory() {
   }

   static Class classForName(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   static JTextField createTextField() {
      return new JTextField();
   }

   /** A square "..." button as high as the text field beside it. */
   static JButton createButton(int height) {
      JButton b = new JButton("...");
      b.setMargin(new java.awt.Insets(0, 2, 0, 2));
      b.setPreferredSize(new Dimension(height, height));
      return b;
   }

   /** A combo box of an option editor: it shows a few more rows than Swing's default. */
   static void configure(JComboBox combo) {
      combo.setMaximumRowCount(12);
   }

   /** Gives the component of a table cell editor the table's font. */
   static void install(SettingEditor editor, JComponent component, Font font) {
      component.setFont(font);
   }

   /** Gives the component of a table cell editor made before its table: the font of tables. */
   static void install(JComponent component) {
      component.setFont(javax.swing.UIManager.getFont("Table.font"));
   }

   /** The background of options that may not be edited. */
   static Color getProhibitedBackground() {
      return new Color(230, 230, 230);
   }
}
