/*
 * Guide handle that draws a straight line from its anchor toward the center of a given rectangle
 * along one axis. The line extends 20 units past both ends, with a cross from drawCross at each
 * end. boundsOf reports the integer area that painting covers, and createPainter hands out a
 * RectangleDrawable tied to this handle and rectangle. The axis depends on the orientation and,
 * for orientations other than 1, 2, 4 and 8, on the kind.
 */
package app.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import app.geom.Distance;

class SideHandle extends RangeGuide implements ResizableElement, RectangleRenderer {

    SideHandle(byte orientation, byte kind, Distance first,
            double lower, double upper, Object top, double bottom) {
        super(orientation, kind, first, lower, upper, top, bottom);
    }

    SideHandle(byte orientation, byte kind, Distance first,
            Object lower, double upper) {
        super(orientation, kind, first, lower, upper);
    }

    /**
     * Wraps this handle and the given rectangle in a RectangleDrawable as its painter.
     */
    public Paintable createPainter(Rectangle2D top) {
        return new RectangleDrawable(this, top);
    }

    /**
     * The bounds span the anchor and the target, grown by 22 on every side. This exceeds the
     * 20-unit line overhang drawn by drawRectangle. The orientation switch must stay identical to
     * the one in drawRectangle, or painting will leave these bounds.
     */
    public Rectangle boundsOf(Rectangle2D top) {
        boolean ___WARNING_DO_NOT_USE_OBJECT_EQUALITY = false;
        double targetX;
        // Both target coordinates start at the anchor and only one is moved to the rectangle's
        // center, so the result is a horizontal or vertical span.
        double anchorX = targetX = this.getAnchor().x;
        double targetY;
        double anchorY = targetY = this.getAnchor().y;
        // The handle target moves to the bounds center along x or y, depending on orientation.
        choose_desired_position: {
            set_x: {
                // Orientation 1 or 2 leaves the switch through set_x and moves x; 4 or 8 falls out
                // of the switch and moves y; any other orientation moves x when kind is 0 and y
                // otherwise.
                switch (this.getOrientation()) {
                    case 1 :
                    case 2 :
                        break set_x;
                    case 4 :
                    case 8 :
                        break;
                    default :
                        if (this.getKind() == 0) {
                            targetX = top.getCenterX();
                            if (!___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                                break choose_desired_position;
                            }
                        }
                        targetY = top.getCenterY();
                        if (___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                            break;
                        }
                        break choose_desired_position;
                }
                targetY = top.getCenterY();
                if (!___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                    break choose_desired_position;
                }
            }
            targetX = top.getCenterX();
        }
        // Example: anchor (100,50), orientation 1, rectangle center x 300. The area spans x 100 to
        // 300 at y 50 and grows to x 78, y 28, width 244, height 44, covering the line from 80 to
        // 320.
        Rectangle area0 = new Rectangle((int) anchorX, (int) anchorY, 0, 0);
        area0.add(targetX, targetY);
        area0.grow(22, 22);
        return area0;
    }

    public void drawRectangle(Graphics2D gfx, Rectangle2D top) {
        boolean ___WARNING_DO_NOT_USE_OBJECT_EQUALITY = false;
        double targetX;
        double anchorX = targetX = this.getAnchor().x;
        double targetY;
        double anchorY = targetY = this.getAnchor().y;
        boolean horizontal;
        choose_desired_position: {
            set_x: {
                switch (this.getOrientation()) {
                    case 1 :
                    case 2 :
                        break set_x;
                    case 4 :
                    case 8 :
                        break;
                    default :
                        if (this.getKind() == 0) {
                            targetX = top.getCenterX();
                            horizontal = true;
                            if (!___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                                break choose_desired_position;
                            }
                        }
                        targetY = top.getCenterY();
                        horizontal = false;
                        if (___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                            break;
                        }
                        break choose_desired_position;
                }
                targetY = top.getCenterY();
                horizontal = false;
                if (!___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                    break choose_desired_position;
                }
            }
            horizontal = true;
            targetX = top.getCenterX();
        }
        // Horizontal lines run 20 units past both the anchor and the target along x at the
        // anchor's y; vertical lines do the same along y.
        if (horizontal) {
            gfx.draw(new Line2D.Double(Math.min(anchorX, targetX) - 20.0d,
                    anchorY, Math.max(anchorX, targetX) + 20.0d, targetY));
            if (!___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                // Crosses mark both ends in either case; the horizontal branch returns after
                // drawing them.
                this.drawCross(gfx, anchorX, anchorY);
                this.drawCross(gfx, targetX, targetY);
                return;
            }
        }
        gfx.draw(new Line2D.Double(anchorX, Math.min(anchorY, targetY) - 20.0d,
                targetX, Math.max(anchorY, targetY) + 20.0d));
        this.drawCross(gfx, anchorX, anchorY);
        this.drawCross(gfx, targetX, targetY);
    }
}
