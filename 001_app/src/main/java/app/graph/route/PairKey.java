/*
 * Hash key made of a CoreCriterion and an Interval. It equals only another PairKey of exactly the
 * same class whose two parts are equal in turn, and its hashCode combines them as 31 * source +
 * target.
 */
package app.graph.route;

class PairKey {
    private final CoreCriterion source;
    private final Interval target;

    PairKey(CoreCriterion source, Interval target) {
        this.source = source;
        this.target = target;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final PairKey lbParams = (PairKey) o;

        if (!source.equals(lbParams.source)) return false;
        if (!target.equals(lbParams.target)) return false;

        return true;
    }

    public int hashCode() {
        int result = source.hashCode();
        result = 31 * result + target.hashCode();
        return result;
    }
}
