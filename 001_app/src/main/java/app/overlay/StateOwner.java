package app.overlay;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import app.graph.Node;

/**
 * A mode that hands the mouse to the editors of the items under it: for each event it asks the
 * providers (those added here, then the node under the mouse when its realizer is one) for an
 * editor; an editor that starts editing gets every event until it stops. Each event carries this
 * mode as its extra, so an editor can replay the mode's recorded presses elsewhere.
 */
public class StateOwner extends InputViewHandler {
   private final List providers = new ArrayList();
   private Geometry geometry;
   private final GeometryStopListener stopListener = new GeometryStopListener(this);

   public StateOwner() {
   }

   public StateOwner(ViewHolder holder) {
      super(holder);
   }

   public void addProvider(NodeHandleProvider provider) {
      providers.add(provider);
   }

   static Geometry geometryOf(StateOwner owner) {
      return owner.geometry;
   }

   /** Forgets the editor that stopped and repaints. */
   public void refresh() {
      geometry = null;
      if (view != null)
         view.refresh();
   }

   /** Whether an editor edits now. */
   public boolean isEditing() {
      return geometry != null && geometry.isActive();
   }

   private void handle(MouseEvent e) {
      if (view == null || getEditableValue() == null)
         return;
      double x = toWorldX(e.getX()), y = toWorldY(e.getY());
      Mouse2DEvent event = new Mouse2DEvent(view, this, x, y, e);
      if (isEditing()) {
         geometry.dispatch(event);
         return;
      }
      Envelope hit = hitTest(x, y);
      List candidates = new ArrayList(providers);
      Node node = hit.getNode();
      ConnectionEnd item = node == null ? null : getEditableValue().getRealizer(node);
      if (item instanceof NodeHandleProvider)
         candidates.add(item);
      for (int i = 0; i < candidates.size(); i++) {
         Geometry g = ((NodeHandleProvider) candidates.get(i)).getHandle(item, view, x, y, hit);
         if (g != null && g.propagate(event)) {
            geometry = g;
            g.addChangeListener(stopListener);
            g.dispatch(event);
            return;
         }
      }
   }

   public void mousePressed(MouseEvent e) {
      super.mousePressed(e);
      handle(e);
   }

   public void mouseDragged(MouseEvent e) {
      super.mouseDragged(e);
      handle(e);
   }

   public void mouseReleased(MouseEvent e) {
      super.mouseReleased(e);
      handle(e);
   }

   public void mouseMoved(MouseEvent e) {
      super.mouseMoved(e);
      handle(e);
   }

   public void mouseClicked(MouseEvent e) {
      super.mouseClicked(e);
      handle(e);
   }
}
