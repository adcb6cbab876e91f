package app.graph;

/**
 * An event sent to the graph's listeners: its type tells what happened to the source element.
 */
public class GraphEvent extends java.util.EventObject {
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
