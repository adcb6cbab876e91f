/*
 * Event whose source is a GraphContext, returned by getGraph. It carries a byte type code from the
 * TYPE_ constants, a target object and a data payload. The two constructors differ only in the
 * static type of the target, and both store it unchanged; getTarget returns it as is.
 */
package app.graph.group;

import java.util.EventObject;

import app.graph.Graph;

public class ViewEvent extends EventObject
{
    /**
     * Listeners such as GroupStateListener compare this against the TYPE_ constants.
     */
    private byte type;
    private Object data;
    private Object target;
    public static final byte TYPE_NODE_ADDED = 0;
    public static final byte TYPE_NODE_REMOVED = 1;
    public static final byte TYPE_EDGE_ADDED = 2;
    public static final byte TYPE_EDGE_REMOVED = 3;
    public static final byte TYPE_LABEL_CHANGED = 4;
    public static final byte TYPE_SELECTION_CHANGED = 5;
    public static final byte TYPE_GROUP_EXPANDED = 6;
    public static final byte TYPE_GROUP_COLLAPSED = 7;
    public static final byte TYPE_NODE_CHANGED = 8;
    public static final byte TYPE_LAYOUT_CHANGED = 10;
    public static final byte TYPE_USER_DATA_CHANGED = 11;

    public ViewEvent(GraphContext graph, byte type, Graph owner, Object data) {
        super(graph);
        this.type = type;
        this.target = owner;
        this.data = data;
    }

    public ViewEvent(GraphContext graph, byte type, Object target, Object data) {
        super(graph);
        this.type = type;
        this.target = target;
        this.data = data;
    }

    /**
     * Both constructors pass a GraphContext to EventObject, which rejects a null source, so this
     * cast always succeeds.
     */
    public GraphContext getGraph() {
        return (GraphContext) getSource();
    }

    public byte getType() {
        return type;
    }

    /**
     * Returns null whenever the target is not a Graph, for example a graph object passed
     * through the Object constructor.
     */
    public Graph getOwner() {
        return target instanceof Graph ? (Graph) target: null;
    }

    public Object getTarget() {
        return target;
    }

    public Object getData() {
        return data;
    }
}
