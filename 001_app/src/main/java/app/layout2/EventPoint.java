package app.layout2;

/**
 * Where an edge label would rather be placed: a kind in the two low bits of its mode and flags in
 * the bits above. The kind says where along the edge: 0 anywhere, 1 near the source, 2 near the
 * target, 3 at the middle. {@link #OPEN} lets the label lie on the edge itself; {@link #NOT_LEFT}
 * and {@link #NOT_RIGHT} keep it off the left and the right side of the edge (seen from the
 * source). {@link #AT_SOURCE} and {@link #AT_TARGET} mark a label that belongs to one end of its
 * edge (the start or the end of the edge); a {@link Phase} moves such labels near that end.
 */
public class EventPoint {
    static final byte KIND_MASK = 0x03;
    public static final byte OPEN = 0x04;
    public static final byte NOT_LEFT = 0x08;
    public static final byte NOT_RIGHT = 0x10;
    public static final byte AT_SOURCE = 0x20;
    public static final byte AT_TARGET = 0x40;

    private byte kind;
    private final byte flags;
    private double extent;

    public EventPoint(byte kind, byte flags) {
        this.kind = (byte) (kind & KIND_MASK);
        this.flags = (byte) (flags & ~KIND_MASK);
    }

    public EventPoint(EventPoint other) {
        this(other.kind, other.flags);
        this.extent = other.extent;
    }

    public static EventPoint ofMode(byte mode) {
        return new EventPoint(mode, mode);
    }

    public byte getKind() {
        return kind;
    }

    /**
     * Sets where along the edge the label would rather be: 0 anywhere, 1 near the source, 2 near
     * the target, 3 at the middle.
     */
    public void setKind(byte kind) {
        this.kind = (byte) (kind & KIND_MASK);
    }

    /**
     * Same as {@link #setKind(byte)}.
     */
    public void setType(byte kind) {
        setKind(kind);
    }

    /**
     * Whether the label belongs to the start of its edge.
     */
    public boolean isStart() {
        return (flags & AT_SOURCE) != 0;
    }

    /**
     * Whether the label belongs to the end of its edge.
     */
    public boolean isEnd() {
        return (flags & AT_TARGET) != 0;
    }

    /**
     * Whether the label may overlap its edge (same as {@link #isOpen()}).
     */
    public boolean isOverlapping() {
        return isOpen();
    }

    /**
     * The distance a label that belongs to one end of its edge keeps from the edge.
     */
    public double getExtent() {
        return extent;
    }

    public void setExtent(double extent) {
        this.extent = extent;
    }

    public byte getFlags() {
        return flags;
    }

    /**
     * Whether the flag bit OPEN is set: the label may also be placed inside its owner.
     */
    public boolean isOpen() {
        return (flags & OPEN) != 0;
    }

    /**
     * Whether the label may lie left of the edge.
     */
    public boolean isFinal() {
        return (flags & NOT_LEFT) == 0;
    }

    /**
     * Whether the label may lie right of the edge.
     */
    public boolean isClosed() {
        return (flags & NOT_RIGHT) == 0;
    }

    /**
     * Same as {@link #isFinal()}: left of the edge is above it for an edge running to the right.
     */
    public boolean isUpper() {
        return isFinal();
    }

    /**
     * Same as {@link #isClosed()}.
     */
    public boolean isLower() {
        return isClosed();
    }

    /**
     * Same as {@link #isOpen()}.
     */
    public boolean isCentered() {
        return isOpen();
    }

    public boolean equals(Object o) {
        return o instanceof EventPoint && ((EventPoint) o).kind == kind && ((EventPoint) o).flags == flags;
    }

    public int hashCode() {
        return kind * 256 + flags;
    }

    /** Mask bits a caller adds to the point; none at first, and a copy starts without them. */
    private byte mask;
    /** The label's angle in radians; none (NaN) at first, and a copy starts without one. */
    private double angle = Double.NaN;

    /** Adds the bits to the kind (1 near the source, 2 near the target). */
    public void addFlag(byte flag) {
        setKind((byte) (kind | flag));
    }

    /** Adds the bits to the mask. */
    public void addMask(byte bits) {
        mask |= bits;
    }

    /** Whether any mask bit is set. */
    public boolean isInner() {
        return mask != 0;
    }

    /** Whether the mask's top bit (-128) is set. */
    public boolean isNegative() {
        return (mask & 0x80) != 0;
    }

    /** Whether the mask bit 64 is set. */
    public boolean isOuter() {
        return (mask & 0x40) != 0;
    }

    public boolean hasAngle() {
        return !Double.isNaN(angle);
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }
}
