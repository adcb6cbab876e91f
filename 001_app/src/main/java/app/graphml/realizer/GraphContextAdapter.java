/*
 * Answers the writer's questions about grouping by delegating to a GraphContext: which nodes are
 * groups, their children, parents and root, inner graphs, and the real endpoints of edges that
 * cross group bounds. Most methods ignore the WriteScope and forward straight to the context
 * field. resolveMatch instead looks up the context of the graph it is given and inspects the
 * scope's object stack.
 */
package app.graphml.realizer;

import java.util.Iterator;

import app.graph.Arc;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeList;
import app.graph.group.GraphContext;
import app.graphml.writer.TypeResolver;
import app.graphml.writer.WriteScope;

/**
 * Adapts a {@link GraphContext} to the {@link TypeResolver} interface.
 */
public class GraphContextAdapter implements TypeResolver {

  private GraphContext context;
  /**
   * Graph handed to getRootNode in rootOf; the one-argument constructor fills it with the
   * context's root graph.
   */
  private Graph defaultNode;

  /**
   * Create a new instance and use the root graph of
   * the specified GraphContext.
   */
  public GraphContextAdapter(GraphContext context) {
    this(context, context.getRootGraph());
  }

  /**
   * Create a new instance with the specified root graph.
   */
  public GraphContextAdapter(GraphContext context, Graph root) {
    this.context = context;
    this.defaultNode = root;
  }

  public boolean isApplicable(WriteScope ctx, Node node) {
    return context.isGroupNode(node);
  }

  public Bundle bindingFor(WriteScope ctx, Node node) {
    return new Bundle(context.getChildren(node));
  }

  public Node rootOf(WriteScope ctx) {
    return context.getRootNode(defaultNode);
  }

  public Node parentOf(WriteScope ctx, Node node) {
    return context.getParentNode(node);
  }

  /**
   * Builds a two-step path of node then child and lets the context resolve it to a single node.
   */
  public Node resolveChild(WriteScope ctx, Node node, Node child) {
    Bundle temp = new Bundle();
    temp.add(node);
    temp.add(child);
    return context.resolvePath(temp);
  }

  public NodeList resolveMatch(WriteScope ctx, Graph g) {
    GraphContext context = GraphContext.of(g);
    // With more than two objects on the stack, the second entry is cast to Node and treated as the
    // owner of the graph being written: its graph's nodes are matched only if it has an inner
    // graph, otherwise none are; with two or fewer, every node of the scope's graph is matched.
    if(ctx.getObjectStack().size() > 2) {
      Iterator it = ctx.getObjectStack().iterator();
      it.next();
      Node child = (Node) it.next();
      if(context.hasInnerGraph(child))
        return new NodeList(g.getNodes());
      else
        return new NodeList();
    }
    return new NodeList(ctx.getGraph().getNodes());
  }

  public Graph resolveContext(WriteScope ctx, Node n) {
    if(this.context.hasInnerGraph(n)) {
      return context.getInnerGraph(n);
    }
    return ctx.getGraph();
  }

  public Node resolveTarget(WriteScope ctx, Arc e) {
    // Inter-edges report their real endpoint through the context, while other edges use their own
    // source or target; resolveSource follows the same rule.
    if(this.context.isInterEdge(e)) {
      return context.getRealTarget(e);
    }
    return e.getTarget();
  }

  public Node resolveSource(WriteScope ctx, Arc e) {
    if(this.context.isInterEdge(e)) {
      return context.getRealSource(e);
    }
    return e.getSource();
  }
}
