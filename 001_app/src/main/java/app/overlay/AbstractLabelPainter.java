/*
 * Paints a label's box turned to match the up vector of its layout bounds, then fills it, outlines
 * it and adds a highlight frame. paintRotated moves and turns a copy of the graphics and calls the
 * label's drawBox. paintBox draws a box at a given position and size, taking paint and stroke from
 * overridable hooks, and paintOutline adds the frame when ModelElement.isHighlighted reports the
 * label. The selected flag decides how labels whose up vector points downward are turned, and
 * transformBounds maps a region into that turned frame.
 */
package app.overlay;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import app.geom.DoubleRect;

public abstract class AbstractLabelPainter implements LabelProvider {
    /**
     * One-pixel stroke for plain outlines and for the white inner line of the highlight frame; the
     * three-pixel stroke below draws the black line beneath it.
     */
    final BasicStroke thinStroke;
    final BasicStroke thickStroke;
    /**
     * When set, a label whose up vector has a positive y part is drawn a half turn from the
     * general frame; wrap sets it.
     */
    boolean selected;

    public AbstractLabelPainter() {
        this.thinStroke=createStroke(1);
        this.thickStroke=createStroke(3);
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean yes) {
        this.selected=yes;
    }

    public void paintRotated(ModelElement label, Graphics2D text) {
        boolean debugFlag=ConnectionEnd.debugFlag;

        if (!label.visible) {
            return;
        }
        // The rectangle's (x, y) is the anchor point of the label, and (upX, upY) is its up
        // vector.
        DoubleRect region=label.getLayoutBounds();
        // Up vector (0, -1) needs no rotation, so the box is drawn directly with its top at y
        // minus height. The general transform below gives the same result for this vector: the
        // identity matrix moved to (x, y - height).
        if (region.getUpY()==-1) {
            double height=region.getHeight();
            label.drawBox(text, region.getX(), region.getY()-height, region.getWidth(), height);
            if (!debugFlag) {
                return;
            }
        }

        // The transform is applied to a copy, so it does not stay on the caller's graphics; the
        // copy is disposed after drawing.
        Graphics2D newGraphics=(Graphics2D)text.create();

        double width=region.getWidth();
        double height=region.getHeight();
        double sin=region.getUpX();
        double cos=region.getUpY();
        // In this branch local point (width, 0) lands on the anchor, and local up maps to (-upX,
        // -upY). Example: up (0, 1), anchor (50, 80) and width 40 give no rotation and an offset
        // of (10, 80), so the box spans x 10 to 50 with its top-right corner on the anchor.
        if (isSelected() && cos>0) {
            double x=region.getX()-cos*width;
            double y=region.getY()+sin*width;
            AffineTransform transform=new AffineTransform(cos, -sin, +sin, cos, x, y);
            newGraphics.transform(transform);
            if (!debugFlag) {
                label.drawBox(newGraphics, 0, 0, width, height);
                newGraphics.dispose();
                return;
            }
        }
        // In the general case local point (0, height) lands on the anchor, and local up maps to
        // (upX, upY). Example: up (1, 0), anchor (20, 30) and height 10 give the matrix (0, 1, -1,
        // 0) moved to (30, 30), so the box covers x 20 to 30 and y 30 to 30 plus width.
        double x=region.getX()+sin*height;
        double y=region.getY()+cos*height;
        AffineTransform transform=new AffineTransform(-cos, +sin, -sin, -cos, x, y);
        newGraphics.transform(transform);
        label.drawBox(newGraphics, 0, 0, width, height);
        newGraphics.dispose();
    }

    /**
     * Saves color, paint and stroke, then fills and outlines the rectangle when the hooks supply a
     * paint and adds the highlight frame. Afterwards it sets the saved stroke, paint and color
     * back on the graphics.
     */
    public void paintBox(ModelElement label, Graphics2D text, double px, double py, double wid, double hit) {
        Color color=text.getColor();
        Paint paint=text.getPaint();
        Stroke stroke=text.getStroke();
        if (applyFill(label, text)) {
            // The rectangle comes from ScratchPool.current() and is reset with setFrame before
            // each use instead of a new one being made.
            Rectangle2D.Double cRect=ScratchPool.current().box;
            cRect.setFrame(px, py, wid, hit);
            text.fill(cRect);
        }
        if (applyOutline(label, text)) {
            Rectangle2D.Double cRect=ScratchPool.current().box;
            cRect.setFrame(px, py, wid, hit);
            text.draw(cRect);
        }
        paintOutline(label, text, px, py, wid, hit);
        text.setStroke(stroke);
        text.setPaint(paint);
        text.setColor(color);
    }

    /**
     * Draws the highlight frame 2 pixels outside the box, as a 3-pixel black line with a 1-pixel
     * white line over it. Example: box (10, 10, 50, 20) gives the frame (8, 8, 54, 24).
     */
    protected void paintOutline(ModelElement label, Graphics2D text, double px1, double py1, double wid, double hit) {
        if (isActive(label, text)) {
            Rectangle2D.Double cRect=ScratchPool.current().box;
            cRect.setFrame(px1-2, py1-2, wid+4, hit+4);
            text.setColor(Color.BLACK);
            text.setStroke(this.thickStroke);
            text.draw(cRect);
            text.setStroke(this.thinStroke);
            text.setColor(Color.WHITE);
            text.draw(cRect);
        }
    }

    /**
     * Returns whether a fill paint was set. A null from getFillPaint, which by default is the
     * label's fillColor, means the box is not filled.
     */
    protected boolean applyFill(final ModelElement label, final Graphics2D gfx) {
        Paint paint=getFillPaint(label, isActive(label, gfx));
        if (paint!=null) {
            gfx.setPaint(paint);
            return true;
        }
        return false;
    }

    protected Paint getFillPaint(ModelElement label, boolean selected) {
        return getFillColor(label, selected);
    }

    protected Color getFillColor(ModelElement label, boolean selected) {
        return label.fillColor;
    }

    /**
     * Follows the same rule for the outline: a null paint skips it; otherwise the stroke from
     * getOutlineStroke (thin by default) and the paint are set on the graphics.
     */
    protected boolean applyOutline(ModelElement label, Graphics2D text) {
        boolean selected=isActive(label, text);
        Paint paint=getOutlinePaint(label, selected);
        if (paint!=null) {
            Stroke stroke=getOutlineStroke(label, selected);
            text.setStroke(stroke);
            text.setPaint(paint);
            return true;
        }
        return false;
    }

    protected Stroke getOutlineStroke(ModelElement label, boolean selected) {
        return this.thinStroke;
    }

    protected Paint getOutlinePaint(ModelElement label, boolean selected) {
        return getOutlineColor(label, selected);
    }

    protected Color getOutlineColor(ModelElement label, boolean selected) {
        return label.outlineColor;
    }

    /**
     * When the label's up vector has a positive y part, mirrors the region through the label's box
     * and reverses its up vector; otherwise it returns the region as given. Example: a box 100 by
     * 20 and a region at (10, 5) give (90, -25).
     */
    DoubleRect transformBounds(ModelElement label, DoubleRect region) {
        DoubleRect row=label.getLayoutBounds();
        if (row.getUpY()>0) {
            double w=row.getWidth();
            double h=row.getHeight();
            double x=w-region.getX();
            double y=-h-region.getY();
            double width=region.getWidth();
            double height=region.getHeight();
            double sin=-region.getUpX();
            double cos=-region.getUpY();
            return new DoubleRect(x, y, width, height, sin, cos);
        }
        return region;
    }

    /**
     * Uses the given width, BasicStroke.CAP_SQUARE (2), JOIN_MITER (0) and a miter limit of 1.6.
     */
    private static BasicStroke createStroke(int width) {
        return new BasicStroke(width, 2, 0, 1.6f);
    }

    private static boolean isActive(ModelElement label, Graphics2D gfx) {
        return ModelElement.isHighlighted(label, gfx);
    }

    /**
     * Wraps the provider in a LabelPainterAdapter with the selected flag set, so labels whose up
     * vector points downward get the half-turned drawing.
     */
    public static LabelProvider wrap(final LabelProvider base) {
        AbstractLabelPainter props=new LabelPainterAdapter(base);
        props.setSelected(true);
        return props;
    }
}
