/*
 * Copies a graph, or selected nodes and edges, into a new or existing graph through a CopyFactory
 * that creates the copied elements. Before each copy, the configured factory is wrapped in
 * optional layers for edge data, for node data, and one per label of the source graph, as the
 * three flags decide. copyImpl then calls the factory's beforeCopy, copies the chosen nodes while
 * mapping each original to its copy, copies each edge whose two end nodes were both copied, and
 * ends with afterCopy given both maps. Subclasses can replace the cursors, the maps and the
 * creation of each element.
 */
package app.config;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.GraphFactory;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;

import java.util.HashMap;
import java.util.Map;

public class GraphCopier
{
  /**
   * Never null: the no-argument constructor installs a GraphFactory, and the other constructor and
   * the setter reject null.
   */
  private CopyFactory copyFactory;
  private boolean copyLabels;
  private boolean copyEdgeData;
  private boolean copyNodeData;

  public GraphCopier()
  {
    this.copyFactory = new GraphFactory();
  }


  public boolean getCopyEdgeData()
  {
    return copyEdgeData;
  }

  public void setCopyEdgeData(boolean copyEdgeData)
  {
    this.copyEdgeData = copyEdgeData;
  }


  public boolean getCopyNodeData()
  {
    return copyNodeData;
  }

  public void setCopyNodeData(boolean copyNodeData)
  {
    this.copyNodeData = copyNodeData;
  }


  public boolean getCopyLabels()
  {
    return copyLabels;
  }

  public void setCopyLabels(boolean copyLabels)
  {
    this.copyLabels = copyLabels;
  }

  public GraphCopier(CopyFactory copyFactory)
  {
    if (copyFactory == null)
      throw new NullPointerException("copyFactory");

    this.copyFactory = copyFactory;
  }

  public Bundle copyInto(Graph from, Graph to)
  {
    return copyIntoWithFactory(from, createNodeCursor(from), to);
  }

  public Graph copy(Graph graph)
  {
    return copyWithFactory(graph, createNodeCursor(graph));
  }

  public Graph copyWithFactory(Graph graph, NodeIterator nBunch)
  {
    // The wrapping is rebuilt on each call, so flag changes made between copies take effect.
    CopyFactory factory = wrapCopyFactory(this.copyFactory, graph);
    Graph result = createGraph(factory, graph);
    copyImpl(factory, graph, nBunch, null, result);
    return result;
  }

  public CopyFactory getCopyFactory()
  {
    return copyFactory;
  }

  public void setCopyFactory(CopyFactory copyFactory)
  {
    if (copyFactory == null)
      throw new NullPointerException();

    this.copyFactory = copyFactory;
  }

  protected Graph createGraph(CopyFactory factory, Graph original)
  {
    return factory.createGraph();
  }

  /**
   * Each enabled option wraps the result built so far, so the last wrapper added is the object
   * that copyImpl calls; the label layers come last, one per label in array order.
   */
  private CopyFactory wrapCopyFactory(CopyFactory baseFactory, Graph input)
  {
    CopyFactory copyFactory2 = baseFactory;

    if (this.copyEdgeData)
    {
      copyFactory2 = new DataCopyingFactory(copyFactory2);
    }

    if (this.copyNodeData)
    {
      copyFactory2 = new EdgeCopyingFactory(copyFactory2);
    }

    if (this.copyLabels)
    {
      Object[] labels = input.getLabels();

      for (int i = 0; i < labels.length; i++)
      {
        Object label = labels[i];
        copyFactory2 = new CopyTransformer(copyFactory2, label);
      }
    }

    return copyFactory2;
  }

  public Bundle copyIntoWithFactory(Graph from, NodeIterator nBunch, Graph to)
  {
    CopyFactory factory = wrapCopyFactory(this.copyFactory, from);
    return copyImpl(factory, from, nBunch, null, to);
  }

  public Bundle copyIntoMapped(Graph from, NodeIterator nBunch, ArcIterator eBunch, Graph to)
  {
    CopyFactory wrappedFactory = wrapCopyFactory(this.copyFactory, from);
    // Considers only the given edges; an edge whose two ends were not both copied is still
    // skipped.
    return copyImpl(wrappedFactory, from, nBunch, eBunch, to);
  }

  private Bundle copyImpl(CopyFactory factory, Graph from,
                          NodeIterator nodeIter, ArcIterator edgeIter, Graph to)
  {
    beforeCopy(factory, from, to);
    Bundle copy = new Bundle();
    // The node map is required, because it is used without a null check to find copied edge ends;
    // only the edge map may be null.
    Map nodeMap = createNodeMap();
    Map edgeMap = createEdgeMap();

    // Copying into the same graph adds nodes to the graph being walked, so before any node is
    // created, iteration switches to a cursor over a Bundle built from the original cursor.
    if (from == to)
    {
      nodeIter = new Bundle(nodeIter).newCursor();
    }

    while (nodeIter.hasNext())
    {
      Node orig = nodeIter.getFirst();
      Node node = copyNode(factory, to, orig);

      nodeMap.put(orig, node);
      copy.add(node);
      nodeIter.advance();
    }

    // With no edge selection, every edge of the source graph is a candidate.
    if (edgeIter == null)
      edgeIter = createEdgeCursor(from);

    if (from == to)
    {
      // Same guard for edges, using a NodeList built from the cursor.
      edgeIter = new NodeList(edgeIter).newCursor();
    }

    while (edgeIter.hasNext())
    {
      Arc oldEdge = edgeIter.current();
      Node oldSource = oldEdge.source();
      Node oldTarget = oldEdge.target();
      Node newSource = (Node)nodeMap.get(oldSource);
      Node newTarget = (Node)nodeMap.get(oldTarget);

      // An edge is copied only if both of its ends were copied; e.g. with nodes a and b copied but
      // not c, edge a-b is copied, while edge b-c is skipped and left out of edgeMap.
      if ((newSource != null) && (newTarget != null))
      {
        Arc newEdge = copyEdge(factory, to, newSource, newTarget, oldEdge);

        // A subclass may return null from createEdgeMap to skip recording edges; afterCopy then
        // receives null.
        if (edgeMap != null)
        {
          edgeMap.put(oldEdge, newEdge);
        }
      }
      edgeIter.advance();
    }

    afterCopy(factory, from, to, nodeMap, edgeMap);

    // The result holds only the new nodes, in cursor order; new edges are not included.
    return copy;
  }

  protected void beforeCopy(CopyFactory factory, Graph from, Graph to)
  {
    factory.beforeCopy(from, to);
  }

  protected void afterCopy(CopyFactory factory, Graph from, Graph to, Map nodeMap, Map edgeMap)
  {
    factory.afterCopy(from, to, nodeMap, edgeMap);
  }

  protected Map createEdgeMap()
  {
    return new HashMap();
  }

  protected Arc copyEdge(CopyFactory factory, Graph to, Node newSource, Node newTarget, Arc oldEdge)
  {
    return factory.createEdge(to, newSource, newTarget, oldEdge);
  }

  protected ArcIterator createEdgeCursor(Graph from)
  {
    return from.edgeCursor();
  }

  protected Node copyNode(CopyFactory factory, Graph to, Node orig)
  {
    return factory.createNode(to, orig);
  }

  protected NodeIterator createNodeCursor(Graph from)
  {
    return from.nodeCursor();
  }

  protected Map createNodeMap()
  {
    return new HashMap();
  }
}
