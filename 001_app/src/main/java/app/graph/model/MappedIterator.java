/*
 * Cursor over an AbstractNode's children that moves exactly like the BaseNode cursor it wraps, but
 * returns each child's value from that node's NodeMap.
 */
package app.graph.model;

import app.graph.PathIterator;

class MappedIterator implements PathIterator {
    PathIterator inner;
    private final AbstractNode abstractNode;

    public MappedIterator(AbstractNode abstractNode, PathIterator inner) {
        this.abstractNode = abstractNode;
        this.inner = inner;
    }

    public void next() {
        inner.next();
    }

    public boolean hasCurrent() {
        return inner.hasCurrent();
    }

    public void previous() {
        inner.previous();
    }

    public int getDegree() {
        return inner.getDegree();
    }

    public void rewind() {
        inner.rewind();
    }

    public void seekLast() {
        inner.seekLast();
    }

    /**
     * Null for a child that has no value in the map, so the map must be filled for the whole
     * subtree before it is walked.
     */
    public Object getCurrent() {
        BaseNode b = (BaseNode) inner.getCurrent();
        return abstractNode.nodeMap.getValue(b);
    }
}
