package app.graph.route2;

import app.graph.Node;

/**
 * Describes absolute edge endpoints.
 */
class EdgeEndpoints {
    /**
     * Kind values for the type passed to the constructor; no other values are checked.
     */
    static final byte TYPE_NONE = 0;
    static final byte TYPE_LEFT = 1;
    static final byte TYPE_RIGHT = 2;
    
    /** edge endpoint type */
    private final byte kind;
    
    /** source partition */
    private final Node source;
    
    /** target partition */
    private final Node target;
    
    /**
     * Creates a new instance of EdgeEndpoints
     * @param type edge endpoint type
     * @param source source partition
     * @param target target partition
     */
    public EdgeEndpoints(byte type, Node source, Node target) {
        this.kind = type;
        this.source = source;
        this.target = target;
    }
    
    /**
     * Returns edge endpoint type.
     * @return edge endpoint type
     */
    public byte getKind() {
        return kind;
    }

    /**
     * Returns source partition.
     * @return source partition
     */
    public Node getSource() {
        return source;
    }
    
    /**
     * Returns target partition.
     * @return target partition
     */
    public Node getTarget() {
        return target;
    }
}
