package app.table.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Action listener that forwards action events to
    {@link SelectorEditor#handleAction handleAction(owner)}.
*   @see SelectorEditor#handleAction
*/
class PopupTriggerListener implements ActionListener
{
  private final SelectorEditor owner;

  PopupTriggerListener(SelectorEditor owner)
  {
    super();
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent event)
  {
    // The owner goes to a static handler, so the listener itself holds no logic.
    SelectorEditor.handleAction(this.owner);
  }

}
