package layout.balanced;

import java.util.Set;

import app.config.AbstractFilter;

/**
 * Boolean marks kept in a set: the objects marked true are its members.
 */
class MemberSetFilter extends AbstractFilter {
    private final Set marked;

    MemberSetFilter(Set marked) {
        this.marked = marked;
    }

    public void set(Object key, boolean value) {
        if (value)
            marked.add(key);
        else
            marked.remove(key);
    }

    public boolean getBool(Object key) {
        return marked.contains(key);
    }
}
