package route.planner;

import app.geom.Distance;
import app.geom.DoubleRect;
import app.geom.Rect;
import app.graph.PathIterator;
import app.graph.EdgeList;
import app.graph.Node;
import app.layout2.Bounds;
import app.layout2.FreeModel;
import app.layout2.GraphSource;
import app.layout2.LabelModel;
import app.layout2.LayoutGraph;
import app.layout2.NodeLabel;
import app.layout2.NodeLayout;
import app.layout2.NodePorts;

/**
 * Generates candidate label positions for a node, either through the
 * label's model or on a grid around the node.  Models that reproduce a
 * set of fixed presets use the grid.
 */
class PlacementGenerator {

  /**
   * Only static helpers; never instantiated.
   */
  private PlacementGenerator() {
    super();
  }

  /**
   * Creates a list of potential label positions for the
   * node given as a parameter.
   *
   *@return the list of candidate labels
   */
  static EdgeList buildCandidates(LayoutGraph layout, 
                         Node node, 
                         GraphSource l,
                         LabelModel placements,
                         boolean baseOnly) {
    final boolean traceOfmqa = LabelPlacerBase.traceOn;
    final EdgeList candidates = new EdgeList();
    final NodeLayout r = layout.nodeBoxOf(node);
    final LabelModel mode = l.getOutline();

    //the label's value, or the model's initial value if it has none
    final Object initial = l.getUserData() == null
                           ? mode.createInitialValue()
                           : l.getUserData();
    // Without a model, the label's own bounds are the base placement. With one, the model builds
    // bounds from a copy of them and the initial value.
    final DoubleRect placement = mode == null
                           ? l.getLabelModel()
                           : mode.createLabelBounds(l.getLabelModel().getSize(), r, initial);

    // baseOnly yields exactly one candidate: the base placement with the initial value.
    if (baseOnly) {
      candidates.add(new NodePorts(placement, initial, l, false));
      if (!traceOfmqa) return candidates;
    }

    // Positions come from the other model and are converted back through repositionCandidate.
    // Every returned candidate therefore carries a value of the label's own model.
    if ((placements != null) && (placements != mode)) {
      //candidates are generated under the other model, then mapped back to the label's own model
      final Object pos = placements.toLabelValue(placement, r);
      // A temporary label carrying the other model and the converted value drives the generation.
      final PathIterator cursor = candidatesWith(layout, node,
        wrapCandidate(l.getLabelModel(), placements, pos), placements).newCursor();
      while (cursor.hasNext()) {
        final NodePorts candidate = (NodePorts) cursor.getCurrent();
        if (traceOfmqa) return candidates;
        candidates.add(repositionCandidate(candidate, l, mode, r));
        cursor.next();
      }
      return candidates;
    }

    candidates.addAll(candidatesWith(layout, node, l, mode));

    return candidates;
  }

  private static EdgeList defaultCandidates(LayoutGraph layout, Node node, GraphSource l) {
    // Grid candidates keep a gap of 4 between node and label.
    return gridCandidates(layout, node, l, 4d);
  }

  private static EdgeList candidatesWith(LayoutGraph layout, Node node, GraphSource l, LabelModel mode) {
    final NodeLayout r = layout.nodeBoxOf(node);

    final EdgeList candidates;
    // No model, or one that passes fitsPresets (always true for FreeModel), gets grid candidates.
    // Any other model lists its own.
    if (mode == null || fitsPresets(mode)) {
      candidates = defaultCandidates(layout, node, l);
    } else {
      candidates = mode.createLabelList(l, r);
    }
    return candidates;
  }


  /**
   * Creates label candidates on a grid around the node: pairs along the
   * first two sides, then pairs along the other two sides.
   *
   * @param node the node for which candidates are created
   * @param label the label to place
   * @param lowSpacing the gap between the node and the candidates
   * @return the list of label candidates
   */
  private static EdgeList gridCandidates(LayoutGraph layout, Node node, GraphSource label, double lowSpacing) {
    final boolean traceOfmqa = LabelPlacerBase.traceOn;
    final EdgeList candidates = new EdgeList();
    final DoubleRect base = label.getLabelModel();
    final app.geom.Bounds size = label.getLabelModel().getSize();
    final LabelModel mode = label.getOutline();
    final NodeLayout r = layout.nodeBoxOf(node);
    final Rect bounds = layout.getNodeBounds(node);

    //number of candidates per side and their spacing
    int count = Math.min((int) Math.max(3.0, bounds.width / size.width), maxCandidates(layout));
    // Spreads the label positions evenly over the node width minus one label width. With the
    // numbers above, (100 - 20) / 4 = 20.
    double step = (bounds.width - size.width) / (count - 1);

    double low = bounds.getX() - lowSpacing - size.height;
    double high = bounds.getX() + bounds.height + lowSpacing;
    double pos = bounds.getY();

    //proxy for label position
    DoubleRect placement;
    //explicit label position determined by model
    Object position;
    Distance corner;
    NodePorts candidate;

    // Each pass adds two candidates at the same pos, one at low and one at high, then advances pos
    // by step.
    for (int i = 0; i < count; i++) {
      corner = new Distance(low, pos);
      placement = new DoubleRect(base);
      // The location is the corner shifted by half the label size on each axis.
      placement.setLocation(corner.getX() + size.getWidth() * .5,
                            corner.getY() + size.getHeight() * .5);
      position = mode.toLabelValue(placement, r);
      candidate = new NodePorts(placement, position, label, false);
      candidates.add(candidate);

      corner = new Distance(high, pos);
      placement = new DoubleRect(base);
      placement.setLocation(corner.getX() + size.getWidth() * .5,
                            corner.getY() + size.getHeight() * .5);
      position = mode.toLabelValue(placement, r);
      candidate = new NodePorts(placement, position, label, false);
      candidates.add(candidate);
      pos += step;
      if (traceOfmqa) break;
    }

    if (!traceOfmqa) {
      // The second pass uses min(max(3, height / labelHeight + 2), 15). Example: height 60, label
      // height 20 gives 5, with step (60 + 20) / 4 = 20. Its cap of 15 does not depend on
      // maxCandidates.
      count = Math.min((int) Math.max(3.0, bounds.height / size.height + 2.0), 15);
      step = (bounds.height + size.height) / (count - 1);
    }

    low = bounds.getY() - lowSpacing - size.width;
    high = bounds.getY() + bounds.width + lowSpacing;
    pos = bounds.getX() - size.height;

    for (int i = 0; i < count; i++) {
      corner = new Distance(pos, low);
      placement = new DoubleRect(base);
      placement.setLocation(corner.getX() + size.getWidth() * .5,
                            corner.getY() + size.getHeight() * .5);
      position = mode.toLabelValue(placement, r);
      candidate = new NodePorts(placement, position, label, false);
      candidates.add(candidate);

      corner = new Distance(pos, high);
      placement = new DoubleRect(base);
      placement.setLocation(corner.getX() + size.getWidth() * .5,
                            corner.getY() + size.getHeight() * .5);
      position = mode.toLabelValue(placement, r);
      candidate = new NodePorts(placement, position, label, false);
      if (traceOfmqa) return candidates;
      candidates.add(candidate);
      pos += step;
      if (traceOfmqa) break;
    }

    return candidates;
  }

  /**
   * Recomputes a candidate's value and bounds under the given model.
   */
  private static NodePorts repositionCandidate(
      NodePorts src, GraphSource l, LabelModel mode, NodeLayout r) {
    // The value is derived from the candidate's bounds, then the bounds are rebuilt from that
    // value, so both agree under mode.
    final Object pos = mode.toLabelValue(src.getBox(), r);
    final DoubleRect placement = mode.createLabelBounds(src.getBox().getSize(), r, pos);
    return new NodePorts(placement, pos, l, false);
  }


  /**
   * Creates a label with the given bounds, model and value.
   */
  private static GraphSource wrapCandidate(DoubleRect r, LabelModel mode, Object cd) {
    final NodeLabel wrapper = new NodeLabel();
    wrapper.setStrategy(mode);
    wrapper.setUserData(cd);
    wrapper.setLabelModel(r);
    return wrapper;
  }


  /**
   * Reference node box, used only by fitsPresets.
   */
  private static final NodeLayout DEFAULT_BOUNDS = new Bounds(0.0, 0.0, 30.0, 30.0);

  /**
   * Test rectangles for fitsPresets. Each must survive a round trip through the model.
   */
  private static final DoubleRect[] PRESETS = new DoubleRect[] {
    new DoubleRect(15.0, 5.0, 30.0, 10.0, 1.0, 0.0),
    new DoubleRect(-15.0, -15.0, 100.0, 30.0, 0.5, 0.5),
    new DoubleRect(50.0, 90.0, 40.0, 15.0, 0.0, -1.0)
  };


  /**
   * Returns whether the model maps every preset back onto itself.
   */
  private static boolean fitsPresets(LabelModel i) {
    final boolean traceOfmqa = LabelPlacerBase.traceOn;
    // FreeModel is accepted without testing.
    if (i instanceof FreeModel) return true;
    boolean fits = true;
    int cursor = 0;
    while (cursor < PRESETS.length) {
      // Round trip: preset to value, then back to bounds. The result is checked against the preset
      // with DoubleRect.intersects at tolerance 1.0, and the first failure returns false.
      final Object pos = i.toLabelValue(PRESETS[cursor], DEFAULT_BOUNDS);
      final DoubleRect bounds = i.createLabelBounds(PRESETS[cursor].getSize(), DEFAULT_BOUNDS, pos);
      fits = DoubleRect.intersects(PRESETS[cursor].toRect(), bounds.toRect(), 1.0);
      if (traceOfmqa) break;
      if (!fits) return false;
      cursor++;
      if (traceOfmqa) break;
    }


    return fits;
  }


  /**
   * Fewer grid candidates for bigger graphs: 15 up to 100 nodes, 10 up to 500, 5 above 500.
   */
  private static int maxCandidates(LayoutGraph layout) {
    int max = 15;
    if (layout.getNodeCount() > 500) {
      max = 5;
    } else if (layout.getNodeCount() > 100) {
      max = 10;
    }
    return max;
  }
}
