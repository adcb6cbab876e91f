package app.layout2;

import app.config.RouteBuilder;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.IntMap;
import app.graph.NodeList;

/**
 * A <code>CoreLayouter</code> that partitions the graph with a
 * <code>PartitionFinder</code>, marks the arcs joining different
 * partitions, runs the core layouter and then applies an optional
 * <code>PostProcessor</code> and <code>Finalizer</code>.
 * @see PostProcessor
 * @see Finalizer
 * @see PartitionFinder
 */
public class PartitionedLayout extends DelegatingLayouter{
  /** the applied partition finder */
  PartitionFinder partitionFinder;
  /** the applied postprocessor */
  PostProcessor postProcessor;
  /** the applied finalizer */
  EdgeLabelPlacer finalizer;

  public boolean canLayout(LayoutGraph g) {
    return canLayoutCore(g);
  }

  /**
   * Partitions the given graph according to <code>partitionFinder</code>,
   * marks each arc whose end nodes lie in different partitions,
   * runs the core layouter through a <code>RouteBuilder</code>
   * and finally calls the post processor and the finalizer, if set.
   * @see Finalizer
   * @see PostProcessor
   * @see RouteBuilder
   * @param g the current graph to be processed
   */
  public void doLayout(LayoutGraph g) {
    // The partition finder is required; post processor, finalizer and core layouter are optional.
    if (partitionFinder == null) throw new IllegalStateException("PartitionFinder must not be null");
    IntMap partitioning = g.newNodeMap();
    partitionFinder.find(g, partitioning);
    CapacityMap subArcs = g.newCapacityMap();
    for (ArcIterator arcs = g.newArcIterator(); arcs.hasNext();) {
      Arc a = arcs.current();
      int pa = partitioning.getInt(a.getSource());
      int pb = partitioning.getInt(a.getTarget());
      // true marks an arc whose ends lie in different partitions; the later steps receive this
      // map.
      subArcs.setBool(a, pa != pb);
      arcs.next();
    }

    if (getCoreLayouter() != null) {
      RouteBuilder rb = new RouteBuilder(g);
      // The filter lists the arcs marked in subArcs, so the route builder works on arcs between
      // partitions.
      rb.deleteEdgeList(new NodeList(g.newArcIterator(), subArcs));
      getCoreLayouter().doLayout(g);
      // finish runs after the core layouter, so it sees the positions that layouter produced.
      rb.restoreAll();
    }

    if (postProcessor != null) postProcessor.process(g, partitioning, subArcs);

    if (finalizer != null) finalizer.placeLabels(g, partitioning, subArcs);

    // Both maps are recycled only after the post processor and finalizer have used them. An
    // exception before this point leaves them unrecycled.
    g.disposeCapacityMap(subArcs);
    g.disposeIntMap(partitioning);
  }

  /**
   * Returns the optional post processor.
   */
  public PostProcessor getPostProcessor() {
    return postProcessor;
  }

  /**
   * Sets the mandatory partition finder.
   * @see #getPartitionFinder
   * @param partitionFinder the new current PartitionFinder
   */
  public void setPartitionFinder(PartitionFinder partitionFinder) {
    this.partitionFinder = partitionFinder;
  }

  /**
   * Sets an optional post processor.
   * @param postProcessor the new current PostProcessor
   */
  public void setPostProcessor(PostProcessor postProcessor) {
    this.postProcessor = postProcessor;
  }

  /**
   * @return the finalizer to be applied after subnode layout
   * and edge routing.
   */
  public EdgeLabelPlacer getFinalizer() {
    return finalizer;
  }

  /**
   * Sets the finalizer to be applied after subnode layout
   * and edge routing.
   * @param finalizer the new current Finalizer
   */
  public void setFinalizer(EdgeLabelPlacer finalizer) {
    this.finalizer = finalizer;
  }

  /**
   * @return the finder to be used for partitioning the graph
   * for subsequent layout.
   * @see #setPartitionFinder
   */
  public PartitionFinder getPartitionFinder() {
    return partitionFinder;
  }
}
