/*
 * Widens the holder's selected arcs into a closure and applies the resulting nodes and arcs to the
 * subgraph; with no arcs, apply is not called. The policy picks the side: 1 the source side, 2 the
 * target side, 3 both, and 4 only arcs that match on both sides at once. With expanding set, arcs
 * are compared by per-arc attribute values read under sourceKey and targetKey. Otherwise they are
 * compared through the arcs found on the end nodes' cursors.
 */
package app.overlay;

import app.config.CopyFactory;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Node;
import app.layout2.LayoutKeys;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class ConstraintLayout extends AbstractPortHolder
{
  /**
   * Policies 1 and 2 are bit flags tested with & in both collectors, so 3 sets both; 4 shares no
   * bit with them and is checked by equality instead.
   */
  public static final byte POLICY_LEFT = 1;
  public static final byte POLICY_RIGHT = 2;
  public static final byte POLICY_BOTH = 3;
  public static final byte POLICY_MATCHED = 4;
  private byte policy = 3;
  private boolean expanding;
  /**
   * Keys handed to the view's getAttributes to fetch the per-arc values used by collectByKey.
   */
  private Object sourceKey = LayoutKeys.SOURCE_DEFAULT;
  private Object targetKey = LayoutKeys.TARGET_DEFAULT;

  public ConstraintLayout(EditableValue view)
  {
    this(view, view.getCopyFactory());
  }

  public ConstraintLayout(EditableValue view, CopyFactory factory)
  {
    this(view, factory, (EditableValue) factory.getGraph());
  }

  public ConstraintLayout(EditableValue view, CopyFactory factory, EditableValue source)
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

  public byte getPolicy()
  {
    return this.policy;
  }

  /**
   * Accepts only 1 to 4; any other byte, such as 0 or 5, leaves the policy unchanged and throws
   * IllegalArgumentException naming the value.
   */
  public void setPolicy(byte pol)
  {
    try
    {
      switch (pol)
      {
        case 1:
        case 2:
        case 3:
        case 4:
          this.policy = pol;

          if (!ConnectionEnd.flag)
            return;

          break;
        default:
          break;
      }
    }
    catch (IllegalArgumentException e)
    {
      throw e;
    }
    throw new IllegalArgumentException(new StringBuffer().append("Unsupported policy: ").append(pol).toString());
  }

  public Object getSourceKey()
  {
    return this.sourceKey;
  }

  public void setSourceKey(Object newKey)
  {
    this.sourceKey = newKey;
  }

  public Object getTargetKey()
  {
    return this.targetKey;
  }

  public void setTargetKey(Object newKey)
  {
    this.targetKey = newKey;
  }

  protected void buildClosure()
  {
    try
    {
      if (isExpanding())
      {
        collectByKey();

        if (!ConnectionEnd.flag)
          return;
      }
      collectDefault();
    }
    catch (IllegalArgumentException e)
    {
      throw e;
    }
  }

  /**
   * Seeds the result with the holder's arcs and their ends. It then adds every arc of the graph
   * that shares attribute values with an arc from arcIterator, as the policy directs.
   */
  void collectByKey()
  {
    boolean flag = ConnectionEnd.flag;

    if (this.arcs.isEmpty())
    {
      return;
    }

    HashSet nodes = new HashSet();

    HashSet<Arc> edges = new HashSet<Arc>();

    Iterator it = this.arcs.iterator();

    while (it.hasNext())
    {
      Arc edge = (Arc) it.next();

      edges.add(edge);

      nodes.add(edge.getSource());
      nodes.add(edge.getTarget());

      if (flag)
        return;
    }

    EditableValue view = getGraph();

    // Matched mode keeps only arcs equal to arc2 in both values, whereas policy 3 adds arcs equal
    // in either. For arc a with values x and y and arc b with x and z, policy 3 adds b and policy
    // 4 does not.
    if (this.policy == 4)
    {
      matched:
      {
        Attributes left = view.getAttributes(getSourceKey());
        Attributes right = view.getAttributes(getTargetKey());

        // Without both attribute maps, or when either map has no non-null values, nothing beyond
        // the seed arcs is added.
        if ((left == null) || (right == null))
          break matched;

        HashMap leftMap = new HashMap();
        indexByKey(left, leftMap);

        HashMap rightMap = new HashMap();
        indexByKey(right, rightMap);

        if ((leftMap.isEmpty()) || (rightMap.isEmpty()))
          break matched;

        Iterator e2 = arcIterator();

        while (e2.hasNext())
        {
          Arc arc2 = (Arc) e2.next();

          // arcs sharing both the source key and the target key of arc2
          HashSet shared = new HashSet();

          Object key1 = left.get(arc2);

          rescan:
          while (true)
          {
            // A missing source value leaves shared empty, so the intersection below adds nothing
            // for this arc; a missing target value clears it outright.
            if (key1 != null)
            {
              Collection col = (Collection) leftMap.get(key1);

              shared.addAll(col);
            }

            Object key2 = right.get(arc2);

            if (key2 != null)
            {
              Collection col = (Collection) rightMap.get(key2);

              shared.retainAll(col);

              if (flag)
                shared.clear();
            }
            else {
              shared.clear();
            }

            Iterator col = shared.iterator();

            while (col.hasNext())
            {
              Arc arc3 = (Arc) col.next();

              edges.add(arc3);

              nodes.add(arc3.getSource());
              nodes.add(arc3.getTarget());

              if (flag)
                continue rescan;
            }
            break;
          }
        }
      }
    }
    else
    {
      // Each set bit runs its own index and expansion, so policy 3 gives the union of the
      // source-side and target-side results.
      if ((this.policy & 0x1) == 1)
      {
        Attributes att = view.getAttributes(getSourceKey());

        if (att != null)
        {
          HashMap field = new HashMap();
          indexByKey(att, field);
          expandByKey(att, field, edges, nodes);
        }
      }

      if ((this.policy & 0x2) == 2)
      {
        Attributes att = view.getAttributes(getTargetKey());

        if (att != null) {
          HashMap field = new HashMap();
          indexByKey(att, field);
          expandByKey(att, field, edges, nodes);
        }
      }
    }

    this.subgraph.apply(nodes, edges);
  }

  /**
   * Groups every arc of the view by its attribute value, using one ArrayList per distinct value
   * and leaving out arcs whose value is null. Values match by equals and hashCode, as the HashMap
   * requires. The cursor is read with getNode before next moves it on.
   */
  void indexByKey(Attributes att, Map index)
  {
    boolean flag = ConnectionEnd.flag;

    ArcIterator iter = getGraph().allArcs();

    while (iter.hasNext())
    {
      Arc edge = iter.getNode();

      Object key = att.get(edge);
      if (key != null)
      {
        Collection keyed = (Collection) index.get(key);

        if (keyed == null)
        {
          keyed = new ArrayList();

          index.put(key, keyed);
        }

        keyed.add(edge);
      }

      iter.next();

      if (flag)
        break;
    }
  }

  /**
   * For each arc from arcIterator with a non-null value, adds every arc indexed under that value
   * and both of their ends to the given collections. An empty index skips the scan.
   */
  void expandByKey(Attributes att, Map index, Collection edges, Collection nodes)
  {
    boolean flag = ConnectionEnd.flag;

    if (!index.isEmpty())
    {
      Iterator iter = arcIterator();

      while (iter.hasNext())
      {
        Object key = att.get((Arc) iter.next());

        rescan:
        while (key != null)
        {
          Iterator rels = ((Collection) index.get(key)).iterator();

          while (rels.hasNext())
          {
            Arc adjusted = (Arc) rels.next();

            edges.add(adjusted);

            nodes.add(adjusted.getSource());
            nodes.add(adjusted.getTarget());

            if (flag)
              continue rescan;
          }
          break;
        }
      }
    }
  }

  void collectDefault()
  {
    boolean flag = ConnectionEnd.flag;

    if (this.arcs.isEmpty())
    {
      return;
    }

    HashSet nodes = new HashSet();

    HashSet<Arc> edges = new HashSet<Arc>();

    if (this.policy == 4)
    {
      // collect the arcs parallel to each arc, scanning the shorter adjacency list
      nextArc:
      for (Iterator it = this.arcs.iterator(); it.hasNext(); )
      {
        Arc edge = (Arc) it.next();

        Node source = edge.getSource();
        Node target = edge.getTarget();

        // Only the ends are added directly here; an arc enters edges only through the parallel
        // test below.
        nodes.add(source);
        nodes.add(target);

        ArcIterator cursor = null;
        boolean flip;

        // Scans whichever list is shorter, and ties go to the target. With out-degree 2 and
        // in-degree 5, the source's cursor is read and an arc is kept if it ends at target. With 3
        // and 3, the target's cursor is read and an arc is kept if it starts at source.
        if (source.getOutDegree() < target.getInDegree())
        {
          cursor = source.newReverseCursor();
          flip = false;
        }
        else
        {
          flip = true;
        }

        while (true)
        {
          Arc other;
          Node true_one;
          Node true_two;

          if (flip)
          {
            cursor = target.newEdgeCursor();

            while (true)
            {
              // An exhausted target cursor ends the work for this arc and moves on to the next
              // one.
              if (!cursor.hasNext())
                continue nextArc;

              other = cursor.getNode();

              true_one = other.getSource();
              true_two = source;

              if (flag)
                break;

              if (true_one == true_two)
                edges.add(other);

              cursor.next();
            }
          }
          else
          {
            if (!cursor.hasNext())
              break;

            other = cursor.getNode();

            true_one = other.getTarget();
            true_two = target;
          }

          if (true_one == true_two)
            edges.add(other);

          cursor.next();

          flip = flag;
        }
      }
    }
    else
    {
      nextEdge:
      for (Iterator it = this.arcs.iterator(); it.hasNext(); )
      {
        Arc edge = (Arc) it.next();

        edges.add(edge);

        nodes.add(edge.getSource());
        nodes.add(edge.getTarget());

        scan:
        while (true)
        {
          // Source bit: every arc on the source's reverse cursor is added with its target end.
          if ((this.policy & 0x1) == 1)
          {
            ArcIterator it2 = edge.getSource().newReverseCursor();
            while (it2.hasNext())
            {
              Arc edge2 = it2.getNode();

              edges.add(edge2);
              nodes.add(edge2.getTarget());

              it2.next();

              if (flag)
                continue nextEdge;
            }
          }
          if ((this.policy & 0x2) != 2)
            break;
          // Target bit: every arc on the target's edge cursor is added with its source end.
          ArcIterator it2 = edge.getTarget().newEdgeCursor();
          while (it2.hasNext())
          {
            Arc edge2 = it2.getNode();

            edges.add(edge2);
            nodes.add(edge2.getSource());

            it2.next();

            if (flag)
              continue scan;
          }
          break;
        }
      }
    }

    this.subgraph.apply(nodes, edges);
  }
}
