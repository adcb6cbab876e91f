package app.overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.graph.ArcIterator;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.group.GraphContext;

/**
 * The plain paint order: edges below nodes (inverted puts nodes below edges); with grouping
 * enabled a group node comes before the nodes inside it; strict puts the selected items on top.
 */
public class EdgeDirection implements FeatureSet {
   private boolean strict;
   private boolean enabled = true;
   private boolean inverted;

   public void setStrict(boolean b) { strict = b; }
   public void setEnabled(boolean b) { enabled = b; }
   public void setInverted(boolean b) { inverted = b; }
   public boolean isStrict() { return strict; }
   public boolean isEnabled() { return enabled; }
   public boolean isInverted() { return inverted; }

   public Iterator iterate(EditableValue graph, int mode) {
      return order(graph, mode).iterator();
   }

   public Iterator iterateReverse(EditableValue graph, int mode) {
      List l = order(graph, mode);
      Collections.reverse(l);
      return l.iterator();
   }

   private List order(EditableValue graph, int mode) {
      List edges = new ArrayList(), nodes = new ArrayList();
      if ((mode & 2) != 0)
         for (ArcIterator it = graph.edges(); it.hasCurrent(); it.next())
            edges.add(it.getNode());
      if ((mode & 1) != 0) {
         GraphContext context = enabled ? graph.getGraphContext() : null;
         if (context == null) {
            for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next())
               nodes.add(it.getFirst());
         } else {
            addTree(context, null, graph, nodes);
         }
      }
      if (strict) {
         nodes = selectedLast(graph, nodes);
         edges = selectedLast(graph, edges);
      }
      List all = new ArrayList();
      if (inverted) {
         all.addAll(nodes);
         all.addAll(edges);
      } else {
         all.addAll(edges);
         all.addAll(nodes);
      }
      return all;
   }

   /** A group first, then its children, depth first. */
   private static void addTree(GraphContext context, Node group, EditableValue graph, List out) {
      for (NodeIterator it = group == null ? graph.nodes() : context.getChildren(group); it.hasCurrent(); it.next()) {
         Node n = it.getFirst();
         if (n.getGraph() != graph || (group == null && context.getParent(n) != null))
            continue;
         out.add(n);
         if (context.isGroupNode(n))
            addTree(context, n, graph, out);
      }
   }

   private static List selectedLast(EditableValue graph, List items) {
      List plain = new ArrayList(), selected = new ArrayList();
      for (int i = 0; i < items.size(); i++) {
         Object o = items.get(i);
         boolean s = o instanceof Node ? graph.isSelected((Node) o) : graph.isSelected((app.graph.Arc) o);
         (s ? selected : plain).add(o);
      }
      plain.addAll(selected);
      return plain;
   }
}
