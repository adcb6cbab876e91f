/*
 * Holds the settings for a layout animation and mirrors each one onto a LayoutAnimator peer once
 * one is attached. The settings are focus node, selected, locked, delay, enabled and the node and
 * edge animation flags. attach creates the peer and copies every stored setting to it. begin
 * attaches and then schedules a timeline. reset discards the peer, so from then on the setters
 * only store values. extendBounds grows a rectangle with node boxes, node labels, edge end points,
 * bends and edge labels taken from a drawable source.
 */
package app.overlay;

import java.awt.geom.Rectangle2D;

import app.anim.Animation;
import app.anim.AnimationUtil;
import app.anim.Timeline;
import app.geom.Distance;
import app.geom.Rect;
import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.NodeIterator;
import app.graph.Node;
import app.layout2.DrawableSource;
import app.layout2.GraphSource;
import app.layout2.NodeLayout;
import app.layout2.Polyline;
import app.layout2.Vertex;

public class EdgeConfig implements Animation {
   private static final long DEFAULT_DELAY = 300L;
   private static final boolean DEFAULT_ACTIVE = true;
   private static final boolean animated = true;
   private Node node;
   private boolean selected;
   private boolean locked;
   /**
    * Starts at 300, the same as DEFAULT_DELAY; this value is passed to the peer as its duration
    * and returned by getDuration.
    */
   private long delay = 300L;
   private boolean enabled = true;
   private boolean visible = true;
   private boolean flag = true;
   /**
    * Null until attach runs, and null again after reset; every setter checks it, so values set
    * while detached are just stored until attach copies them over.
    */
   private LayoutAnimator peer;

   public EdgeConfig() {
   }

   /**
    * Attaches at once but schedules nothing; begin does both.
    */
   public EdgeConfig(Coordinate view, DrawableSource source) {
      this.attach(view, source);
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
      if (this.peer != null) {
         this.peer.setEnabled(enabled);
      }
   }

   public long getDuration() {
      return this.delay;
   }

   /**
    * This is the setter for getDuration; the peer receives the value as its duration.
    */
   public void setDelay(long delay) {
      this.delay = delay;
      if (this.peer != null) {
         this.peer.setDuration(delay);
      }
   }

   public Node getNode() {
      return this.node;
   }

   public void setNode(Node node) {
      this.node = node;
      if (this.peer != null) {
         this.peer.setFocusNode(node);
      }
   }

   public boolean isSelected() {
      return this.selected;
   }

   public void setSelected(boolean selected) {
      this.selected = selected;
      if (this.peer != null) {
         // Selected is mapped onto the peer's fit-to-view setting.
         this.peer.setFitToView(selected);
      }
   }

   public void start() {
      if (this.peer != null) {
         this.peer.start();
      }
   }

   protected Rectangle2D extendBounds(Graph graph, DrawableSource source, Rectangle2D bounds) {
      boolean enabled = ConnectionEnd.ENABLED;
      NodeIterator nodes = graph.nodeCursor();

      while (nodes.hasNext()) {
         NodeLayout layout = source.nodeBoxOf(nodes.getFirst());
         // A negative width marks bounds that hold nothing yet, so the first node box replaces the
         // frame instead of being joined onto it.
         if (bounds.getWidth() < 0.0) {
            bounds.setFrame(layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight());
         }

         // Both corners are added so the rectangle covers the whole node box.
         bounds.add(layout.getX(), layout.getY());
         bounds.add(layout.getX() + layout.getWidth(), layout.getY() + layout.getHeight());
         GraphSource[] sources = source.childNodesOf(nodes.getFirst());
         if (sources != null && sources.length > 0) {
            int i = 0;

            while (i < sources.length) {
               // Label bounds of the node's child sources are added corner by corner in the same
               // way.
               Rect rect = sources[i].getLabelBounds();
               bounds.add(rect.x, rect.y);
               bounds.add(rect.x + rect.width, rect.y + rect.height);
               i++;
               if (enabled) {
                  break;
               }
            }
         }

         nodes.advance();
         if (enabled) {
            break;
         }
      }

      ArcIterator arcs = graph.arcCursor();

      while (arcs.hasNext()) {
         Vertex[] vertices = source.edgeArrayOf(arcs.getNode());
         Polyline path = source.edgePointsOf(arcs.getNode());
         NodeLayout sourceLayout = source.nodeBoxOf(arcs.getNode().getSource());
         NodeLayout targetLayout = source.nodeBoxOf(arcs.getNode().getTarget());
         // Edge end points are stored relative to node centres: a source box at x 10 with width 20
         // and a start offset of 5 gives 10 + 10 + 5 = 25.
         bounds.add(
            sourceLayout.getX() + sourceLayout.getWidth() * 0.5 + path.getStart().x, sourceLayout.getY() + sourceLayout.getHeight() * 0.5 + path.getStart().y
         );
         if (enabled) {
            return bounds;
         }

         bounds.add(targetLayout.getX() + targetLayout.getWidth() * 0.5 + path.getEnd().x, targetLayout.getY() + targetLayout.getHeight() * 0.5 + path.getEnd().y);
         int i = 0;

         while (i < path.pointCount()) {
            // Bend points are added without any centre offset, unlike the end points above.
            Distance bend = path.getPoint(i);
            bounds.add(bend.x, bend.y);
            i++;
            if (enabled) {
               break;
            }
         }

         if (vertices != null && vertices.length > 0) {
            int j = 0;

            while (j < vertices.length) {
               // Edge label rectangles are added corner by corner, like the node labels.
               Rect rect = vertices[j].getLabelBounds();
               bounds.add(rect.x, rect.y);
               bounds.add(rect.x + rect.width, rect.y + rect.height);
               j++;
               if (enabled) {
                  break;
               }
            }
         }

         arcs.advance();
         if (enabled) {
            break;
         }
      }

      return bounds;
   }

   public void setProgress(double progress) {
      if (this.peer != null) {
         this.peer.setProgress(progress);
      }
   }

   /**
    * The peer is reset and then dropped, so setters only store values until the next attach.
    */
   public void reset() {
      if (this.peer != null) {
         this.peer.reset();
         this.peer = null;
      }
   }

   public void scheduleTimeline() {
      if (this.peer != null) {
         // The view and graph are taken from the peer, so a timeline can only be built after
         // attach.
         Coordinate view = this.peer.view;
         EditableValue graph = this.peer.graph;
         Timeline timeline = new Timeline();
         timeline.add(view);
         // The listener gets this config and the peer's graph, so graph events during the run can
         // reach it.
         timeline.add(new GraphEventListener(this, graph));
         if (this.enabled) {
            // When enabled is set, this animation is scheduled wrapped through AnimationUtil.wrap.
            timeline.schedule(AnimationUtil.wrap(this));
            if (!ConnectionEnd.ENABLED) {
               return;
            }
         }

         timeline.schedule(this);
      }
   }

   public void begin(Coordinate view, DrawableSource source) {
      this.attach(view, source);
      this.scheduleTimeline();
   }

   /**
    * Each call creates a new peer in place of any earlier one, then copies every stored setting
    * onto it.
    */
   protected void attach(Coordinate view, DrawableSource source) {
      this.peer = new LayoutAnimator(view, source, this);
      // Locked maps to centered, flag to animate-edges and visible to animate-nodes, matching the
      // individual setters.
      this.peer.setCentered(this.isLocked());
      this.peer.setFocusNode(this.getNode());
      this.peer.setEnabled(this.isEnabled());
      this.peer.setDuration(this.getDuration());
      this.peer.setFitToView(this.isSelected());
      this.peer.setAnimateEdges(this.isFlag());
      this.peer.setAnimateNodes(this.isVisible());
   }

   public boolean isLocked() {
      return this.locked;
   }

   /**
    * Forwarded to the peer as its centered setting.
    */
   public void setLocked(boolean locked) {
      this.locked = locked;
      if (this.peer != null) {
         this.peer.setCentered(locked);
      }
   }

   public boolean isFlag() {
      return this.flag;
   }

   /**
    * Forwarded to the peer as its animate-edges setting.
    */
   public void setFlag(boolean flag) {
      this.flag = flag;
      if (this.peer != null) {
         this.peer.setAnimateEdges(flag);
      }
   }

   public boolean isVisible() {
      return this.visible;
   }

   /**
    * Forwarded to the peer as its animate-nodes setting.
    */
   public void setVisible(boolean visible) {
      this.visible = visible;
      if (this.peer != null) {
         this.peer.setAnimateNodes(visible);
      }
   }
}
