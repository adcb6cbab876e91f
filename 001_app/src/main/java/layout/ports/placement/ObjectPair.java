package layout.ports.placement;

/**
 * Holds a value with its obstacle bound; neither field is reassigned.
 */
class ObjectPair {

    private Object value;

    private EdgeObstacle bound;

    ObjectPair(Object dX, EdgeObstacle dY) {
        this.value = dX;
        this.bound = dY;
    }

    public Object getValue() {
        return value;
    }

    public EdgeObstacle getBound() {
        return bound;
    }
}
