/*
 * Scales each node's damping by one minus its value in the attribute stored under
 * ContextHolder.DAMPING_KEY, so 0.25 turns damping 0.8 into 0.6; without that attribute nothing
 * changes.
 */
package app.layout.force;

import app.graph.Attributes;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;

/**
 * <em>Purpose:</em>
 * delegate for the context
 *
 * <em>Description:</em>
 * configure the damping of a node
 */
class DampingForce implements Constraint {

  public void apply (final LayoutContext context, final GraphModel graph) {
    final LayoutGraph graph1 = graph.getLayoutGraph();

    final Attributes dampingInformation = graph1.getAttributes(ContextHolder.DAMPING_KEY);
    if (dampingInformation == null) {
      return;
    }

    for (final NodeIterator nodes = graph1.newNodeCursor(); nodes.hasCurrent(); nodes.advance()) {
      final Node node = nodes.getFirst();
      final LayoutNode info = graph.getLayoutNode(node);
      // The scaling multiplies, so repeated apply calls compound.
      info.setDamping(info.getDamping()*(1.0 - dampingInformation.getDouble(node)));
    }
  }
}
