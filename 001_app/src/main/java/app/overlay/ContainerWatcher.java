/*
 * Mirrors a container's child list into a PointList. Each added component is passed to addChild
 * and each removed one to removeChild, on the owner given at construction.
 */
package app.overlay;

import java.awt.Component;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

final class ContainerWatcher implements ContainerListener {
   private final PointList owner;

   ContainerWatcher(PointList owner) {
      this.owner = owner;
   }

   public void componentRemoved(ContainerEvent event) {
      Component child = event.getChild();
      this.owner.removeChild(child);
   }

   public void componentAdded(ContainerEvent event) {
      Component child = event.getChild();
      this.owner.addChild(child);
   }
}
