/*
 * Entry of a doubly linked list that carries a fixed int key and arc, with mutable links and a
 * position slot.
 */
package app.partition;

import app.graph.Arc;

final class QueueNode {
    final int key;

    final Arc node;

    QueueNode next;

    QueueNode prev;

    int position;

    QueueNode(int k, Arc n) {
        this.key = k;
        this.node = n;
    }
}
