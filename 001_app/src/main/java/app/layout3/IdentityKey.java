package app.layout3;

/**
 * A class used to place keys into a HashMap via identity rather than equality.
 */
class IdentityKey {
    private final Object key;

    private IdentityKey(Object key) {
        this.key = key;
    }

    public static IdentityKey of(Object value) {
        return new IdentityKey(value);
    }

    /**
     * Keys match by reference, so two equal but distinct objects stay separate map entries.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        IdentityKey other = (IdentityKey) obj;
        if (key != other.key) return false;
        return true;
    }

    public int hashCode() {
        // Identical keys always share this hash. A null key makes this throw.
        return key.hashCode();
    }
}
