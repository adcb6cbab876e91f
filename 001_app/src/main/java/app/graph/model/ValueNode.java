/*
 * Mapped tree node holding one object, which TypedGraph sets and whose text is the object's.
 */
package app.graph.model;

public class ValueNode extends AbstractNode {
    protected BaseNode node2;
    protected TypedGraph graph;
    private Object value;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String toString() {
        return value.toString();
    }
}
