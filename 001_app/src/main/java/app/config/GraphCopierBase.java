package app.config;

import java.util.Map;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeMap;

/**
 * A copy factory that carries one attribute of the source graph over: before the copy it
 * registers a fresh map (createTarget) under the same key on the target graph, then hands each
 * copied node and edge to transferNodeValue and transferEdgeValue.
 */
public abstract class GraphCopierBase extends DelegatingGraphFactory
{
  /** The key of the attribute that is copied. */
  protected final Object data;
  private Graph target;
  private NodeMap targetMap;

  protected GraphCopierBase(CopyFactory copyFactory, Object dataKey)
  {
    super(copyFactory);
    this.data = dataKey;
  }

  /** The map the values go into on the target graph. */
  protected abstract NodeMap createTarget(Graph targetGraph);

  protected NodeMap targetMap(Graph graph)
  {
    if (graph != target || targetMap == null)
    {
      target = graph;
      targetMap = (NodeMap) graph.getAttribute(data);
      if (targetMap == null)
      {
        targetMap = createTarget(graph);
        graph.setAttribute(data, (Attributes) targetMap);
      }
    }
    return targetMap;
  }

  protected void onBeforeCopy(Graph from, Graph to)
  {
    super.onBeforeCopy(from, to);
    target = null;
    targetMap(to);
  }

  protected void onAfterCopy(Graph from, Graph to, Map nodeMap, Map edgeMap)
  {
    super.onAfterCopy(from, to, nodeMap, edgeMap);
    target = null;
    targetMap = null;
  }

  protected void onNodeCopied(Node original, Node newNode)
  {
    super.onNodeCopied(original, newNode);
    transferNodeValue(original, newNode);
  }

  protected void onEdgeCopied(Arc originalEdge, Arc newEdge)
  {
    super.onEdgeCopied(originalEdge, newEdge);
    transferEdgeValue(originalEdge, newEdge);
  }

  protected void transferNodeValue(Node sourceNode, Node targetNode)
  {
  }

  protected void transferEdgeValue(Arc sourceEdge, Arc targetEdge)
  {
  }
}
