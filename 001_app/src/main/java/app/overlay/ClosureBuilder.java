/*
 * Gathers the end nodes of the holder's arcs and passes them on. With expanding set and a
 * GraphContext on the view, it adds each end's grouping ancestors. It then copies those nodes and
 * the arcs into the layout graph through a GraphMerger, which calls back into resolveChange for
 * copied group nodes. Otherwise the end nodes and arcs go to the subgraph's apply.
 */
package app.overlay;

import app.config.CopyFactory;
import app.config.EdgeIterators;
import app.config.GraphCopier;
import app.graph.Arc;
import app.graph.Node;
import app.graph.group.GraphContext;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class ClosureBuilder extends AbstractPortHolder
{
  /**
   * Chooses the grouped copy path; it has no effect when the view has no GraphContext.
   */
  private boolean expanding;

  public ClosureBuilder(EditableValue view)
  {
    this(view, view.getCopyFactory());
  }

  public ClosureBuilder(EditableValue view, CopyFactory factory)
  {
    this(view, factory, (EditableValue) factory.getGraph());
  }

  public ClosureBuilder(EditableValue view, CopyFactory factory, EditableValue source)
  {
    super(view, factory, source);
  }

  public boolean isExpanding()
  {
    return this.expanding;
  }

  public void setExpanding(boolean flag)
  {
    this.expanding = flag;
  }

  protected void buildClosure()
  {
    boolean flag = ConnectionEnd.flag;

    if (this.arcs.isEmpty())
    {
      return;
    }

    EditableValue view = getGraph();
    GraphContext context = view.getGraphContext();

    if ((isExpanding()) && (context != null))
    {
      EditableValue graph = getLayoutGraph();

      // The layout graph gets a context only when it lacks one.
      if (graph.getGraphContext() == null)
        new GraphContext(graph);

      Set nodes = new LinkedHashSet();

      Iterator it = this.arcs.iterator();

      while (it.hasNext())
      {
        Arc edge = (Arc) it.next();

        if (flag)
          return;

        // Tracked arcs use the ends the context records for them rather than the arc's own ends.
        if (context.isTracked(edge))
        {
          nodes.add(context.sourceOf(edge));
          nodes.add(context.targetOf(edge));
        }
        else
        {
          nodes.add(edge.getSource());
          nodes.add(edge.getTarget());
        }
      }

      // collect all ancestors; the null entry ends each walk at the root
      Set added = new LinkedHashSet();
      added.add(null);

      it = nodes.iterator();
      while (it.hasNext())
      {
        Node node = (Node) it.next();
        Node parent = context.parentOf(node);
        // A walk stops at the first ancestor already present, so shared ancestors are climbed
        // once. For ends a and b under group p under root r, a's walk adds p and r, and b's walk
        // stops at p at once.
        while (added.add(parent))
        {
          parent = context.parentOf(parent);

          if (flag)
            parent = context.parentOf(node);
        }
      }

      added.remove(null);

      nodes.addAll(added);

      CopyFactory cf = new GraphMerger(this);

      GraphCopier copier = new GraphCopier(cf);

      copier.copyIntoMapped(view, EdgeIterators.nodeCursor(nodes), EdgeIterators.arcCursor(this.arcs), graph);

      if (!flag) {
        return;
      }
    }

    Set nodes = new LinkedHashSet();

    Iterator it = this.arcs.iterator();

    while (it.hasNext())
    {
      Arc edge = (Arc) it.next();

      nodes.add(edge.getSource());
      nodes.add(edge.getTarget());

      if (flag)
        return;
    }

    this.subgraph.apply(nodes, this.arcs);
  }

  protected ConnectionEnd resolveChange(Node newNode, Node oldNode)
  {
    return GraphMerger.unwrapChange(newNode, oldNode);
  }
}
