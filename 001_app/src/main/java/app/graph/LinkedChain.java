/*
 * LinkedChain is a doubly linked list whose items are LinkNode objects themselves, with head, tail
 * and size kept in step. From head, following getPrev moves toward tail, and getNext moves back
 * toward head. indexOf and nodeAt walk in that prev direction, and the static helpers read the
 * fields directly.
 */
package app.graph;

class LinkedChain {
    private LinkNode head;  // head of list
    private LinkNode tail;  // tail of list
    private int size;    // size of list

    // Linked list whose items are LinkNode
    // objects themselves, so no separate
    // link object is created per list item.
    // =========================================
    // =========== Controlling methods =========
    // =========================================
    public int getSize() {
        return size;
    }

    boolean isEmpty() {
        return size == 0;
    }

    LinkNode getHead() {
        return head;
    }

    LinkNode getTail() {
        return tail;
    }

    LinkNode prevOf(LinkNode node) {
        return node.getPrev();
    }

    LinkNode nextOf(LinkNode node) {
        return node.getNext();
    }

    // =========================================
    // ================= adding ================
    // =========================================
    public void addLast(LinkNode node) {
        // The new node becomes the tail. Its next link points at the old tail, and the old tail's
        // prev link points back at it, which keeps the head-to-tail walk along prev intact.
        size++;
        node.setNext(tail);
        node.setPrev(null);
        if (tail != null) {
            tail.setPrev(node);
            tail = node;
        } else {
            head = node;
            tail = node;
        }
    }

    // insert Before also works for append
    void insertRelative(LinkNode newNode, LinkNode ref, int relation) {
        if (ref == null) {
            addLast(newNode);
            return;
        }
        // Relation 1 places newNode on the head side of ref, and it becomes the head if ref was
        // the head. Any other relation places it on the tail side. A null ref appends instead.
        if (relation == 1) {
            LinkNode p = ref.getNext();
            if (p != null) {
                p.setPrev(newNode);
            } else {
                head = newNode;
            }
            newNode.setNext(p);
            newNode.setPrev(ref);
            ref.setNext(newNode);
        } else {
            LinkNode p = ref.getPrev();
            if (p != null) {
                p.setNext(newNode);
            } else {
                tail = newNode;
            }
            newNode.setPrev(p);
            newNode.setNext(ref);
            ref.setPrev(newNode);
        }
        size++;
    }

    // =========================================
    // =============== removing ================
    // =========================================
    void unlink(LinkNode node) {
        // p is the tail-side neighbour and q is the head-side one. When p is null the node was the
        // tail, and when q is null it was the head. The removed node's own links are left
        // unchanged.
        LinkNode p, q;
        p = node.getPrev();
        q = node.getNext();
        size--;
        if (p != null) {
            p.setNext(q);
        } else {
            tail = q;
        }
        if (q != null) {
            q.setPrev(p);
        } else {
            head = p;
        }
    }

    // =========================================
    // =============== querying ================
    // =========================================
    LinkNode peekFirst() {
        return head;
    }

    LinkNode peekLast() {
        return tail;
    }

    boolean contains(LinkNode node) {
        return indexOf(node) > -1;
    }

    int indexOf(LinkNode x) {
        LinkNode p = head;
        int i = 0;
        while (p != null) {
            if (p == x) {
                return i;
            }
            p = p.getPrev();
            i++;
        }
        return -1;
    }

    /**
     * Takes index steps along prev from head. An index equal to size yields null, so callers must
     * stay within 0 to size-1.
     */
    LinkNode nodeAt(int index) {
        LinkNode p = head;
        for (int i = 0; i < index; i++)
            p = p.getPrev();
        return p;
    }

    // =========================================
    // ================= misc ==================
    // =========================================
    public void clear() {
        // Drops only the end references and the count. Links inside former items are not touched.
        head = tail = null;
        size = 0;
    }

    ChainIterator listIterator() {
        return new LinkedChainIterator(this);
    }

    // =========================================
    static LinkNode headOf(LinkedChain ll) {
        return ll.head;
    }

    static LinkNode tailOf(LinkedChain ll) {
        return ll.tail;
    }

    static int sizeOf(LinkedChain ll) {
        return ll.size;
    }
}
