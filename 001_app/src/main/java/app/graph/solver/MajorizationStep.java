/*
 * Assigns ranks for each edge filter by handing a partitioning problem to Partitioner.partition.
 * Arc costs come from the filter, and each node gets a lower bound from its balance of arc
 * weights. A temporary reverse arc is added for each link. The flowPos result becomes each node's
 * rank, then the temporary arcs are removed and the maps disposed. apply processes the 2D filter
 * and then the 3D filter.
 */
package app.graph.solver;

import app.config.IntMaps;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.sweep.LayoutContext;
import app.partition.Partitioner;

public class MajorizationStep implements Pass
{
  public MajorizationStep()
  {
  }

  // Pass ------------------------------------------------------------------

  public void apply(LayoutContext graph, EdgeFilter edges2D, EdgeFilter edges3D)
  {
    process(edges2D);
    process(edges3D);
  }

  public void process(EdgeFilter edges)
  {
    Graph g = edges.getGraph();

    // balance of outgoing and incoming arc weights per node
    int[] rank = new int[g.getNodeCount()];

    final CapacityMap cost = g.newCapacityMap();

    int a;
    {
      int sum = 0;
      
      for(ArcIterator ai = g.arcIterator(); ai.hasCurrent(); ai.next())
      {
        Arc arc = ai.getNode();
        cost.set(arc, (int) edges.getCost( arc));
                
        // Each arc moves its weight c out of its source's balance and into its target's, while sum
        // collects the total weight.
        int c = edges.getWeight( arc);

        int ai2 = arc.getSource().getIndex();
        rank[ai2] -= c;
        
        int zi = arc.getTarget().getIndex();
        rank[zi] += c;
        
        sum += c;
      }
      
      // a is one more than the total arc weight, so arcs weighing 3 and 4 give a = 8.
      a = sum + 1;
    }
    
    for(NodeIterator ni = g.nodeIterator(); ni.hasCurrent(); ni.next())
    {
      Node source = ni.getFirst();
      int i = source.getIndex();
      // Each node is shifted by a times (out-degree minus in-degree); with a = 8, a node with two
      // outgoing arcs and one incoming arc gains 8.
      int production = a * source.getOutDegree();
      int consumption = a * source.getInDegree();
      rank[i] += production - consumption;      
    }

    // temporary arcs, removed again after partitioning
    NodeList injects = new NodeList();
    
    for(NodeIterator ni = g.nodeIterator(); ni.hasCurrent(); ni.next())
    {
      FilterNode sn = edges.nodeFor( ni.getFirst());
      Link arc = edges.arcFor( sn);
      
      if( arc != null && arc.getFrom() == sn)
      {
        // The reverse arc runs from the link's target to its source and carries the link cost cut
        // to int. It is kept in injects so the partition can see it, and so it can be removed
        // afterwards.
        Arc in = g.createArc( arc.getTo().getVertex(), arc.getFrom().getVertex());
        cost.set( in, (int) arc.getCost());
        injects.add( in);
      }
    }
    
    CapLimit limit = new CapLimit( this, a);
    ZeroInt partitioner = new ZeroInt( this);
    IntMap lowerBound = IntMaps.ofInts( rank);
    CapacityMap covering = g.newCapacityMap();
    IntMap flowPos = g.newIntMap();
    
    Partitioner.partition( g, partitioner, limit, cost, lowerBound, covering, flowPos);
    
    {
      for(NodeIterator ni = g.nodeIterator(); ni.hasCurrent(); ni.next())
      {
        Node v = ni.getFirst();
        edges.nodeFor( v).setRank(flowPos.getInt(v));
      }
    }
    
    // Removal comes after the ranks are read back, which leaves the graph with the same arcs it
    // had before process.
    for(ArcIterator ii = injects.listCursor(); ii.hasCurrent(); ii.next())
    {
      g.removeArc( ii.getNode());
    }

    g.disposeCapacityMap( cost);
    g.disposeCapacityMap( covering);
    g.disposeIntMap( flowPos);
  }

}
