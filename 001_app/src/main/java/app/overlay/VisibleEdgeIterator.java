package app.overlay;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Node;

final class VisibleEdgeIterator implements ItemIterator {

  // === Attributes

  private final ArcIterator edges;
  private final EdgeCollector owner;

  // === Constructor

  VisibleEdgeIterator(EdgeCollector owner, Node origin) {
    this.owner = owner;
    edges = origin.newReverseCursor();
    edges.reset();
  }

  // === ItemIterator

  /**
   * Collects the non-hidden edges whose source was not visited while nothing
   * is pending; returns true once all edges have been processed.
   */
  public boolean hasMore() {
    // Scanning pauses as soon as something is pending, resuming on the next call.
    while (edges.hasNext() && owner.pending.isEmpty()) {
      Arc edge = edges.current();
      // Hidden arcs and arcs from visited sources are skipped.
      if (!edge.isHidden() && !owner.visited.get(edge.getSource().getIndex())) {
        owner.collect(edge);
      }
      edges.advance();
    }
    // True only once every arc is scanned; a pause for pending work returns false.
    return !edges.hasNext();
  }

}
