package matching.search;

/**
 * A node of a {@link LinkedRing}: prev leads on towards the ring's last element, next back towards
 * its first.
 */
class RingNode {
    private final Blossom face;
    RingNode prev;
    RingNode next;

    RingNode(Blossom face, RingNode prev, RingNode next) {
        this.face = face;
        this.prev = prev;
        this.next = next;
        if (face != null)
            face.setLink(this);
    }

    Blossom getFace() {
        return face;
    }

    RingNode getPrev() {
        return prev;
    }

    RingNode getNext() {
        return next;
    }

    void setPrev(RingNode prev) {
        this.prev = prev;
    }

    void setNext(RingNode next) {
        this.next = next;
    }

    /**
     * Takes this node out of its ring.
     */
    void unlink() {
        next.prev = prev;
        prev.next = next;
        prev = next = this;
    }

    /**
     * A new node for the blossom, in front of this one.
     */
    RingNode insertBefore(Blossom blossom) {
        RingNode node = new RingNode(blossom, this, next);
        next.prev = node;
        next = node;
        return node;
    }

    /**
     * Puts the node right behind this one.
     */
    void insertAfter(RingNode node) {
        node.next = this;
        node.prev = prev;
        prev.next = node;
        prev = node;
    }

    /**
     * Moves the nodes of the other ring, in their order, right behind this one; the other ring
     * is left empty.
     */
    void swapWith(LinkedRing other) {
        if (other.isEmpty())
            return;
        RingNode first = other.head.prev, last = other.head.next;
        other.head.prev = other.head;
        other.head.next = other.head;
        last.prev = prev;
        prev.next = last;
        first.next = this;
        prev = first;
    }
}
