/*
 * Dialog positioner that leaves every dialog where it is; the AccessMarker argument is ignored.
 */
package app.table.editor;

import java.awt.Component;

import javax.swing.JDialog;

final class NullDialogPositioner implements DialogPositioner {
  public void positionDialog(Component component, JDialog dialog) {
  }

  NullDialogPositioner(AccessMarker ignored) {
    this();
  }

  private NullDialogPositioner() {
  }
}
