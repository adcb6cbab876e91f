/*
 * Keeps per-node values in four parallel arrays, each read at the node's index, so one slot in
 * each array belongs to one node. The constructor keeps the given arrays by reference and does not
 * copy them.
 */
package app.config;

import app.graph.Attributes;
import app.graph.Node;

class ArrayPropertyMap implements Attributes {

    double[] doubles;
    int[] ints;
    boolean[] bools;
    Object[] objects;

    ArrayPropertyMap(double[] doubles, int[] ints, boolean[] bools, Object[] objects) {
        this.doubles = doubles;
        this.ints = ints;
        this.bools = bools;
        this.objects = objects;
    }

    public double getDouble(Object obj) {
        // An argument that is not a Node throws ClassCastException, and an index past the end of
        // an array throws ArrayIndexOutOfBoundsException.
        return doubles[((Node) obj).getIndex()];
    }

    public int getInt(Object obj) {
        return ints[((Node) obj).getIndex()];
    }

    public boolean getBool(Object obj) {
        return bools[((Node) obj).getIndex()];
    }

    public Object get(Object obj) {
        return objects[((Node) obj).getIndex()];
    }
}
