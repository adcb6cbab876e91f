/*
 * Scores a finished layout. Each node's 2D rank (x) and 3D rank (y) are paired into a Distance
 * point. The score adds the squared distances along every arc to twice the area of the points'
 * bounding box. StressLayout keeps the run with the lowest score.
 */
package app.graph.solver;

import app.config.IntMaps;
import app.geom.Distance;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;

class StressEvaluator
{
  private IntMap pairDistances;
  private double stressRange;
  private double pathStress;

  StressEvaluator(EdgeFilter edges2D, EdgeFilter edges3D, Graph g)
  {
    pairDistances = IntMaps.newMap();
    
    for(NodeIterator ni = g.nodeIterator(); ni.hasCurrent(); ni.next())
    {
      Node d = ni.getFirst();
      int y = edges3D.nodeView( d).getRank();
      int x = edges2D.nodeView( d).getRank();
      pairDistances.set( d, new Distance( x, y));
    }
    
    // pathStress starts at zero, and each evaluator sums its own arcs exactly once here.
    accumulateStress( g);
    computeRange( g);
  }

  private void computeRange(Graph g)
  {
    double minx = Double.MAX_VALUE;
    double miny = Double.MAX_VALUE;
    double maxx = - Double.MAX_VALUE;
    double maxy = - Double.MAX_VALUE;
    
    for(NodeIterator ni = g.nodeIterator(); ni.hasCurrent(); ni.next())
    {
      Distance d = (Distance) pairDistances.get(ni.getFirst());
      minx = Math.min( minx, d.getX());
      maxx = Math.max( maxx, d.getX());
      miny = Math.min( miny, d.getY());
      maxy = Math.max( maxy, d.getY());
    }
    
    // The range is the bounding-box area; x from 0 to 4 and y from 0 to 3 give 12.
    this.stressRange = (maxx - minx) * (maxy - miny);
  }

  private void accumulateStress(Graph g)
  {
    for(ArcIterator ai = g.arcIterator(); ai.hasCurrent(); ai.next())
    {
      Arc a = ai.getNode();
      double dpath = Distance.distance( (Distance) pairDistances.get( a.getSource()), (Distance) pairDistances.get( a.getTarget()));
      // Each arc adds the square of the distance between its endpoints' points, so longer arcs
      // weigh far more.
      this.pathStress += (dpath * dpath);
    }
  }

  public double getStress()
  {
    // With a range of 12 and a pathStress of 5, the stress is 2 * 12 + 5 = 29.
    return 2 * stressRange + pathStress;
  }

  public Distance getPairDistance(Node d)
  {
    return (Distance) pairDistances.get( d);
  }
}
