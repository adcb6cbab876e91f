package app.overlay;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.EdgeList;
import app.graph.Slot;
import app.layout2.Polyline;
import io.graphml.FormatVersionException;

/**
 * How an edge of the view looks and runs: its bends, the ports at its two ends, its arrows, line
 * colour and type, its labels and selection state. The path from the source port through the bends
 * to the target port is computed lazily and clipped at the borders of both nodes; subclasses choose
 * how the points are joined.
 */
public abstract class ConnectorBase {
   private static final Paint basePaint = new Color(255, 255, 0, 128);
   private static final Stroke baseStroke = new BasicStroke(5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

   /** The bends, in order from source to target. */
   protected final Edge bends = new Edge();
   /** The path as last computed. */
   protected GeneralPath path = new GeneralPath();
   /** The bounds as last computed, or null. */
   protected Rectangle2D.Float bounds;
   Arc edge;
   AnchorLocator sourcePort;
   AnchorLocator targetPort;
   ArrowType sourceArrow = ArrowType.NONE;
   ArrowType targetArrow = ArrowType.NONE;
   Color lineColor = Color.black;
   Strokes lineType = Strokes.SOLID;
   boolean selected;
   boolean visible = true;
   boolean enabled = true;
   boolean smooth;
   boolean reversed;
   boolean routed;
   boolean dirty = true;
   boolean useEndPoints = true;
   private final Point2D.Double startPoint = new Point2D.Double();
   private final Point2D.Double endPoint = new Point2D.Double();
   final List labels = new ArrayList();
   private Object value;
   private ConnectorBase partner;
   private RoutedEdge routedEdge;
   private double startOffset;
   private double endOffset;
   private double padding;

   protected ConnectorBase() {
      setSourcePort(new AnchorLocator());
      setTargetPort(new AnchorLocator());
   }

   /** Copies ports, bends, arrows, colours, line type, visibility and labels of the source. */
   protected ConnectorBase(ConnectorBase src) {
      setSourcePort(src.sourcePort.copy());
      setTargetPort(src.targetPort.copy());
      for (Slot s = src.bends.firstSlot(); s != null; s = src.bends.succ(s)) {
         Bend b = (Bend) s.getElement();
         bends.add(new Bend(this, b.getX(), b.getY()));
      }
      sourceArrow = src.sourceArrow;
      targetArrow = src.targetArrow;
      lineColor = src.lineColor;
      lineType = src.lineType;
      visible = src.visible;
      smooth = src.smooth;
      reversed = src.reversed;
      value = src.value;
      for (int i = 0; i < src.labels.size(); i++)
         addLabel(((EdgeLabel) src.labels.get(i)).copy());
   }

   /** Creates a connector of this connector's class with the state of the given one. */
   public abstract ConnectorBase createCopy(ConnectorBase src);

   public ConnectorBase copy() {
      return createCopy(this);
   }

   public ConnectorBase asConnector() {
      return this;
   }

   // --- owner -------------------------------------------------------------------

   /** The edge and graph this connector belongs to, as the subclasses query it. */
   public final class Owner {
      /** A self-loop is routed around its node. */
      public boolean isEmbedded() {
         return edge != null && edge.isLoop();
      }

      /** The graph the edge is in, or null if it is not in one. */
      public EditableValue getParentNode() {
         return getTable();
      }
   }

   private final Owner owner = new Owner();

   public Owner getOwner() {
      return owner;
   }

   public Arc getEdge() {
      return edge;
   }

   public Arc getArc() {
      return edge;
   }

   public Arc arc() {
      return edge;
   }

   void setEdge(Arc e) {
      edge = e;
      dirty = true;
   }

   public EditableValue getTable() {
      return edge != null && edge.getGraph() instanceof EditableValue ? (EditableValue) edge.getGraph() : null;
   }

   public EditableValue getGraph() {
      return getTable();
   }

   public boolean isAttached() {
      return getTable() != null;
   }

   public ConnectionEnd getSourceEnd() {
      EditableValue g = getTable();
      return g == null ? null : g.getRealizer(edge.getSource());
   }

   public ConnectionEnd getTargetEnd() {
      EditableValue g = getTable();
      return g == null ? null : g.getRealizer(edge.getTarget());
   }

   public ConnectionEnd getStartEnd() {
      return getSourceEnd();
   }

   public ConnectionEnd getEndEnd() {
      return getTargetEnd();
   }

   public ConnectionEnd startEnd() {
      return getSourceEnd();
   }

   public ConnectionEnd endEnd() {
      return getTargetEnd();
   }

   public ConnectionEnd getFirstEnd() {
      return getSourceEnd();
   }

   public ConnectionEnd getSecondEnd() {
      return getTargetEnd();
   }

   public ConnectionEnd getSource() {
      return getSourceEnd();
   }

   public ConnectionEnd getTarget() {
      return getTargetEnd();
   }

   public ConnectionEnd getEnd() {
      return getTargetEnd();
   }

   /** Number of edges at the source node. */
   public int getDegree() {
      return edge == null ? 0 : edge.getSource().getDegree();
   }

   public int getConnectionCount() {
      return edge == null ? 0 : (edge.isLoop() ? 1 : 2);
   }

   public int countOut() {
      return edge == null ? 0 : edge.getSource().getOutDegree();
   }

   // --- ports -------------------------------------------------------------------

   public AnchorLocator getSourceLocator() {
      return sourcePort;
   }

   public AnchorLocator getTargetLocator() {
      return targetPort;
   }

   public AnchorLocator getSourcePort() {
      return sourcePort;
   }

   public AnchorLocator getTargetPort() {
      return targetPort;
   }

   public AnchorLocator getStartAnchor() {
      return sourcePort;
   }

   public AnchorLocator getEndAnchor() {
      return targetPort;
   }

   public AnchorLocator getAnchorLocator() {
      return sourcePort;
   }

   public AnchorLocator getTargetAnchorLocator() {
      return targetPort;
   }

   public AnchorLocator getPortLocator() {
      return sourcePort;
   }

   public AnchorLocator getPosition() {
      return sourcePort;
   }

   public AnchorLocator getPort() {
      return targetPort;
   }

   public void setSourcePort(AnchorLocator p) {
      sourcePort = p;
      p.setOwner(this);
      markDirty();
   }

   public void setTargetPort(AnchorLocator p) {
      targetPort = p;
      p.setOwner(this);
      markDirty();
   }

   public void setStart(AnchorLocator p) {
      setSourcePort(p);
   }

   public void setEnd(AnchorLocator p) {
      setTargetPort(p);
   }

   public void setStartPort(InertPort p) {
      setSourcePort(p);
   }

   public void setEndPort(InertPort p) {
      setTargetPort(p);
   }

   public void setSourceOffset(AnchorLocator p) {
      setSourcePort(p);
   }

   public void setTargetOffset(AnchorLocator p) {
      setTargetPort(p);
   }

   /** Moves the source port to the given offset from its node's centre. */
   public void setSourceDistance(Distance d) {
      sourcePort.setLocation(d.getX(), d.getY());
   }

   public void setTargetDistance(Distance d) {
      targetPort.setLocation(d.getX(), d.getY());
   }

   /** Moves the source port so that its point is at (x, y). */
   public void setPosition(double x, double y) {
      ConnectionEnd end = getSourceEnd();
      if (end != null)
         sourcePort.setLocation(x - end.getBaseX(), y - end.getBaseY());
   }

   /** Puts both ports back to the centres of their nodes. */
   public void resetRoute() {
      sourcePort.setLocation(0, 0);
      targetPort.setLocation(0, 0);
   }

   // --- bends -------------------------------------------------------------------

   public int bendCount() {
      return bends.size();
   }

   public int getBendCount() {
      return bends.size();
   }

   public int getPointCount() {
      return bends.size();
   }

   /** The fewest bends the connector keeps; bends cannot be removed below it. */
   public int getMinBendCount() {
      return 0;
   }

   public Bend getBend(int i) {
      return (Bend) bends.get(i);
   }

   public Bend bendAt(int i) {
      return getBend(i);
   }

   public Bend getAt(int i) {
      return getBend(i);
   }

   public Bend firstBend() {
      return bends.isEmpty() ? null : (Bend) bends.first();
   }

   public Bend lastBend() {
      return bends.isEmpty() ? null : (Bend) bends.last();
   }

   public Bend getStartBend() {
      return firstBend();
   }

   public Bend getEndBend() {
      return lastBend();
   }

   /** Appends a bend at (x, y). */
   public Bend createBend(double x, double y) {
      Bend b = new Bend(this, x, y);
      bends.add(b);
      notifyChanged();
      return b;
   }

   public Bend appendBend(double x, double y) {
      return createBend(x, y);
   }

   public Bend addPoint(double x, double y, boolean ignored) {
      return createBend(x, y);
   }

   /** Adds a bend next to ref; loc 0 puts it after, 1 before. */
   public Bend addBend(double x, double y, Bend ref, int loc) {
      Bend b = new Bend(this, x, y);
      insertBend(b, ref, loc);
      return b;
   }

   public void insertBend(Bend bend, Bend ref, int loc) {
      if (ref == null)
         bends.add(bend);
      else if (loc == 0)
         bends.insertAfter(bend, bends.findSlot(ref));
      else
         bends.insertBefore(bend, bends.findSlot(ref));
      notifyChanged();
   }

   /** Inserts the bend at the given index. */
   public void insert(Bend bend, int index, int ignored) {
      if (index >= bends.size())
         bends.add(bend);
      else
         bends.insertBefore(bend, bends.findSlot(bends.get(index)));
      notifyChanged();
   }

   public Bend insertBendAt(double x, double y) {
      int i = segmentIndexAt(x, y);
      if (i < 0)
         return null;
      Bend b = new Bend(this, x, y);
      if (i >= bends.size())
         bends.add(b);
      else
         bends.insertBefore(b, bends.findSlot(bends.get(i)));
      notifyChanged();
      return b;
   }

   public Bend removeBend(Bend b) {
      if (!bends.remove(b))
         return null;
      notifyChanged();
      return b;
   }

   public Bend removeElement(Bend b) {
      return removeBend(b);
   }

   public void clearBends() {
      bends.clear();
      notifyChanged();
   }

   public Bend findBend(double x, double y) {
      for (Slot s = bends.firstSlot(); s != null; s = bends.succ(s)) {
         Bend b = (Bend) s.getElement();
         if (b.isNear(x, y))
            return b;
      }
      return null;
   }

   /** The bend near (x, y), skipping the given one, or null. */
   public Bend hitBend(double x, double y, Bend skip, int ignored) {
      for (Slot s = bends.firstSlot(); s != null; s = bends.succ(s)) {
         Bend b = (Bend) s.getElement();
         if (b != skip && b.isNear(x, y))
            return b;
      }
      return null;
   }

   public BendCursor bendCursor() {
      return new BendCursor(bends);
   }

   public NodeEdgeIterator bendIterator() {
      return bends.createPathMode();
   }

   public NodeEdgeIterator bends() {
      return bendIterator();
   }

   public NodeEdgeIterator getBendIterator() {
      return bendIterator();
   }

   public NodeEdgeIterator edgeIterator() {
      return bendIterator();
   }

   public NodeEdgeIterator cursor() {
      return bendIterator();
   }

   public NodeEdgeIterator getPointCursor() {
      return bendIterator();
   }

   public int getLength() {
      return bends.size();
   }

   /** A bend moved; the path is recomputed. */
   public void moved(Bend b, double oldX, double oldY) {
      markDirty();
   }

   public void refreshLayout() {
      EditableValue g = getTable();
      if (g != null)
         g.edgeChanged(this);
   }

   /** Moves the bends of the segment by (dx, dy) for all bends. */
   public void moveSegment(double dx, double dy) {
      translate(dx, dy);
   }

   public void translate(double dx, double dy) {
      for (Slot s = bends.firstSlot(); s != null; s = bends.succ(s)) {
         Bend b = (Bend) s.getElement();
         b.x += dx;
         b.y += dy;
      }
      notifyChanged();
   }

   // --- points ------------------------------------------------------------------

   public int size() {
      return bends.size();
   }

   public Distance getPoint(int i) {
      Bend b = getBend(i);
      return new Distance(b.getX(), b.getY());
   }

   /** The source port as offset from the source node's centre. */
   public Distance getStart() {
      return new Distance(sourcePort.getX(), sourcePort.getY());
   }

   public Distance getTargetOffset() {
      return new Distance(targetPort.getX(), targetPort.getY());
   }

   public void setStart(Distance d) {
      sourcePort.setLocation(d.getX(), d.getY());
   }

   public void setEnd(Distance d) {
      targetPort.setLocation(d.getX(), d.getY());
   }

   public Distance startPoint() {
      return getStart();
   }

   public Distance endPoint() {
      return getTargetOffset();
   }

   public int pointCount() {
      return bends.size();
   }

   public Distance pointAt(int i) {
      return getPoint(i);
   }

   public int segmentCount() {
      return bends.size() + 1;
   }

   /** The path as the layouts see it: the bends, and the ports relative to the nodes' centres. */
   public Polyline asPolyline() {
      return polyline;
   }

   private final Polyline polyline = new Polyline() {
      public int size() {
         return bends.size();
      }

      public Distance getPoint(int i) {
         return ConnectorBase.this.getPoint(i);
      }

      public void setPoint(int i, double x, double y) {
         Bend b = getBend(i);
         b.x = x;
         b.y = y;
         notifyChanged();
      }

      public void addPoint(double x, double y) {
         createBend(x, y);
      }

      public void clear() {
         clearBends();
      }

      public Distance getStart() {
         return ConnectorBase.this.getStart();
      }

      public Distance getEnd() {
         return getTargetOffset();
      }

      public void setStart(Distance d) {
         ConnectorBase.this.setStart(d);
      }

      public void setEnd(Distance d) {
         ConnectorBase.this.setEnd(d);
      }
   };

   // --- labels ------------------------------------------------------------------

   public int getLabelCount() {
      return labels.size();
   }

   public int labelCount() {
      return labels.size();
   }

   public int pinCount() {
      return labels.size();
   }

   public EdgeLabel getLabel() {
      if (labels.isEmpty())
         addLabel(createLabel());
      return (EdgeLabel) labels.get(0);
   }

   public EdgeLabel getLabel(int i) {
      return (EdgeLabel) labels.get(i);
   }

   public EdgeLabel getLabelAt(int i) {
      return getLabel(i);
   }

   public EdgeLabel edgeLabelAt(int i) {
      return getLabel(i);
   }

   public EdgeLabel pinAt(int i) {
      return getLabel(i);
   }

   public LabelCursor labelIterator() {
      return new LabelCursor(labels);
   }

   public String getText() {
      return labels.isEmpty() ? "" : getLabel(0).getText();
   }

   public void setLabel(String text) {
      getLabel().setText(text);
   }

   public EdgeLabel createLabel() {
      return new EdgeLabel();
   }

   public EdgeLabel newLabel() {
      return createLabel();
   }

   public void addLabel(EdgeLabel l) {
      labels.add(l);
      l.setHost(this);
      markDirty();
   }

   public void attachLabel(EdgeLabel l) {
      addLabel(l);
   }

   public void removeLabel(EdgeLabel l) {
      if (labels.remove(l))
         l.setHost(null);
      markDirty();
   }

   public void removeLabel(int i) {
      removeLabel(getLabel(i));
   }

   void labelChanged(EdgeLabel l) {
      markDirty();
   }

   // --- style -------------------------------------------------------------------

   public static Paint getBasePaint() {
      return basePaint;
   }

   public static Stroke getBaseStroke() {
      return baseStroke;
   }

   /** True if the connector is shown and its bounds meet the graphics' clip. */
   public static boolean isVisible(ConnectorBase c, Graphics2D g) {
      if (c == null || !c.visible)
         return false;
      Rectangle clip = g.getClipBounds();
      return clip == null || c.intersects(clip);
   }

   public Paint getHighlightPaint() {
      return basePaint;
   }

   public Stroke getHighlightStroke() {
      return baseStroke;
   }

   public Color getLineColor() {
      return lineColor;
   }

   public void setLineColor(Color c) {
      lineColor = c;
   }

   public Color getColor() {
      return lineColor;
   }

   public void setColor(Color c) {
      lineColor = c;
   }

   /** An edge has one colour: its line's (the formats name it fill). */
   public Color getFillColor() {
      return lineColor;
   }

   public void setFillColor(Color c) {
      lineColor = c;
   }

   public void setFill(Color c) {
      lineColor = c;
   }

   public Strokes getLineType() {
      return lineType;
   }

   public Strokes getStroke() {
      return lineType;
   }

   public Strokes getStrokes() {
      return lineType;
   }

   public void setLineType(Strokes s) {
      lineType = s;
   }

   public void setStroke(Strokes s) {
      lineType = s;
   }

   public ArrowType getSourceArrow() {
      return sourceArrow;
   }

   public ArrowType getTargetArrow() {
      return targetArrow;
   }

   public ArrowType getStartArrow() {
      return sourceArrow;
   }

   public ArrowType getEndArrow() {
      return targetArrow;
   }

   public void setSourceArrow(ArrowType a) {
      sourceArrow = a;
      markDirty();
   }

   public void setTargetArrow(ArrowType a) {
      targetArrow = a;
      markDirty();
   }

   public void setArrow(ArrowType a) {
      setTargetArrow(a);
   }

   public boolean isSelected() {
      return selected;
   }

   public void setSelected(boolean s) {
      if (selected != s) {
         selected = s;
         EditableValue g = getTable();
         if (g != null)
            g.selectionChanged(edge);
      }
   }

   /** The selection state as undo copies it between realizers. */
   public boolean getPoint() {
      return selected;
   }

   public void setPoint(boolean s) {
      selected = s;
   }

   public boolean isVisible() {
      return visible;
   }

   public void setVisible(boolean v) {
      visible = v;
   }

   public boolean isEnabled() {
      return enabled;
   }

   public void setEnabled(boolean e) {
      enabled = e;
   }

   public boolean isHittable() {
      return visible && enabled;
   }

   public boolean isSmooth() {
      return smooth;
   }

   public void setSmooth(boolean s) {
      smooth = s;
      markDirty();
   }

   public boolean isReversedPathRendering() {
      return reversed;
   }

   public void setReversed(boolean r) {
      reversed = r;
   }

   public void setRouted(boolean r) {
      routed = r;
   }

   public double getStartOffset() {
      return startOffset;
   }

   public void setStartOffset(double d) {
      startOffset = d;
   }

   public double getEndOffset() {
      return endOffset;
   }

   public void setEndOffset(double d) {
      endOffset = d;
   }

   public double getPadding() {
      return padding;
   }

   public void setPadding(double d) {
      padding = d;
   }

   public Object getValue() {
      return value;
   }

   public void setValue(Object v) {
      value = v;
   }

   public ConnectorBase getPartner() {
      return partner;
   }

   public void setPartner(ConnectorBase p) {
      partner = p;
   }

   public void setEdge(RoutedEdge e) {
      routedEdge = e;
   }

   public void clearEdge() {
      routedEdge = null;
   }

   // --- path --------------------------------------------------------------------

   /** Whether the ends of the path count for bounds and hit tests, besides the bends. */
   public boolean usesEndPoints() {
      return useEndPoints;
   }

   public void setUseEndPoints(boolean b) {
      useEndPoints = b;
   }

   public boolean isDirty() {
      return dirty;
   }

   public void setDirty(boolean d) {
      dirty = d;
   }

   public void markDirty() {
      dirty = true;
      bounds = null;
   }

   /** The connector changed: the path is recomputed and the graph told. */
   protected void notifyChanged() {
      markDirty();
      refreshLayout();
   }

   public void updateGeometry() {
      refresh();
   }

   public void prepare() {
      refresh();
   }

   /** Recomputes the path from the ports and the bends. */
   public void refresh() {
      ConnectionEnd s = getSourceEnd(), t = getTargetEnd();
      if (s == null || t == null) {
         dirty = false;
         return;
      }
      startPoint.setLocation(sourcePort.computeX(s), sourcePort.computeY(s));
      endPoint.setLocation(targetPort.computeX(t), targetPort.computeY(t));
      path = new GeneralPath(GeneralPath.WIND_NON_ZERO, bends.size() + 4);
      routeStyle(startPoint, endPoint);
      dirty = false;
      bounds = computeBounds(null);
   }

   /** Builds the path through the bends; the default joins the points by straight segments. */
   protected byte routeStyle(Point2D fv1, Point2D fv2) {
      return RouteCalculator.directRoute(this, path, fv1, fv2);
   }

   public GeneralPath getPath() {
      if (dirty)
         refresh();
      return path;
   }

   public GeneralPath buildPath() {
      return getPath();
   }

   public Shape getShape() {
      return getPath();
   }

   /** Where the path starts: the source port clipped at the source node's border. */
   public Point2D getStartPoint() {
      if (dirty)
         refresh();
      return startPoint;
   }

   public Point2D getEndPoint() {
      if (dirty)
         refresh();
      return endPoint;
   }

   public Point2D getSourcePoint() {
      return getStartPoint();
   }

   public Point2D getTargetPoint() {
      return getEndPoint();
   }

   /** The direction at the start of the path, as a unit vector. */
   public Distance getTangent() {
      Point2D a = getStartPoint();
      Point2D b = bends.isEmpty() ? getEndPoint() : new Point2D.Double(firstBend().getX(), firstBend().getY());
      double dx = b.getX() - a.getX(), dy = b.getY() - a.getY(), l = Math.sqrt(dx * dx + dy * dy);
      return l == 0 ? new Distance(1, 0) : new Distance(dx / l, dy / l);
   }

   /** The point at the given fraction of the path's length. */
   public Distance pointAtRatio(double ratio) {
      GeneralPath p = getPath();
      double total = 0;
      List pts = new ArrayList();
      for (PathIterator it = p.getPathIterator(null, 1); !it.isDone(); it.next()) {
         double[] c = new double[6];
         it.currentSegment(c);
         pts.add(new double[] { c[0], c[1] });
      }
      if (pts.isEmpty())
         return null;
      for (int i = 1; i < pts.size(); i++) {
         double[] a = (double[]) pts.get(i - 1), b = (double[]) pts.get(i);
         total += Math.hypot(b[0] - a[0], b[1] - a[1]);
      }
      double goal = total * ratio;
      for (int i = 1; i < pts.size(); i++) {
         double[] a = (double[]) pts.get(i - 1), b = (double[]) pts.get(i);
         double l = Math.hypot(b[0] - a[0], b[1] - a[1]);
         if (goal <= l && l > 0)
            return new Distance(a[0] + (b[0] - a[0]) * goal / l, a[1] + (b[1] - a[1]) * goal / l);
         goal -= l;
      }
      double[] last = (double[]) pts.get(pts.size() - 1);
      return new Distance(last[0], last[1]);
   }

   /** The index of the segment within 5 units of (x, y), 0 for the first, or -1. */
   public int segmentIndexAt(double x, double y) {
      Point2D p = getStartPoint();
      double px = p.getX(), py = p.getY();
      int c = 0;
      for (Slot s = bends.firstSlot(); s != null; s = bends.succ(s), c++) {
         Bend b = (Bend) s.getElement();
         if (Line2D.ptSegDistSq(px, py, b.getX(), b.getY(), x, y) < 25)
            return c;
         px = b.getX();
         py = b.getY();
      }
      Point2D e = getEndPoint();
      return Line2D.ptSegDistSq(px, py, e.getX(), e.getY(), x, y) < 25 ? c : -1;
   }

   public boolean isNearPath(double x, double y) {
      return segmentIndexAt(x, y) >= 0;
   }

   public boolean hitsPoint(double x, double y) {
      return isNearPath(x, y);
   }

   public boolean contains(double x, double y) {
      return isNearPath(x, y);
   }

   /** The bounds of path, bends and labels. */
   Rectangle2D.Float computeBounds(Rectangle2D.Float r) {
      if (r == null)
         r = new Rectangle2D.Float();
      Rectangle2D b = path.getBounds2D();
      r.setFrame(b);
      if (r.width <= 0 && r.height <= 0)
         r.setFrame(getStartPointNoRefresh().getX(), getStartPointNoRefresh().getY(), 1, 1);
      for (Slot s = bends.firstSlot(); s != null; s = bends.succ(s)) {
         Bend bend = (Bend) s.getElement();
         r.add(bend.getX(), bend.getY());
      }
      for (int i = 0; i < labels.size(); i++) {
         EdgeLabel l = (EdgeLabel) labels.get(i);
         if (l.isVisible())
            l.expandBounds(r);
      }
      return r;
   }

   private Point2D getStartPointNoRefresh() {
      return startPoint;
   }

   public Rectangle2D getBounds() {
      if (dirty || bounds == null)
         refresh();
      return bounds == null ? new Rectangle2D.Float() : bounds;
   }

   /** Adds the connector's bounds to the given rectangle. */
   public void extendBounds(Rectangle2D r) {
      Rectangle2D b = getBounds();
      if (r.getWidth() < 0 || r.getHeight() < 0)
         r.setFrame(b);
      else
         r.add(b);
   }

   public void fillBounds(Rectangle2D r) {
      r.setFrame(getBounds());
   }

   public boolean intersectsBounds(Rectangle2D r) {
      return getBounds().intersects(r);
   }

   /** True if the path, a bend or a label meets the rectangle. */
   public boolean intersects(Rectangle2D r) {
      if (!intersectsBounds(r))
         return false;
      GeneralPath p = getPath();
      double[] c = new double[6];
      double lx = 0, ly = 0;
      for (PathIterator it = p.getPathIterator(null, 1); !it.isDone(); it.next()) {
         int type = it.currentSegment(c);
         if (type != PathIterator.SEG_MOVETO && r.intersectsLine(lx, ly, c[0], c[1]))
            return true;
         lx = c[0];
         ly = c[1];
      }
      for (int i = 0; i < labels.size(); i++)
         if (((EdgeLabel) labels.get(i)).getFrame().intersects(new app.geom.Rect(r.getX(), r.getY(), r.getWidth(), r.getHeight())))
            return true;
      return false;
   }

   // --- painting ----------------------------------------------------------------

   /** Paints the path, the arrows, the labels, and the bends when selected. */
   public void paint(Graphics2D g) {
      if (!visible)
         return;
      GeneralPath p = getPath();
      if (selected)
         paintHighlight(g, p);
      paintBase(g);
      paintArrows(g);
      paintLabels(g);
      if (selected)
         paintBends(g);
   }

   public void paintDefault(Graphics2D g) {
      paint(g);
   }

   public void paintSloppy(Graphics2D g) {
      if (!visible)
         return;
      Color c = g.getColor();
      g.setColor(lineColor == null ? Color.black : lineColor);
      g.draw(getPath());
      g.setColor(c);
   }

   private void paintHighlight(Graphics2D g, GeneralPath p) {
      Paint old = g.getPaint();
      Stroke s = g.getStroke();
      g.setPaint(getHighlightPaint());
      g.setStroke(getHighlightStroke());
      g.draw(p);
      g.setStroke(s);
      g.setPaint(old);
   }

   /** Paints the line of the path. */
   protected void paintBase(Graphics2D g) {
      if (lineColor == null)
         return;
      Color c = g.getColor();
      Stroke s = g.getStroke();
      g.setColor(lineColor);
      g.setStroke(lineType);
      g.draw(smooth ? RouteCalculator.smooth(getPath()) : getPath());
      g.setStroke(s);
      g.setColor(c);
   }

   protected void paintArrows(Graphics2D g) {
      Point2D s = getStartPoint(), e = getEndPoint();
      Point2D afterStart = bends.isEmpty() ? e : new Point2D.Double(firstBend().getX(), firstBend().getY());
      Point2D beforeEnd = bends.isEmpty() ? s : new Point2D.Double(lastBend().getX(), lastBend().getY());
      Color c = g.getColor();
      g.setColor(lineColor == null ? Color.black : lineColor);
      if (sourceArrow != null && sourceArrow != ArrowType.NONE)
         sourceArrow.paint(g, s.getX(), s.getY(), s.getX() - afterStart.getX(), s.getY() - afterStart.getY());
      if (targetArrow != null && targetArrow != ArrowType.NONE)
         targetArrow.paint(g, e.getX(), e.getY(), e.getX() - beforeEnd.getX(), e.getY() - beforeEnd.getY());
      g.setColor(c);
   }

   protected void paintLabels(Graphics2D g) {
      for (int i = 0; i < labels.size(); i++)
         ((EdgeLabel) labels.get(i)).paint(g);
   }

   /** Paints a handle at each bend. */
   protected void paintBends(Graphics2D g) {
      for (Slot s = bends.firstSlot(); s != null; s = bends.succ(s))
         ((Bend) s.getElement()).paint(g);
   }

   protected void paintHighlightedBends(Graphics2D g) {
      for (Slot s = bends.firstSlot(); s != null; s = bends.succ(s)) {
         Bend b = (Bend) s.getElement();
         if (b.isSelected())
            Bend.paintHandle(g, b.getX(), b.getY(), Color.red);
      }
   }

   /** Paints the two ports. */
   protected void paintEndpoints(Graphics2D g) {
      ConnectionEnd s = getSourceEnd(), t = getTargetEnd();
      if (s != null)
         sourcePort.paint(g, s);
      if (t != null)
         targetPort.paint(g, t);
   }

   protected void paintOverlay(Graphics2D g) {
      paintLabels(g);
   }

   // --- state ---------------------------------------------------------------------

   public void writeState(ObjectOutputStream out) throws IOException {
      out.writeByte(2);
      sourcePort.writeData(out);
      targetPort.writeData(out);
      out.writeInt(bends.size());
      for (Slot s = bends.firstSlot(); s != null; s = bends.succ(s)) {
         Bend b = (Bend) s.getElement();
         out.writeDouble(b.getX());
         out.writeDouble(b.getY());
      }
      out.writeObject(lineColor);
      Strokes.write(out, lineType);
      out.writeUTF(sourceArrow.getName());
      out.writeUTF(targetArrow.getName());
      out.writeBoolean(visible);
      out.writeInt(labels.size());
      for (int i = 0; i < labels.size(); i++)
         ((EdgeLabel) labels.get(i)).writeState(out);
   }

   /** Reads what writeState wrote; the state of version 1 has no labels. */
   public void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
      byte version = in.readByte();
      if (version != 1 && version != 2)
         throw new FormatVersionException();
      sourcePort.readData(in);
      targetPort.readData(in);
      bends.clear();
      for (int n = in.readInt(); n > 0; n--)
         bends.add(new Bend(this, in.readDouble(), in.readDouble()));
      lineColor = (Color) in.readObject();
      lineType = Strokes.read(in);
      sourceArrow = ArrowType.fromName(in.readUTF());
      targetArrow = ArrowType.fromName(in.readUTF());
      visible = in.readBoolean();
      labels.clear();
      for (int i = version == 2 ? in.readInt() : 0; i > 0; i--) {
         EdgeLabel l = createLabel();
         l.readState(in);
         addLabel(l);
      }
      markDirty();
   }
}
