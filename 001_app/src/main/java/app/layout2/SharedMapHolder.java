/*
 * Owns a single HashMap created at construction and handed out by reference through getEntries.
 * The config argument is ignored.
 */
package app.layout2;

import java.util.HashMap;
import java.util.Map;

class SharedMapHolder {
    private final Map entries;

    private SharedMapHolder() {
        this.entries = new HashMap();
    }

    static Map getEntries(SharedMapHolder holder) {
        return holder.entries;
    }

    SharedMapHolder(Object config) {
        this();
    }
}
