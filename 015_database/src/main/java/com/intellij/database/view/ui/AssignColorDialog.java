package com.intellij.database.view.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.explorer.ColorSelectionItem;
import com.intellij.database.explorer.ColorSelectionItems;
import com.intellij.database.psi.DbElement;
import com.intellij.database.view.DatabaseColorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.util.Set;

/** Picks the color of database elements: one of the colors the picker offers, for the elements alone or with what is in them. */
public class AssignColorDialog extends DialogWrapper {
  private final Set<DbElement> myElements;
  private final boolean myShared;
  private final JBList<ColorSelectionItem> myColors =
    new JBList<>(ColorSelectionItems.INSTANCE.getAllSelectionItems().stream().filter(item -> item.isVisible(true)).toList());
  private final JBCheckBox myRecursively = new JBCheckBox(DatabaseBundle.message("AssignColorDialog.recursively"));

  /** With the elements' color kept in the project's shared settings when shared, else in the local ones. */
  public AssignColorDialog(@NotNull Project project, @NotNull Set<DbElement> elements, boolean recursively, boolean shared) {
    super(project);
    myElements = elements;
    myShared = shared;
    myRecursively.setSelected(recursively);
    myColors.setCellRenderer(new ColoredListCellRenderer<>() {
      @Override
      protected void customizeCellRenderer(@NotNull JList<? extends ColorSelectionItem> list, ColorSelectionItem value, int index,
                                           boolean selected, boolean hasFocus) {
        setIcon(value.getIcon(value.getColorId()));
        append(value.displayName());
      }
    });
    myColors.setSelectedIndex(0);
    setTitle(DatabaseBundle.message("DatabaseNameColorExtension.choose.color.title"));
    init();
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    JPanel panel = new JPanel(new BorderLayout(0, 8));
    panel.add(myColors, BorderLayout.CENTER);
    panel.add(myRecursively, BorderLayout.SOUTH);
    return panel;
  }

  @Override
  protected void doOKAction() {
    ColorSelectionItem item = myColors.getSelectedValue();
    if (item != null) {
      for (DbElement element : myElements) {
        DatabaseColorManager.setColorId(element, item.getColorId(), myRecursively.isSelected(), myShared);
      }
    }
    super.doOKAction();
  }
}
