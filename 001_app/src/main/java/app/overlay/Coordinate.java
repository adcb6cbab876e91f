package app.overlay;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import app.geom.Distance;
import app.graph.Node;

/**
 * The view of a graph: a canvas that paints the graph at a zoom and offset, with scroll bars,
 * drawables painted on top, and input modes that handle the mouse. World coordinates map to view
 * pixels as (x - offset.x) * zoom.
 */
public class Coordinate extends JPanel implements LayoutHost {
   private EditableValue graph;
   private final EditorPane canvas = new EditorPane(this);
   private final JScrollBar horizontalBar = new JScrollBar(JScrollBar.HORIZONTAL);
   private final JScrollBar verticalBar = new JScrollBar(JScrollBar.VERTICAL);
   private final NodePainterListener renderer = new ClippingLayerRenderer();
   private final List drawables = new ArrayList();
   private final List modes = new ArrayList();
   private final List handlers = new ArrayList();
   private final RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
         RenderingHints.VALUE_ANTIALIAS_ON);
   private final RenderHook renderHook = new DesktopAntialiasing();
   private final MouseInputAdapter recordListener = new MouseInputAdapter() {
      public void mouseMoved(MouseEvent e) {
         cursorX = toWorldX(e.getX());
         cursorY = toWorldY(e.getY());
      }

      public void mouseDragged(MouseEvent e) {
         mouseMoved(e);
      }
   };
   /** The world point shown at the canvas's upper left corner. */
   final Point2D.Double offset = new Point2D.Double();
   private double zoom = 1;
   private boolean updating;
   private boolean unbounded = true;
   private boolean paintSelection = true;
   private Overlay overlay;
   private RangePainter painter;
   private double cursorX;
   private double cursorY;
   private Rectangle2D worldRect;
   private boolean gridVisible;
   private boolean snapEnabled;
   private double gridSpacing = 10;

   /** The view that the component (or the component an event came from) lies in, or null. */
   public static Coordinate forSource(Object source) {
      for (Object c = source; c instanceof Component; c = ((Component) c).getParent())
         if (c instanceof Coordinate)
            return (Coordinate) c;
      return null;
   }

   public Coordinate() {
      this(new EditableValue());
   }

   public Coordinate(EditableValue graph) {
      super(new BorderLayout());
      add(canvas, BorderLayout.CENTER);
      add(horizontalBar, BorderLayout.SOUTH);
      add(verticalBar, BorderLayout.EAST);
      AdjustmentListener scroll = new ScrollSyncListener(this);
      horizontalBar.addAdjustmentListener(scroll);
      verticalBar.addAdjustmentListener(scroll);
      canvas.addMouseListener(recordListener);
      canvas.addMouseMotionListener(recordListener);
      canvas.addMouseWheelListener(new MouseWheelForwarder(this));
      setGraph(graph);
      setPreferredSize(new Dimension(600, 400));
      setBackground(Color.white);
   }

   // --- graph -------------------------------------------------------------------

   public EditableValue getGraph() { return graph; }
   public EditableValue getEditableValue() { return graph; }
   public EditableValue getEditable() { return graph; }
   public EditableValue getEditor() { return graph; }
   public EditableValue getTable() { return graph; }
   public EditableValue getLayoutContext() { return graph; }
   public EditableValue getHost() { return graph; }

   public void setGraph(EditableValue g) {
      EditableValue old = graph;
      if (graph != null)
         graph.removeView(this);
      graph = g;
      firePropertyChange("Graph2D", old, g);
      if (g != null)
         g.registerView(this);
      updateView();
   }

   // --- LayoutHost --------------------------------------------------------------

   public Frame getFrame() {
      Component root = SwingUtilities.getRoot(this);
      return root instanceof Frame ? (Frame) root : null;
   }

   public JComponent getComponent() {
      return this;
   }

   /** Sets the world rectangle the scroll bars reach at least, besides the graph and the view. */
   public void setBounds(double x, double y, double w, double h) {
      worldRect = new Rectangle2D.Double(x, y, w, h);
      refresh();
   }

   public void setViewBounds(int x, int y, int w, int h) {
      setBounds((double) x, (double) y, (double) w, (double) h);
   }

   public Rectangle2D getViewBounds() {
      Dimension d = getViewSize();
      return new Rectangle2D.Double(offset.x, offset.y, d.width / zoom, d.height / zoom);
   }

   // --- zoom and offset ---------------------------------------------------------

   public double getZoom() { return zoom; }
   public double getScale() { return zoom; }
   public double getCurrentScale() { return zoom; }

   public void setZoom(double z) {
      if (z <= 0 || Double.isNaN(z))
         return;
      Point2D c = getCenter();
      changeZoom(z);
      moveTo(c.getX(), c.getY());
   }

   public void setScale(double z) {
      if (z > 0) {
         changeZoom(z);
         refresh();
      }
   }

   /** Sets the zoom and tells the listeners of the property "Zoom". */
   private void changeZoom(double z) {
      double old = zoom;
      zoom = z;
      firePropertyChange("Zoom", old, z);
   }

   public Point2D getOffset() { return new Point2D.Double(offset.x, offset.y); }
   public Point2D getCurrentOffset() { return getOffset(); }
   public Point2D getViewPosition() { return getOffset(); }
   public Point2D getPoint() { return getOffset(); }

   public void setOffset(double x, double y) {
      offset.setLocation(x, y);
      refresh();
   }

   public void setLocation(double x, double y) {
      setOffset(x, y);
   }

   /** The world point at the canvas's centre. */
   public Point2D getCenter() {
      Dimension d = getViewSize();
      return new Point2D.Double(offset.x + d.width / 2.0 / zoom, offset.y + d.height / 2.0 / zoom);
   }

   /** Scrolls so that the given world point is at the canvas's centre. */
   public void moveTo(double cx, double cy) {
      Dimension d = getViewSize();
      setOffset(cx - d.width / 2.0 / zoom, cy - d.height / 2.0 / zoom);
   }

   /** Zooms and scrolls so that the world rectangle fills the canvas. */
   public void setViewRect(Rectangle2D r) {
      Dimension d = getViewSize();
      if (r.getWidth() > 0 && r.getHeight() > 0 && d.width > 0 && d.height > 0)
         changeZoom(Math.min(d.width / r.getWidth(), d.height / r.getHeight()));
      moveTo(r.getCenterX(), r.getCenterY());
   }

   /** Zooms and scrolls so that the whole graph is shown. */
   public void fitContent() {
      Rectangle2D r = graph.getBoundingBox();
      Dimension d = getViewSize();
      if (r.getWidth() <= 0 || r.getHeight() <= 0 || d.width <= 0 || d.height <= 0) {
         moveTo(r.getCenterX(), r.getCenterY());
         return;
      }
      changeZoom(Math.min(1, Math.min((d.width - 20) / r.getWidth(), (d.height - 20) / r.getHeight())));
      moveTo(r.getCenterX(), r.getCenterY());
   }

   public Dimension getViewSize() {
      Dimension d = canvas.getSize();
      if (d.width <= 0 || d.height <= 0)
         d = getSize();
      if (d.width <= 0 || d.height <= 0)
         d = getPreferredSize();
      return d;
   }

   public void setUnbounded(boolean b) {
      unbounded = b;
   }

   public boolean isUnbounded() {
      return unbounded;
   }

   public double toWorldX(int px) { return px / zoom + offset.x; }
   public double toWorldY(int py) { return py / zoom + offset.y; }
   public double toDiagramX(int px) { return toWorldX(px); }
   public double toDiagramY(int py) { return toWorldY(py); }
   public double toModelX(int px) { return toWorldX(px); }
   public double toModelY(int py) { return toWorldY(py); }
   public int toViewX(double x) { return (int) Math.round((x - offset.x) * zoom); }
   public int toViewY(double y) { return (int) Math.round((y - offset.y) * zoom); }

   /** The last mouse position in world coordinates. */
   public Distance getCursorPosition() {
      return new Distance(cursorX, cursorY);
   }

   // --- scroll bars ---------------------------------------------------------------

   private int horizontalPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;
   private int verticalPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;

   /** Shows the scroll bars (AS_NEEDED, ALWAYS) or hides them (NEVER), as ScrollPaneConstants name them. */
   public void setScrollBarPolicy(int vertical, int horizontal) {
      horizontalPolicy = horizontal;
      verticalPolicy = vertical;
      horizontalBar.setVisible(horizontal != ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      verticalBar.setVisible(vertical != ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
      revalidate();
   }

   public int getHorizontalScrollBarPolicy() { return horizontalPolicy; }
   public int getVerticalScrollBarPolicy() { return verticalPolicy; }

   // --- grid --------------------------------------------------------------------

   /** Whether moves and new nodes snap to the grid. */
   public boolean isSnapEnabled() { return snapEnabled; }
   public void setSnapEnabled(boolean b) { snapEnabled = b; }
   public boolean isGridVisible() { return gridVisible; }
   public void setGridVisible(boolean b) { gridVisible = b; refresh(); }
   public double getGridSpacing() { return gridSpacing; }

   public void setGridSpacing(double d) {
      if (d > 0)
         gridSpacing = d;
      refresh();
   }

   private void paintGrid(Graphics2D g) {
      Rectangle2D v = getViewBounds();
      if (gridSpacing * zoom < 4)
         return;
      g.setColor(Color.lightGray);
      double r = 1 / zoom;
      for (double x = Math.floor(v.getX() / gridSpacing) * gridSpacing; x <= v.getMaxX(); x += gridSpacing)
         for (double y = Math.floor(v.getY() / gridSpacing) * gridSpacing; y <= v.getMaxY(); y += gridSpacing)
            g.fill(new Rectangle2D.Double(x - r / 2, y - r / 2, r, r));
   }

   // --- painting ----------------------------------------------------------------

   /**
    * Paints the background renderer (if set), the grid, the graph and the drawables in world
    * coordinates into the given graphics.
    */
   public void paintWorld(Graphics2D g) {
      g.addRenderingHints(hints);
      renderHook.apply(this, g);
      AffineTransform old = g.getTransform();
      g.setRenderingHint(ViewRenderHints.TRANSFORM_KEY, old);
      g.scale(zoom, zoom);
      g.translate(-offset.x, -offset.y);
      if (painter != null) {
         Rectangle2D v = getViewBounds();
         int x = (int) Math.floor(v.getX()), y = (int) Math.floor(v.getY());
         painter.paint(g, x, y, (int) Math.ceil(v.getMaxX()) - x, (int) Math.ceil(v.getMaxY()) - y);
      }
      if (gridVisible)
         paintGrid(g);
      if (overlay != null)
         overlay.paint(g);
      if (graph != null) {
         renderer.onPaint(g, graph);
         for (Iterator it = graph.getDrawables().iterator(); it.hasNext(); )
            ((Paintable) it.next()).paint(g);
      }
      for (int i = 0; i < drawables.size(); i++)
         ((Paintable) drawables.get(i)).paint(g);
      g.setTransform(old);
   }

   /** Paints the part of the world given by the rectangle into the graphics, at the given scale. */
   public void paintArea(Graphics2D g, Rectangle2D world, double scale) {
      double z = zoom;
      Point2D.Double o = new Point2D.Double(offset.x, offset.y);
      zoom = scale;
      offset.setLocation(world.getX(), world.getY());
      try {
         g.setColor(getBackground());
         g.fillRect(0, 0, (int) Math.ceil(world.getWidth() * scale), (int) Math.ceil(world.getHeight() * scale));
         paintWorld(g);
      } finally {
         zoom = z;
         offset.setLocation(o);
      }
   }

   public NodePainterListener getRenderer() {
      return renderer;
   }

   public RangePainter getPainter() {
      return painter;
   }

   public void setPainter(RangePainter p) {
      painter = p;
   }

   public Overlay getOverlay() {
      return overlay;
   }

   public void setOverlay(Overlay o) {
      overlay = o;
      refresh();
   }

   public RenderingHints getHints() {
      return hints;
   }

   /** Whether the view paints antialiased. */
   public boolean isAntialiasing() {
      return RenderingHints.VALUE_ANTIALIAS_ON.equals(hints.get(RenderingHints.KEY_ANTIALIASING));
   }

   public boolean getPaintSelection() {
      return paintSelection;
   }

   public void setPaintSelection(boolean b) {
      paintSelection = b;
   }

   public void addDrawable(Paintable d) {
      drawables.add(d);
      refresh();
   }

   public void removeDrawable(Paintable d) {
      drawables.remove(d);
      refresh();
   }

   /** Edits the label's text in place at the world point (see EditorPane.edit). */
   public void editLabel(ModelElement label, double x, double y, java.beans.PropertyChangeListener listener, boolean singleLine) {
      canvas.edit(label, toViewX(x), toViewY(y), listener, singleLine);
   }

   public void showPreview(Paintable d) {
      addDrawable(d);
   }

   public void hidePreview(Paintable d) {
      removeDrawable(d);
   }

   /** Repaints the canvas and brings the scroll bars up to date. */
   public void refresh() {
      updateScrollBars();
      canvas.repaint();
   }

   public void refresh(int ignored) {
      refresh();
   }

   public void updateView() {
      refresh();
   }

   public void flush() {
      refresh();
   }

   private void updateScrollBars() {
      if (graph == null)
         return;
      updating = true;
      try {
         Rectangle2D r = graph.getBounds();
         if (worldRect != null)
            r = r.createUnion(worldRect);
         Rectangle2D v = getViewBounds();
         int minX = (int) Math.min(r.getX(), v.getX()), maxX = (int) Math.max(r.getMaxX(), v.getMaxX());
         int minY = (int) Math.min(r.getY(), v.getY()), maxY = (int) Math.max(r.getMaxY(), v.getMaxY());
         horizontalBar.setValues((int) v.getX(), (int) v.getWidth(), minX, maxX);
         verticalBar.setValues((int) v.getY(), (int) v.getHeight(), minY, maxY);
      } finally {
         updating = false;
      }
   }

   // --- input -------------------------------------------------------------------

   public EditorPane getCanvas() {
      return canvas;
   }

   /** Adds an input mode: its mouse listeners are installed on the canvas. */
   public void addPainter(Object mode) {
      modes.add(mode);
      if (mode instanceof InputViewHandler) {
         ((InputViewHandler) mode).setActiveView(this);
         ((InputViewHandler) mode).activate(true);
      }
      if (mode instanceof MouseListener)
         canvas.addMouseListener((MouseListener) mode);
      if (mode instanceof MouseMotionListener)
         canvas.addMouseMotionListener((MouseMotionListener) mode);
      if (mode instanceof MouseWheelListener)
         canvas.addMouseWheelListener((MouseWheelListener) mode);
   }

   public void removePainter(Object mode) {
      if (modes.remove(mode) && mode instanceof InputViewHandler)
         ((InputViewHandler) mode).activate(false);
      if (mode instanceof MouseListener)
         canvas.removeMouseListener((MouseListener) mode);
      if (mode instanceof MouseMotionListener)
         canvas.removeMouseMotionListener((MouseMotionListener) mode);
      if (mode instanceof MouseWheelListener)
         canvas.removeMouseWheelListener((MouseWheelListener) mode);
   }

   /**
    * Scrolls the view by the wheel (with shift, sideways), unless another wheel listener, such as
    * a zoom wheel handler, is installed on the canvas.
    */
   public void mouseWheelMoved(MouseWheelEvent e) {
      if (canvas.getMouseWheelListeners().length > 1)
         return;
      double d = e.getUnitsToScroll() * 10 / zoom;
      if (e.isShiftDown())
         setOffset(offset.x + d, offset.y);
      else
         setOffset(offset.x, offset.y + d);
   }

   public Iterator getModes() {
      return new ArrayList(modes).iterator();
   }

   public Iterator iterateHandlers() {
      return new ArrayList(handlers).iterator();
   }

   public void addHandler(Object h) {
      handlers.add(h);
   }

   /**
    * What the graph holds at the world point: nodes (mode 1), edges (2) or both; with firstHit only
    * the topmost item.
    */
   public Envelope pick(double x, double y, int mode, boolean firstHit) {
      return new Envelope(graph, new EdgeDirection().iterateReverse(graph, mode), x, y, firstHit);
   }

   public void setViewCursor(Cursor c) {
      canvas.setCursor(c);
   }

   public void setToolTipText(String text) {
      canvas.setToolTipText(text);
   }

   /** Shows the popup menu at the world point. */
   public void displayPopup(JPopupMenu popup, double x, double y) {
      popup.show(canvas, toViewX(x), toViewY(y));
   }

   // --- access for the scroll bar and popup helpers --------------------------------

   static boolean isUpdating(Coordinate c) {
      return c.updating;
   }

   static JScrollBar getHorizontalBar(Coordinate c) {
      return c.horizontalBar;
   }

   static JScrollBar getVerticalBar(Coordinate c) {
      return c.verticalBar;
   }

   static Coordinate getView(Coordinate c) {
      return c;
   }

   static JComponent getCanvas(Coordinate c) {
      return c.canvas;
   }

   static MouseInputAdapter getRecordListener(Coordinate c) {
      return c.recordListener;
   }
}
