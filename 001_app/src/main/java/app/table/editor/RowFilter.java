package app.table.editor;

/**
 * Row filters match component hosts and can be combined with other filters.
 */
public final class RowFilter {

    final CollectionFilter inner;

    RowFilter(CollectionFilter inner) {
        this.inner = inner;
    }

    /**
     * Return true if the specified row is a match for this filter.
     *
     * @return    true if the specified row is a match for this filter.
     */
    public boolean matches(ComponentHost host) {
        return inner.matches(host);
    }

    /**
     * Return a filter whose result is the logical AND
     * of the evaluation of this instance and another filter.
     *
     * @param    filter    a filter to join with this filter.
     *
     * @return    a filter whose result is the logical AND of the evaluation of
     *            this instance and another filter.
     */
    public RowFilter and(RowFilter filter) {
        return new RowFilter(new AndFilter(this, filter));
    }

    /**
     * Return a filter whose result is the negated
     * evaluation of this instance
     *
     * @return    a filter whose result is the negated evaluation of this instance.
     */
    public RowFilter negate() {
        return new RowFilter(new NegatedFilter(this));
    }

    /**
     * Return a filter whose result is the logical OR
     * of the evaluation of this instance and another filter.
     *
     * @param    filter    a filter to join with this filter.
     *
     * @return    A filter whose result is the logical OR of the evaluation of
     *            this instance and another filter.
     */
    public RowFilter or(RowFilter filter) {
        return new RowFilter(new OrFilter(this, filter));
    }

    /**
     * Return a filter whose result is the logical XOR
     * of the evaluation of this instance and another filter.
     *
     * @param    filter    a filter to join with this filter.
     *
     * @return    a filter whose result is the logical XOR of the evaluation of
     *            this instance and another filter.
     */
    public RowFilter xor(RowFilter filter) {
        return new RowFilter(new XorFilter(this, filter));
    }
}
