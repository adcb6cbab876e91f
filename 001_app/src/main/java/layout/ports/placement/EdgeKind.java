/*
 * Wraps one byte code in a value object. The constructor is private, so the only instances are the
 * seven shared constants here, and instances with the same code are the same object. The public
 * byte constants give the same codes as raw bytes.
 */
package layout.ports.placement;

public final class EdgeKind {
    public static final byte BYTE_NONE = -1;
    public static final byte BYTE_ZERO = 0;
    public static final byte BYTE_ONE = 1;
    public static final byte BYTE_TWO = 2;
    public static final byte BYTE_FOUR = 4;
    public static final byte BYTE_FIVE = 5;
    public static final byte BYTE_SIX = 6;
    public static final EdgeKind NONE = new EdgeKind((byte)-1);
    static final EdgeKind ZERO = new EdgeKind((byte)0);
    static final EdgeKind TWO = new EdgeKind((byte)2);
    static final EdgeKind ONE = new EdgeKind((byte)1);
    static final EdgeKind FOUR = new EdgeKind((byte)4);
    static final EdgeKind SIX = new EdgeKind((byte)6);
    static final EdgeKind FIVE = new EdgeKind((byte)5);
    /**
     * GraphRewriter reads this field directly: codes 0 and 2 pick root nodes, and any arc code
     * other than 1 selects the arc.
     */
    final byte kind;

    private EdgeKind(byte kind) {
        this.kind = kind;
    }

    public byte getKind() {
        return this.kind;
    }
}
