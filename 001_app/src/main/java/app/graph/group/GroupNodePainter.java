/*
 * Node painter wrapper that first lets its delegate draw and then overlays a state icon label,
 * optionally with a scaled preview of a group's subgraph. paint and paintOverlay call the delegate
 * and then paintWithAlpha. paintWithAlpha draws one reused CanvasLabel, whose icon getPaintStyle
 * picks and whose opacity comes from a node property. Hit testing combines the delegate's test, or
 * the node bounds, with the node's first label. getHandle returns a SweepLine when the state label
 * is hit. refreshStyle uses styleEquals and applyDefaultStyle to restyle a GroupCell label only
 * while it still matches the default label style.
 */
package app.graph.group;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

import app.geom.DoubleInsets;
import app.geom.Rect;
import app.graph.Graph;
import app.graph.Node;
import app.overlay.CanvasLabel;
import app.overlay.ConnectionEnd;
import app.overlay.Coordinate;
import app.overlay.DefaultViewport;
import app.overlay.EditableValue;
import app.overlay.Envelope;
import app.overlay.Geometry;
import app.overlay.LayerRenderer;
import app.overlay.ListenerSet;
import app.overlay.NodeHandleProvider;
import app.overlay.Palette;
import app.overlay.ViewRenderHints;
import app.overlay.SizedComponent;
import app.overlay.Viewport;

public class GroupNodePainter implements Viewport, NodeHandleProvider, ListenerSet, Palette {

  /**
   * Label of a new GroupCell, created once. It is the reference that styleEquals compares every
   * label against.
   */
  private static final CanvasLabel defaultStyle =
      new GroupCell().getLabel();
  /**
   * Property key read by getOpacity. A UnitFloat stored under it sets how opaque the state label
   * is drawn.
   */
  public static final String groupStateStyleKey =
      "y.view.hierarchy.GroupNodePainter.GROUP_STATE_STYLE";

  private final Viewport delegate;
  private boolean enabled = true;
  private Icon expandedIcon = GroupNodeRealizer.defaultClosedIcon;
  private Icon collapsedIcon = GroupNodeRealizer.defaultOpenIcon;
  /**
   * A single label shared by every node this painter draws. getPaintStyle rebinds its host and
   * icon on each call.
   */
  private CanvasLabel cachedStyle;
  /**
   * When true, group nodes also get a scaled rendering of their subgraph. It is false until
   * setDrawDetail changes it.
   */
  private boolean drawDetail;

  public GroupNodePainter() {
    this(new DefaultViewport());
  }

  public GroupNodePainter(final Viewport delegate) {
    this.delegate = delegate;
  }

  public Viewport getDelegate() {
    return delegate;
  }

  public void paint(final ConnectionEnd node, final Graphics2D gfx) {
    this.delegate.paint(node, gfx);
    // The subgraph preview is drawn after the delegate and before the state label, so it lies over
    // the node body and under the icon.
    if (node instanceof GroupNodeData && ((GroupNodeData) node).isGroup() && this.drawDetail) {
      paintScaledIcon(node, gfx);
    }
    paintWithAlpha(node, gfx, false);
  }

  public void paintOverlay(final ConnectionEnd node, final Graphics2D gfx) {
    this.delegate.paintOverlay(node, gfx);
    paintWithAlpha(node, gfx, true);
  }

  protected void paintWithAlpha(final ConnectionEnd node, final Graphics2D gfx, final boolean transparentOnly) {
    // The lock covers the whole use of the shared cached label, whose host and icon getPaintStyle
    // changes for each node.
    synchronized (this) {
      final CanvasLabel label = getPaintStyle(node);
      if (label == null) {
        return;
      }
      // Nothing is drawn when the graphics carries the state rendering hint with its state value.
      if (ViewRenderHints.STATE_HINT_VALUE.equals(gfx.getRenderingHint(ViewRenderHints.STATE_HINT_KEY))) {
        return;
      }
      final float opacity = getOpacity(node);
      // A fully opaque label is painted directly. With debugFlag false the method then returns
      // without the offscreen copy.
      if (opacity >= 1.0f) {
        label.paint(gfx);
        if (!GraphContext.debugFlag) {
          return;
        }
      }
      if (opacity > 0.0f) {
        final Rect b = label.getBoundsRect();
        // The pixel size covers the label bounds rounded outward. For example, x 10.4 and width
        // 5.2 give ceil(15.6) - floor(10.4) = 16 - 10 = 6. An empty extent on whole-number
        // coordinates yields 0, so each size is raised to at least 1 because BufferedImage rejects 0.
        final int w = Math.max(1, (int) Math.ceil(b.x + b.width) - (int) Math.floor(b.x));
        final int h = Math.max(1, (int) Math.ceil(b.y + b.height) - (int) Math.floor(b.y));
        // The label is first drawn into an ARGB buffer so the whole label can be blended with one
        // alpha value. Translating by -b.x and -b.y puts the top-left corner of the bounds at the
        // buffer origin.
        final BufferedImage bi = new BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        final Graphics2D tempGfx = bi.createGraphics();
        tempGfx.translate(-b.x, -b.y);
        label.paint(tempGfx);
        tempGfx.dispose();
        // now paint memory image into node
        final Composite oldComposite = gfx.getComposite();
        // Transform and composite are saved and restored afterwards, so later painting on gfx does
        // not inherit the label's translation or alpha.
        final AffineTransform am = gfx.getTransform();
        gfx.translate(b.x, b.y);
        gfx.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
        gfx.drawImage(bi, 0, 0, null);
        // reset transformation and composite
        gfx.setTransform(am);
        gfx.setComposite(oldComposite);
      }
    }
  }

  /**
   * Returns the opacity used to paint the group state label of the given node.
   *
   * @param node The node being rendered.
   * @return the value stored under {@link #groupStateStyleKey}, or 1 if there is none.
   */
  protected float getOpacity(final ConnectionEnd node) {
    // A value under the key that is not a UnitFloat, or a node that is not a SizedComponent, also
    // falls back to 1, so the label is painted opaque.
    if (node instanceof SizedComponent) {
      final Object property =
          ((SizedComponent) node).getProperty(groupStateStyleKey);
      if (property instanceof UnitFloat) {
        return ((UnitFloat) property).getValue();
      }
    }
    return 1.0f;
  }

  /**
   * Fits the subgraph into the node area minus its insets and renders it centered there. For
   * example, a 100 by 80 node with insets of 15 gives a target of 70 by 50 centered 50 and 40 from
   * the node's corner. A subgraph with bounds of 140 by 50 then scales by min(0.5, 1.0) = 0.5.
   */
  protected void paintScaledIcon(final ConnectionEnd node, final Graphics2D gfx) {
    final boolean facultative = GraphContext.debugFlag;
    final Node n = node.getNode();
    final GraphContext helper = getGraphHelper(n.getGraph());
    // Nodes whose graph has no GraphContext, or that have no subgraph, get no preview.
    if (helper == null) {
      return;
    }
    if (!helper.hasSubgraph(n)) {
      return;
    }
    final EditableValue subGraph = (EditableValue) helper.getSubgraph(n);
    final DoubleInsets in = getInsets(node);
    double targetHeight = node.getHeight() - in.top - in.bottom;
    double targetWidth = node.getWidth() - in.left - in.right;
    double centerX = node.getX() + in.left + 0.5 * targetWidth;
    double centerY = node.getY() + in.top + 0.5 * targetHeight;
    if (node.getLabelCount() > 0) {
      final CanvasLabel lb = node.getLabel();
      if (lb.hasContent()) {
        // Only labels of kind 1 reduce the target. Each group of position codes shrinks one
        // dimension by the label's height or width and shifts the center by half that amount, so
        // the preview stays centered in the remaining space.
        switch (lb.getKind()) {
          case 1: {
            // leave room for the label beside the scaled graph
            switch (lb.getPositionCode()) {
              case 102:
              case 117:
              case 118: {
                targetHeight -= lb.getHeight();
                centerY += lb.getHeight() / 2.0;
                if (!facultative) {
                  break;
                }
              }
              case 101:
              case 119:
              case 120: {
                targetHeight -= lb.getHeight();
                centerY -= lb.getHeight() / 2.0;
                if (!facultative) {
                  break;
                }
              }
              case 115: {
                targetWidth -= lb.getWidth();
                centerX += lb.getWidth() / 2.0;
                if (!facultative) {
                  break;
                }
              }
              case 116: {
                targetWidth -= lb.getWidth();
                centerX -= lb.getWidth() / 2.0;
                break;
              }
              default:
                break;
            }
            break;
          }
          default:
            break;
        }
      }
    }
    // Targets of 5 units or less in either dimension are not drawn. This also covers a negative
    // size when the label is larger than the inset area.
    if (targetHeight <= 5 || targetWidth <= 5) {
      return;
    }
    //draw scaled icon in background
    final AffineTransform oldTransform = gfx.getTransform();
    gfx.translate(centerX, centerY);
    //scale image
    final Rectangle graphBounds = subGraph.getBounds();
    final double scaleFactor = Math.min(targetWidth / graphBounds.getWidth(),
        targetHeight / graphBounds.getHeight());
    gfx.scale(scaleFactor, scaleFactor);
    gfx.translate(-graphBounds.getCenterX(), -graphBounds.getCenterY());
    // scaledZoom is the preview's effective zoom. With no zoom hint, or with scaledZoom above the
    // hint, paint is used and the method returns when debugFlag is false. Otherwise paintAll runs
    // only while four times scaledZoom still exceeds the hint.
    double scaledZoom = scaleFactor * oldTransform.getScaleX();
    final Double zoom = (Double) gfx.getRenderingHint(ViewRenderHints.ZOOM_HINT_KEY);
    final LayerRenderer sgPainter = new LayerRenderer();
    if (zoom == null || scaledZoom > zoom.doubleValue()) {
      sgPainter.paint(gfx, subGraph);
      if (!facultative) {
        gfx.setTransform(oldTransform);
        return;
      }
    }
    if (4 * scaledZoom > zoom.doubleValue()) {
      sgPainter.paintAll(gfx, subGraph);
    }
    gfx.setTransform(oldTransform);
  }

  protected DoubleInsets getInsets(final ConnectionEnd node) {
    // Nodes that do not implement GroupNodeData get insets of 15 on every side.
    return (node instanceof GroupNodeData) ? ((GroupNodeData) node).getInsets() : new DoubleInsets(15.0, 15.0, 15.0, 15.0);
  }

  /**
   * Returns the icon drawn for expanded group node instances.
   *
   * @return the icon.
   */
  public Icon getExpandedIcon() {
    return this.expandedIcon;
  }

  /**
   * Sets the icon to be drawn for expanded group node instances.
   */
  public void setExpandedIcon(final Icon expandedIcon) {
    this.expandedIcon = expandedIcon;
  }

  /**
   * Returns the icon drawn for collapsed group node instances.
   *
   * @return the icon.
   */
  public Icon getCollapsedIcon() {
    return this.collapsedIcon;
  }

  /**
   * Sets the icon to be drawn for collapsed group node instances.
   */
  public void setCollapsedIcon(final Icon collapsedIcon) {
    this.collapsedIcon = collapsedIcon;
  }

  public void setEnabled(final boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return this.enabled;
  }

  /**
   * Binds the shared label to the node and always returns it. Group nodes get expandedIcon, other
   * GroupNodeData nodes get collapsedIcon, and any remaining node gets no icon. The label is
   * created once with position code 117 and size 1. setValue is called only when the icon
   * reference actually changes.
   */
  protected CanvasLabel getPaintStyle(final ConnectionEnd node) {
    final boolean facultative = GraphContext.debugFlag;
    if (this.cachedStyle == null) {
      this.cachedStyle = new CanvasLabel();
      this.cachedStyle.setPosition((byte) 117);
      this.cachedStyle.setSize(1.0d);
    }
    // The host is cleared first, so the label is not bound to the previous node while its icon is
    // being replaced.
    this.cachedStyle.setHost(null);
    if (node instanceof GroupNodeData) {
      if (((GroupNodeData) node).isGroup()) {
        Icon icon = expandedIcon;
        if (cachedStyle.getIconValue() != icon) {
          cachedStyle.setValue(icon);
          if (!facultative) {
            cachedStyle.setHost(node);
            return cachedStyle;
          }
        } else {
          cachedStyle.setHost(node);
          return cachedStyle;
        }
      }
      Icon icon = collapsedIcon;
      if (cachedStyle.getIconValue() != icon) {
        cachedStyle.setValue(icon);
        if (!facultative) {
          cachedStyle.setHost(node);
          return cachedStyle;
        }
      } else {
        cachedStyle.setHost(node);
        return cachedStyle;
      }
    }
    if (cachedStyle.getIconValue() != null) {
      cachedStyle.setValue((Icon) null);
    }
    cachedStyle.setHost(node);
    return cachedStyle;
  }

  /**
   * When the delegate is itself a Palette, it decides whether the node body is hit. Otherwise the
   * node's bounding rectangle is tested with its edges included. The first label is then tried as
   * a fallback.
   */
  public boolean hitTest(final ConnectionEnd node, final double x, final double y) {
    if (this.delegate instanceof Palette) {
      if (((Palette) this.delegate).hitTest(node, x, y)) {
        return true;
      }
    } else {
      if (x >= node.getX() && x <= node.getX() + node.getWidth()
          && y >= node.getY() && y <= node.getY() + node.getHeight()) {
        return true;
      }
    }
    if (node.getLabelCount() > 0) {
      if (node.getLabel().containsPoint(x, y)) {
        return true;
      }
    }
    return false;
  }

  protected GraphContext getGraphHelper(final Graph graph) {
    return GraphContext.of(graph);
  }

  public boolean isDrawDetail() {
    return drawDetail;
  }

  public void setDrawDetail(boolean detail) {
    this.drawDetail = detail;
  }

  /**
   * Only GroupCell nodes yield a handle, and only when the point lies inside the state label as
   * getPaintStyle lays it out for that node.
   */
  public Geometry getHandle(final ConnectionEnd node, final Coordinate handler, final double x, final double y, final Envelope clip) {
    if (node instanceof GroupCell) {
      if (hitsNode(node, x, y)) {
        return new SweepLine(this, node, handler);
      }
      return null;
    }
    return null;
  }

  protected boolean hitsNode(final ConnectionEnd node, final double x, final double y) {
    final CanvasLabel label = getPaintStyle(node);
    return label != null && label.containsPoint(x, y);
  }

  /**
   * A GroupCell label is restyled only while styleEquals finds it identical to the default style.
   * A label that differs in any compared attribute is left as it is.
   */
  public void refreshStyle(final ConnectionEnd node) {
    if (node instanceof GroupCell) {
      final CanvasLabel label = ((GroupCell) node).getLabel();
      if (label != null && styleEquals(node, label)) {
        applyDefaultStyle(node, label);
      }
    }
  }

  /**
   * Checks whether the passed in label uses the default style.
   *
   * @param node the node to be checked.
   * @return <code>true</code> if the style of the label equals the default
   * style, <code>false</code> otherwise.
   */
  protected boolean styleEquals(final ConnectionEnd node, final CanvasLabel label) {
    // Non-short-circuit operators are used, so every getter runs even after a mismatch. Value
    // type, value and handler are compared by class only, so two different values of the same
    // class still count as equal.
    boolean r = true;
    r &= defaultStyle.getAlignment() == label.getAlignment();
    r = r & (defaultStyle.getFontStyle() == label.getFontStyle());
    r = r & equalsOrSameClass(defaultStyle.getFont(), label.getFont(), false);
    r = r & equalsOrSameClass(defaultStyle.getBoundsRect(), label.getBoundsRect(), false);
    r = r & equalsOrSameClass(defaultStyle.getTextColor(), label.getTextColor(), false);
    r = r & (defaultStyle.getBorderStyle() == label.getBorderStyle());
    r = r & (defaultStyle.getLineWidth() == label.getLineWidth());
    r = r & (defaultStyle.getOpacityLevel() == label.getOpacityLevel());
    r = r & equalsOrSameClass(defaultStyle.getDecorator(), label.getDecorator(), false);
    r = r & (defaultStyle.getHeight() == label.getHeight());
    r = r & (defaultStyle.getRotation() == label.getRotation());
    r = r & equalsOrSameClass(defaultStyle.getIconValue(), label.getIconValue(), false);
    r = r & equalsOrSameClass(defaultStyle.getLabelText(), label.getLabelText(), false);
    r = r & (defaultStyle.getMinWidth() == label.getMinWidth());
    r = r & equalsOrSameClass(defaultStyle.getToolTip(), label.getToolTip(), false);
    r = r & equalsOrSameClass(defaultStyle.getValueType(), label.getValueType(), true);
    r = r & equalsOrSameClass(defaultStyle.getRenderer(), label.getRenderer(), false);
    r = r & (defaultStyle.getKind() == label.getKind());
    r = r & equalsOrSameClass(defaultStyle.getValue(), label.getValue(), true);
    r = r & equalsOrSameClass(defaultStyle.getDecoration(), label.getDecoration(), false);
    r = r & (defaultStyle.getPositionCode() == label.getPositionCode());
    r = r & (defaultStyle.getWrap() == label.getWrap());
    r = r & equalsOrSameClass(defaultStyle.getShadow(), label.getShadow(), false);
    r = r & equalsOrSameClass(defaultStyle.getCursor(), label.getCursor(), false);
    r = r & equalsOrSameClass(defaultStyle.getClipShape(), label.getClipShape(), false);
    r = r & equalsOrSameClass(defaultStyle.getHandler(), label.getHandler(), true);
    r = r & (defaultStyle.isSelected() == label.isSelected());
    r = r & (defaultStyle.getWidth() == label.getWidth());
    if (GraphContext.debugFlag) {
      Graph.checkFlag = !Graph.checkFlag;
    }
    return r;
  }

  /**
   * Callback that applies the state label style to the passed in label.
   *
   * @param node the node to be marked up.
   * @see #styleEquals(ConnectionEnd, CanvasLabel)
   */
  protected void applyDefaultStyle(final ConnectionEnd node, final CanvasLabel label) {
    // Changes position, font size, colors, anchor, alignment and size of the given label in place.
    label.setPosition((byte) 102);
    label.setFontSize(16);
    label.setForeground(Color.darkGray);
    label.setBackground(Color.white);
    label.setAnchor((byte) 2);
    label.setAlignment((byte) 1);
    label.setSize(0.0d);
  }

  /**
   * With compareClasses true, both objects are replaced by their runtime classes before comparing.
   * Two nulls are equal, and a null never equals a non-null.
   */
  private static boolean equalsOrSameClass(Object a, Object b, boolean compareClasses) {
    if (compareClasses) {
      if (a != null) {
        a = a.getClass();
      }
      if (b != null) {
        b = b.getClass();
      }
    }
    return a == b || (a != null && a.equals(b));
  }

}
