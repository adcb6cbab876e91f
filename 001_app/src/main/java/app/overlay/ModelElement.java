package app.overlay;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import javax.swing.Icon;
import javax.swing.JComponent;

import app.geom.DoubleRect;
import app.geom.Rect;

/**
 * The base of the view's labels: a text, an optional icon, its font and colours, and a box kept
 * relative to its host. Node and edge labels place the box through their label model.
 */
public abstract class ModelElement {
   public static final Insets DEFAULT_INSETS = new Insets(2, 2, 2, 2);
   public static final byte ALIGN_LEFT = 0;
   public static final byte ALIGN_CENTER = 1;
   public static final byte ALIGN_RIGHT = 2;
   public static final byte ICON_LEFT = 0;
   public static final byte ICON_RIGHT = 1;
   public static final byte ICON_TOP = 2;
   public static final byte ICON_BOTTOM = 3;

   static Class labelPlacementClass;
   static Class itemRendererClass;
   static Class objectSerializerClass;
   static Class boundsCallbackClass;
   static Class nodeVisitorClass;

   String text = "";
   Font font = new Font("Dialog", Font.PLAIN, 12);
   Color foreground = Color.black;
   Color background;
   Color fillColor;
   Color outlineColor;
   Icon icon;
   Insets insets;
   byte iconPosition = ICON_LEFT;
   byte iconGap = 4;
   byte alignment = ALIGN_CENTER;
   byte anchor;
   byte mode;
   byte modelType;
   byte positionCode;
   int changeKind;
   boolean visible = true;
   boolean selected;
   boolean highlighted;
   boolean stale = true;
   double rotation;
   RenderResources configuration;
   /** The box relative to the host: offsetX/offsetY, and the up vector (scaleX, scaleY). */
   final Frame viewport = new Frame();
   double baseWidth;
   double baseHeight;
   /** The content size from the text and icon; -1 until computed. */
   double contentWidth = -1;
   double contentHeight = -1;

   /**
    * The label's box relative to its host: the anchor (lower left corner in the up vector's frame)
    * is x/y, the up vector is (scaleX, scaleY), and zoom is the distance of the anchor from the
    * box's upper corner along the up vector, i.e. the height.
    */
   static final class Frame {
      double x;
      double y;
      double zoom;
      double scaleX = 0;
      double scaleY = -1;

      double getX() { return x; }
      double getY() { return y; }
      double getZoom() { return zoom; }
      double getScaleX() { return scaleX; }
      double getScaleY() { return scaleY; }

      /** The box in world space for a host at (hx, hy). */
      DoubleRect transform(double hx, double hy) {
         return new DoubleRect(hx + x, hy + y, 0, 0, scaleX, scaleY);
      }
   }

   /** Turns the box offset into a box of the label's size in world space. */
   final class ViewTransform {
      DoubleRect transform(double hx, double hy) {
         return new DoubleRect(hx + viewport.x, hy + viewport.y, getWidth(), getHeight(),
               viewport.scaleX, viewport.scaleY);
      }
   }

   protected ModelElement() {
      configuration = createDefaultConfiguration();
   }

   RenderResources createDefaultConfiguration() {
      return null;
   }

   /**
    * The component that shows the text, from the label provider of the label's configuration (an
    * HTML label's JLabel or JEditorPane); null when the label paints its text itself.
    */
   JComponent textComponent() {
      LabelProvider provider = configuration == null ? null : configuration.labelProvider;
      return provider instanceof DefaultPositioner ? ((DefaultPositioner) provider).createComponent(this) : null;
   }

   void updateConfiguration() {
      stale = true;
   }

   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   public void copyFrom(ModelElement src) {
      text = src.text;
      font = src.font;
      foreground = src.foreground;
      background = src.background;
      fillColor = src.fillColor;
      outlineColor = src.outlineColor;
      icon = src.icon;
      insets = src.insets;
      iconPosition = src.iconPosition;
      iconGap = src.iconGap;
      alignment = src.alignment;
      anchor = src.anchor;
      visible = src.visible;
      rotation = src.rotation;
      configuration = src.configuration;
      viewport.x = src.viewport.x;
      viewport.y = src.viewport.y;
      viewport.zoom = src.viewport.zoom;
      viewport.scaleX = src.viewport.scaleX;
      viewport.scaleY = src.viewport.scaleY;
      stale = true;
   }

   // --- text, font, colours ---------------------------------------------------

   public String getText() {
      return text;
   }

   public void setText(String text) {
      this.text = text;
      invalidate();
   }

   public String getLabelText() {
      return text;
   }

   public Font getFont() {
      return font;
   }

   public void setFont(Font font) {
      this.font = font;
      invalidate();
   }

   public void setFontSize(int size) {
      setFont(font.deriveFont((float) size));
   }

   public int getFontStyle() {
      return font.getStyle();
   }

   public Color getTextColor() {
      return foreground;
   }

   public void setTextColor(Color c) {
      foreground = c;
   }

   public void setForeground(Color c) {
      foreground = c;
   }

   public void setBackground(Color c) {
      background = c;
   }

   public void setBackgroundColor(Color c) {
      background = c;
   }

   public Color getBackgroundColor() {
      return background;
   }

   public void setLineColor(Color c) {
      outlineColor = c;
   }

   public Color getLineColor() {
      return outlineColor;
   }

   public Icon getIcon() {
      return icon;
   }

   public void setIcon(Icon icon) {
      this.icon = icon;
      invalidate();
   }

   public byte getIconPosition() {
      return iconPosition;
   }

   public void setIconPosition(byte p) {
      iconPosition = p;
      invalidate();
   }

   public byte getIconGap() {
      return iconGap;
   }

   public Insets getInsets() {
      return insets == null ? DEFAULT_INSETS : insets;
   }

   public void setInsets(Insets insets) {
      this.insets = insets;
      invalidate();
   }

   public byte getAlignment() {
      return alignment;
   }

   public void setAlignment(byte a) {
      alignment = a;
   }

   public void setTextAlignment(byte a) {
      alignment = a;
   }

   public void setAnchor(byte a) {
      anchor = a;
   }

   public byte getAnchor() {
      return anchor;
   }

   public byte getModelType() {
      return modelType;
   }

   public double getRotation() {
      return rotation;
   }

   public void setRotation(double angle) {
      rotation = angle;
      invalidate();
   }

   // --- state -------------------------------------------------------------------

   public boolean isVisible() {
      return visible;
   }

   public boolean isShown() {
      return visible;
   }

   public void setVisible(boolean v) {
      visible = v;
   }

   public boolean isSelected() {
      return selected;
   }

   public void setSelected(boolean s) {
      selected = s;
   }

   public boolean isHighlighted() {
      return highlighted;
   }

   public void setHighlighted(boolean h) {
      highlighted = h;
   }

   static boolean isHighlighted(ModelElement label, Graphics2D gfx) {
      return label.highlighted || label.selected;
   }

   boolean isStale() {
      return stale;
   }

   void updateStale() {
      calculateContentSize();
      stale = false;
   }

   /** Marks the size for recomputation; the next query computes it again. */
   public void invalidate() {
      stale = true;
      changeKind = 1;
   }

   public boolean needsRecalc() {
      return stale;
   }

   /** Recomputes the box and tells the host. */
   public void refresh() {
      if (stale)
         updateStale();
      notifyHost();
      changeKind = 0;
   }

   /** Tells the host that this label changed; subclasses pass it on. */
   public void notifyHost() {
   }

   // --- geometry ----------------------------------------------------------------

   void calculateContentSize() {
      FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, true);
      double w = 0, h = 0;
      JComponent c = textComponent();
      if (c != null) {
         w = c.getWidth();
         h = c.getHeight();
      } else if (text != null && text.length() > 0) {
         String[] lines = text.split("\n", -1);
         for (int i = 0; i < lines.length; i++) {
            Rectangle2D r = font.getStringBounds(lines[i].length() == 0 ? " " : lines[i], frc);
            w = Math.max(w, r.getWidth());
            h += r.getHeight();
         }
      }
      if (icon != null) {
         if (iconPosition == ICON_TOP || iconPosition == ICON_BOTTOM) {
            w = Math.max(w, icon.getIconWidth());
            h += icon.getIconHeight() + (h > 0 ? iconGap : 0);
         } else {
            w += icon.getIconWidth() + (w > 0 ? iconGap : 0);
            h = Math.max(h, icon.getIconHeight());
         }
      }
      Insets in = getInsets();
      contentWidth = w + in.left + in.right;
      contentHeight = h + in.top + in.bottom;
      baseWidth = contentWidth;
      baseHeight = contentHeight;
      viewport.zoom = baseHeight;
   }

   /** The width of the label's box. */
   public double getWidth() {
      if (stale)
         updateStale();
      return baseWidth;
   }

   /** The height of the label's box. */
   public double getHeight() {
      if (stale)
         updateStale();
      return baseHeight;
   }

   public double getLabelWidth() {
      return getWidth();
   }

   public double getLabelHeight() {
      return getHeight();
   }

   public void setSize(double w, double h) {
      baseWidth = w;
      baseHeight = h;
      viewport.zoom = h;
      stale = false;
   }

   /** The label box relative to the host, as the layout sees it. */
   public void setBounds(DoubleRect box) {
      if (stale)
         updateStale();
      viewport.x = box.getAnchorX();
      viewport.y = box.getAnchorY();
      viewport.scaleX = box.getUpX();
      viewport.scaleY = box.getUpY();
   }

   /** Moves the label's box so that its upper left corner is at (x, y), relative to the host. */
   public void setLocation(double x, double y) {
      viewport.x = x;
      viewport.y = y + getHeight();
      viewport.scaleX = 0;
      viewport.scaleY = -1;
   }

   ViewTransform getViewTransform() {
      return new ViewTransform();
   }

   /** The world position of the host the box is relative to; a label without host is at the origin. */
   protected double hostX() {
      return 0;
   }

   protected double hostY() {
      return 0;
   }

   /** The box in world coordinates, rotated by the up vector. */
   public DoubleRect getLayoutBounds() {
      return getViewTransform().transform(hostX(), hostY());
   }

   public DoubleRect getBounds() {
      return getLayoutBounds();
   }

   /** The axis-parallel bounds in world coordinates. */
   public Rect getFrame() {
      return getLayoutBounds().toRect();
   }

   public Rect getRect() {
      return getFrame();
   }

   public Rect getBoundsRect() {
      return getFrame();
   }

   public double getOffsetX() {
      return getFrame().x - hostX();
   }

   public double getOffsetY() {
      return getFrame().y - hostY();
   }

   public Shape getHitArea() {
      Rect r = getFrame();
      return new Rectangle2D.Double(r.x, r.y, r.width, r.height);
   }

   public DoubleRect getShape() {
      return getLayoutBounds();
   }

   public boolean contains(double x, double y) {
      return visible && getLayoutBounds().contains(x, y, 0);
   }

   public boolean containsPoint(double x, double y) {
      return contains(x, y);
   }

   public void computeBounds(Rectangle bounds) {
      Rect r = getFrame();
      bounds.setFrame(r.x, r.y, r.width, r.height);
   }

   public void expandBounds(Rectangle2D bounds) {
      Rect r = getFrame();
      if (bounds.getWidth() < 0)
         bounds.setFrame(r.x, r.y, r.width, r.height);
      else
         bounds.add(new Rectangle2D.Double(r.x, r.y, r.width, r.height));
   }

   // --- painting ----------------------------------------------------------------

   /** Paints the label's box and content, rotated along its up vector. */
   public void paint(Graphics2D g) {
      if (!visible)
         return;
      if (stale)
         updateStale();
      DoubleRect box = getLayoutBounds();
      AffineTransform old = g.getTransform();
      // the anchor is the lower left corner; the box extends along the up vector
      double ux = box.getUpX(), uy = box.getUpY();
      double ax = box.getAnchorX() + ux * baseHeight, ay = box.getAnchorY() + uy * baseHeight;
      g.translate(ax, ay);
      g.rotate(Math.atan2(ux, -uy));
      LabelProvider painter = configuration == null ? null : configuration.labelProvider;
      if (painter != null) {
         painter.drawOuterBox(this, g, 0.0, 0.0, baseWidth, baseHeight);
         painter.drawInnerBox(this, g, 0.0, 0.0, baseWidth, baseHeight);
      } else {
         drawBox(g, 0.0, 0.0, baseWidth, baseHeight);
         paintContent(g);
      }
      g.setTransform(old);
   }

   /** Paints the background and the border of the box at (x, y). */
   void drawBox(Graphics2D g, double x, double y, double w, double h) {
      Color fill = background != null ? background : fillColor;
      Rectangle2D.Double r = new Rectangle2D.Double(x, y, w, h);
      if (fill != null) {
         Color c = g.getColor();
         g.setColor(fill);
         g.fill(r);
         g.setColor(c);
      }
      Color line = outlineColor;
      if (line != null || selected) {
         Color c = g.getColor();
         g.setColor(selected ? Color.red : line);
         g.draw(r);
         g.setColor(c);
      }
   }

   /** Paints the icon and the text into the box whose upper left corner is the origin. */
   void paintContent(Graphics2D g) {
      Insets in = getInsets();
      double x = in.left, y = in.top;
      double tw = contentWidth - in.left - in.right;
      if (icon != null) {
         int iw = icon.getIconWidth(), ih = icon.getIconHeight();
         if (iconPosition == ICON_TOP || iconPosition == ICON_BOTTOM) {
            int iy = (int) (iconPosition == ICON_TOP ? y : baseHeight - in.bottom - ih);
            icon.paintIcon(null, g, (int) (x + (baseWidth - in.left - in.right - iw) / 2), iy);
            if (iconPosition == ICON_TOP)
               y += ih + iconGap;
         } else {
            int ix = (int) (iconPosition == ICON_LEFT ? x : baseWidth - in.right - iw);
            icon.paintIcon(null, g, ix, (int) (y + (baseHeight - in.top - in.bottom - ih) / 2));
            if (iconPosition == ICON_LEFT)
               x += iw + iconGap;
            tw -= iw + iconGap;
         }
      }
      JComponent c = textComponent();
      if (c != null) {
         double free = Math.max(0, baseWidth - in.left - in.right - c.getWidth()
               - (icon != null && (iconPosition == ICON_LEFT || iconPosition == ICON_RIGHT) ? icon.getIconWidth() + iconGap : 0));
         Graphics2D cg = (Graphics2D) g.create();
         cg.translate(x + (alignment == ALIGN_CENTER ? free / 2 : alignment == ALIGN_RIGHT ? free : 0), y);
         c.paint(cg);
         cg.dispose();
         return;
      }
      if (text == null || text.length() == 0)
         return;
      Font oldFont = g.getFont();
      Color oldColor = g.getColor();
      g.setFont(font);
      g.setColor(foreground == null ? Color.black : foreground);
      FontRenderContext frc = g.getFontRenderContext();
      String[] lines = text.split("\n", -1);
      float ascent = font.getLineMetrics("Xg", frc).getAscent();
      for (int i = 0; i < lines.length; i++) {
         Rectangle2D r = font.getStringBounds(lines[i], frc);
         double lx = x;
         double free = Math.max(0, baseWidth - in.left - in.right - r.getWidth()
               - (icon != null && (iconPosition == ICON_LEFT || iconPosition == ICON_RIGHT) ? icon.getIconWidth() + iconGap : 0));
         if (alignment == ALIGN_CENTER)
            lx += free / 2;
         else if (alignment == ALIGN_RIGHT)
            lx += free;
         g.drawString(lines[i], (float) lx, (float) (y + ascent));
         y += r.getHeight();
      }
      g.setFont(oldFont);
      g.setColor(oldColor);
   }

   // --- serialization -----------------------------------------------------------

   public void writeState(ObjectOutputStream out) throws IOException {
      out.writeByte(0);
      out.writeUTF(text == null ? "" : text);
      out.writeObject(font);
      out.writeObject(foreground);
      out.writeObject(background);
      out.writeObject(outlineColor);
      out.writeBoolean(visible);
      out.writeByte(alignment);
      out.writeDouble(viewport.x);
      out.writeDouble(viewport.y);
      out.writeDouble(viewport.scaleX);
      out.writeDouble(viewport.scaleY);
   }

   public void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
      in.readByte();
      text = in.readUTF();
      font = (Font) in.readObject();
      foreground = (Color) in.readObject();
      background = (Color) in.readObject();
      outlineColor = (Color) in.readObject();
      visible = in.readBoolean();
      alignment = in.readByte();
      viewport.x = in.readDouble();
      viewport.y = in.readDouble();
      viewport.scaleX = in.readDouble();
      viewport.scaleY = in.readDouble();
      stale = true;
   }

   public String toString() {
      return text;
   }
}
