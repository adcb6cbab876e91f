package app.layout2;

/**
 * Holds an {@link EventPoint} together with a {@link Side}.
 */
class Endpoints {
    private final EventPoint first;
    private final Side second;

    /**
     * Private, so only code inside this class can create instances.
     */
    private Endpoints(EventPoint p0, Side p1) {
        first = p0;
        second = p1;
    }

    static EventPoint getFirst(Endpoints c) {
        return c.first;
    }

    static Side getSecond(Endpoints c) {
        return c.second;
    }
}
