package com.jetbrains.cidr.execution;

import com.jetbrains.cidr.ui.InvalidItem;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import java.awt.Component;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The combo boxes of the C/C++ run configuration editors: targets shown by their names.
 */
public final class CidrRunConfigurationEditorUtil {
  private CidrRunConfigurationEditorUtil() {}

  public static @NotNull JComboBox<Object> createCombo() {
    JComboBox<Object> comboBox = new JComboBox<>();
    comboBox.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Object shown = value instanceof CidrBuildTarget<?> target ? target.getName() : value == null ? "" : value;
        return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
      }
    });
    return comboBox;
  }

  /** Selects the item; when the combo box does not hold it, the invalid item stands for it (as an InvalidItem). */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static void setSelectedItem(@NotNull JComboBox comboBox, @Nullable Object item, @Nullable Object invalidItem) {
    for (int i = 0; i < comboBox.getItemCount(); i++) {
      if (java.util.Objects.equals(comboBox.getItemAt(i), item)) {
        comboBox.setSelectedIndex(i);
        return;
      }
    }
    if (invalidItem != null) {
      InvalidItem<Object> invalid = new InvalidItem<>(invalidItem);
      comboBox.addItem(invalid);
      comboBox.setSelectedItem(invalid);
    }
    else {
      comboBox.setSelectedItem(null);
    }
  }
}
