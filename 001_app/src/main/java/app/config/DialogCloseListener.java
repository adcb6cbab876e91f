/*
 * Closes a dialog on an action event by hiding it and then disposing it, which releases its window
 * resources.
 */
package app.config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

class DialogCloseListener
  implements ActionListener
{
  private final JDialog dialog;
  private final DialogHost dialogHost;

  DialogCloseListener(DialogHost host, JDialog dialog)
  {
    this.dialogHost = host;
    this.dialog = dialog;
  }

  public void actionPerformed(ActionEvent evt) {
    this.dialog.setVisible(false);
    this.dialog.dispose();
  }
}
