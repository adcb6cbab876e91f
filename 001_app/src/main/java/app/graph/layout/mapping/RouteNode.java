/*
 * Holds the data behind one mapped node: an owner value, a payload, a source and a target
 * reference, a kind, an index, a priority and a flag object. Its node lookups go through the
 * shared GraphDataMappings on each call rather than being stored: getNode resolves targetRef with
 * findNode and getOwnerNode resolves sourceRef with getNodeByKey. Package code reads and changes
 * the private fields through the static accessors, and the copy constructor produces a second info
 * with the same data for another node.
 */
package app.graph.layout.mapping;

import app.graph.Node;

/**
 NodeInfo implementation.
 */
class RouteNode implements NodeInfo {

    private GraphDataMappings tree;

    private Node target;

    Object owner;

    Object sourceRef = null;

    Object targetRef = null;

    private Object payload = null;

    /**
     * Stays -1 until setIndexOf assigns an index.
     */
    private int index = -1;

    private byte kind;

    private Object flag = null;

    /**
     * Starts at Integer.MAX_VALUE and keeps it until setPriorityOf is called.
     */
    private int priority = Integer.MAX_VALUE;

    /**
     * Only sourceRef is set, so targetRef and payload stay null and getNode resolves a null
     * reference.
     */
    RouteNode(Node target, Object owner, Object ref, byte kind, GraphDataMappings tree) {
        this.target = target;
        this.owner = owner;
        this.sourceRef = ref;
        this.kind = kind;
        this.tree = tree;
    }

    RouteNode(Node target, Object owner, Object refSrc, Object refTar, byte kind, Object data, GraphDataMappings tree) {
        this.target = target;
        this.owner = owner;
        this.payload = data;
        this.sourceRef = refSrc;
        this.targetRef = refTar;
        this.kind = kind;
        this.tree = tree;
    }

    /**
     * The owner doubles as targetRef, so getNode looks the owner up, and ref is kept as the
     * payload, not as a reference.
     */
    RouteNode(Node target, Object owner, boolean flag, Object ref, GraphDataMappings tree) {
        this.target = target;
        this.owner = owner;
        this.targetRef = owner;
        this.payload = ref;
        this.tree = tree;
        if (flag) {
            this.kind = 1;
        } else {
            this.kind = 0;
        }
    }

    /**
     * Here the first reference goes into the flag field, not sourceRef, and is read back through
     * getFlagOf; kind is fixed at 4.
     */
    RouteNode(Node target, Object owner, Object ref, Object ref2, GraphDataMappings tree) {
        this.target = target;
        this.owner = owner;
        this.flag = ref;
        this.targetRef = ref2;
        this.kind = 4;
        this.tree = tree;
    }

    RouteNode(Node target, Object owner, Object targetRef, GraphDataMappings tree) {
        this.target = target;
        this.owner = owner;
        this.targetRef = targetRef;
        this.kind = 1;
        this.tree = tree;
    }

    /**
     * The given info must be a RouteNode, or the cast fails with ClassCastException; every field
     * is copied except target, which takes the new node.
     */
    RouteNode(Node target, NodeInfo info) {
        RouteNode i = (RouteNode) info;
        this.target = target;
        this.owner = i.owner;
        this.payload = i.payload;
        this.kind = i.kind;
        this.flag = i.flag;
        this.sourceRef = i.sourceRef;
        this.index = i.index;
        this.priority = i.priority;
        this.targetRef = i.targetRef;
        this.tree = i.tree;
    }

    /**
     * Each static setter returns the value it stored, so a caller can assign and use the value in
     * one expression.
     */
    static Node setTargetOf(RouteNode node, Node n) {
        node.target = n;
        return n;
    }

    static Node getTargetOf(RouteNode node) {
        return node.target;
    }

    static int setIndexOf(RouteNode node, int i) {
        node.index = i;
        return i;
    }

    static Object getPayloadOf(RouteNode node) {
        return node.payload;
    }

    static Object getFlagOf(RouteNode i) {
        return i.flag;
    }

    @Override
    public Object getPayload() {
        return payload;
    }

    /**
     * Resolved through the tree on every call, so the result follows later changes to the
     * mappings.
     */
    @Override
    public Node getNode() {
        return tree.findNode(targetRef);
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public byte getKind() {
        return kind;
    }

    static int setPriorityOf(RouteNode i, int p) {
        i.priority = p;
        return p;
    }

    @Override
    public Object getValue() {
        return owner;
    }

    static int getPriorityOf(RouteNode i) {
        return i.priority;
    }

    @Override
    public Node getOwnerNode() {
        return tree.getNodeByKey(sourceRef);
    }
}
