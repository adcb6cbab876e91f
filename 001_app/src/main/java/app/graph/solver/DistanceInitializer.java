/*
 * Turns each edge filter's node ranks into spread-out coordinates. It copies each arc's cost and
 * weight into graph maps, optionally compacts first, and reads the current ranks into an int map.
 * It then raises the weight of the arc along each node's outgoing link and lets
 * LayerSpreadUtil.spread move the coordinates. The results are written back as ranks. apply runs
 * this for the 2D filter and then for the 3D filter, and every temporary map is disposed before
 * initialize returns.
 */
package app.graph.solver;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.sweep.LayoutContext;
import app.partition.LayerSpreadUtil;

public class DistanceInitializer implements Pass
{
  /**
   * When true, initialize skips the Compactor, so spreading starts from the ranks already stored
   * on the filter nodes.
   */
  private boolean skipInitial = false;
  
  public DistanceInitializer()
  {
  }
  
  public void apply(LayoutContext graph, EdgeFilter edges2D, EdgeFilter edges3D)
  {
    initialize( edges2D);
    initialize( edges3D);
  }
  
  public void setSkipInitial(boolean skipInitial)
  {
    this.skipInitial = skipInitial;
  }

  public void initialize(EdgeFilter edges)
  {
    Graph g = edges.getGraph();
    
    CapacityMap weight = g.newCapacityMap();
    CapacityMap length = g.newCapacityMap();
    IntMap coord = g.newIntMap();
    IntMap adjacency = g.newIntMap();
    
    for(NodeIterator ni = g.nodeIterator(); ni.hasCurrent(); ni.next())
    {
      adjacency.set( ni.getFirst(), new NodeList());
    }
    
    for(ArcIterator ai = g.arcIterator(); ai.hasCurrent(); ai.next())
    {
      Arc b = ai.getNode();
      // The cost is cast to int and loses its fraction, so 2.7 becomes a length of 2.
      length.set( b, (int) edges.getCost( b));
      weight.set( b, edges.getWeight( b));
    }
    
    {
      if( !skipInitial)
      {
        Compactor p = new Compactor();
        p.compact( edges);
      }
    }
    
    for(NodeIterator ni = g.nodeIterator(); ni.hasCurrent(); ni.next())
    {
      Node n = ni.getFirst();
      coord.setInt( n, edges.nodeFor( n).getRank());
    }
    
    // give the arc along each node's outgoing link a high weight
    for(NodeIterator ni = g.nodeIterator(); ni.hasCurrent(); ni.next())
    {
      Node n = ni.getFirst();
      FilterNode primary = edges.nodeFor( n);
      Link oa = edges.arcFor( primary);

      // Only the link's source end raises a weight, so each link is handled once rather than once
      // from each end.
      if( oa != null && oa.from == primary)
      {
        // The arc from n to the vertex at the link's far end gets the raised weight, so spread
        // favours keeping it short.
        Arc b = n.findOutEdge( oa.to.getVertex());
        weight.set( b, 20000);
      }
    }
    
    // spread reads and updates coord in place, using weight and length as its inputs.
    LayerSpreadUtil.spread( g, coord, weight, length);
    
    for(NodeIterator ni = g.nodeIterator(); ni.hasCurrent(); ni.next())
    {
      Node n = ni.getFirst();
      edges.nodeFor( n).setRank(coord.getInt(n));
    }

    g.disposeIntMap( coord);
    g.disposeIntMap( adjacency);
    g.disposeCapacityMap( weight);
    g.disposeCapacityMap( length);
  }
}
