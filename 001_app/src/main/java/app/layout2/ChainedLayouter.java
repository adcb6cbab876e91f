package app.layout2;

import app.graph.SequenceView;

/**
 * Delegates all calls to its child.
 */
public class ChainedLayouter extends DelegatingLayouter {

  public ChainedLayouter() {
  }

  /**
   * Creates a layouter that delegates all layout calls to the given child.
   *
   * @param coreLayouter The child layouter to apply.
   * @see #setCoreLayouter(app.layout2.CoreLayouter)
   */
  public ChainedLayouter(CoreLayouter coreLayouter) {
    // Goes through the setter, so a subclass that overrides setCoreLayouter sees this call too.
    setCoreLayouter(coreLayouter);
  }


  public DrawableSource computeLayout(LayoutGraph graph) {
    return computeLayoutOn(graph, graph);
  }


  /**
   * Runs the child on a model built from the given arguments and returns the model view.
   */
  public DrawableSource computeLayoutOn(SequenceView spec, DrawableSource result) {
    final GraphModelBuilder model = new GraphModelBuilder(spec, result);
    // Unlike doLayoutOn, this builds the model even without a child; layoutCore then does nothing
    // and the unchanged model view is returned.
    layoutCore(model);
    return model.createModelView();
  }

  /**
   * Delegates to the child and commits the result to the graph.
   * @param graph the graph to delegate the layout to.
   */
  public void doLayout(LayoutGraph graph) {
    doLayoutOn(graph, graph);
  }

  /**
   * Runs the child on a model built from the given arguments and commits the model,
   * if a child is set.
   */
  public void doLayoutOn(SequenceView spec, DrawableSource result) {
    if(getCoreLayouter() != null) {
      final GraphModelBuilder model = new GraphModelBuilder(spec, result);
      layoutCore(model);
      // Reached only after the child returns normally; if the child throws, nothing is committed.
      model.writeBack();
    }
  }


  /**
   * Delegates to the child <code>canLayout()</code>.
   *
   * @see #doLayout(LayoutGraph)
   */
  public boolean canLayout(LayoutGraph graph) {
    if (getCoreLayouter() != null) {
      return getCoreLayouter().canLayout(graph);
    } else {
      return true;
    }
  }
}
