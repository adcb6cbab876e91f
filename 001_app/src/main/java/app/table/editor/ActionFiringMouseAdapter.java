/*
 * Turns a mouse release into an action event for the wrapped listener. The event reuses the
 * modifiers of the event now being dispatched and takes its command from the source component.
 */
package app.table.editor;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

final class ActionFiringMouseAdapter extends MouseAdapter {
  private final ActionListener listener;

  ActionFiringMouseAdapter(ActionListener listener) {
    this.listener = listener;
  }

  public void mouseReleased(MouseEvent mouseevent) {
    // Modifiers stay 0 when the current event is neither an input event nor an action event,
    // including when no event is being dispatched.
    int mods = 0;
    final AWTEvent currentEvent = EventQueue.getCurrentEvent();
    if (currentEvent instanceof InputEvent) {
      mods = ((InputEvent) currentEvent).getModifiers();
    } else if (currentEvent instanceof ActionEvent) {
      mods = ((ActionEvent) currentEvent).getModifiers();
    }
    final Object source = mouseevent.getSource();
    // 1001 is ActionEvent.ACTION_PERFORMED.
    listener.actionPerformed(
        new ActionEvent(
            source, 1001,
            getActionCommand(source),
            EventQueue.getMostRecentEventTime(),
            mods
        )
    );
  }

  /**
   * Returns the source's string client property under the editor key. Returns null when the source
   * is not a JComponent or the property is missing or not a String.
   */
  private static String getActionCommand(Object source) {
    if (source instanceof JComponent) {
      final JComponent comp = (JComponent) source;
      Object property =
          comp.getClientProperty(
              "JTextFieldJButtonEditor.actionCommand"
          );
      if (property instanceof String) {
        return (String) property;
      }
    }
    return null;
  }
}
