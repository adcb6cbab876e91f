/*
 * Fixed copy of a Wrapper's node and index taken at construction, plus a depth field that starts
 * at the index and can be changed within the package.
 */
package app.layout2;

final class NodeSnapshot
    implements Wrapper
{

    private final Router node;

    private final int index;
    int depth;

    private NodeSnapshot(Wrapper wrapper)
    {
        node = wrapper.getNode();
        depth = wrapper.getIndex();
        index = wrapper.getIndex();
    }

    public int getIndex()
    {
        return index;
    }

    public Router getNode()
    {
        return node;
    }

    NodeSnapshot(Wrapper wrapper, Object graphicsAdapter) { this(wrapper);   }

    static Router nodeOf(NodeSnapshot snapshot)
    {
        return snapshot.node;
    }
}
