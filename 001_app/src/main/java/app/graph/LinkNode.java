/*
 * LinkNode is the base link for intrusive lists. prev and next point to neighbouring links, and
 * data is an object array that each allocate call replaces with a new one of the given size.
 */
package app.graph;

class LinkNode {
    LinkNode prev, next;
    Object[] data;

    protected LinkNode() {
    }

    LinkNode(int size) {
        allocate(size);
    }

    void allocate(int size) {
        data = new Object[size];
    }

    LinkNode getPrev() {
        return prev;
    }

    LinkNode getNext() {
        return next;
    }

    void setPrev(LinkNode newPrev) {
        prev = newPrev;
    }

    void setNext(LinkNode newNext) {
        next = newNext;
    }
}
