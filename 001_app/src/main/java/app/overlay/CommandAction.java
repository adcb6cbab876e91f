/*
 * Swing action that, when fired, asks its target for a context built from the event and then runs
 * the target with that context and a code of zero.
 */
package app.overlay;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CommandAction extends AbstractAction {
   private final CommandTarget target;

   CommandAction(CommandTarget target, String name) {
      super(name);
      this.target = target;
   }

   public void actionPerformed(ActionEvent event) {
      CommandContext context = this.target.createContext(event);

      this.target.run((byte)0, context);
   }
}
