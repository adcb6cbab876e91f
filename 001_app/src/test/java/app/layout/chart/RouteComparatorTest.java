package app.layout.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class RouteComparatorTest {

    private Routes route(String name, double sx, double sy, double tx, double ty) {
        Coordinate s = new Coordinate(), t = new Coordinate();
        s.x = sx;
        s.y = sy;
        t.x = tx;
        t.y = ty;
        names.add(name);
        Routes r = new Routes(s, t);
        all.add(r);
        return r;
    }

    private final List<String> names = new ArrayList<>();
    private final List<Routes> all = new ArrayList<>();

    /**
     * A channel on the line y = 0: the routes' track order from the top puts the routes with both ends
     * above first, nested ones inside out, then those going down to the right (the one further right
     * first), those going up, and last those with both ends below, nested ones outside in: so no route's
     * end crosses another route's track.
     */
    @Test
    void tracksFromTheTopLeaveNoCrossingEnds() {
        route("below outer", 0, 10, 50, 10);
        route("up left", 0, 10, 20, -10);
        route("above inner", 10, -10, 20, -10);
        route("down right", 15, -10, 40, 10);
        route("above outer", 0, -10, 30, -10);
        route("below inner", 10, 10, 40, 10);
        route("down left", 5, -10, 30, 10);
        route("up right", 10, 10, 30, -10);
        Routes[] sorted = all.toArray(new Routes[0]);
        Arrays.sort(sorted, new RouteComparator(new Cursor(0), null));
        List<String> order = new ArrayList<>();
        for (Routes r : sorted)
            order.add(names.get(all.indexOf(r)));
        assertEquals(Arrays.asList("above inner", "above outer", "down right", "down left", "up left", "up right",
            "below outer", "below inner"), order);
    }
}
