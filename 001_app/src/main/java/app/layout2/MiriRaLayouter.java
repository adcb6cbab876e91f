package app.layout2;

import app.geom.DoubleRect;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.EdgeList;
import route.planner.LabelPlacerBase;
import route.planner.TraversalOrder;

/**
 * Layout stage that runs the core layouter and then places the edge labels that are
 * not fixed yet, using the configured router.
 */
public class MiriRaLayouter extends DelegatingLayouter {

  /**
   * Defaults to a TraversalOrder; routeEdges calls this router without a null check.
   */
  private LabelPlacerBase router = new TraversalOrder();

  /**
   * Creates a new instance with no coreLayouter.
   */
  public MiriRaLayouter() {
    super();
      // These debug settings apply only to the default router; a router set later keeps its own
      // settings.
      router.setDebugTrace(true);
      router.setDebugOutput(true);
  }

  /**
   * Specifies the router for this layouter.
   * @param router The router used for placing the edge labels.
   */
  public void setRouter(LabelPlacerBase router) {
    this.router = router;
  }

  /**
   * Returns the router used by this layouter.
   * @return This layouter's router.
   * @see #setRouter(LabelPlacerBase)
   */
  public LabelPlacerBase getRouter() {
    return router;
  }


  /**
   * Always returns <code>true</code>.
   *
   * @see #doLayout(LayoutGraph)
   */
  public boolean canLayout(LayoutGraph graph) {
    // Returns true even without LabelLayoutData, although doLayout then throws
    // IllegalStateException.
    return true;
  }

  /**
   * Delegates to <code>coreLayouter.doLayout(graph)</code>, if a coreLayouter is set,
   * and then places the edge labels.
   *
   * @throws IllegalStateException if no LabelLayoutData is registered with the
   *  graph.
   * @see #getCoreLayouter()
   */
  public void doLayout(LayoutGraph graph) {

    // Calc Layout of core layouter.
    CoreLayouter core=getCoreLayouter();
    try{
      if(core!=null)
      {
        // Labels are placed after the core layout, so the model built in routeEdges sees the
        // updated geometry.
        core.doLayout(graph);
      }
    }
    catch (IllegalStateException e)
    {
      throw e;
    }

    // Place the labels that are not fixed yet
    routeEdges(graph);
  }

  /**
   * Assigns a label strategy and an initial placement to every label that is not fixed,
   * lets the router place these labels and writes the results back to the label layout data.
   *
   * @param graph The graph to examine.
   */
  private void routeEdges(LayoutGraph graph) {

      // Model
      GraphModelBuilder model = new GraphModelBuilder(graph);
      // Labels to place
      EdgeList changedLabels = new EdgeList();

      // Label layout data for the original edges
      Attributes labelLayoutData = graph.getAttribute(Keys.LABEL_LAYOUT_DATA);
      try {
          // Checked before any label is changed, so a missing key leaves all labels untouched.
          if (labelLayoutData == null) {
              throw new IllegalStateException("No LabelLayoutData registered with graph!");
          }

          // Collect the labels to place
          for (ArcIterator ei = model.arcs(); ei.hasCurrent(); ei.next()) {
              Arc eOrig = ei.getNode();
              Arc e = (Arc) model.getEdgeTarget(eOrig);
              Vertex[] labels = model.getEdgeArray(eOrig);
              // Looked up with the mapped edge and indexed in parallel with labels, so it must
              // hold at least labels.length entries.
              SweepItem[] labelUpdates = (SweepItem[]) labelLayoutData.get(e);

              Polyline path = model.getEdgeLayout(eOrig);
              NodeLayout sourceLayout = model.getNodeLayout(eOrig.getSource());
              NodeLayout targetLayout = model.getNodeLayout(eOrig.getTarget());

              for (int i = 0; i < labels.length; i++) {
                  SweepItem labelData = labelUpdates[i];

                  // Whether label can be moved
                  if (!labelData.isFixed()) {

                      // Set label model
                      EdgeLabel label = (EdgeLabel) labels[i];
                      label.setLabelStrategy(new FallbackLabelStrategy(labelData, eOrig));

                      // Set label model data
                      Object param = label.getLabelStrategy().createDefaultInfo();
                      // The initial bounds come from the label model for the current path and
                      // end-node layouts.
                      DoubleRect bounds = label.getLabelStrategy().placeLabel(
                              labelData.getSize(),
                              path, sourceLayout, targetLayout, param);

                      label.setUserData(param);
                      label.setLabelModel(bounds);
                      label.setPlacement(labelData.getEventPoint());

                      changedLabels.add(label);
                  }
              }

          }
      }
      catch (IllegalStateException e)
      {
          throw e;
      }

      // With no movable labels, the router is not called and the label layout data stays
      // unchanged.
      boolean removeLabelsList=changedLabels.isEmpty();
      if(removeLabelsList)
          return;

    // Let the router place the collected labels
    router.setCalculator(new EdgeWeightCalculator());
    // Only the labels collected above are handed over; the edge list passed with them is empty.
    router.route(model, new EdgeList(), changedLabels);

    // Write the placed labels back to the label layout data
    for (ArcIterator ei = model.arcs(); ei.hasCurrent(); ei.next()) {
      Arc eOrig = ei.getNode();
      Arc e = (Arc) model.getEdgeTarget(eOrig);
      Vertex[] labels = model.getEdgeArray(eOrig);
      SweepItem[] labelUpdates = (SweepItem[]) labelLayoutData.get(e);

      for (int i = 0; i < labels.length; i++) {
        SweepItem labelData = labelUpdates[i];

        // Whether label can be moved
        if (!labelData.isFixed()) {
          Vertex label = labels[i];

          // Recomputes the placement from the label's style and the model's current path and node
          // layouts.
          labelData.setValue(label.getLabelStrategy().placeLabel(
                  labelData.getSize(),
                  model.getEdgeLayout(eOrig),
                  model.getNodeLayout(eOrig.getSource()),
                  model.getNodeLayout(eOrig.getTarget()),
                  label.getUserData()));
        }
      }
    }
  }

}
