package mirira;

import app.geom.SideProfile;
import app.geom.Rect;
import app.geom.SweepInput;

/**
 * Fassade zum Zugriff auf Layoutknoten
 */
class NodeAdapter extends TokenStream
{
  /**
   * Der Knoten, der verwaltet wird
   */
  private final SweepInput layoutNode;

  /**
   * Erzeugt einen neuen NodeAdapter
   */
  NodeAdapter(SweepInput node)
  {
    layoutNode = node;
  }

  /**
   * Liefert auf Anfrage die einzelnen Seiten des Knotens
   */
  SideProfile[] getSides()
  {
    // Sides are not stored here, so EdgeGeometry is asked again on each call.
    return EdgeGeometry.getNodeSides(layoutNode);
  }

  /**
   * Returns the layout node
   */
  public Rect layoutNodeOf()
  {
    // Bounds are read from the wrapped input on each call rather than kept.
    return layoutNode.getBounds();
  }
}
