package app.sweep;

/**
 * A direction of the orthogonal layout, the side of a node an edge leaves it by: north, east,
 * south and west, in clockwise order on the screen (y grows downwards). The side names (top,
 * right, bottom, left) and the orientations along the two axes (positive is east, its cross
 * positive south; negative west, cross negative north) are the same four values. An edge's
 * shape is written as the letters of the directions of its segments.
 */
public final class PortSide {
    public static final PortSide NORTH = new PortSide(0, 'N');
    public static final PortSide EAST = new PortSide(1, 'E');
    public static final PortSide SOUTH = new PortSide(2, 'S');
    public static final PortSide WEST = new PortSide(3, 'W');

    public static final PortSide TOP = NORTH;
    public static final PortSide RIGHT = EAST;
    public static final PortSide BOTTOM = SOUTH;
    public static final PortSide LEFT = WEST;

    public static final PortSide POSITIVE = EAST;
    public static final PortSide NEGATIVE = WEST;
    public static final PortSide CROSS_POSITIVE = SOUTH;
    public static final PortSide CROSS_NEGATIVE = NORTH;

    /**
     * The positive directions of the two axes, x (a width runs along it) first, then y (a height).
     */
    public static final PortSide LOW = EAST;
    public static final PortSide HIGH = SOUTH;
    public static final PortSide FIRST = LOW;
    public static final PortSide SECOND = HIGH;

    private static final PortSide[] VALUES = {NORTH, EAST, SOUTH, WEST};

    private final int index;
    private final char letter;

    private PortSide(int index, char letter) {
        this.index = index;
        this.letter = letter;
    }

    /**
     * The direction of the index (0 north, 1 east, 2 south, 3 west), taken modulo 4.
     */
    public static PortSide fromIndex(int index) {
        return VALUES[((index % 4) + 4) % 4];
    }

    /**
     * The direction of the letter N, E, S or W.
     */
    public static PortSide of(char letter) {
        switch (Character.toUpperCase(letter)) {
        case 'N':
            return NORTH;
        case 'E':
            return EAST;
        case 'S':
            return SOUTH;
        case 'W':
            return WEST;
        default:
            throw new IllegalArgumentException("no direction: " + letter);
        }
    }

    public static PortSide fromChar(char letter) {
        return of(letter);
    }

    public int getIndex() {
        return index;
    }

    public char getLetter() {
        return letter;
    }

    public boolean matches(PortSide other) {
        return other != null && other.index == index;
    }

    public boolean includes(PortSide other) {
        return matches(other);
    }

    /**
     * The side before this one, counterclockwise (same as {@link #counterclockwise()}).
     */
    public PortSide getParent() {
        return counterclockwise();
    }

    public PortSide getOpposite() {
        return fromIndex(index + 2);
    }

    public PortSide opposite() {
        return getOpposite();
    }

    /**
     * The direction a quarter turn clockwise (a right turn).
     */
    public PortSide clockwise() {
        return fromIndex(index + 1);
    }

    public PortSide next() {
        return clockwise();
    }

    /**
     * The direction a quarter turn counterclockwise (a left turn).
     */
    public PortSide counterclockwise() {
        return fromIndex(index + 3);
    }

    /**
     * The positive direction of this direction's axis: east or south.
     */
    public PortSide canonical() {
        return isHorizontal() ? EAST : SOUTH;
    }

    /**
     * True for east and west.
     */
    public boolean isHorizontal() {
        return (index & 1) == 1;
    }

    public boolean isVertical() {
        return !isHorizontal();
    }

    /**
     * The quarter turns clockwise from this direction to the other (0 to 3).
     */
    public int turnTo(PortSide other) {
        return ((other.index - index) % 4 + 4) % 4;
    }

    /**
     * The unit step of the direction on the screen: x, then y.
     */
    public int dx() {
        return index == 1 ? 1 : index == 3 ? -1 : 0;
    }

    public int dy() {
        return index == 2 ? 1 : index == 0 ? -1 : 0;
    }

    public String toString() {
        return String.valueOf(letter);
    }
}
