// Stand-in for the host platform: a choose-by-name panel: a field of the name typed and the list of the model's items whose
// names hold it (case aside), by their full names; the item selected is the chosen one.
package com.intellij.ide.util.gotoByName;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Locale;

public class ChooseByNamePanel {
  private final ContributorsBasedGotoByModel myModel;
  private final JTextField myField;
  private final DefaultListModel<Object> myItems = new DefaultListModel<>();
  private final JList<Object> myList = new JList<>(myItems);
  private final JPanel myPanel = new JPanel(new BorderLayout());

  public ChooseByNamePanel(@NotNull Project project, @NotNull ContributorsBasedGotoByModel model, @NotNull String initialText,
                           boolean isCheckboxVisible, @Nullable PsiElement context) {
    myModel = model;
    myField = new JTextField(initialText);
    myField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        rebuildList();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        rebuildList();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        rebuildList();
      }
    });
    myList.setCellRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
        return super.getListCellRendererComponent(list, myModel.getFullName(value), index, selected, focus);
      }
    });
    myPanel.add(new JLabel(model.getPromptText()), BorderLayout.NORTH);
    JPanel center = new JPanel(new BorderLayout());
    center.add(myField, BorderLayout.NORTH);
    center.add(new JScrollPane(myList), BorderLayout.CENTER);
    myPanel.add(center, BorderLayout.CENTER);
    rebuildList();
  }

  private void rebuildList() {
    String pattern = myField.getText().trim();
    String lower = pattern.toLowerCase(Locale.ROOT);
    myItems.clear();
    for (String name : myModel.getNames(false)) {
      if (!name.toLowerCase(Locale.ROOT).contains(lower)) continue;
      for (Object item : myModel.getElementsByName(name, false, pattern)) myItems.addElement(item);
    }
    if (!myItems.isEmpty()) myList.setSelectedIndex(0);
  }

  public @NotNull JComponent getPanel() {
    return myPanel;
  }

  /** The name field (the typed dialog command fills it). */
  public @NotNull JTextField getPreferredFocusedComponent() {
    return myField;
  }

  public @Nullable Object getChosenElement() {
    return myList.getSelectedValue();
  }
}
