// Stand-in for the host platform.
package com.intellij.openapi.ui;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import java.awt.BorderLayout;

/**
 * The page of one named object of a master-detail settings page: a name field (when the name may change) above the
 * object's options panel; a change of the name updates the master's tree.
 */
public abstract class NamedConfigurable<T> implements Configurable {
  private final boolean nameEditable;
  private boolean nameFieldShown = true;

  /** Whether the page shows its name field (when the name is editable). */
  public void setNameFieldShown(boolean shown) {
    nameFieldShown = shown;
  }

  public boolean isNameFieldShown() {
    return nameFieldShown;
  }
  private final Runnable updateTree;
  private final JTextField nameField = new JTextField();
  private JPanel panel;
  private JComponent optionsPanel;

  protected NamedConfigurable(boolean isNameEditable, Runnable updateTree) {
    this.nameEditable = isNameEditable;
    this.updateTree = updateTree;
    nameField.getDocument().addDocumentListener(new DocumentListener() {
      @Override public void insertUpdate(DocumentEvent e) { nameChanged(); }
      @Override public void removeUpdate(DocumentEvent e) { nameChanged(); }
      @Override public void changedUpdate(DocumentEvent e) { nameChanged(); }
    });
  }

  protected NamedConfigurable() {
    this(false, null);
  }

  private void nameChanged() {
    if (nameField.getText().equals(getDisplayName())) return;
    setDisplayName(nameField.getText());
    if (updateTree != null) updateTree.run();
  }

  public abstract void setDisplayName(String name);

  public abstract T getEditableObject();

  public abstract String getBannerSlogan();

  public abstract JComponent createOptionsPanel();

  public Icon getIcon(boolean expanded) {
    return null;
  }

  /** Shows the current display name in the name field. */
  public void updateName() {
    if (!nameField.getText().equals(getDisplayName())) nameField.setText(getDisplayName());
  }

  public JTextField getNameField() {
    return nameField;
  }

  @Override
  public JComponent createComponent() {
    if (panel == null) {
      panel = new JPanel(new BorderLayout());
      if (nameEditable && nameFieldShown) {
        JPanel namePanel = new JPanel(new BorderLayout());
        namePanel.add(new JLabel("Name:"), BorderLayout.WEST);
        namePanel.add(nameField, BorderLayout.CENTER);
        panel.add(namePanel, BorderLayout.NORTH);
      }
      optionsPanel = createOptionsPanel();
      panel.add(optionsPanel, BorderLayout.CENTER);
      updateName();
    }
    return panel;
  }

  @Override
  public abstract void apply() throws ConfigurationException;
}
