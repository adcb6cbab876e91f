package app.table.editor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The editor of one option section: a label and an editor for each option, one row each.
 * apply writes the edited values to the options, refresh shows the options' values again and
 * reset shows their defaults.
 */
class SettingsPanel extends ItemGroup {
   private final OptionSection section;
   private final JPanel panel;

   SettingsPanel(OptionSection section, PropertyKeys factory) {
      super(section.getItemCount());
      this.section = section;
      panel = new JPanel(new GridBagLayout());
      panel.setBorder(BorderFactory.createEmptyBorder(6, 6, 0, 6));
      Translator translator = factory.getContext();
      Object context = section.getOption(OptionSection.CONTEXT_KEY);
      GridBagConstraints label = new GridBagConstraints();
      label.anchor = GridBagConstraints.NORTHWEST;
      label.insets = new Insets(1, 6, 4, 4);
      label.gridx = 0;
      GridBagConstraints field = new GridBagConstraints();
      field.anchor = GridBagConstraints.NORTHWEST;
      field.fill = GridBagConstraints.HORIZONTAL;
      field.weightx = 1;
      field.insets = new Insets(1, 3, 4, 6);
      field.gridx = 1;
      int row = 0;
      for (int i = 0; i < section.getItemCount(); i++) {
         Flags item = section.getItem(i);
         SettingEditor editor = factory.createEditor(item);
         if (editor instanceof ComponentHost)
            addChild((ComponentHost) editor);
         JComponent component = componentOf(editor);
         if (component == null)
            continue;
         label.gridy = field.gridy = row++;
         String text = item.getDescription();
         if (translator != null) {
            String key = (context == null ? "" : context + ".") + (section.getName().length() == 0 ? "" : section.getName() + ".") + text;
            String translated = translator.translate(key);
            if (translated != null && !translated.equals(key))
               text = translated;
         }
         JLabel l = new JLabel(text);
         l.setLabelFor(component);
         if (item.getTipText() != null) {
            l.setToolTipText(item.getTipText());
            component.setToolTipText(item.getTipText());
         }
         panel.add(l, label);
         panel.add(component, field);
      }
      GridBagConstraints filler = new GridBagConstraints();
      filler.gridx = 0;
      filler.gridy = row;
      filler.gridwidth = 2;
      filler.weighty = 1;
      filler.fill = GridBagConstraints.BOTH;
      panel.add(new JPanel(), filler);
   }

   private static JComponent componentOf(SettingEditor editor) {
      if (editor instanceof ItemEditor)
         return ((ItemEditor) editor).getComponent();
      if (editor instanceof ComponentHost)
         return ((ComponentHost) editor).getComponent();
      return null;
   }

   OptionSection getSection() {
      return section;
   }

   public JComponent getComponent() {
      return panel;
   }
}
