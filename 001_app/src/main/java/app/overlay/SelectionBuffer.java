/*
 * Collects inserted and removed arcs in two separate lists, together with a Distance style that
 * starts at Distance.DEFAULT. The allPersistent flag stays true only while every arc added to
 * either list reports isLoop().
 */
package app.overlay;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import app.core.Distance;
import app.graph.Arc;

final class SelectionBuffer {
   private final Collection insertedItems = new ArrayList(1);
   private final Collection removedItems = new ArrayList(1);
   private Distance style;
   /**
    * Starts true, so an empty buffer reports true; one non-loop arc in either list makes it false
    * for good.
    */
   private boolean allPersistent;

   SelectionBuffer() {
      super();
      this.style = Distance.DEFAULT;
      this.allPersistent = true;
   }

   void addInserted(Arc arc) {
      this.insertedItems.add(arc);
      this.allPersistent &= arc.isLoop();
   }

   Iterator iterateInserted() {
      return this.insertedItems.iterator();
   }

   void addRemoved(Arc arc) {
      this.removedItems.add(arc);
      this.allPersistent &= arc.isLoop();
   }

   Iterator iterateRemoved() {
      return this.removedItems.iterator();
   }

   /**
    * True only when both lists are empty.
    */
   boolean isEmpty() {
      return this.insertedItems.isEmpty() && this.removedItems.isEmpty();
   }

   boolean isAllPersistent() {
      return this.allPersistent;
   }

   Distance getStyle() {
      return this.style;
   }

   void setStyle(Distance style) {
      this.style = style;
   }
}
