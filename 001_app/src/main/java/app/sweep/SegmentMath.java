package app.sweep;

import app.geom.SweepInput;

/**
 * Small helpers of the sweep over axis-parallel segments.
 */
public final class SegmentMath {
    private SegmentMath() {
    }

    /**
     * The direction the segment runs in, from its first point to its second; a segment of length
     * 0 counts as running towards larger x.
     */
    public static SideKind sideOf(SweepInput segment) {
        double dx = segment.getSecondPoint().getX() - segment.getFirstPoint().getX();
        double dy = segment.getSecondPoint().getY() - segment.getFirstPoint().getY();
        if (Math.abs(dx) >= Math.abs(dy))
            return dx < 0 ? SideKind.LEFT : SideKind.CENTER;
        return dy > 0 ? SideKind.RIGHT : SideKind.OTHER;
    }

    /**
     * The coordinate the segment keeps: y of a horizontal segment, x of a vertical one.
     */
    public static double xOf(SweepInput segment) {
        return sideOf(segment).isHorizontal() ? segment.getFirstPoint().getY() : segment.getFirstPoint().getX();
    }
}
