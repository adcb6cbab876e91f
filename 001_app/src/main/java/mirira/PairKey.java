/*
 * Serves as a two-part key. Keys of the same class are equal when their first parts match and
 * their second parts match, each either equal or both null. The router reference plays no part in
 * equals or hashCode.
 */
package mirira;

class PairKey {
    private final Object first;
    private final Object second;
    private final EdgeRouter router;

    private PairKey(EdgeRouter router, Object first, Object second) {
        this.router = router;
        this.first = first;
        this.second = second;
    }

    /**
     * Order matters: (a, b) equals (b, a) only when a and b are themselves equal.
     */
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        } else if (that != null && this.getClass() == that.getClass()) {
            PairKey tk = (PairKey)that;
            if (this.second != null) {
                if (!this.second.equals(tk.second)) {
                    return false;
                }
            } else if (tk.second != null) {
                return false;
            }

            if (this.first != null) {
                if (!this.first.equals(tk.first)) {
                    return false;
                }
            } else if (tk.first != null) {
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Part hashes 2 and 5 give 31 * 2 + 5 = 67. A null part counts as 0, which matches the null
     * handling in equals.
     */
    public int hashCode() {
        int firstHash = this.first == null ? 0 : this.first.hashCode();
        int secondHash = this.second == null ? 0 : this.second.hashCode();
        return 31 * firstHash + secondHash;
    }
}
