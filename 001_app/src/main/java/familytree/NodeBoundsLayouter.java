/*
 * Runs the wrapped core layouter and then, in family mode, stores the computed target anchor of
 * each arc reached through each node's cursor, keyed by arc, so FamilyTreeLayouter can read it
 * back through getBounds.
 */
package familytree;

import app.config.IntMaps;
import app.geom.Distance;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.CoreLayouter;
import app.layout2.DelegatingLayouter;
import app.layout2.LayoutGraph;

/**
 * Delegate layouter class that records the target anchors of the edges.
 */
class NodeBoundsLayouter extends DelegatingLayouter {
  /**
   * Maps arcs to Distance anchors; doLayout only overwrites entries, so values from earlier runs
   * stay for arcs not visited again.
   */
  private CapacityMap boundsMap;
  private final FamilyTreeHost owner1;

  NodeBoundsLayouter(FamilyTreeHost owner, CoreLayouter coreLayouter) {
    super(coreLayouter);
    this.owner1 = owner;
    this.boundsMap = IntMaps.newMapView();
  }

  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  /**
   * Return the target-anchor of the given arc.
   */
  public Distance getBounds(Arc arc) {
    return (Distance) boundsMap.get(arc);
  }

  public void doLayout(LayoutGraph graph) {
    boolean bool=FamilyTreeHost.flagValue;
    // Anchors are taken after the core run, so they reflect that run's positions.
    getCoreLayouter().doLayout(graph);
    if (FamilyTreeHost.isFamilyMode(owner1)) {
      for (NodeIterator nodeIterator = graph.nodeIterator(); nodeIterator.hasCurrent(); nodeIterator.next()) {
        Node n = nodeIterator.getFirst();
        ArcIterator arcIterator = n.newEdgeCursor();
        while (arcIterator.hasCurrent()) {
          Arc e = arcIterator.getNode();
          boundsMap.set(e, graph.computeTargetAnchor(e));
          arcIterator.next();
          if(bool) break;
        }
        if(bool) break;
      }
    }
  }
}
