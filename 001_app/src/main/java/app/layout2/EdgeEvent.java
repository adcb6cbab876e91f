package app.layout2;

import java.awt.geom.Rectangle2D;

import app.graph.Arc;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.Slot;
import app.geom.Distance;
import app.geom.Geometry;

/**
 * Sweep event for a point of an edge.
 */
  class EdgeEvent extends AbstractPlacer {
    /**
     * Event at the source end of the edge.
    */
    final static byte TYPE_START = 0x00;
    /**
     * Event between two points of the edge.
    */
    final static byte TYPE_CROSSING = 0x01;
    /**
     * Event at the target end of the edge.
    */
    final static byte TYPE_END = 0x02;
    /**
     * Starts below every real coordinate, so any first sweep position compares greater.
     */
    double sweepX = -Double.MAX_VALUE;
    int eventCount;
    /**
     * The edge this event belongs to.
     */
    private final Arc edge;
    private final Distance point;
    /**
     * Index of this event along its edge.
     */
    private int index;
    /**
     * Event type, one of the TYPE_ constants.
     */
    private final byte type;

    /**
     * Creates an event for the given edge, point, index and type.
     */
    public EdgeEvent(Arc edge, Distance pt, int index, byte type) {
      super(pt.x);
      this.edge = edge;
      this.point = pt;
      this.index = index;
      this.type = type;
    }

    public double getSpacing() {
      // Crossing events use the base spacing; end events are held at least as far as the right
      // edge of their node.
      if (type == TYPE_CROSSING) {
        return spacing;
      } else if (type == TYPE_START) {
        Node node = edge.getSource();
        NodeLayout p = ((LayoutGraph)node.getGraph()).getNodeLayout(node);
        // Example: a node at x=10 with width 30 gives max(spacing, 40).
        return Math.max(spacing, p.getX() + p.getWidth());
      } else if (type == TYPE_END) {
        Node node = edge.getTarget();
        NodeLayout p = ((LayoutGraph)node.getGraph()).getNodeLayout(node);
        return Math.max(spacing, p.getX() + p.getWidth());
      }
      return spacing;
    }

    public void layoutNodes(EdgeList xBlocks,
                            EdgeList starting,
                            LayoutWorkspace anchor,
                            EdgeEvent[][] eventArb,
                            LayoutWorkspace[] graphs) {
      this.group = anchor;
      // grow the anchor bounds by this event's point
      Rectangle2D.Double r = this.group.emptyBounds;
      // The 1x1 rectangle grows the anchor bounds to include the event's point.
      Geometry.union(r, new Rectangle2D.Double(point.x, point.y, 1, 1), r);
      if (type == TYPE_START || type == TYPE_END) {
        // look for a queued event of the same edge and index
        Slot item = starting.head();
        while (item != null) {
          EdgeEvent yItem = (EdgeEvent)item.getValue();
          // An end event is matched with a queued event of the same edge and index; the matched
          // event is dropped from the queue and this event is recorded.
          if (yItem.edge == edge && yItem.index == index) {
            starting.remove(item);
            anchor.edgeLabels.add(this);
            break;
          }
          item = item.getPrev();
        }
        // no match found, so queue this event
        if (item == null) {
          starting.add(this);
        }
      } else if (type == TYPE_CROSSING) {
        // Assumes an event exists at index + 1 for this edge's layer; an index at the end of the
        // row goes out of bounds.
        eventArb[edge.getIndex()][index + 1].group = anchor;
        boolean topFound = false;
        boolean botFound = false;
        Slot item = starting.head();
        while (item != null) {
          EdgeEvent yItem = (EdgeEvent)item.getValue();
          if (yItem.edge == edge) {
            if (yItem.index == index) {
              starting.remove(item);
              anchor.edgeLabels.add(this);
              topFound = true;
              if (botFound) {
                break;
              }
            }
            if (yItem.index == index + 1) {
              starting.remove(item);
              anchor.edgeLabels.add(yItem);

              botFound = true;
              if (topFound) {
                break;
              }
            }
          }
          item = item.getPrev();
        }
        // A crossing that found no match at its own index is queued so a later event can pair with
        // it.
        if (!topFound) {
          starting.add(this);
        }

        // queue an event for the following index
        if (!botFound) {
          // A placeholder for index + 1 is queued at the same point when no event for that index
          // was waiting.
          starting.add(new EdgeEvent(edge, point, index + 1, EdgeEvent.TYPE_CROSSING));
        }
      }
    }

    public String toString() {
      return "EdgeEvent{"
          + "edge=" + edge
          + ", point=" + point
          + ", index=" + index
          + ", type=" + type
          + ", x=" + spacing
          + '}';
    }

    static Distance pointOf(EdgeEvent e) {
      return e.point;
    }

    static int setIndex(EdgeEvent e, int val) {
      return e.index = val;
    }

    static Arc edgeOf(EdgeEvent e) {
      return e.edge;
    }

    static byte typeOf(EdgeEvent e) {
      return e.type;
    }

    static int indexOf(EdgeEvent e) {
      return e.index;
    }

  }
