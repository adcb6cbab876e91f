package app.overlay;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Shape;
import java.util.HashMap;
import javax.swing.Icon;

import app.geom.Bounds;
import app.geom.DoubleRect;
import app.graph.Node;
import app.geom.Rect;
import app.layout2.GraphSource;
import app.layout2.LabelModel;

/**
 * The label of a node in the view. It sits at one of the position codes of {@link NodeElement}
 * (inside the node, on its sides or at its corners), at a free offset, or where a label model puts
 * it for a value.
 */
public class CanvasLabel extends ModelElement implements GraphSource, Cloneable {
   /** Label model kinds, as {@link NodeElement}'s MODEL_ constants. */
   public static final byte KIND_CORNERS = 0;
   public static final byte KIND_INTERNAL = 1;
   public static final byte KIND_SANDWICH = 2;
   public static final byte KIND_SIDES = 3;
   public static final byte KIND_FREE = 4;

   private static final LabelRegistry registry = new LabelRegistry(new HashMap());

   ConnectionEnd host;
   /** The position code, one of NodeElement's POSITION_ constants. */
   byte position = NodeElement.POSITION_CENTER;
   byte positionCode = NodeElement.POSITION_CENTER;
   /** Distance from the node for outside positions, and from the border for inside ones. */
   double size = 4;
   double x;
   double y;
   double minWidth;
   double minHeight;
   boolean dirty = true;
   boolean resizePending;
   boolean clipped;
   boolean wrapping;
   private LabelModel model;
   private Object value;
   private Object toolTip;
   private Cursor cursor;
   private String configurationName;
   private boolean preferredSizeSet;
   private Object userData;
   private double preferredWidth;
   private double preferredHeight;

   public CanvasLabel() {
      this("");
   }

   public CanvasLabel(String text) {
      this.text = text;
      modelType = KIND_INTERNAL;
   }

   public static LabelRegistry getRegistry() {
      return registry;
   }

   public Object clone() {
      CanvasLabel l = new CanvasLabel();
      l.copyFrom(this);
      return l;
   }

   public void copyFrom(ModelElement src) {
      super.copyFrom(src);
      if (src instanceof CanvasLabel) {
         CanvasLabel c = (CanvasLabel) src;
         position = c.position;
         positionCode = c.positionCode;
         modelType = c.modelType;
         size = c.size;
         x = c.x;
         y = c.y;
         model = c.model;
         value = c.value;
         minWidth = c.minWidth;
         minHeight = c.minHeight;
         clipped = c.clipped;
         wrapping = c.wrapping;
         preferredSizeSet = c.preferredSizeSet;
         preferredWidth = c.preferredWidth;
         preferredHeight = c.preferredHeight;
      }
   }

   // --- host ------------------------------------------------------------------

   public ConnectionEnd getHost() {
      return host;
   }

   public void setHost(ConnectionEnd host) {
      this.host = host;
      dirty = true;
   }

   public Node getHostItem() {
      return host == null ? null : host.getNode();
   }

   protected double hostX() {
      return host == null ? 0 : host.getX();
   }

   protected double hostY() {
      return host == null ? 0 : host.getY();
   }

   public void notifyHost() {
      if (host != null)
         host.labelChanged(this);
   }

   // --- model -----------------------------------------------------------------

   public byte getMode() {
      return modelType;
   }

   public void setMode(byte kind) {
      setModelType(kind);
   }

   public void setModelType(byte kind) {
      modelType = kind;
      model = null;
      value = null;
      dirty = true;
   }

   public byte getKind() {
      return modelType;
   }

   public byte getPlacementKind() {
      return modelType;
   }

   /** Takes the model kind from a group node: its first label keeps the kind it has there. */
   public void updateModelType(ConnectionEnd owner) {
      setHost(owner);
      if (owner != null && owner.getLabelCount() > 0 && owner.getLabel() != this)
         setModelType(owner.getLabel().getModelType());
   }

   public void refreshModel() {
      dirty = true;
      refresh();
   }

   public LabelModel getOutline() {
      return model;
   }

   public LabelModel getModel() {
      return model;
   }

   public void setModelAndValue(LabelModel m, Object v) {
      model = m;
      value = v;
      dirty = true;
      refresh();
   }

   public Object getParameter() {
      return value;
   }

   public Object getValue() {
      return model != null ? value : (icon != null ? (Object) icon : text);
   }

   public void setValue(Object v) {
      value = v;
      dirty = true;
   }

   public void setValue(Icon icon) {
      setIcon(icon);
   }

   public void setValue(Insets insets) {
      setInsets(insets);
   }

   public Icon getIconValue() {
      return icon;
   }

   public Class getValueType() {
      return model == null ? null : model.getClass();
   }

   public byte getPosition() {
      return position;
   }

   public byte getPositionCode() {
      return positionCode;
   }

   public void setPosition(byte p) {
      position = p;
      positionCode = p;
      model = null;
      if (p == NodeElement.POSITION_ANYWHERE)
         modelType = KIND_FREE;
      dirty = true;
   }

   public double getSize() {
      return size;
   }

   public void setSize(double distance) {
      size = distance;
      dirty = true;
   }

   public void setModelName(String name) {
      configurationName = name;
      getRegistry().apply(this, name);
   }

   public String getConfiguration() {
      return configurationName;
   }

   // --- size --------------------------------------------------------------------

   public void setDimensions(double w, double h) {
      setSize(w, h);
      preferredSizeSet = true;
      preferredWidth = w;
      preferredHeight = h;
   }

   public void setMinimumSize(double w, double h) {
      minWidth = w;
      minHeight = h;
      resizePending = true;
   }

   public double getMinWidth() {
      return minWidth;
   }

   public double getPreferredWidth() {
      if (preferredSizeSet)
         return preferredWidth;
      calculateContentSize();
      return contentWidth;
   }

   public double getPreferredHeight() {
      if (preferredSizeSet)
         return preferredHeight;
      calculateContentSize();
      return contentHeight;
   }

   void calculateContentSize() {
      super.calculateContentSize();
      if (preferredSizeSet) {
         baseWidth = preferredWidth;
         baseHeight = preferredHeight;
         viewport.zoom = baseHeight;
      }
      if (baseWidth < minWidth)
         baseWidth = minWidth;
      if (baseHeight < minHeight)
         baseHeight = minHeight;
      dirty = true;
   }

   public double getHorizontalInset() {
      return getInsets().left + getInsets().right;
   }

   public double getVerticalInset() {
      return getInsets().top + getInsets().bottom;
   }

   public boolean hasContent() {
      return visible && ((text != null && text.length() > 0) || icon != null);
   }

   public boolean isClipped() {
      return clipped;
   }

   public void setClipped(boolean c) {
      clipped = c;
   }

   public boolean isWrapping() {
      return wrapping;
   }

   public boolean getWrap() {
      return wrapping;
   }

   public void setWrapping(boolean w) {
      wrapping = w;
   }

   public void resetLayout() {
      preferredSizeSet = false;
      invalidate();
   }

   public double getLineWidth() {
      return outlineColor == null ? 0 : 1;
   }

   public Object getBorderStyle() {
      return outlineColor;
   }

   public int getOpacityLevel() {
      Object fill = background != null ? background : fillColor;
      return fill == null ? 0 : ((java.awt.Color) fill).getAlpha();
   }

   public Object getDecorator() {
      return background;
   }

   public Object getDecoration() {
      return insets;
   }

   public Object getShadow() {
      return fillColor;
   }

   public Object getRenderer() {
      return configuration;
   }

   public Object getHandler() {
      return configurationName;
   }

   public Object getToolTip() {
      return toolTip;
   }

   public void setToolTip(Object tip) {
      toolTip = tip;
   }

   public Cursor getCursor() {
      return cursor;
   }

   public void setCursor(Cursor c) {
      cursor = c;
   }

   public Shape getClipShape() {
      return clipped && host != null ? host.getBounds() : null;
   }

   // --- placement -----------------------------------------------------------------

   public void invalidate() {
      super.invalidate();
      dirty = true;
   }

   public void refresh() {
      place();
      super.refresh();
   }

   /** Computes the box from the position code, the free offset or the label model. */
   void place() {
      if (stale)
         updateStale();
      if (resizePending) {
         baseWidth = Math.max(baseWidth, minWidth);
         baseHeight = Math.max(baseHeight, minHeight);
         resizePending = false;
      }
      dirty = false;
      if (host == null)
         return;
      double w = baseWidth, h = baseHeight;
      if (model != null) {
         DoubleRect box = model.createLabelBounds(new Bounds(w, h), host, value);
         if (box != null) {
            viewport.x = box.getAnchorX() - host.getX();
            viewport.y = box.getAnchorY() - host.getY();
            viewport.scaleX = box.getUpX();
            viewport.scaleY = box.getUpY();
            return;
         }
      }
      double nw = host.getWidth(), nh = host.getHeight(), d = size;
      double lx, ly;
      switch (position) {
         case NodeElement.POSITION_TOP: lx = (nw - w) / 2; ly = d; break;
         case NodeElement.POSITION_BOTTOM: lx = (nw - w) / 2; ly = nh - h - d; break;
         case NodeElement.POSITION_LEFT: lx = d; ly = (nh - h) / 2; break;
         case NodeElement.POSITION_RIGHT: lx = nw - w - d; ly = (nh - h) / 2; break;
         case NodeElement.POSITION_TOPLEFT: lx = d; ly = d; break;
         case NodeElement.POSITION_TOPRIGHT: lx = nw - w - d; ly = d; break;
         case NodeElement.POSITION_BOTTOMLEFT: lx = d; ly = nh - h - d; break;
         case NodeElement.POSITION_BOTTOMRIGHT: lx = nw - w - d; ly = nh - h - d; break;
         case NodeElement.POSITION_NORTH: lx = (nw - w) / 2; ly = -h - d; break;
         case NodeElement.POSITION_SOUTH: lx = (nw - w) / 2; ly = nh + d; break;
         case NodeElement.POSITION_EAST: lx = nw + d; ly = (nh - h) / 2; break;
         case NodeElement.POSITION_WEST: lx = -w - d; ly = (nh - h) / 2; break;
         case NodeElement.POSITION_NORTHWEST: lx = -w - d; ly = -h - d; break;
         case NodeElement.POSITION_NORTHEAST: lx = nw + d; ly = -h - d; break;
         case NodeElement.POSITION_SOUTHEAST: lx = nw + d; ly = nh + d; break;
         case NodeElement.POSITION_SOUTHWEST: lx = -w - d; ly = nh + d; break;
         case NodeElement.POSITION_ANYWHERE: lx = x; ly = y; break;
         default: lx = (nw - w) / 2; ly = (nh - h) / 2; break;
      }
      x = lx;
      y = ly;
      super.setLocation(lx, ly);
   }

   /** Moves the label to (x, y) relative to its host and makes it free. */
   public void setLocation(double lx, double ly) {
      x = lx;
      y = ly;
      position = positionCode = NodeElement.POSITION_ANYWHERE;
      modelType = KIND_FREE;
      model = null;
      super.setLocation(lx, ly);
   }

   public void setOffset(double lx, double ly) {
      setLocation(lx, ly);
   }

   public DoubleRect getBounds() {
      if (dirty || stale)
         place();
      return super.getBounds();
   }

   /** The box the label would have at the given position code. */
   public DoubleRect computeBox(byte code) {
      byte p = position, pc = positionCode;
      double ox = x, oy = y;
      position = code;
      place();
      DoubleRect box = getLayoutBounds();
      position = p;
      positionCode = pc;
      x = ox;
      y = oy;
      place();
      return box;
   }

   public DoubleRect getLayoutBounds() {
      if (dirty)
         place();
      return super.getLayoutBounds();
   }

   // --- GraphSource -------------------------------------------------------------

   public DoubleRect getLabelModel() {
      return getLayoutBounds();
   }

   /** Puts the label into the given world box: as the model's value, or as a free offset. */
   public void setLabelModel(DoubleRect box) {
      if (model != null && host != null) {
         value = model.toLabelValue(box, host);
         dirty = true;
      } else {
         setBounds(box);
         Rect r = getFrame();
         setLocation(r.x - hostX(), r.y - hostY());
      }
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

   public void paint(Graphics2D g) {
      if (dirty || stale)
         place();
      super.paint(g);
   }
}
