package app.layout2.routing;

import java.awt.Insets;
import java.awt.geom.Rectangle2D;

import app.geom.DoubleInsets;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.NodeIterator;
import app.graph.Node;
import app.graph.NodeList;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;

/**
 * Calculates the bounds area for graph parts, enlarged by margins.
 * The margins are either the fixed insets or, per owner, the insets
 * supplied by the data provider.
 *
 * This implementation returns the union of the bounds of all graph part with additional margins.
 *
 */
public class MarginBoundsCalculator implements BoundsCalculator {
  private Object dataProvider;
  private int  marginTop;
  private int  marginBottom;
  private int  marginLeft;
  private int  marginRight;
  private boolean inverted;
  private boolean filled;
  private boolean enabled;

  public MarginBoundsCalculator() {
    this(LayoutKeys.INSETS);
  }

  public MarginBoundsCalculator(final Insets insets) {
    this(LayoutKeys.INSETS, insets);
  }

  public MarginBoundsCalculator(final Object dataProvider) {
    this.dataProvider = dataProvider;
    // Without explicit insets every side gets a margin of 15.
    this.marginTop    = this.marginBottom = this.marginLeft = this.marginRight = 15;
    this.enabled = true;
  }

  public MarginBoundsCalculator(final Object dataProvider, final Insets insets) {
    this.dataProvider = dataProvider;
    this.marginTop = insets.top;
    this.marginBottom = insets.bottom;
    this.marginLeft = insets.left;
    this.marginRight = insets.right;
    this.enabled = true;
  }

  public boolean isInverted() {
    return inverted;
  }

  public void setInverted(boolean inverted) {
    this.inverted = inverted;
  }

  public boolean isFilled() {
    return filled;
  }

  public void setFilled(boolean filled) {
    this.filled = filled;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * This implementation returns the union of the bounds of all graph part with additional margins.
   */
  @Override
  public Rectangle2D computeBounds(LayoutGraph graph, Node owner, Bundle subBundle) {

    // The bounds are taken from the nodes of subBundle and the arcs between two of them; owner
    // only reaches applyMargins.
    final NodeList arcs = new NodeList();
    for (ArcIterator it = graph.getArcs(); it.hasCurrent(); it.next()) {
      if (subBundle.contains(it.arc().getSource()) && subBundle.contains(it.arc().getTarget())) {
        arcs.add(it.arc());
      }
    }
    return applyMargins(graph, owner, subBundle, LayoutUtil.boundsOf(graph, subBundle.nodes(),
        arcs.arcs(), isInverted(), isFilled(), isEnabled()));
  }

  /**
   * Expands the given bounds by the margins.
   * @return the modified bounds as Rect2D.Double.
   */
  protected Rectangle2D applyMargins( final LayoutGraph graph,
                                      final Node owner, final Bundle subBundle,
                                      final Rectangle2D bounds) {
    double topMargin = marginTop;
    double bottomMargin = marginBottom;
    double rightMargin = marginRight;
    double leftMargin = marginLeft;
    // Insets found for the owner replace all four fixed margins rather than adding to them. The
    // fixed margins apply when there is no provider, no attribute map, or no insets for the owner.
    if(dataProvider != null) {
      final Attributes attr = graph.getAttributes(dataProvider);
      if(attr != null) {
        final DoubleInsets inset = DoubleInsets.fromObject(attr.get(owner));
        if(inset != null) {
          topMargin = inset.top;
          bottomMargin = inset.bottom;
          leftMargin = inset.left;
          rightMargin = inset.right;
        }
      }
    }
    final Rectangle2D.Double boundsWithMargins = new Rectangle2D.Double();
    // Margins grow the rectangle outward on each side, e.g. bounds (10, 20, 100, 50) with margins
    // of 15 become (-5, 5, 130, 80).
    boundsWithMargins.setFrame(bounds.getX() - leftMargin,
                               bounds.getY() - topMargin,
                               bounds.getWidth() + leftMargin + rightMargin,
                               bounds.getHeight() + topMargin + bottomMargin);
    return boundsWithMargins;
  }

  /**
   * Returns a rectangular area which reflects the union of the bounds of all nodes
   * given by the subBundle parameter.
   *
   * @param graph the graph containing the nodes
   * @param subBundle the subset of nodes given by a bundle
   * @return a Rect2DDouble with coordinates of x,y,width and height.
   */
  protected Rectangle2D unionBounds(LayoutGraph graph, Bundle subBundle) {
    // An empty bundle yields a zero-size rectangle at the origin, not an empty union.
    if(subBundle.isEmpty()) {
      return new Rectangle2D.Double(0.0D, 0.0D, 0.0D, 0.0D);
    }
    final NodeIterator it = subBundle.newCursor();
    final Node node = subBundle.getFirst();
    final Rectangle2D.Double boundsNode = new Rectangle2D.Double(graph.getNodeX(node),
                                                          graph.getNodeY(node),
                                                          graph.getNodeWidth(node),
                                                          graph.getNodeHeight(node));
    final Rectangle2D.Double boundingBox =
        new Rectangle2D.Double(boundsNode.x, boundsNode.y, boundsNode.width, boundsNode.height);
    // The first node already seeds the box, so the cursor is advanced once before the loop.
    it.next();
    while(it.hasCurrent()) {
      final Node n = it.node();
      // One rectangle is reused for every node to avoid an allocation per node.
      boundsNode.x = graph.getNodeX(n);
      boundsNode.y = graph.getNodeY(n);
      boundsNode.width = graph.getNodeWidth(n);
      boundsNode.height = graph.getNodeHeight(n);
      boundingBox.add(boundsNode);
      it.next();
    }
    return boundingBox;
  }

  /**
   * These margins are used only for owners without insets from the data provider.
   */
  public void setMargins(Insets insets) {
    marginTop = insets.top;
    marginLeft = insets.left;
    marginBottom = insets.bottom;
    marginRight = insets.right;
  }

  public Insets getMargins() {
    // Insets takes top, left, bottom, right, which is not the field order.
    return new Insets(marginTop, marginLeft, marginBottom, marginRight);
  }

  public void setDataProvider(final Object dataProvider) {
    this.dataProvider = dataProvider;
  }

  public Object getDataProvider() {
    return dataProvider;
  }
}
