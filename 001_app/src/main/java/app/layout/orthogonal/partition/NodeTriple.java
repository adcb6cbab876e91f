/*
 * Holds a marked node (head) and two port nodes (middle, tail) that EdgeBundler.collectPairs finds
 * next to each other and mergePairs may join.
 */
package app.layout.orthogonal.partition;

import app.graph.Node;

class NodeTriple {
    private Node head;
    private Node middle;
    private Node tail;
    
    
    NodeTriple(Node head, Node middle, Node tail) {
        this.head = head;
        this.middle = middle;
        this.tail = tail;
    }
    
    public Node getHead() {
        return head;
    }
    
    public Node getMiddle() {
        return middle;
    }
    
    public Node getTail() {
        return tail;
    }
}
