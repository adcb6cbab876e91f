package app.overlay;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.geom.Distance;
import app.geom.DoubleRect;
import app.graph.Node;
import app.graph.group.LayoutState;
import app.layout2.NodeLayout;
import io.graphml.FormatVersionException;

/**
 * How a node of the view looks and where it is: its box, colours and line type, its labels and
 * ports, its selection state. Subclasses paint the node's shape.
 */
public abstract class ConnectionEnd implements NodeLayout {
   public static boolean DEBUG;
   public static boolean ENABLED;
   public static boolean FALLBACK;
   public static boolean alternateOrder;
   public static boolean debug;
   public static boolean debugFlag;
   public static boolean enabled;
   public static boolean flag;
   public static boolean g;
   public static boolean skipLoop;

   protected double posX;
   protected double posY;
   protected double width = 30;
   protected double height = 30;
   Color fillColor = new Color(204, 204, 255);
   Color fillColor2;
   Color lineColor = Color.black;
   Color highlightColor = Color.orange;
   Strokes lineType = Strokes.SOLID;
   boolean visible = true;
   boolean selected;
   boolean highlighted;
   boolean temporary;
   boolean fixed;
   boolean flagSet;
   double offset;
   Node node;
   final List labels = new ArrayList();
   final List ports = new ArrayList();
   private Object userValue;
   private LayoutState layoutState;
   private MinimumSizeProvider sizeProvider;

   public ConnectionEnd() {
   }

   /** Copies the box, colours, line type, visibility, labels and ports of the given end. */
   public ConnectionEnd(ConnectionEnd src) {
      posX = src.posX;
      posY = src.posY;
      width = src.width;
      height = src.height;
      fillColor = src.fillColor;
      fillColor2 = src.fillColor2;
      lineColor = src.lineColor;
      highlightColor = src.highlightColor;
      lineType = src.lineType;
      visible = src.visible;
      offset = src.offset;
      userValue = src.userValue;
      for (int i = 0; i < src.labels.size(); i++) {
         CanvasLabel l = (CanvasLabel) ((CanvasLabel) src.labels.get(i)).clone();
         addLabel(l);
      }
      for (int i = 0; i < src.ports.size(); i++) {
         NodePort p = (NodePort) src.ports.get(i);
         NodePort q = new NodePort(p.getGeometry());
         q.setUserData(p.getUserData());
         addPort(q);
      }
   }

   /** Creates an end of this end's class with the state of the given end. */
   public abstract ConnectionEnd createCopy(ConnectionEnd src);

   public ConnectionEnd copy() {
      return createCopy(this);
   }

   public Class getRealizerClass() {
      return getClass();
   }

   // --- owner -------------------------------------------------------------------

   public Node getNode() {
      return node;
   }

   void setNode(Node n) {
      node = n;
   }

   /** True if the end belongs to no node of a graph. */
   public boolean isDetached() {
      return node == null || node.getGraph() == null;
   }

   /** The view graph this end's node belongs to. */
   public EditableValue getTable() {
      return node != null && node.getGraph() instanceof EditableValue ? (EditableValue) node.getGraph() : null;
   }

   public EditableValue getConnector() {
      return getTable();
   }

   /** Called after the box changed: the graph and its views are told. */
   protected void boundsChanged() {
      EditableValue g = getTable();
      if (g != null)
         g.nodeBoundsChanged(this);
   }

   // --- geometry ----------------------------------------------------------------

   public double getX() {
      return posX;
   }

   public double getY() {
      return posY;
   }

   public double getWidth() {
      return width;
   }

   public double getHeight() {
      return height;
   }

   public double getCenterX() {
      return posX + width / 2;
   }

   public double getCenterY() {
      return posY + height / 2;
   }

   public double getAnchorX() {
      return getCenterX();
   }

   public double getAnchorY() {
      return getCenterY();
   }

   public double getBaseX() {
      return getCenterX();
   }

   public double getBaseY() {
      return getCenterY();
   }

   public double getDefaultX() {
      return getCenterX();
   }

   public double getDefaultY() {
      return getCenterY();
   }

   public double getOffsetX() {
      return getCenterX();
   }

   public double getOffsetY() {
      return getCenterY();
   }

   /** The distance from the centre to the upper border. */
   public double getOffset() {
      return height / 2 + offset;
   }

   public Distance getPoint() {
      return new Distance(getCenterX(), getCenterY());
   }

   public void setLocation(double nx, double ny) {
      posX = nx;
      posY = ny;
      boundsChanged();
   }

   public void moveTo(double nx, double ny) {
      setLocation(nx, ny);
   }

   public void setPosition(double nx, double ny) {
      setLocation(nx, ny);
   }

   public void setOrigin(double nx, double ny) {
      setLocation(nx, ny);
   }

   public void moveBy(double dx, double dy) {
      setLocation(posX + dx, posY + dy);
   }

   public void setCenter(double cx, double cy) {
      setLocation(cx - width / 2, cy - height / 2);
   }

   public void setCoordinates(double cx, double cy) {
      setCenter(cx, cy);
   }

   public void setSize(double w, double h) {
      width = w;
      height = h;
      boundsChanged();
   }

   public void setTarget(double w, double h) {
      setSize(w, h);
   }

   public void setFrame(double nx, double ny, double w, double h) {
      posX = nx;
      posY = ny;
      width = w;
      height = h;
      boundsChanged();
   }

   public void setBounds(double nx, double ny, double w, double h) {
      setFrame(nx, ny, w, h);
   }

   public void setBounds(Rectangle2D r) {
      setFrame(r.getX(), r.getY(), r.getWidth(), r.getHeight());
   }

   /** The start of the node's extent on one axis, used by one-dimensional editors. */
   public void setStart(double v) {
      setLocation(v, posY);
   }

   public void setEnd(double v) {
      setSize(Math.max(0, v - posX), height);
   }

   public Rectangle2D.Double getBounds() {
      return new Rectangle2D.Double(posX, posY, width, height);
   }

   /** Called when a label of the node changed; subclasses that size to their labels react. */
   protected void onLabelChanged(CanvasLabel l) {
   }

   /** The box as painters and hit tests see it. */
   public Rectangle2D.Double getRenderBounds() {
      return getBounds();
   }

   /** The box including what the node keeps around its content, for subclasses that have it. */
   public Rectangle2D getOuterBounds() {
      return getBounds();
   }

   public double getMaxX() {
      return getX() + getWidth();
   }

   public double getMaxY() {
      return getY() + getHeight();
   }

   /** Sets the box and reports whether that was done. */
   public boolean setBoundsValues(double nx, double ny, double w, double h) {
      setFrame(nx, ny, w, h);
      return true;
   }

   /** Sets the box without telling the graph. */
   protected void setBoundsRaw(double nx, double ny, double w, double h) {
      posX = nx;
      posY = ny;
      width = w;
      height = h;
   }

   /** Adds the node's bounds and its labels' to the rectangle (a negative-sized one counts as empty). */
   public void unionBounds(Rectangle2D r) {
      calcBounds(r);
   }

   public boolean intersectsWithPoint(double x1, double y1, double x2, double y2, Point2D result) {
      return intersects(x1, y1, x2, y2, result);
   }

   public boolean intersectsSegment(double x1, double y1, double x2, double y2, Point2D result) {
      return intersects(x1, y1, x2, y2, result);
   }

   public void getBounds(Rectangle2D r) {
      r.setFrame(posX, posY, width, height);
   }

   /** Adds the node's box and its labels' boxes to the given rectangle. */
   public void calcBounds(Rectangle2D r) {
      if (r.getWidth() < 0 || r.getHeight() < 0)
         r.setFrame(posX, posY, width, height);
      else
         r.add(new Rectangle2D.Double(posX, posY, width, height));
      for (int i = 0; i < labels.size(); i++)
         ((CanvasLabel) labels.get(i)).expandBounds(r);
   }

   public void expandBounds(Rectangle2D r) {
      calcBounds(r);
   }

   /** The object that takes the box of a label placed outside the node, or null. */
   public ConnectionEnd getBoundsSink() {
      return null;
   }

   public boolean contains(double px, double py) {
      return px >= posX && px <= posX + width && py >= posY && py <= posY + height;
   }

   public boolean containsPoint(double px, double py) {
      return contains(px, py);
   }

   public boolean intersects(double rx, double ry, double rw, double rh) {
      return rx + rw >= posX && rx <= posX + width && ry + rh >= posY && ry <= posY + height;
   }

   /**
    * Finds where the segment from an inner to an outer point crosses the node's border; true, with
    * the point in result, when it does.
    */
   public boolean intersectSegment(double fromX, double fromY, double toX, double toY, Point2D result) {
      boolean in = containsPoint(fromX, fromY);
      if (in == containsPoint(toX, toY))
         return false;
      double ix = fromX, iy = fromY, ox = toX, oy = toY;
      if (!in) {
         ix = toX; iy = toY; ox = fromX; oy = fromY;
      }
      for (int i = 0; i < 40 && Math.abs(ix - ox) + Math.abs(iy - oy) > 0.01; i++) {
         double mx = (ix + ox) / 2, my = (iy + oy) / 2;
         if (containsPoint(mx, my)) {
            ix = mx; iy = my;
         } else {
            ox = mx; oy = my;
         }
      }
      result.setLocation((ix + ox) / 2, (iy + oy) / 2);
      return true;
   }

   public boolean intersects(double x1, double y1, double x2, double y2, Point2D result) {
      return intersectSegment(x1, y1, x2, y2, result);
   }

   /** True if the point is within the radius of the node's box; the result is the point itself. */
   public boolean hitTest(double px, double py, double radius, double zoom, Point2D result) {
      double r = radius / (zoom <= 0 ? 1 : zoom);
      if (px >= posX - r && px <= posX + width + r && py >= posY - r && py <= posY + height + r) {
         result.setLocation(px, py);
         return true;
      }
      return false;
   }

   // --- style -------------------------------------------------------------------

   public Color getFillColor() {
      return fillColor;
   }

   public void setFillColor(Color c) {
      fillColor = c;
   }

   public Color getFillColor2() {
      return fillColor2;
   }

   public void setFillColor2(Color c) {
      fillColor2 = c;
   }

   public Color getColor() {
      return fillColor;
   }

   public void setColor(Color c) {
      fillColor = c;
   }

   public Color getLineColor() {
      return lineColor;
   }

   public void setLineColor(Color c) {
      lineColor = c;
   }

   public Color getBorderColor() {
      return lineColor;
   }

   public Color getOutlineColor() {
      return lineColor;
   }

   public void setOutlineColor(Color c) {
      lineColor = c;
   }

   public Color getHighlightColor() {
      return highlightColor;
   }

   public void setHighlightColor(Color c) {
      highlightColor = c;
   }

   public Strokes getLineType() {
      return lineType;
   }

   public Strokes getStroke() {
      return lineType;
   }

   public void setLineType(Strokes s) {
      lineType = s;
   }

   public boolean isVisible() {
      return visible;
   }

   public void setVisible(boolean v) {
      visible = v;
   }

   public boolean isSelected() {
      return selected;
   }

   public void setSelected(boolean s) {
      if (selected != s) {
         selected = s;
         EditableValue g = getTable();
         if (g != null)
            g.selectionChanged(node);
      }
   }

   /** The selection state as undo copies it between realizers. */
   public boolean getPosition() {
      return selected;
   }

   public void setPosition(boolean s) {
      selected = s;
   }

   public boolean isHighlighted() {
      return highlighted;
   }

   public void setHighlighted(boolean h) {
      highlighted = h;
   }

   public boolean isTemporary() {
      return temporary;
   }

   public void setTemporary(boolean t) {
      temporary = t;
   }

   public boolean isFixed() {
      return fixed;
   }

   public void setFixed(boolean f) {
      fixed = f;
   }

   public boolean isFlagSet() {
      return flagSet;
   }

   public void setFlag(boolean f) {
      flagSet = f;
   }

   /** A value the application keeps with the end; copies share it. */
   public Object getValue() {
      return userValue;
   }

   public void setValue(Object v) {
      userValue = v;
   }

   public Object getItem() {
      return node;
   }

   /** The key ends are sorted by: the node's index, or -1 without a node. */
   public int getSortKey() {
      return node == null ? -1 : node.getIndex();
   }

   public LayoutState getLayoutState() {
      return layoutState;
   }

   public void setLayoutState(LayoutState s) {
      layoutState = s;
   }

   public MinimumSizeProvider getMinimumSizeProvider() {
      return sizeProvider;
   }

   public MinimumSizeProvider getSizeProvider() {
      return sizeProvider;
   }

   public void setMinimumSizeProvider(MinimumSizeProvider p) {
      sizeProvider = p;
   }

   // --- labels ------------------------------------------------------------------

   public int getLabelCount() {
      return labels.size();
   }

   public int labelCount() {
      return labels.size();
   }

   public int slotCount() {
      return labels.size();
   }

   /** The first label, created on first use. */
   public CanvasLabel getLabel() {
      if (labels.isEmpty())
         addLabel(createLabel());
      return (CanvasLabel) labels.get(0);
   }

   public CanvasLabel getLabel(int i) {
      return (CanvasLabel) labels.get(i);
   }

   public CanvasLabel getLabelAt(int i) {
      return getLabel(i);
   }

   public CanvasLabel labelAt(int i) {
      return getLabel(i);
   }

   public String getLabelText() {
      return labels.isEmpty() ? "" : getLabel(0).getText();
   }

   public void setLabelText(String t) {
      getLabel().setText(t);
      getLabel().refresh();
   }

   public void setLabel(String t) {
      setLabelText(t);
   }

   /** Replaces the first label. */
   public void setLabel(CanvasLabel l) {
      if (labels.isEmpty())
         addLabel(l);
      else {
         ((CanvasLabel) labels.get(0)).setHost(null);
         labels.set(0, l);
         l.setHost(this);
      }
   }

   public CanvasLabel createLabel() {
      return new CanvasLabel();
   }

   public CanvasLabel newLabel() {
      return createLabel();
   }

   public void addLabel(CanvasLabel l) {
      labels.add(l);
      l.setHost(this);
   }

   public void attachLabel(CanvasLabel l) {
      addLabel(l);
   }

   public void removeLabel(CanvasLabel l) {
      if (labels.remove(l))
         l.setHost(null);
   }

   /** A node label tells its host about a change. */
   void labelChanged(ModelElement l) {
      if (l instanceof CanvasLabel)
         onLabelChanged((CanvasLabel) l);
      EditableValue g = getTable();
      if (g != null)
         g.nodeBoundsChanged(this);
   }

   /** A label of the older kind tells its host of a change. */
   public void attach(NodeElement l) {
      labelChanged(l);
   }

   public void attachWrapper(NodeLabelWrapper w) {
      labelChanged(null);
   }

   // --- ports -------------------------------------------------------------------

   public int getPortCount() {
      return ports.size();
   }

   public NodePort getPort(int i) {
      return (NodePort) ports.get(i);
   }

   public void addPort(NodePort p) {
      ports.add(p);
      p.owner = this;
   }

   public void removePort(NodePort p) {
      if (ports.remove(p))
         p.owner = null;
   }

   int indexOfPort(NodePort p) {
      return ports.indexOf(p);
   }

   public int size() {
      return ports.size();
   }

   public NodePort get(int i) {
      return getPort(i);
   }

   public int getDecorationCount() {
      return ports.size();
   }

   public int getChildCount() {
      return ports.size();
   }

   public NodePort getChild(int i) {
      return getPort(i);
   }

   public NodePort getDecoration(int i) {
      return getPort(i);
   }

   public Iterator decorationIterator() {
      return new ArrayList(ports).iterator();
   }

   public Iterator decorations() {
      return decorationIterator();
   }

   public int partCount() {
      return ports.size();
   }

   public NodePort partAt(int i) {
      return getPort(i);
   }

   public int sideCount() {
      return labels.size();
   }

   public CanvasLabel sideAt(int i) {
      return getLabel(i);
   }

   // --- painting ----------------------------------------------------------------

   /** Paints the node, its ports and labels, and its selection handles. */
   public void paint(Graphics2D g) {
      if (!visible)
         return;
      paintNode(g);
      paintPorts(g);
      paintText(g);
      if (selected)
         paintSelection(g);
   }

   /** A fast rendering for large graphs: the filled box only. */
   public void paintSloppy(Graphics2D g) {
      if (!visible)
         return;
      Color c = g.getColor();
      g.setColor(fillColor != null ? fillColor : Color.lightGray);
      g.fill(getBounds());
      g.setColor(c);
   }

   /** Paints the node's shape; the default paints its box. */
   protected void paintNode(Graphics2D g) {
      paintFilledShape(g);
      paintOutline(g);
   }

   protected void paintFilledShape(Graphics2D g) {
      if (fillColor == null)
         return;
      Color c = g.getColor();
      g.setColor(fillColor);
      g.fill(getBounds());
      g.setColor(c);
   }

   protected void paintOutline(Graphics2D g) {
      if (lineColor == null)
         return;
      Color c = g.getColor();
      Stroke s = g.getStroke();
      g.setColor(lineColor);
      g.setStroke(lineType);
      g.draw(getBounds());
      g.setStroke(s);
      g.setColor(c);
   }

   protected void paintText(Graphics2D g) {
      for (int i = 0; i < labels.size(); i++)
         ((CanvasLabel) labels.get(i)).paint(g);
   }

   protected void paintPorts(Graphics2D g) {
      for (int i = 0; i < ports.size(); i++)
         ((NodePort) ports.get(i)).paint(g);
   }

   /** Paints the eight resize handles at the box's corners and sides. */
   protected void paintSelection(Graphics2D g) {
      double[] xs = { posX, posX + width / 2, posX + width };
      double[] ys = { posY, posY + height / 2, posY + height };
      for (int i = 0; i < 3; i++)
         for (int j = 0; j < 3; j++)
            if (i != 1 || j != 1)
               Bend.paintHandle(g, xs[i], ys[j], highlightColor == null ? Color.black : Color.black);
   }

   // --- state ---------------------------------------------------------------------

   public void writeState(ObjectOutputStream out) throws IOException {
      out.writeByte(1);
      out.writeDouble(posX);
      out.writeDouble(posY);
      out.writeDouble(width);
      out.writeDouble(height);
      out.writeObject(fillColor);
      out.writeObject(fillColor2);
      out.writeObject(lineColor);
      Strokes.write(out, lineType);
      out.writeBoolean(visible);
      out.writeInt(labels.size());
      for (int i = 0; i < labels.size(); i++)
         ((CanvasLabel) labels.get(i)).writeState(out);
   }

   public void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
      if (in.readByte() != 1)
         throw new FormatVersionException();
      posX = in.readDouble();
      posY = in.readDouble();
      width = in.readDouble();
      height = in.readDouble();
      fillColor = (Color) in.readObject();
      fillColor2 = (Color) in.readObject();
      lineColor = (Color) in.readObject();
      lineType = Strokes.read(in);
      visible = in.readBoolean();
      labels.clear();
      for (int i = in.readInt(); i > 0; i--) {
         CanvasLabel l = createLabel();
         l.readState(in);
         addLabel(l);
      }
   }

   public String toString() {
      return getClass().getName() + "[" + posX + ", " + posY + ", " + width + ", " + height + "]";
   }
}
