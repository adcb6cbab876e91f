package app.table.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** <code>ActionListener</code> that, when an <code>ActionEvent</code> is
    received, triggers execution of
    <blockquote><code>owner.commit(owner.getComponent())</code></blockquote>
*   @see TextItemCellEditor
*/
class ActionForwarder implements ActionListener
{
  private final TextItemCellEditor owner;

  ActionForwarder(TextItemCellEditor owner)
  {
    super();
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent event)
  {
    // Forwards every action event as a commit of the owner's current component.
    owner.commit(owner.getComponent());
  }

}
