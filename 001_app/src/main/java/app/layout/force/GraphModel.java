package app.layout.force;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;

/**
 * The state of a force layout run: one LayoutNode per node of the graph (centre, size, damping,
 * force) and one EdgeLink per edge (preferred length). It keeps running sums of the node positions
 * and dampings, and of their squares, so that the centre, the energy (mean damping) and the
 * temperature (spread of the dampings) are read without a pass over the nodes.
 */
public class GraphModel implements LayoutGraphContext {
   private final LayoutGraph graph;
   private final Map nodes = new HashMap();
   private final Map edges = new HashMap();
   private final LayoutNode[] byIndex;
   /** sum of the node centres */
   private final Displacement positionSum = new DefaultMutableVector();
   /** sum of the squared node centres, per axis */
   private final Displacement positionSquares = new DefaultMutableVector();
   private double dampingSum;
   private double dampingSquares;
   private double energy;
   private double temperature;
   private int version;
   private int movableCount;
   private final List listeners = new ArrayList();

   public GraphModel( final LayoutGraph graph ) {
      this.graph = graph;
      this.byIndex = new LayoutNode[graph.nodeCount()];
      for ( NodeIterator it = graph.nodes(); it.hasCurrent(); it.next() ) {
         final Node node = it.node();
         final LayoutNode layoutNode = new LayoutNode( this, node );
         nodes.put( node, layoutNode );
         if ( node.getIndex() >= 0 && node.getIndex() < byIndex.length ) {
            byIndex[node.getIndex()] = layoutNode;
         }
         // LayoutNode starts with damping 0.9 without going through setDamping
         dampingSum += layoutNode.getDamping();
         dampingSquares += layoutNode.getDamping() * layoutNode.getDamping();
      }
      for ( ArcIterator it = graph.edges(); it.hasCurrent(); it.next() ) {
         final Arc arc = it.edge();
         edges.put( arc, new EdgeLink( this, arc ) );
      }
      movableCount = nodes.size();
      refresh();
   }

   // ------------- running sums, used by LayoutNode -------------

   static Displacement momentum( final GraphModel model ) {
      return model.positionSum;
   }

   static Displacement energy( final GraphModel model ) {
      return model.positionSquares;
   }

   static void addMomentum( final GraphModel model, final double delta ) {
      model.dampingSum += delta;
   }

   static void addEnergy( final GraphModel model, final double delta ) {
      model.dampingSquares += delta;
   }

   static void refresh( final GraphModel model ) {
      model.refresh();
   }

   static LayoutGraph layoutGraph( final GraphModel model ) {
      return model.graph;
   }

   private void refresh() {
      final int n = Math.min( nodes.size(), Math.max( movableCount, 1 ) );
      if ( n == 0 ) {
         energy = temperature = 0.0;
         return;
      }
      energy = dampingSum / n;
      temperature = Math.sqrt( Math.max( 0.0, dampingSquares / n - energy * energy ) );
   }

   /**
    * Takes the sums of the positions and dampings anew from the nodes, after their values were
    * set without them.
    */
   public void resetLayout() {
      positionSum.reset();
      positionSquares.reset();
      dampingSum = 0;
      dampingSquares = 0;
      for ( Object o : nodes.values() ) {
         final LayoutNode node = (LayoutNode) o;
         positionSum.addComponents( node.getX(), node.getY(), node.getZ() );
         positionSquares.addComponents( node.getX() * node.getX(), node.getY() * node.getY(), node.getZ() * node.getZ() );
         dampingSum += node.getDamping();
         dampingSquares += node.getDamping() * node.getDamping();
      }
      refresh();
   }

   /**
    * The number of nodes that move; the energy and temperature are the mean and spread of their
    * dampings (the fixed ones have damping 0).
    */
   public void setMovableCount( final int count ) {
      this.movableCount = count;
      refresh();
   }

   void nodeMoved( final LayoutNode node, final double oldX, final double oldY, final double oldZ, final double x, final double y, final double z ) {
      if ( listeners.isEmpty() ) {
         return;
      }
      final LayoutStepEvent event = new LayoutStepEvent( this, node, x, y, z, oldX, oldY, oldZ );
      for ( int i = 0; i < listeners.size(); i++ ) {
         ( (GraphEventListener) listeners.get( i ) ).onGraphEvent( event );
      }
   }

   public void addGraphEventListener( final GraphEventListener listener ) {
      listeners.add( listener );
   }

   public void removeGraphEventListener( final GraphEventListener listener ) {
      listeners.remove( listener );
   }

   /**
    * Changes whenever nodes are added or removed, so cached node orders know to rebuild.
    */
   public int getVersion() {
      return version;
   }

   // ------------- lookups -------------

   public LayoutGraph getGraph() {
      return graph;
   }

   public LayoutGraph getLayoutGraph() {
      return graph;
   }

   public LayoutNode getLayoutNode( final Node node ) {
      return (LayoutNode) nodes.get( node );
   }

   public LayoutNode getNode( final Object node ) {
      return (LayoutNode) nodes.get( node );
   }

   public LayoutNode nodeFor( final Node node ) {
      return getLayoutNode( node );
   }

   public LayoutNode nodeState( final Node node ) {
      return getLayoutNode( node );
   }

   public LayoutNode toNode( final Node node ) {
      return node == null ? null : getLayoutNode( node );
   }

   public LayoutNode getNodeData( final Node node ) {
      return getLayoutNode( node );
   }

   /**
    * The node of the given index, or null for an index outside the graph (the root of a
    * grouping).
    */
   public LayoutNode getNodeData( final int index ) {
      return index >= 0 && index < byIndex.length ? byIndex[index] : null;
   }

   public LayoutNodeView getPlacement( final Node node ) {
      return getLayoutNode( node );
   }

   public LayoutNodeView getNodeOf( final Node node ) {
      return getLayoutNode( node );
   }

   public EdgeLink getEdgeLink( final Arc arc ) {
      return (EdgeLink) edges.get( arc );
   }

   public EdgeLink getEdge( final Arc arc ) {
      return getEdgeLink( arc );
   }

   public EdgeLink getEdgeInfo( final Arc arc ) {
      return getEdgeLink( arc );
   }

   public EdgeLink edgeState( final Arc arc ) {
      return getEdgeLink( arc );
   }

   public EdgeRoute getEdgeRoute( final Arc arc ) {
      return getEdgeLink( arc );
   }

   public EdgeRoute getEdgeOf( final Arc arc ) {
      return getEdgeLink( arc );
   }

   // ------------- figures -------------

   public int getEdgeCount() {
      return edges.size();
   }

   public double getNodeCount() {
      return nodes.size();
   }

   public ReadablePosition getCenter() {
      final DefaultMutableVector center = new DefaultMutableVector( positionSum );
      if ( !nodes.isEmpty() ) {
         center.scale( 1.0 / nodes.size() );
      }
      return center;
   }

   public double getCenterX() {
      return nodes.isEmpty() ? 0.0 : positionSum.getX() / nodes.size();
   }

   public double getCenterY() {
      return nodes.isEmpty() ? 0.0 : positionSum.getY() / nodes.size();
   }

   public double getEnergy() {
      return energy;
   }

   public double getTemperature() {
      return temperature;
   }

   /**
    * Root mean square distance of the node centres from their centre.
    */
   public double getMeanDisplacement() {
      final int n = nodes.size();
      if ( n == 0 ) {
         return 0.0;
      }
      double variance = 0.0;
      variance += positionSquares.getX() / n - ( positionSum.getX() / n ) * ( positionSum.getX() / n );
      variance += positionSquares.getY() / n - ( positionSum.getY() / n ) * ( positionSum.getY() / n );
      variance += positionSquares.getZ() / n - ( positionSum.getZ() / n ) * ( positionSum.getZ() / n );
      return Math.sqrt( Math.max( 0.0, variance ) );
   }

   public double getTotalMass() {
      double mass = 0.0;
      for ( Object node : nodes.values() ) {
         mass += ( (LayoutNode) node ).getMass();
      }
      return mass;
   }

   public double getMaxForce() {
      double max = 0.0;
      for ( Object node : nodes.values() ) {
         final ReadablePosition force = ( (LayoutNode) node ).getForce();
         max = Math.max( max, Math.sqrt( force.getX() * force.getX() + force.getY() * force.getY() + force.getZ() * force.getZ() ) );
      }
      return max;
   }

   /**
    * Shortest preferred edge length, 0 without edges.
    */
   public double getMinDistance() {
      double min = Double.MAX_VALUE;
      for ( Object link : edges.values() ) {
         min = Math.min( min, ( (EdgeLink) link ).getLength() );
      }
      return edges.isEmpty() ? 0.0 : min;
   }

   /**
    * Longest preferred edge length, 0 without edges.
    */
   public double getMaxDistance() {
      double max = 0.0;
      for ( Object link : edges.values() ) {
         max = Math.max( max, ( (EdgeLink) link ).getLength() );
      }
      return max;
   }

   /**
    * Number of connected components of the graph.
    */
   public int getPartitionCount() {
      return app.partition.GraphUtil.connectedComponents( graph ).length;
   }

   // ------------- end of a run -------------

   /**
    * Called once the iterations are done; the node states stay readable until applyTo.
    */
   public void finish() {
      listeners.clear();
   }

   /**
    * Writes the node centres back to the graph (the node boxes keep their size).
    */
   public void applyTo( final LayoutGraph target ) {
      for ( NodeIterator it = target.nodes(); it.hasCurrent(); it.next() ) {
         final LayoutNode layoutNode = getLayoutNode( it.node() );
         if ( layoutNode != null ) {
            target.setNodeCenterXY( it.node(), layoutNode.getX(), layoutNode.getY() );
         }
      }
   }
}
