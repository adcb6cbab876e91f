package layout.orthogonal.flow;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.ArcIterator;
import app.graph.NodeList;
import app.graph.Bundle;
import app.config.IntMaps;
import app.sweep.LayoutContext;
import app.sweep.PortSide;
import app.layout3.EdgeSegment;
import app.layout3.OrthogonalEmbedding;
import java.util.HashSet;
import java.util.Set;

public class FlipHelper {
  /**
   * Attribute key under which group border edges are marked; a null attribute map is treated as
   * "no edge marked" everywhere below.
   */
  public static final Object BORDER_KEY = "FlipTransformationHelper#GROUP_BORDER_DPKEY";

  private FlipHelper() {
  }

  /**
   * Repeatedly flips group border edges until no node yields a flippable edge.
   */
  public static void flipGroupBorders(LayoutContext context) {
    Graph graph = context.getGraph();
    Attributes groups = graph.getAttributes(BORDER_KEY);
    // One weight per arc, reused by every flip; only the three entries set in applyFlip matter
    // for each sort.
    CapacityMap labels = IntMaps.newMapView();
    Node node;
    Arc edge;

    boolean flipped = true;
    // Whole passes repeat because a flip changes faces and labels, which can make a node visited
    // earlier in the pass flippable.
    while (flipped) {
      flipped = false;
      NodeIterator nodes = graph.nodes();
      while (nodes.hasNext()) {
        node = nodes.getFirst();

        edge = findFlippableEdge(node, context, groups);
        if (edge != null) {
          applyFlip(edge, labels, context);
          collectGroupEdges(edge, context);
          flipped = true;
        }

        nodes.advance();
      }
    }
  }

  /**
   * Applies a new order on the edges of source.
   */
  private static void applyFlip(Arc arc, CapacityMap labels, LayoutContext context) {
    Node source = arc.getSource();

    // Walking backwards from arc: arc gets weight 1, the edge before it 0, the one before that 2,
    // so the ascending sort puts that previous edge first and arc second.
    ArcIterator inc = source.newReverseCursorAt(arc);
    labels.set(inc.getNode(), 1.0);
    inc.advanceWrap();
    labels.set(inc.getNode(), 0.0);
    inc.advanceWrap();
    labels.set(inc.getNode(), 2.0);

    source.sortOut(new EdgeWeightComparator(labels));

    // Keep the former outer face as outer face after normalizing
    OrthogonalEmbedding le = context.getLayoutGraph();
    // The edge is taken before normalize so the outer face can be found again through it
    // afterwards.
    Arc firstEdge = le.getOuterFace().edgeIterator().getNode();
    le.initializeFaces();
    le.setOuterFace(le.getFaceOf(firstEdge));
  }

  /**
   * Collects all the edges of and below the given edge, and sets a new
   * label-string for each of them, where each letter is flipped in direction
   * (N -> S, E -> W).
   */
  private static void collectGroupEdges(Arc edge, LayoutContext context) {
    OrthogonalEmbedding graph;
    Node current, underlying, source;
    Arc next;
    ArcIterator iter;
    Set visited;
    NodeList edges;
    Bundle toProcess;

    graph = context.getLayoutGraph();
    edges = new NodeList();
    // Don't forget to flip the border edge!
    if (!graph.isDummy(edge)) {
      edges.add(edge);
    }
    visited = new HashSet();
    // Marking the source visited keeps the traversal from going back through the flipped node.
    visited.add(edge.getSource());
    visited.add(edge.getTarget());

    toProcess = new Bundle(edge.getTarget());

    while (!toProcess.isEmpty()) {
      // pollLast makes this a depth-first walk; the order does not affect which edges are
      // collected.
      current = toProcess.pollLast();

      iter = current.newReverseCursor();
      while (iter.hasNext()) {
        next = iter.getNode();
        underlying = next.getTarget();
        // Set.add is false for a node already seen, so each node is expanded once and each of its
        // out edges is collected once.
        if (visited.add(underlying)) {
          toProcess.add(underlying);
        }
        // Dummy edges keep their labels
        if (!graph.isDummy(next)) {
          edges.add(next);
        }
        iter.advance();
      }
    }

    // Flip the labels of the collected edges now.
    iter = edges.arcs();
    while (iter.hasNext()) {
      next = iter.getNode();
      context.setEdgeLabel(next, convertLabel(context.getLabel(next)));
      // Cached data of the edge and its source must be reset after the label changes.
      context.resetEdge(next);

      iter.advance();
    }

    source = edge.getSource();
    context.resetNode(source);
  }

  /**
   * Converts the labels on a group border edge for a flip.
   */
  private static String convertLabel(String label) {
    // Every letter is replaced by its opposite side, e.g. "NE" becomes "SW"; an empty label stays
    // empty.
    char[] list = label.toCharArray();
    StringBuffer builder = new StringBuffer(list.length);

    for (int i = 0; i < list.length; i++) {
      builder.append(PortSide.of(list[i]).getOpposite().getLetter());
    }

    return builder.toString();
  }

  /**
   * Finds an edge out of the given group node whose three outgoing edges all
   * have different sides, and which may be flipped with respect to the faces
   * around it.
   */
  private static Arc findFlippableEdge(Node node, LayoutContext context, Attributes groups) {
    Arc result;
    PortSide l1, l2, l3;

    result = null;

    // Not a group node to start with
    if (!context.isGroupNode(node)) {
      return result;
    }
    // Only nodes with this degree qualify
    else if (node.getDegree() != 6) {
      return result;
    } else {
      // Find the candidate edges
      Arc e1 = node.getFirstOut();
      Arc e2 = e1.getNextSource();
      Arc e3 = e2.getNextSource();

      // Only the first three out edges are examined.
      l1 = context.getSide(e1);
      l2 = context.getSide(e2);
      l3 = context.getSide(e3);

      // Just check if any labels are duplicated.
      if (l1.matches(l2) || l1.matches(l3) || l2.matches(l3)) {
        return result;
      }

      Arc candidate;

      // Pick the edge left over by a pair of opposite sides
      if (l1.matches(l2.getOpposite())) {
        candidate = e3;
      } else if (l1.matches(l3.getOpposite())) {
        candidate = e2;
      } else {
        candidate = e1;
      }

      OrthogonalEmbedding le = context.getLayoutGraph();
      EdgeSegment face1 = le.getFaceOf(candidate);
      Arc next = le.getNextInFace(candidate);
      EdgeSegment neighbour = le.getFaceOf(next);

      // The branches are ordered: each earlier condition vetoes the flip before the later ones are
      // tested.
      if (groups != null && groups.getBool(next)) {
        /*
         * The next edge is a group border edge!
         */
      } else if (face1 == le.getOuterFace()) {
        /*
         * The face of this edge is the outer face, so don't mess with it.
         */
      } else if (face1 == neighbour) {
        /*
         * Both edges lie in the same face.
         */
      } else if (face1 != le.getFaceOf(le.getLinkedEdge(candidate))) {
        /*
         * The linked edge lies in another face, so don't mess with it!
         */
      } else if (neighbour == le.getOuterFace()) {
        result = candidate;
      } else {
        /*
         * Compare both sides: first by group border marks, then by size.
         */
        boolean marked1 = hasMarkedNode(neighbour, groups);
        boolean marked2 = hasMarkedNode(face1, groups);

        if (marked1 && !marked2) {
          /*
           * We should flip towards the neighbour
           */
          result = candidate;
        } else if (!marked1 && marked2) {
          /*
           * The other side is marked!
           */
        } else if ((nodeDegree(face1) - countPathLength(candidate, le)) < nodeDegree(neighbour)) {
          /*
           * We have sufficient weight to flip our way
           */
          result = candidate;
        }
      }
    }
    return result;
  }

  /**
   * Counts the edges of the given face.
   */
  private static int nodeDegree(EdgeSegment cycle) {
    ArcIterator edges;

    edges = cycle.edgeIterator();

    return edges.size();
  }

  /**
   * Counts the steps from the given edge around to its linked edge.
   */
  private static int countPathLength(Arc node, OrthogonalEmbedding layoutGraph) {
    int result;
    Arc tail;

    // Counting starts at 1 for the candidate itself; each step jumps to the linked edge and then
    // back one edge in its face.
    result = 1;
    tail = layoutGraph.getLinkedEdge(node);
    while (node != tail) {
      node = layoutGraph.getPrevInFace(layoutGraph.getLinkedEdge(node));
      result++;
    }
    return result;
  }

  /**
   * Returns if the given face has edges marked as group border.
   */
  private static boolean hasMarkedNode(EdgeSegment it, Attributes groups) {
    boolean result;

    result = false;

    if (groups != null) {
      ArcIterator edges = it.edgeIterator();
      while (edges.hasNext()) {
        if (groups.getBool(edges.getNode())) {
          return true;
        }
        edges.advance();
      }
    }

    return result;
  }
}
