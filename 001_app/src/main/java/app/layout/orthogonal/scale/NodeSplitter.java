/*
 * Replaces every node with more than four outgoing arcs by a ring of new nodes, one per outgoing
 * arc, and later maps the result back to the original graph. connectPoint must come first. reset
 * then builds the split graph and its embedding: it copies each arc with its mark and reverse,
 * computes faces and flags the face bordering each ring, and getCurrentPoint returns that
 * embedding. finish, run later under the mode and level set beforehand, sizes and places the
 * original nodes from the split node centers and copies the routes back. Maps from original nodes
 * and arcs to split nodes, arcs and faces carry the state from reset to finish.
 */
package app.layout.orthogonal.scale;

import java.util.List;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.PathIterator;
import app.config.IntMaps;
import app.layout2.DefaultGraph;
import app.layout2.LayoutGraph;
import app.layout3.BooleanEdgeMap;
import app.layout3.EdgeSegment;
import app.layout3.FaceCursor;
import app.layout3.OrthogonalEmbedding;
import app.geom.Distance;
import app.geom.RouteQuery;
import app.sweep.LayoutListener;
import app.sweep.SplitterCallback;

/**
 * Auxiliary class for removal and reinsertion of high degree nodes.
 */
public class NodeSplitter implements SplitterCallback
{
  /**
   * Constant for compact mode.
   */
  final public static short MODE_COMPACT = 0;

  /**
   * Constant for expanded mode.
   */
  final public static short MODE_EXPANDED = 1;

  /**
   * Original graph, taken from the embedding passed to connectPoint.
   */
  private LayoutGraph graph;
  private OrthogonalEmbedding layoutGraph;
  /**
   * Graph built by reset; its node centers and arc paths are read back by finish.
   */
  private LayoutGraph splitGraph;
  private OrthogonalEmbedding orthogonalEmbedding;
  private short mode;
  private int level;
  /**
   * Per original node: its single split node for degree below five; for higher degree, first a
   * ring arc and then the face of that arc, which finish reads.
   */
  private IntMap edgeToNode;
  /**
   * Maps each original arc to its copy in the split graph.
   */
  private CapacityMap nodeMap;
  /**
   * Maps each original arc to the split node at its source; targetNodeMap does the same for its
   * target.
   */
  private CapacityMap sourceNodeMap;
  private CapacityMap targetNodeMap;
  private LayoutListener listener;

  /**
   * Connects this node splitter with the specified layout graph
   * @param layoutGraph the embedding whose graph is split.
   */
  public void connectPoint(OrthogonalEmbedding layoutGraph)
  {
    this.graph = (LayoutGraph)layoutGraph.getGraph();
    this.layoutGraph = layoutGraph;
  }

  /**
   * Sets the mode of the next operation of this node splitter. The mode can either be
   * <code>MODE_COMPACT</code> or <code>MODE_EXPANDED</code>
   */
  public void setMode(short mode)
  {
    this.mode = mode;
  }

  /**
   * Sets the level of the next operation. It is used as padding of the restored node sizes.
   */
  public void setLayer(int level)
  {
    this.level = level;
  }

  /**
   * Gets the orthogonal embedding of the split graph built by <code>reset()</code>.
   */
  public OrthogonalEmbedding getCurrentPoint()
  {
    return orthogonalEmbedding;
  }

  /**
   * Sets the layout listener.
   */
  public void applySide(LayoutListener listener)
  {
    this.listener = listener;
  }

  /**
   * Builds the split graph and its orthogonal embedding from the connected graph.
   */
  public void reset()
  {
    Arc outerArc = null;

    // The first arc of the original outer face; its copy later picks the outer face of the split
    // embedding.
    outerArc = layoutGraph.getOuterFace().edges().current();//edge contained in the outer face

    splitGraph = new DefaultGraph();
    orthogonalEmbedding = new OrthogonalEmbedding(splitGraph);
    edgeToNode = IntMaps.ofObjects(new Object[this.graph.nodeCount()]);
    nodeMap = IntMaps.ofObjectList(new Object[this.graph.edgeCount()]);

    //creates nodes
    NodeIterator i = this.graph.nodes();
    while(i.valid())
    {
      final Node v = i.node();
      if(v.getOutDegree() < 5)//normal node
      {
        // Normal nodes need their split node before mirrorNodes runs, because findNode reads it
        // from edgeToNode.
        Node start = splitGraph.createNode();
        edgeToNode.set(v, start);
      }
      i.next();
    }
    //mirror of nodes
    sourceNodeMap = IntMaps.ofObjectList(new Object[this.graph.edgeCount()]);
    targetNodeMap = IntMaps.ofObjectList(new Object[this.graph.edgeCount()]);
    // Must run before arcs are built, since both loops below read the two maps.
    mirrorNodes(sourceNodeMap, targetNodeMap);

    //construct edges
    i = this.graph.nodes();
    while (i.valid())
    {
      Node node = i.node();

      if(node.getOutDegree() != 0)
      {
        ArcIterator j = node.newReverseCursor();
        Arc firstEdge = j.current();
        Node old = (Node)sourceNodeMap.get(firstEdge);

        // Stepping past the first arc before looping makes the first arc come last. Each arc's
        // source is linked to the previous one, so the ring closes when it returns. With arcs a to
        // e this gives links a-b, b-c, c-d, d-e and e-a.
        j.cycle();
        while(j.valid())
        {
          Arc outEdge = j.current();
          Node sourceNode = (Node)sourceNodeMap.get(outEdge);
          Node targetNode = (Node)targetNodeMap.get(outEdge);
          // For a normal node all arcs share one split node, so createEdge returns null here.
          Arc e = createEdge(old, sourceNode);
          if(node.getOutDegree() > 4)
          {
            // Overwritten on every step, so it ends holding the ring arc made with the first arc.
            edgeToNode.set(node, e);
          }
          old = (Node)sourceNodeMap.get(outEdge);
          Arc edge = splitGraph.addEdge(sourceNode, targetNode);
          nodeMap.set(outEdge, edge);
          // The first arc was handled at the end of the cycle, so each out-arc is copied once.
          if(outEdge == firstEdge)
          {
            break;
          }
          j.cycle();
        }
      }
      i.next();
    }
//each edge gets the mark and the reverse edge of its original
    ArcIterator edgeIterator = this.graph.edges();
    while (edgeIterator.valid())
    {
      Arc outEdge = edgeIterator.current();
      // Runs only after every arc has a copy, because reverses are looked up through nodeMap.
      if(layoutGraph.isMarked(outEdge))
      {
        orthogonalEmbedding.mark((Arc)nodeMap.get(outEdge));
      }
      else
      {
        orthogonalEmbedding.unmark((Arc)nodeMap.get(outEdge));
      }
      Arc reverse = layoutGraph.getReverse(outEdge);
      orthogonalEmbedding.setReverse((Arc)nodeMap.get(outEdge), (Arc)nodeMap.get(reverse));
      edgeIterator.next();
    }
//calculating faces
    BooleanEdgeMap nodeFaces = this.orthogonalEmbedding.createFaceMap();
    splitGraph.addDataProvider("y.layout.orthogonal.general.NodeSplitter.NODE_FACES", nodeFaces);
    // Faces depend on the reverse pairs set above and those made by createEdge.
    orthogonalEmbedding.calculateFaces();
    Arc outerEdge = (Arc)nodeMap.get(outerArc); //get outer face
    orthogonalEmbedding.setOuterFace(orthogonalEmbedding.getFace(outerEdge));

    //all faces are marked unhigh
    FaceCursor faces = orthogonalEmbedding.faces();
    while(faces.valid())
    {
      // Clears all flags so that only ring faces end up true.
      nodeFaces.setBool(faces.currentKey(), false);
      faces.next();
    }
    i = this.graph.nodes();
    //mark the structure (for all faces), that contains a high degree node, as high
    while(i.valid())
    {
      final Node v = i.node();
      if(v.getOutDegree() > 4)
      {
        final Arc e = (Arc)edgeToNode.get(v);
        // The face containing the ring arc replaces the arc in edgeToNode; finish walks this
        // face's arcs.
        final EdgeSegment structure = orthogonalEmbedding.getFace(e);
        edgeToNode.set(v, structure);
        nodeFaces.setBool(structure, true);
      }
      i.next();
    }
    //unmark the edges of all high degree faces and mark their reverse edges
    faces = orthogonalEmbedding.faces();
    while(faces.valid())
    {
      EdgeSegment face = (EdgeSegment)faces.current();
      if(nodeFaces.getBool(face))
      {
        // On every flagged face, each arc is unmarked and its reverse marked.
        final ArcIterator edges = face.edges();
        while(edges.valid())
        {
          Arc edge = edges.current();
          Arc dual = orthogonalEmbedding.getReverse(edge);
          orthogonalEmbedding.mark(dual);
          orthogonalEmbedding.unmark(edge);
          edges.next();
        }
      }
      faces.next();
    }
  }

  /**
   * Creates new edges and returns a dual of the edge
   */
  private Arc createEdge(Node old, Node sourceNode)
  {
    // Equal nodes occur for every pair of a normal node, which needs no ring arc.
    if(old.equals(sourceNode))
    {
      return null;
    }
    Arc outEdge = splitGraph.addEdge(old, sourceNode);

    Arc e;
    // The back arc sourceNode to old is appended if sourceNode has no arcs yet. Otherwise it is
    // inserted next to the arc reached after one step of the cursor.
    ArcIterator j = sourceNode.newReverseCursor();
    if(!j.valid())
    {
      e = splitGraph.addEdge(sourceNode, old);
      if(DebugAssertions.enabled)
      {
        j.next();
        Arc alt = j.current();
        e = splitGraph.insertEdge(sourceNode, alt, old, null, 1, 0);
      }

    }
    else
    {
      j.next();
      Arc altArc = j.current();
      e = splitGraph.insertEdge(sourceNode, altArc, old, null, 1, 0);
    }
    // Pairing the two ring arcs as reverses lets face calculation treat them as twins.
    orthogonalEmbedding.setReverse(outEdge, e);
    return e;
  }

  /**
   * Maps every edge of the old graph to the split graph nodes at its ends.
   */
  private void mirrorNodes(CapacityMap sourceNodeMap,
      CapacityMap targetNodeMap)
  {

    NodeIterator n = graph.nodes();
    while (n.valid())
    {
      Node currentNode =n.node();
      ArcIterator j = currentNode.newReverseCursor();
      while(j.valid())
      {
        Arc currentEdge = j.current();
        // Arcs of a high degree node each get a fresh split node here.
        sourceNodeMap.set(currentEdge, (this.findNode(currentEdge)));
        j.next();
      }
      n.next();
    }
    ArcIterator i = this.graph.edges();
    while (i.valid())
    {
      Arc outEdge = i.current();
      // An arc's target node is the source node of its reverse. For u to v with reverse v to u,
      // the target of u to v is the split node at v. Each pair is written twice, with the same
      // values.
      Arc dual = layoutGraph.getReverse(outEdge);
      targetNodeMap.set(outEdge, sourceNodeMap.get(dual));
      targetNodeMap.set(dual, sourceNodeMap.get(outEdge));
      i.next();
    }
  }

  /**
   * Returns the split graph node of the edge's source; a high degree source gets a new node.
   */
  private Node findNode(Arc outEdge)
  {
    Node temp;
    // Below five outgoing arcs, the node shared by all of them is returned, created in reset.
    if(outEdge.source().getOutDegree() < 5)
    {
      temp = (Node)edgeToNode.get(outEdge.source());
      if(!DebugAssertions.enabled)
      {
        return temp;
      }
    }
    // For a high degree source, each call makes a new node, giving one ring node per arc.
    temp = splitGraph.createNode();
    return temp;
  }

  /**
   * Mirrors the layout of the new graph to the old graph with respect to the given mode.
   */
  public void finish()
  {
    EdgeList edges = null;
    NodeIterator i = graph.nodes();
    // Holds each node's list of points; it is disposed at the end of the method.
    IntMap layouts = graph.createNodeMap();
    while (i.valid())
    {
      Node v = i.node();
      edges = new EdgeList();

      if(v.getOutDegree() > 4)
      {
        // Collects the centers of the ring nodes, taken as sources of the face's arcs.
        ArcIterator j = ((EdgeSegment)edgeToNode.get(v)).edges();
        while(j.valid())
        {
          Arc edge = j.current();
          Node endNode = edge.source();

          edges.add(splitGraph.getCenter(endNode));
          j.next();
        }
      }
      else
      {
        // A normal node contributes only the center of its split node.
        Node v1 = (Node)edgeToNode.get(v);
        edges.add(splitGraph.getCenter(v1));
      }

      layouts.set(v, edges);
      i.next();
    }

    i = graph.nodes();

    while (i.valid())
    {
      Node n = i.node();
      // Starting at the extreme int values lets the first point set all four bounds. Coordinates
      // are truncated to int, and every list holds at least one point.
      final int dimension = Integer.MAX_VALUE;
      int minX = dimension;
      int minY = dimension;
      int maxX = Integer.MIN_VALUE;
      int maxY = Integer.MIN_VALUE;
      edges = (EdgeList)layouts.get(n);

      //bounding box of the collected positions
      PathIterator j = edges.pathIterator();
      while(j.valid())
      {
        Distance data = (Distance)j.current();
        double m = data.getX();
        if(m < minX)
          minX = (int)data.getX();


        if(data.getY() < minY)
          minY = (int)data.getY();
        if(data.getX() > maxX)
          maxX = (int)data.getX();
        if(data.getY() > maxY)
          maxY = (int)data.getY();

        j.next();


      }
      //new location calculated
      if(mode == MODE_EXPANDED)
      {
        // Expanded mode gives each node a square of side level/2, e.g. 5 by 5 for level 10.
        graph.setSize(n, ((double)level * .5), ((double)level * .5));
        Bundle upperX = new Bundle();
        Bundle lowerX = new Bundle();
        Bundle leftY = new Bundle();
        Bundle rightY = new Bundle();
        if(n.getOutDegree() > 4)
        {
          ArcIterator k = ((EdgeSegment)edgeToNode.get(n)).edges();
          while(k.valid())
          {
            Arc arc = k.current();
            Node end = arc.source();
            Distance data2 = splitGraph.getCenter(end);
            double temp2 = data2.getX();
            // Only ring points strictly inside the x range that lie on the top or bottom side
            // count, so corner points are skipped. The same holds for y on the left and right
            // sides.
            if((temp2 > minX) && (temp2 < maxX))
            {
              if(data2.getY() == minY)
              {
                upperX.add(new Integer((int)data2.getX()));
              }
              if(data2.getY() == maxY)
              {
                lowerX.add(new Integer((int)data2.getX()));
              }
            }
            temp2 = data2.getY();
            if((temp2 > minY) && (temp2 < maxY))
            {
              if(data2.getX() == minX)
              {
                leftY.add(new Integer((int)data2.getY()));
              }
              if(data2.getX() == maxX)
              {
                rightY.add(new Integer((int)data2.getY()));
              }
            }
            k.next();
          }
          // The center is the median of the side positions, or the middle of the box when none
          // exist.
          int xMedian = medianPosition(upperX, lowerX, minX, maxX);
          int yMedian = medianPosition(leftY, rightY, minY, maxY);
          graph.setCenter(n, xMedian, yMedian);
        }
        else //not a high node
        {
          // A normal node's box is its single point, so this is its split node center, truncated.
          graph.setCenter(n, minX, minY);
        }
      }
      if(mode == MODE_COMPACT)
      {
        // Compact mode pads the box by level/4 on each side. For x from 0 to 20 and level 8, the
        // width is 24 and the left side is at -2.
        graph.setSize(n, (maxX - minX) + ((double)level * .5),
            (maxY - minY) + ((double)level * .5));
        graph.setLocation(n, minX - ((double)level * .25),
            minY - ((double)level * .25));
      }
      i.next();
    }
    //end of nodes

    orthogonalEmbedding.dispose();

    if(mode == MODE_EXPANDED)
    {
      ArcIterator edgeIterator = this.graph.edges();
      while (edgeIterator.valid())
      {
        Arc outEdge = edgeIterator.current();
        Arc node = (Arc)nodeMap.get(outEdge);
        // For a high degree end, the ring node's center is prepended or appended, so the route
        // reaches the ring.
        List tmp = splitGraph.getPath(node).toList();
        if(outEdge.source().getOutDegree() > 4)
        {
          Node orig = (Node)sourceNodeMap.get(outEdge);
          tmp.add(0, splitGraph.getCenter(orig));
        }
        if(outEdge.target().getOutDegree() > 4)
        {
          Node dest = (Node)targetNodeMap.get(outEdge);
          tmp.add(splitGraph.getCenter(dest));
        }

        graph.setEdgeBends(outEdge, new RouteQuery(tmp));
        graph.setEdgeSourcePoint(outEdge, new Distance(0,0));
        graph.setEdgeTargetPoint(outEdge, new Distance(0,0));
        edgeIterator.next();
      }
    }
    if(mode == MODE_COMPACT)
    {
      ArcIterator edgeIterator = this.graph.edges();
      while(edgeIterator.valid())
      {
        Arc outEdge = edgeIterator.current();
        // Compact mode uses the split node centers as offsets and the copied arc's path as bends.
        graph.setSourceOffset(outEdge,
            splitGraph.getCenter((Node)sourceNodeMap.get(outEdge)));
        graph.setTargetOffset(outEdge,
            splitGraph.getCenter((Node)targetNodeMap.get(outEdge)));


        Arc newEdge = (Arc)nodeMap.get(outEdge);

        graph.setEdgeBends(outEdge, splitGraph.getPath(newEdge));
        edgeIterator.next();
      }
    }
    graph.disposeNodeMap(layouts);
  }

  /**
   * Calculates the median of two given EdgeLists.
   */
  private int medianPosition(EdgeList first, EdgeList second, int minimum,
      int maximum)
  {

    EdgeList allEdges = new EdgeList();
    // With both lists empty the result is the integer midpoint, e.g. min 10 and max 15 give 12.
    if((first.size() == 0) && (second.size() == 0))
    {
      return (maximum + minimum) / 2;
    }
    if((first.size() > 0) && (second.size() == 0))
    {
      return medianOf(first);
    }
    if((first.size() == 0) && (second.size() > 0))
    {
      return medianOf(second);
    }
    // With both sides present, their values are merged into one list before the median is taken.
    PathIterator i = first.pathIterator();
    while(i.valid())
    {
      allEdges.add((Integer)i.current());
      i.next();
    }
    i = second.pathIterator();
    while(i.valid())
    {
      final boolean set = allEdges.add((Integer)i.current());
      if(DebugAssertions.enabled)
      {
        return set ? 1 : 0;
      }
      i.next();
    }

    return medianOf(allEdges);
  }

  /**
   * Sorts the list and returns its middle value.
   */
  private int medianOf(EdgeList list)
  {
    list.sort(new MedianComparator(this));
    PathIterator i = list.pathIterator();
    // Advancing size/2 steps picks the middle index, so five items give index 2. For even sizes it
    // picks the upper middle, e.g. four items also give index 2. Callers only pass non-empty
    // lists.
    for(int k = 0; k < (list.size() / 2); k++)
    {
      i.next();
    }
    return (Integer)i.current();
  }

}
