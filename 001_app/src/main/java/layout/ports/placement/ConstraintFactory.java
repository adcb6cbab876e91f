package layout.ports.placement;

import layout.balanced.ChangeRecord;

import app.config.ConstraintWrapper;
import app.config.IntMaps;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.NodeMap;

/**
 * Factory for creating and managing constraint lists.
 *
 * <p>Builds a map from Object to EdgeList where each EdgeList holds the
 * constraints registered for the given Object.</p>
 *
 * <p>Usage pattern:</p>
 * <ol>
 *   <li>optionally new ConstraintFactory(graph) to attach the map to a graph.</li>
 *   <li>add constraint relationships (addSame, addEquality, etc.).</li>
 *   <li>getResult() returns the resulting map.</li>
 *   <li>dispose() to detach from the graph and free internal structures.</li>
 * </ol>
 */
class ConstraintFactory implements ConstraintSource {
    /**
     * Set to null by dispose().
     */
    private Graph sourceMap;
    private NodeMap constraintMap;

    /**
     * Creates a factory and optionally attaches its map to a host graph.
     *
     * <p>When a non-null source is provided, a wrapper of the constraint map is
     * registered on it under {@link ConstraintSource#KEY}.</p>
     *
     * @param source host graph to register the map under ConstraintSource.KEY; may be null
     */
    public ConstraintFactory(Graph source) {
        // Kind bytes used below: 1 equality, -1 less-or-equal, 0 same, 2 group start, -2 group
        // end. Each constraint is appended to the list of its second argument in call order.
        // Duplicates are kept.
        this.sourceMap = source;
        this.constraintMap = IntMaps.newIndexedMap();
        if (sourceMap != null) {
            // Registration happens once, here. Constraints added later go into the same map
            // instance the wrapper was built from.
            sourceMap.setAttribute(ConstraintSource.KEY, ConstraintWrapper.wrap(constraintMap));
        }
    }

    /**
     * Returns the internal result map.
     *
     * <p>The returned map is keyed by Object and contains EdgeList values.</p>
     *
     * @return the constructed constraint map
     */
    public Object getResult() {
        // Returns null after dispose().
        return constraintMap;
    }

    /**
     * Disposes the factory and detaches from the host graph.
     *
     * <p>After disposal, subsequent add operations will throw
     * {@link IllegalStateException}. Calling dispose() multiple times is safe.</p>
     */
    public void dispose() {
        // A second call finds sourceMap null and only nulls the map again, so repeated disposal is
        // harmless.
        if (sourceMap != null) {
            sourceMap.removeAttribute(ConstraintSource.KEY);
            sourceMap = null;
        }
        // A null map is the disposal marker that checkNotDisposed tests.
        constraintMap = null;
    }

    /** 
     * Throws IllegalStateException if disposed.
     * @throws IllegalStateException if the factory has been disposed
     */
    private void checkNotDisposed() {
        if (constraintMap == null) {
            throw new IllegalStateException("method called after disposal of factory");
        }
    }

    /**
     * Adds a constraint of kind 1 towards {@code a} to the list of {@code b}, with value 1.
     *
     * @param a related object
     * @param b object whose list receives the constraint
     * @return the IntProperty representing this constraint
     */
    public IntProperty addEquality(Object a, Object b) {
        checkNotDisposed();
        // The value defaults to 1 when no offset is given.
        ChangeRecord constraint = new ChangeRecord((byte) 1, a, 1);
        addToList(b, constraint);
        return constraint;
    }

    /**
     * Adds a constraint of kind 1 towards {@code a} to the list of {@code b}, with the given offset.
     *
     * @param a related object
     * @param b object whose list receives the constraint
     * @param offset the offset value for the constraint
     * @return the IntProperty representing this constraint
     */
    public IntProperty addEqualityWithOffset(Object a, Object b, int offset) {
        checkNotDisposed();
        ChangeRecord constraint = new ChangeRecord((byte) 1, a, offset);
        addToList(b, constraint);
        return constraint;
    }

    /**
     * Adds a constraint of kind 1 with offset and range.
     *
     * @param a related object
     * @param b object whose list receives the constraint
     * @param offset the offset value for the constraint
     * @param range the range for the constraint
     * @return the IntProperty representing this constraint
     */
    public IntProperty addEqualityWithRange(Object a, Object b, int offset, int range) {
        checkNotDisposed();
        // Same constraint as addEqualityWithOffset, plus a range value.
        ChangeRecord constraint = new ChangeRecord((byte) 1, a, offset, range);
        addToList(b, constraint);
        return constraint;
    }

    /**
     * Adds a constraint of kind -1 towards {@code a} to the list of {@code b}, with value 1.
     *
     * @param a related object
     * @param b object whose list receives the constraint
     * @return the IntProperty representing this constraint
     */
    public IntProperty addLessOrEqual(Object a, Object b) {
        checkNotDisposed();
        // The value defaults to 1 here as well.
        ChangeRecord constraint = new ChangeRecord((byte) -1, a, 1);
        addToList(b, constraint);
        return constraint;
    }

    /**
     * Adds a constraint of kind -1 towards {@code a} to the list of {@code b}, with the given offset.
     *
     * @param a related object
     * @param b object whose list receives the constraint
     * @param offset the offset value for the constraint
     * @return the IntProperty representing this constraint
     */
    public IntProperty addLessOrEqualWithOffset(Object a, Object b, int offset) {
        checkNotDisposed();
        ChangeRecord constraint = new ChangeRecord((byte) -1, a, offset);
        addToList(b, constraint);
        return constraint;
    }

    /**
     * Adds a constraint of kind -1 with offset and range.
     *
     * @param a related object
     * @param b object whose list receives the constraint
     * @param offset the offset value for the constraint
     * @param range the range for the constraint
     * @return the IntProperty representing this constraint
     */
    public IntProperty addLessOrEqualWithRange(Object a, Object b, int offset, int range) {
        checkNotDisposed();
        ChangeRecord constraint = new ChangeRecord((byte) -1, a, offset, range);
        addToList(b, constraint);
        return constraint;
    }

    /**
     * Adds a "same" constraint towards {@code a}.
     *
     * <p>The relationship is added to b's constraint list only.</p>
     *
     * @param a related object
     * @param b object whose list receives the constraint
     * @return the IntProperty representing this constraint
     */
    public IntProperty addSame(Object a, Object b) {
        checkNotDisposed();
        // "Same" constraints always carry offset 0.
        ChangeRecord constraint = new ChangeRecord((byte) 0, a, 0);
        addToList(b, constraint);
        return constraint;
    }

    /**
     * Adds a group start marker for the specified object.
     *
     * @param o the object to mark as group start
     * @return the IntProperty representing this marker
     */
    public IntProperty addGroupStart(Object o) {
        checkNotDisposed();
        // Group markers have no related object; they are stored under o itself.
        ChangeRecord constraint = new ChangeRecord((byte) 2, null, 0);
        addToList(o, constraint);
        return constraint;
    }

    /**
     * Adds a group end marker for the specified object.
     *
     * @param o the object to mark as group end
     * @return the IntProperty representing this marker
     */
    public IntProperty addGroupEnd(Object o) {
        checkNotDisposed();
        ChangeRecord constraint = new ChangeRecord((byte) -2, null, 0);
        addToList(o, constraint);
        return constraint;
    }

    /**
     * Clears the constraint list stored for the given key.
     *
     * @param o the key to clear
     * @throws IllegalStateException if the factory has been disposed
     */
    public void removeKey(Object o) {
        checkNotDisposed();
        // Stores null instead of deleting the key. addToList treats null as absent and starts a
        // new list.
        constraintMap.set(o, null);
    }

    /**
     * Does not check for disposal itself; every public caller checks first.
     */
    private void addToList(Object o, ChangeRecord constraint) {
        EdgeList list = (EdgeList) constraintMap.get(o);
        // The list is created lazily on the first constraint for a key.
        if (list == null) {
            list = new EdgeList();
            constraintMap.set(o, list);
        }
        list.add(constraint);
    }
}
