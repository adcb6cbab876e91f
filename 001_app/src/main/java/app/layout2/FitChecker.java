package app.layout2;

import app.geom.Distance;
import app.geom.DoubleRect;
import app.geom.Rect;

/**
 * The test that a boundary shape hands itself to when asked whether a label fits beside it
 * ({@link BoundaryShape#fitsWithin}): a segment's candidate with its half width, a box or a turned
 * box, each with the clearance it keeps. Written from the shapes; nothing implements it yet.
 */
interface FitChecker {
    boolean fits(Distance start, Distance end, double width);

    boolean fitsRect(Rect box, double clearance);

    boolean fits(DoubleRect box, double clearance);
}
