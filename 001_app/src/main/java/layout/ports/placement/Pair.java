/*
 * Value pair with null-aware equals and hashCode over both members, so it can serve as a hash key;
 * the owner reference takes no part in either.
 */
package layout.ports.placement;

class Pair
{
    final Object first;
    final Object second;
    private final PairOwner owner;

    Pair(final PairOwner outer, final Object first, final Object second) {
        this.owner = outer;
        this.first = first;
        this.second = second;
    }

    /**
     * Two pairs are equal when each member is null in both or equal in both. The getClass check
     * keeps instances of different classes apart, even subclasses.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final Pair other = (Pair)o;
        if (this.first != null) {
            if (!this.first.equals(other.first)) {
                return false;
            }
        }
        else if (other.first != null) {
            return false;
        }
        if (this.second != null) {
            return this.second.equals(other.second);
        }
        return other.second == null;
    }

    @Override
    public int hashCode() {
        // Null members count as 0, so (null, null) hashes to 0 and (x, null) hashes to 31 *
        // x.hashCode().
        int result = (this.first != null) ? this.first.hashCode() : 0;
        result = 31 * result + ((this.second != null) ? this.second.hashCode() : 0);
        return result;
    }
}
