/*
 * Wraps another CopyFactory, passing node and arc mapping, graph lookup and state copying straight
 * through, and repairs grouping after mergeGraphs. Once the delegate has merged, copied nodes are
 * linked under the copy of their source parent. Copied tracked arcs are moved onto the copies of
 * their nearest copied ends or ancestors.
 */
package app.overlay;

import app.config.CopyFactory;
import app.graph.Arc;
import app.graph.Graph;
import app.graph.Node;
import app.graph.group.GraphContext;
import app.graph.group.GroupNodeData;
import java.util.Iterator;
import java.util.Map;

final class GraphMerger
  implements app.config.CopyFactory
{
  /**
   * Either a ConnectivityOptions or a ClosureBuilder, the only types the constructors take;
   * resolveChange casts it back by getType.
   */
  private final TypedElementSet owner;

  private final CopyFactory delegate;

  GraphMerger(ConnectivityOptions owner)
  {
    this(owner, owner.subgraph.getFactory());
  }

  GraphMerger(ClosureBuilder owner)
  {
    this(owner, owner.subgraph.getFactory());
  }

  private GraphMerger(TypedElementSet owner, CopyFactory delegate)
  {
    this.owner = owner;
    this.delegate = delegate;
  }

  public Node mapNode(Graph graph, Node node)
  {
    return this.delegate.mapNode(graph, node);
  }

  public Arc mapEdge(Graph graph, Node node1, Node node2, Arc edge)
  {
    return this.delegate.mapEdge(graph, node1, node2, edge);
  }

  public Graph getGraph()
  {
    return this.delegate.getGraph();
  }

  public void copyState(Graph source, Graph target)
  {
    this.delegate.copyState(source, target);
  }

  /**
   * Both maps go from source elements to their copies, and the delegate fills the target before
   * repair starts.
   */
  public void mergeGraphs(Graph source, Graph target, Map nodeMap, Map edgeMap)
  {
    boolean flag = ConnectionEnd.flag;
    this.delegate.mergeGraphs(source, target, nodeMap, edgeMap);

    EditableValue srcGraph = (EditableValue) source;
    GraphContext srcContext = srcGraph.getGraphContext();
    EditableValue tgtGraph = (EditableValue) target;
    GraphContext tgtContext = tgtGraph.getGraphContext();

    Map.Entry entry = null;
    Object node = null;
    boolean first = true;

    Iterator itr = nodeMap.entrySet().iterator();
    while (true)
    {
      if (itr.hasNext())
      {
        entry = (Map.Entry) itr.next();
        Node key = (Node) entry.getKey();
        Node value = (Node) entry.getValue();

        Node parent = srcContext.parentOf(key);
        node = parent;

        if (flag)
          break;

        // Top-level nodes, and nodes whose parent was not copied, keep the place the delegate gave
        // them.
        if (parent == null)
          continue;

        Node dupe = (Node) nodeMap.get(parent);
        if (dupe == null)
          continue;

        boolean needed = false;

        // The parent's copy loses its current group or node entry before it is linked as the
        // child's parent, and the group check takes precedence.
        if (tgtContext.hasGroup(dupe))
        {
          tgtContext.removeGroup(dupe);
          needed = true;
        }

        // a removed group skips the node check
        if ((!needed || flag) && tgtContext.hasNode(dupe))
        {
          tgtContext.removeNode(dupe);
          needed = true;
        }

        // The end data is resolved only after an entry was removed, and it is written back only
        // when it is non-null and differs.
        if (needed)
        {
          ConnectionEnd oldData = resolveChange(parent, dupe);
          if ((oldData != null) && (oldData != tgtGraph.getEnd(dupe)))
            tgtGraph.setEnd(dupe, oldData);
        }

        tgtContext.link(value, dupe);

        if (!flag)
          continue;
      }
      first = false;
      itr = edgeMap.entrySet().iterator();
      break;
    }

    while (true)
    {
      if (first)
      {
        Arc sourceArc = (Arc) node;
        Object value = entry.getValue();
        nextEdge:
        while (true)
        {
          Arc targetArc = (Arc) value;
          // Arcs the source context does not track stay where the delegate connected them.
          if (!srcContext.isTracked(sourceArc))
            break;

          boolean needed = false;

          // each copied end moves to the copy of the nearest copied ancestor
          Node node1 = targetArc.getSource();
          Node node2;
          Node root;

          searchSource:
          {
            // Walks up from the arc's recorded source to the first copied node. If the real source
            // s lies in group g and only g was copied as g2, the copy is reconnected to start at
            // g2; if s itself was copied, s's copy is used.
            for (Node walk = srcContext.sourceOf(sourceArc); walk != null; walk = srcContext.parentOf(walk))
            {
              Node dupeSource = (Node) nodeMap.get(walk);
              if (flag)
              {
                node2 = walk;
                root = dupeSource;
                break searchSource;
              }

              if (dupeSource != null)
              {
                if (node1 != dupeSource)
                {
                  node1 = dupeSource;
                  needed = true;
                }
                break;
              }
            }
            node2 = targetArc.getTarget();
            root = srcContext.targetOf(sourceArc);
          }

          for (Node walk = root; walk != null; walk = srcContext.parentOf(walk))
          {
            Node dupeTarget = (Node) nodeMap.get(walk);
            value = dupeTarget;
            if (flag)
              continue nextEdge;

            if (dupeTarget != null)
            {
              if (node2 != dupeTarget)
              {
                node2 = dupeTarget;
                needed = true;
              }
              break;
            }
          }

          // Reconnects only when an end changed, so arcs already on the right copies are
          // untouched.
          if (needed)
          {
            target.reconnect(targetArc, node1, node2);

            if (flag)
              return;
          }
          break;
        }
        first = false;
        continue;
      }

      if (!itr.hasNext())
        return;
      entry = (Map.Entry) itr.next();
      node = entry.getKey();
      first = true;
    }
  }

  /**
   * A getType of 1 selects ConnectivityOptions.edgeCost; any other value goes to the
   * ClosureBuilder's resolveChange.
   */
  private ConnectionEnd resolveChange(Node node1, Node node2)
  {
    return 1 == this.owner.getType() ? ((ConnectivityOptions) this.owner)
      .edgeCost(node1, node2) : ((ClosureBuilder) this.owner)
      .resolveChange(node1, node2);
  }

  /**
   * Reads node2's end data from node2's own graph. For a PairItem, part 0 is attached to the
   * pair's owner and set as its part, and a group part is collapsed; the pair itself is returned.
   * A plain GroupNodeData is collapsed too, and null end data is returned as null.
   */
  static ConnectionEnd unwrapChange(Node node1, Node node2)
  {
    EditableValue table = (EditableValue) node2.getGraph();
    ConnectionEnd data = table.getEnd(node2);

    if (data instanceof PairItem)
    {
      PairItem pair = (PairItem) data;
      ConnectionEnd part = pair.getPart(0);
      part.attach(pair.getOwner());
      pair.setPart(part);

      if (!(part instanceof GroupNodeData))
        return data;

      ((GroupNodeData) part).setExpanded(false);

      if (!ConnectionEnd.flag)
        return data;
    }

    if ((data instanceof GroupNodeData))
      ((GroupNodeData) data).setExpanded(false);

    return data;
  }
}
