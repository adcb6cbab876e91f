// Stand-in for the host platform: a combo of kinds, each a name with an icon and a value.
package com.intellij.ide.actions;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import java.awt.BorderLayout;
import java.awt.Component;

public class TemplateKindCombo extends JPanel {
  private final JComboBox<Item> myCombo = new JComboBox<>();

  public record Item(String name, Icon icon, String value) {
    @Override
    public String toString() {
      return name;
    }
  }

  public TemplateKindCombo() {
    super(new BorderLayout());
    add(myCombo, BorderLayout.CENTER);
    myCombo.setRenderer(new ListCellRenderer<>() {
      private final JLabel myLabel = new JLabel();

      @Override
      public Component getListCellRendererComponent(JList<? extends Item> list, Item value, int index, boolean selected, boolean focus) {
        myLabel.setText(value == null ? "" : value.name());
        myLabel.setIcon(value == null ? null : value.icon());
        return myLabel;
      }
    });
  }

  public void addItem(String presentableName, Icon icon, String name) {
    myCombo.addItem(new Item(presentableName, icon, name));
  }

  public JComboBox<Item> getComboBox() {
    return myCombo;
  }

  public String getSelectedName() {
    Item item = (Item)myCombo.getSelectedItem();
    return item == null ? null : item.value();
  }

  public void setSelectedName(String name) {
    for (int i = 0; i < myCombo.getItemCount(); i++) {
      if (myCombo.getItemAt(i).value().equals(name)) {
        myCombo.setSelectedIndex(i);
        return;
      }
    }
  }
}
