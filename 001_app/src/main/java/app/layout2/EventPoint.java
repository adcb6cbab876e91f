package app.layout2;

/**
 * Where an edge label would rather be placed: a kind in the two low bits of its mode and flags in
 * the bits above.
 */
public class EventPoint {
    static final byte KIND_MASK = 0x03;
    public static final byte OPEN = 0x04;

    private final byte kind;
    private final byte flags;

    public EventPoint(byte kind, byte flags) {
        this.kind = (byte) (kind & KIND_MASK);
        this.flags = (byte) (flags & ~KIND_MASK);
    }

    public EventPoint(EventPoint other) {
        this(other.kind, other.flags);
    }

    public static EventPoint ofMode(byte mode) {
        return new EventPoint(mode, mode);
    }

    public byte getKind() {
        return kind;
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

    public boolean equals(Object o) {
        return o instanceof EventPoint && ((EventPoint) o).kind == kind && ((EventPoint) o).flags == flags;
    }

    public int hashCode() {
        return kind * 256 + flags;
    }
}
