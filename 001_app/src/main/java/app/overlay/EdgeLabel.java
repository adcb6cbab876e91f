package app.overlay;

import java.awt.Insets;
import java.util.HashMap;

import app.geom.Bounds;
import app.geom.Distance;
import app.geom.DoubleRect;
import app.geom.Rect;
import app.graph.Arc;
import app.layout2.EdgeCostModel;
import app.layout2.EventPoint;
import app.layout2.NodeLayout;
import app.layout2.Vertex;

/**
 * The label of an edge in the view. Without a label model it sits at a position along its edge
 * (a ratio of the path's length and a distance from it); with one, where the model puts it for
 * the label's parameter.
 */
public class EdgeLabel extends ModelElement implements Vertex {
   /** Model kinds. */
   public static final byte TWO_POS = 0;
   public static final byte CENTERED = 1;
   public static final byte SIX_POS = 2;
   public static final byte THREE_CENTER = 3;
   public static final byte FREE = 4;
   public static final byte CENTER_SLIDER = 5;
   public static final byte SIDE_SLIDER = 6;
   /** Positions along the edge. */
   public static final byte CENTER = 4;
   public static final byte SOURCE = 1;
   public static final byte TARGET = 2;
   public static final byte HEAD = 3;
   public static final byte TAIL = 5;

   private static final LabelRegistry registry = new LabelRegistry(new HashMap());

   ConnectorBase host;
   private byte model = CENTERED;
   private byte position = CENTER;
   private double ratio = 0.5;
   private double distance = 2;
   private EdgeCostModel labelModel;
   private Object parameter;
   private EventPoint placement = EventPoint.ofMode((byte) 0);
   private Object userData;
   private String configuration;
   /** A free label keeps the box it was moved to. */
   private boolean freeSet;

   public EdgeLabel() {
      this("");
   }

   public EdgeLabel(String text) {
      this.text = text;
   }

   public static LabelRegistry getRegistry() {
      return registry;
   }

   public void copyFrom(ModelElement src) {
      super.copyFrom(src);
      if (src instanceof EdgeLabel) {
         EdgeLabel e = (EdgeLabel) src;
         model = e.model;
         position = e.position;
         ratio = e.ratio;
         distance = e.distance;
         labelModel = e.labelModel;
         parameter = e.parameter;
         placement = e.placement;
      }
   }

   public EdgeLabel copy() {
      EdgeLabel l = new EdgeLabel();
      l.copyFrom(this);
      return l;
   }

   // --- host ------------------------------------------------------------------

   public ConnectorBase getHost() {
      return host;
   }

   public ConnectorBase getConnector() {
      return host;
   }

   void setHost(ConnectorBase h) {
      host = h;
      invalidate();
   }

   public Arc getArc() {
      return host == null ? null : host.getEdge();
   }

   public Arc getHostEdge() {
      return getArc();
   }

   public void notifyHost() {
      if (host != null)
         host.labelChanged(this);
   }

   // --- model -----------------------------------------------------------------

   public byte getModel() {
      return model;
   }

   public void setModel(byte m) {
      model = m;
      freeSet = false;
      labelModel = null;
      invalidate();
   }

   public void setModelPosition(byte p) {
      position = p;
      switch (p) {
         case SOURCE: case TAIL: ratio = 0.1; break;
         case TARGET: case HEAD: ratio = 0.9; break;
         default: ratio = 0.5;
      }
      invalidate();
   }

   public void setPosition(byte p) {
      setModelPosition(p);
   }

   public byte getLabelPosition() {
      return position;
   }

   public void setRatio(double r) {
      ratio = r;
      invalidate();
   }

   public double getRatio() {
      return ratio;
   }

   public void setDistance(double d) {
      distance = d;
      invalidate();
   }

   public double getDistance() {
      return distance;
   }

   public EdgeCostModel getLabelStrategy() {
      return labelModel;
   }

   public void setLabelModel(EdgeCostModel m, Object param) {
      setModelAndValue(m, param);
   }

   public void setModelAndValue(EdgeCostModel m, Object param) {
      labelModel = m;
      parameter = param;
      invalidate();
   }

   public Object getParameter() {
      return parameter;
   }

   public Object getPayload() {
      return parameter;
   }

   public void setModelParameter(Object param) {
      parameter = param;
      invalidate();
   }

   /** The parameter the label model gives for a label box centred at (x, y), or null. */
   public Object modelParameterAt(double x, double y) {
      if (labelModel == null || host == null)
         return null;
      double w = getWidth(), h = getHeight();
      DoubleRect box = new DoubleRect(x - w / 2, y + h / 2, w, h);
      return labelModel.computePolarData(box, host.asPolyline(), host.getSourceEnd(), host.getTargetEnd());
   }

   public EventPoint getPlacement() {
      return placement;
   }

   public void setEventPoint(EventPoint p) {
      placement = p;
   }

   public void setPreferredPlacementDescriptor(EventPoint p) {
      placement = p;
   }

   public void setPreferredPlacement(Byte p) {
      placement = EventPoint.ofMode(p.byteValue());
   }

   public void setConfiguration(String name) {
      configuration = name;
      getRegistry().apply(this, name);
   }

   public String getConfiguration() {
      return configuration;
   }

   public void setValue(Insets insets) {
      setInsets(insets);
   }

   // --- geometry ----------------------------------------------------------------

   protected double hostX() {
      return 0;
   }

   protected double hostY() {
      return 0;
   }

   public void refresh() {
      place();
      super.refresh();
   }

   /** Places the box in world coordinates along the host's path. */
   void place() {
      if (stale)
         updateStale();
      if (host == null)
         return;
      double w = baseWidth, h = baseHeight;
      if (labelModel != null && host.getSourceEnd() != null && host.getTargetEnd() != null) {
         DoubleRect box = labelModel.placeLabel(new Bounds(w, h), host.asPolyline(), host.getSourceEnd(),
               host.getTargetEnd(), parameter);
         if (box != null) {
            setBounds(box);
            return;
         }
      }
      if (model == FREE && freeSet)
         return;
      Distance p = host.pointAtRatio(ratio);
      if (p == null)
         return;
      double cx = p.getX(), cy = p.getY();
      if (model == TWO_POS || model == SIX_POS || model == SIDE_SLIDER)
         cy -= h / 2 + distance;
      viewport.x = cx - w / 2;
      viewport.y = cy + h / 2;
      viewport.scaleX = 0;
      viewport.scaleY = -1;
   }

   public DoubleRect getLayoutBounds() {
      place();
      return super.getLayoutBounds();
   }

   /** The box for the given bounds, kept as this label's box once set. */
   public DoubleRect rebase(DoubleRect bounds) {
      return new DoubleRect(bounds);
   }

   /** The label's current box, as the drag start. */
   public DoubleRect getOrigin() {
      return getLayoutBounds();
   }

   public Object getAttachment() {
      return userData;
   }

   /** Moves the label into the given box. */
   public void applyLayout(NodeLayout layout) {
      if (layout == null)
         return;
      DoubleRect box = new DoubleRect(layout.getX(), layout.getY() + layout.getHeight(),
            layout.getWidth(), layout.getHeight());
      setLabelModel(box);
      notifyHost();
   }

   // --- Vertex ------------------------------------------------------------------

   public DoubleRect getLabelModel() {
      return getLayoutBounds();
   }

   public void setLabelModel(DoubleRect box) {
      setBounds(box);
      if (labelModel == null) {
         model = FREE;
         freeSet = true;
      } else if (host != null)
         parameter = labelModel.computePolarData(box, host.asPolyline(), host.getSourceEnd(), host.getTargetEnd());
   }

   public Rect getLabelBounds() {
      return getFrame();
   }

   public Object getUserData() {
      return userData;
   }

   public void setUserData(Object data) {
      userData = data;
   }
}
