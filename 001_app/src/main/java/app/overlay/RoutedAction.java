/*
 * Swing action, labeled by the given string, that resolves each ActionEvent through a Router and
 * routes the result.
 */
package app.overlay;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RoutedAction extends AbstractAction {
  private final Router router;

  public void actionPerformed(ActionEvent event) {
    router.route(router.resolve(event));
  }

  RoutedAction(Router target, String string) {
    super(string);
    router = target;
  }
}
