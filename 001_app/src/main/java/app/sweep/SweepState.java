/*
 * Keeps a bundle and a node list fixed at construction, plus a set of arcs used for membership
 * tests. The set is created on the first addEvent, and containsEvent returns false until then.
 */
package app.sweep;

import java.util.HashSet;
import java.util.Set;

import app.graph.Arc;
import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeList;

class SweepState {
   private final Bundle     context;
   private final NodeList   options;

   private boolean          flagged;
   private Node             lowEdge;
   private Node             highEdge;
   private Arc              firstEvent;

   private Arc              secondEvent;

   private boolean          dirty;
   private Set              events;

   public SweepState(Bundle context, NodeList options) {
      this.context = context;
      this.options = options;
   }

   void addEvent(Arc event) {
      // The set is created lazily, so a state that never records an event allocates no set.
      if (this.events == null) {
         this.events = new HashSet();
      }

      // Adding an arc that is already present leaves the set unchanged, as judged by Arc's equals
      // and hashCode.
      this.events.add(event);
   }

   boolean containsEvent(Arc event) {
      // The null check lets lookups run safely before any event has been added.
      return this.events != null && this.events.contains(event);
   }

}
