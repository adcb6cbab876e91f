package app.partition;

import java.util.Set;

import app.config.AbstractFilter;

/**
 * True for the members of a set.
 */
class MemberSource extends AbstractFilter {
    private final Set members;

    MemberSource(PriorityBasedAlgorithm owner, Set members) {
        this.members = members;
    }

    public boolean getBool(Object key) {
        return members.contains(key);
    }
}
