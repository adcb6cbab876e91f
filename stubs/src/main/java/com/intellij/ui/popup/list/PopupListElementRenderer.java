// Stand-in for the host platform.
package com.intellij.ui.popup.list;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import java.awt.BorderLayout;
import java.awt.Component;

/** Renders a popup entry: its text in a label, with the item component a subclass builds. */
public class PopupListElementRenderer<E> implements ListCellRenderer<E> {
  protected final ListPopupImpl myPopup;
  protected JLabel myTextLabel;
  protected JLabel myMnemonicLabel;
  protected JComponent myIconBar;
  private JComponent component;
  private boolean reserveSpaceForExtraButtons = true;

  public PopupListElementRenderer(ListPopupImpl popup) {
    myPopup = popup;
  }

  public void setReserveSpaceForExtraButtons(boolean reserve) {
    reserveSpaceForExtraButtons = reserve;
  }

  protected void createLabel() {
    myTextLabel = new JLabel();
  }

  protected JComponent createIconBar() {
    JPanel bar = new JPanel();
    bar.setLayout(new BoxLayout(bar, BoxLayout.X_AXIS));
    bar.setOpaque(false);
    return bar;
  }

  protected JComponent layoutComponent(JComponent content) {
    JPanel panel = new JPanel(new BorderLayout());
    if (myIconBar != null) panel.add(myIconBar, BorderLayout.WEST);
    panel.add(content, BorderLayout.CENTER);
    if (reserveSpaceForExtraButtons) panel.add(new JLabel(" "), BorderLayout.EAST);
    return panel;
  }

  protected JComponent createItemComponent() {
    createLabel();
    return layoutComponent(myTextLabel);
  }

  /** Shows the entry's text, enabled state and selection. */
  protected void customizeComponent(JList<? extends E> list, E value, boolean isSelected) {
    myTextLabel.setText(String.valueOf(value));
    if (value instanceof com.intellij.ui.popup.ActionItem item) myTextLabel.setEnabled(item.isEnabled());
    myTextLabel.setForeground(isSelected ? UIManager.getColor("List.selectionForeground") : UIManager.getColor("List.foreground"));
  }

  @Override
  public Component getListCellRendererComponent(JList<? extends E> list, E value, int index, boolean isSelected, boolean cellHasFocus) {
    if (component == null) component = createItemComponent();
    customizeComponent(list, value, isSelected);
    component.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
    return component;
  }
}
