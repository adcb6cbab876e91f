package app.table.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Action listener that forwards action events to
    {@link TableColorEditor#handleAction handleAction(owner)}.
*   @see TableColorEditor#handleAction
*/
class PopupTriggerListener implements ActionListener
{
  private final TableColorEditor owner;

  PopupTriggerListener(TableColorEditor owner)
  {
    super();
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent event)
  {
    // The owner goes to a static handler, so the listener itself holds no logic.
    TableColorEditor.handleAction(this.owner);
  }

}
