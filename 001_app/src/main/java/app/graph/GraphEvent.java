package app.graph;

/**
 * An event sent to the graph's listeners: its type tells what happened to the source element.
 */
public class GraphEvent extends java.util.EventObject {
    public static final int NODE_CREATED = 0;
    public static final int ARC_CREATED = 1;
    /** Sent before the node is taken out, while it still belongs to the graph. */
    public static final int NODE_REMOVING = 2;
    public static final int NODE_REMOVED = 3;
    /** Sent before the arc is taken out, while it still belongs to the graph. */
    public static final int ARC_REMOVING = 4;
    public static final int ARC_REMOVED = 5;
    public static final int NODE_REINSERTED = 6;
    public static final int ARC_REINSERTED = 7;
    public static final int ARC_REVERSED = 8;
    /** Sent when a batch of changes begins. */
    public static final int PRE_EVENT = 12;
    /** Sent when a batch of changes ends. */
    public static final int POST_EVENT = 13;

    private final int type;
    private final Object data;

    public GraphEvent(Graph graph, int type, Object data) {
        super(graph);
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public int getKind() {
        return type;
    }

    /**
     * The element the event is about.
     */
    public Object getSource() {
        return data;
    }

    public Graph getGraph() {
        return (Graph) super.getSource();
    }
}
