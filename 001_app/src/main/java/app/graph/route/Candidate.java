package app.graph.route;

import app.geom.Rect;
import app.geom.SweepHandler;

/**
 * A box the chain placement weighs (ChainSequence.chooseBest): an option of the placement strip
 * with its cost, an obstacle (hard: a node or an edge label, which an option may not overlap;
 * soft: a zone around a node or a path segment, which it should keep out of), or a cell of one of
 * the chain's routes. The sweep over all of them ({@link ArcOrder}) measures each option against
 * the boxes it meets.
 */
class Candidate implements SweepHandler {
    private static final byte OPTION = 0;
    private static final byte HARD = 1;
    private static final byte SOFT = 2;
    private static final byte ROUTE = 3;

    private final Rect rect;
    private final byte kind;
    /** Area an option shares with hard obstacles. */
    private double overlap;
    /** How deep an option reaches into the soft zones, the deepest one. */
    private double gap;
    /** An option's cost in the strip. */
    private double length;
    /** Route cells an option meets. */
    private int bend;

    /** A cell of an edge's route. */
    Candidate(EdgeData cell) {
        this.rect = cell.getBounds();
        this.kind = ROUTE;
    }

    /** An option of the strip at the given cost. */
    Candidate(Rect rect, double cost) {
        this.rect = rect;
        this.kind = OPTION;
        this.length = cost;
    }

    /** An obstacle, hard or soft. */
    Candidate(Rect rect, boolean hard) {
        this.rect = rect;
        this.kind = hard ? HARD : SOFT;
    }

    public Rect getBounds() {
        return rect;
    }

    Rect getRect() {
        return rect;
    }

    /** Records what the option meets in the other box; does nothing unless the first is an option. */
    static void measure(Candidate option, Candidate other) {
        if (option.kind != OPTION) {
            return;
        }
        double w = Math.min(option.rect.getMaxX(), other.rect.getMaxX()) - Math.max(option.rect.getX(), other.rect.getX());
        double h = Math.min(option.rect.getMaxY(), other.rect.getMaxY()) - Math.max(option.rect.getY(), other.rect.getY());
        if (w < 0 || h < 0) {
            return;
        }
        if (other.kind == HARD) {
            option.overlap += w * h;
        } else if (other.kind == SOFT) {
            option.gap = Math.max(option.gap, Math.min(w, h));
        } else if (other.kind == ROUTE) {
            option.bend++;
        }
    }

    static double overlap(Candidate c) {
        return c.overlap;
    }

    static double gap(Candidate c) {
        return c.gap;
    }

    static double length(Candidate c) {
        return c.length;
    }

    static int bend(Candidate c) {
        return c.bend;
    }
}
