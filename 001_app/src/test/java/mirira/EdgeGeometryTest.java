package mirira;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.geom.Distance;
import app.geom.DoubleRect;
import app.geom.SideProfile;
import app.geom.Rect;
import app.geom.SweepInput;

class EdgeGeometryTest {

    @Test
    void shapesMeetAnObstacleOnlyWhereTheirSidesOverlapOnBothAxes() {
        SideProfile[] box = EdgeGeometry.getBoxSides(new Rect(0, 0, 10, 10));
        assertTrue(EdgeGeometry.isPointClear(new Distance(5, 5), box));
        assertFalse(EdgeGeometry.isPointClear(new Distance(15, 5), box));
        assertFalse(EdgeGeometry.isPointClear(new Distance(5, -3), box));
        // a segment lies as a thin box along itself
        assertTrue(EdgeGeometry.isRouteClear(new SweepInput(new Distance(-5, 5), new Distance(15, 5)), box));
        assertFalse(EdgeGeometry.isRouteClear(new SweepInput(new Distance(-5, 12), new Distance(15, 12)), box));
        assertFalse(EdgeGeometry.isRouteClear(new SweepInput(new Distance(5, 5), new Distance(5, 5)), box));
        // a beam turned by 45 degrees: through the box, and beside its corner
        DoubleRect through = new DoubleRect(new Distance(5, 5), new app.geom.Bounds(20, 2), new app.geom.Interval(1, -1));
        assertTrue(EdgeGeometry.isLineClear(through, box));
        DoubleRect beside = new DoubleRect(new Distance(16, 16), new app.geom.Bounds(20, 2), new app.geom.Interval(1, 1));
        assertFalse(EdgeGeometry.isLineClear(beside, box));
    }
}
