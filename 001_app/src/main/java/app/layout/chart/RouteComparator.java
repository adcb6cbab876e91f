/*
 * Orders Routes, each with a source x and a target x, relative to a cursor's reference. Routes are
 * first grouped by the orientation byte each returns for that reference, lower first. Within one
 * orientation, a case from 0 to 3 decides by whether the x ranges nest, lie apart or share an
 * endpoint. Pairs left undecided fall back to comparing source x, then target x.
 */
package app.layout.chart;

import app.config.ArraySorter;
import app.config.Tagged;
import java.util.Comparator;

class RouteComparator implements Comparator, Tagged {

    private final Cursor cursor;

    private RouteComparator(Cursor cursor) {
        this.cursor = cursor;
    }

    public int compare(final Object obj1, final Object obj2) {
        final Routes cps1 = (Routes) obj1;
        final Routes cps2 = (Routes) obj2;
        final byte goi1, goi2;
        goi1 = cps1.getOrientation(Cursor.getReference(cursor));
        goi2 = cps2.getOrientation(Cursor.getReference(cursor));
        if (goi1 != goi2) {
            return ArraySorter.compare((int) goi1, (int) goi2);
        }
        switch (goi1) {
        // Orientation 0: a route whose source is right of the other's and whose target is left of
        // it is nested and comes first. A route lying wholly left of the other, its target before
        // the other's source, also comes first.
        case 0:
            if (cps1.source.x > cps2.source.x && cps1.target.x < cps2.target.x) {
                return -1;
            }
            if (cps2.source.x > cps1.source.x && cps2.target.x < cps1.target.x) {
                return 1;
            }
            if (cps1.target.x < cps2.source.x) {
                return -1;
            }
            if (cps2.target.x < cps1.source.x) {
                return 1;
            }
            break;
        // Orientation 1: the route with both endpoints further right comes first. Equal sources
        // put the larger target first, and equal targets put the larger source first. Otherwise
        // the larger source goes last; for example, sources 5 and 3 with targets 1 and 4 give 1.
        case 1:
            if (cps1.source.x > cps2.source.x && cps1.target.x > cps2.target.x) {
                return -1;
            }
            if (cps2.source.x > cps1.source.x && cps2.target.x > cps1.target.x) {
                return 1;
            }
            if (cps1.source.x == cps2.source.x) {
                if (cps1.target.x == cps2.target.x) {
                    return 0;
                }
                return cps1.target.x > cps2.target.x ? -1 : 1;
            }
            if (cps1.target.x == cps2.target.x) {
                return cps1.source.x > cps2.source.x ? -1 : 1;
            }
            return cps1.source.x > cps2.source.x ? 1 : -1;
        // Orientation 2 mirrors case 1: the route with both endpoints further left comes first. A
        // tie on one endpoint orders by the other endpoint ascending, and otherwise the larger
        // source comes first.
        case 2:
            if (cps1.source.x < cps2.source.x && cps1.target.x < cps2.target.x) {
                return -1;
            }
            if (cps2.source.x < cps1.source.x && cps2.target.x < cps1.target.x) {
                return 1;
            }
            if (cps1.source.x == cps2.source.x) {
                if (cps1.target.x == cps2.target.x) {
                    return 0;
                }
                return cps1.target.x < cps2.target.x ? -1 : 1;
            }
            if (cps1.target.x == cps2.target.x) {
                return cps1.source.x < cps2.source.x ? -1 : 1;
            }
            return cps1.source.x >= cps2.source.x ? -1 : 1;
        // Orientation 3: a route whose source is left of the other's and whose target is right of
        // it comes first. Ranges that lie apart order left to right.
        case 3:
            if (cps1.source.x < cps2.source.x && cps1.target.x > cps2.target.x) {
                return -1;
            }
            if (cps2.source.x < cps1.source.x && cps2.target.x > cps1.target.x) {
                return 1;
            }
            if (cps1.target.x < cps2.source.x) {
                return -1;
            }
            if (cps2.target.x < cps1.source.x) {
                return 1;
            }
            break;
        default:
            break;
        }
        // Reached by undecided cases of orientations 0 and 3 and by other orientation values.
        // Equal sources order by target, equal targets order by source reversed, and otherwise by
        // source. For example, equal sources with targets 5 and 7 give compare(5, 7).
        final int lc, rc;
        lc = ArraySorter.compare(cps1.source.x, cps2.source.x);
        rc = ArraySorter.compare(cps1.target.x, cps2.target.x);
        if (lc == 0) {
            return rc;
        } else if (rc == 0) {
            return -lc;
        }
        
        return lc;
    }

    /**
     * Only the cursor is kept; the marker argument is not stored.
     */
    RouteComparator(Cursor cursor, Marker marker) {
        this(cursor);
    }

}
