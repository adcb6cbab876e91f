/*
 * Row placer that picks the router it delegates to each time applyStyle runs. It builds a filter
 * that leaves out partial nodes and edges, then checks the remaining routes. When they are
 * orthogonal or mostly axis-aligned it uses PartialEdgeRouter, otherwise StraightEdgePlacer, and
 * records the choice as a context status. routeEdges forwards to the same delegate, so applyStyle
 * must run first.
 */
package mirira;

import app.geom.PathCursor;
import app.geom.RouteQuery;
import app.geom.SweepInput;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;

class PartialLayout implements RowPlacer
{
  private static final double EPSILON = 0.001;

  private RowPlacer delegate;

  public void applyStyle(RoutingGraph context)
  {
    RoutingGraph routingContext = context;
    delegate = createDelegate(context.getLayoutGraph(), routingContext);
    delegate.applyStyle(context);
  }

  public CoreLayouter getLayouter()
  {
    return null;
  }

  public void routeEdges(RoutingGraph context, Attributes strategy)
  {
    delegate.routeEdges(context, strategy);
  }
  
  RowPlacer getDelegate()
  {
    return delegate;
  }

  protected RowPlacer createDelegate(LayoutGraph layoutGraph,
      RoutingGraph context)
  {
    Attributes node2IsPartial = layoutGraph
        .getAttributes(Delegate.NODE_PARTIAL_KEY);
    Attributes edge2IsPartial = layoutGraph
        .getAttributes(Delegate.EDGE_PARTIAL_KEY);
    NodeEdgeFilterPartial filter = new NodeEdgeFilterPartial(this,
        node2IsPartial, edge2IsPartial);

    boolean orthogonal = isOrthogonal(layoutGraph, filter);

    if (orthogonal || isMostlyAxisAligned(layoutGraph, filter))
    {
      // The status records which test chose the router: 0 for orthogonal, 4 for mostly
      // axis-aligned, and 1 for the straight placer below.
      context.setStatus(orthogonal ? (byte) 0 : (byte) 4);
      return new PartialEdgeRouter();
    }
    else
    {
      context.setStatus((byte) 1);
      return new StraightEdgePlacer();
    }
  }

  static boolean isOrthogonal(LayoutGraph layoutGraph, Attributes filter)
  {
    return LayoutUtil.isOrthogonal(layoutGraph, filter);
  }
  
  static boolean isMostlyAxisAligned(LayoutGraph layoutGraph, Attributes filter)
  {
    int active = 0;
    int stretched = 0;
    int angle = 0;
    
    for(ArcIterator ai = layoutGraph.arcIterator(); ai.hasCurrent(); ai.next())
    {
      Arc edge = ai.getNode();
      
      if (filter != null && !filter.getBool(edge))
      {
        continue;
      }
      
      active++;
      
      RouteQuery dr = layoutGraph.getEdgeRoute(edge);

      // Two-segment routes are counted in angle whether or not they contain a diagonal.
      if( dr.getSegmentCount() == 2)
      {
        angle++;
      }

      boolean noDiagonal = true;

      for (PathCursor segm = dr.segmentCursor(); segm.hasCurrent(); segm.next())
      {
        SweepInput s = segm.getCurrent();
        double x = Math.abs(s.getDx());
        double y = Math.abs(s.getDy());

        // A segment is diagonal only when both extents exceed EPSILON and differ by more than
        // EPSILON. So dx 3, dy 3 is not diagonal, while dx 3, dy 1 is.
        if (x > EPSILON && y > EPSILON && (Math.abs(x - y) > EPSILON))
        {
          noDiagonal = false;

          break;
        }
      }

      if (noDiagonal)
        stretched++;
    }
    
    // Too few routes without diagonal segments?
    if (stretched != active && (stretched <= angle || stretched <= 0.5*active))
    {
      // Example: with 10 active routes, 5 without a diagonal gives false, while 6 with an angle
      // count of 4 gives true. With no active routes, stretched equals active and the result is
      // true.
      return false;
      
    }
    
    return true;
  }
}
