/*
 * Wraps another copy factory, forwarding each creation and lifecycle call to it and adding
 * protected hooks for subclasses to override. The hook runs before the delegate in beforeCopy and
 * after it in afterCopy, so a wrapping layer sets up first and finishes last. The node and edge
 * hooks fire only after the delegate has built the copy, and only when an original exists.
 */
package app.config;

import app.graph.Arc;
import app.graph.Graph;
import app.graph.Node;

import java.util.Map;

public abstract class DelegatingGraphFactory
  implements CopyFactory
{
  private final CopyFactory delegate;

  protected DelegatingGraphFactory(CopyFactory delegatingFactory)
  {
    if (delegatingFactory == null)
      throw new NullPointerException("delegatingFactory");

    this.delegate = delegatingFactory;
  }

  public void beforeCopy(Graph from, Graph to)
  {
    onBeforeCopy(from, to);
    this.delegate.beforeCopy(from, to);
  }

  public void afterCopy(Graph from, Graph to, Map nodeMap, Map edgeMap)
  {
    this.delegate.afterCopy(from, to, nodeMap, edgeMap);
    onAfterCopy(from, to, nodeMap, edgeMap);
  }

  public Node createNode(Graph to, Node original)
  {
    Node newNode = this.delegate.createNode(to, original);
    // A null original means the node was not copied from a source element, so no hook runs.
    if (original != null)
    {
      onNodeCopied(original, newNode);
    }

    return newNode;
  }

  public Graph createGraph()
  {
    return this.delegate.createGraph();
  }

  protected void onBeforeCopy(Graph from, Graph to)
  {  }

  protected void onAfterCopy(Graph from, Graph to, Map nodeMap, Map edgeMap)
  {  }

  protected void onNodeCopied(Node original, Node newNode)
  {  }

  protected void onEdgeCopied(Arc originalEdge, Arc newEdge)
  {  }

  public Arc createEdge(Graph to, Node newSource, Node newTarget, Arc original)
  {
    Arc newEdge = this.delegate.createEdge(to, newSource, newTarget, original);
    if (original != null)
    {
      onEdgeCopied(original, newEdge);
    }

    return newEdge;
  }
}
