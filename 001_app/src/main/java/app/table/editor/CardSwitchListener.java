/*
 * Switches a card-layout panel to the card named by the string form of a property's new value; a
 * null new value leaves the current card showing. The one-argument constructor casts the panel's
 * layout, so that panel must already use a CardLayout.
 */
package app.table.editor;

import java.awt.CardLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

final
class CardSwitchListener implements PropertyChangeListener {
  private CardLayout layout;
  private JPanel panel;

  public CardSwitchListener(JPanel panel) {
    this((CardLayout)panel.getLayout(), panel);
  }

  public CardSwitchListener(CardLayout layout, JPanel panel) {
    super();
    this.layout = layout;
    this.panel = panel;
  }

  public void propertyChange(PropertyChangeEvent event) {
    Object newValue = event.getNewValue();
    if (newValue != null) {
      this.layout.show(this.panel, newValue.toString());
    }

  }
}
