/*
 * Swing action that doubles the ViewModel's zoom each time it fires.
 */
package app.overlay;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ZoomInAction extends AbstractAction {
   private final ViewModel viewModel;

   ZoomInAction(ViewModel viewModel, String name) {
      super(name);
      this.viewModel = viewModel;
   }

   public void actionPerformed(ActionEvent event) {
      // Repeated firing grows the zoom geometrically: starting from 1 it becomes 2, 4, then 8.
      this.viewModel.setZoom(this.viewModel.getZoom() * 2);
   }
}
